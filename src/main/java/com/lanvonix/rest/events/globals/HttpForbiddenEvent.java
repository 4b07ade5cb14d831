/*
 * ApiErrorEvent subtype that lets subscribers single out forbidden responses by event class alone.
 */
package com.lanvonix.rest.events.globals;

import com.lanvonix.rest.ApiError;
import com.lanvonix.rest.events.ApiErrorEvent;

public class HttpForbiddenEvent extends ApiErrorEvent {

    public HttpForbiddenEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, ApiError object) {
        super(processLocations, contentIdentifiers, object);
    }
}
