/*
 * ApiErrorEvent subtype that lets subscribers single out unauthorized responses by event class
 * alone.
 */
package com.lanvonix.rest.events.globals;

import com.lanvonix.rest.ApiError;
import com.lanvonix.rest.events.ApiErrorEvent;

public class HttpUnauthorizedEvent extends ApiErrorEvent {

    public HttpUnauthorizedEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, ApiError object) {
        super(processLocations, contentIdentifiers, object);
    }
}
