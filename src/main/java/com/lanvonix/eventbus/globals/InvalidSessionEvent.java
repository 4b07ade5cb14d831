/*
 * Carries an ApiError as an invalid-session event, handing locations, content identifiers and the
 * error straight to the ApiErrorEvent base.
 */
package com.lanvonix.eventbus.globals;

import com.lanvonix.rest.ApiError;
import com.lanvonix.rest.events.ApiErrorEvent;

public class InvalidSessionEvent extends ApiErrorEvent {

    public InvalidSessionEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, ApiError apiError) {
        super(processLocations, contentIdentifiers, apiError);
    }
}
