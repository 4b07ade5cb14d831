/*
 * Base event for a failed API call, carrying the ApiError along with the request's location and
 * content constraints.
 */
package com.lanvonix.rest.events;

import com.lanvonix.eventbus.generic.GenericEvent;
import com.lanvonix.rest.ApiError;

public class ApiErrorEvent extends GenericEvent<ApiError> {

    public ApiErrorEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, ApiError object) {
        super(processLocations, contentIdentifiers, object);
    }
}
