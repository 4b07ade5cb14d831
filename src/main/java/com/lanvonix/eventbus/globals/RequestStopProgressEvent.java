/*
 * An event without payload: its Void object can only be null, so only the location and content
 * constraints given to GenericEvent decide where it applies.
 */
package com.lanvonix.eventbus.globals;

import com.lanvonix.eventbus.generic.GenericEvent;

public class RequestStopProgressEvent extends GenericEvent<Void> {

    public RequestStopProgressEvent(Class<?>[] processLocations,
                                    Integer[] contentIdentifiers,
                                    Void object) {
        super(processLocations, contentIdentifiers, object);

    }
}
