/*
 * ApiErrorEvent subtype that lets subscribers single out internal server errors by event class
 * alone.
 */
package com.lanvonix.rest.events.globals;

import com.lanvonix.rest.ApiError;
import com.lanvonix.rest.events.ApiErrorEvent;

public class HttpInternalServerErrorEvent extends ApiErrorEvent {

    public HttpInternalServerErrorEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, ApiError object) {
        super(processLocations, contentIdentifiers, object);
    }
}
