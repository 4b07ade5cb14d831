/*
 * ApiErrorEvent subtype that lets subscribers single out not-found responses by event class alone.
 */
package com.lanvonix.rest.events.globals;

import com.lanvonix.rest.ApiError;
import com.lanvonix.rest.events.ApiErrorEvent;

public class HttpNotFoundEvent extends ApiErrorEvent {

    public HttpNotFoundEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, ApiError object) {
        super(processLocations, contentIdentifiers, object);
    }
}
