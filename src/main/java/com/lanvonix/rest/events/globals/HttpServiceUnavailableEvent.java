/*
 * ApiErrorEvent subtype that lets subscribers single out service-unavailable responses by event
 * class alone.
 */
package com.lanvonix.rest.events.globals;

import com.lanvonix.rest.ApiError;
import com.lanvonix.rest.events.ApiErrorEvent;

public class HttpServiceUnavailableEvent extends ApiErrorEvent {

    public HttpServiceUnavailableEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, ApiError object) {
        super(processLocations, contentIdentifiers, object);
    }
}
