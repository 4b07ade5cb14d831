/*
 * An event without payload; its Void object can only be null, so only the constraints passed to
 * GenericEvent matter.
 */
package com.lanvonix.eventbus.other;

import com.lanvonix.eventbus.generic.GenericEvent;

public class UserProfileUpdatedEvent extends GenericEvent<Void> {

    public UserProfileUpdatedEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, Void object) {
        super(processLocations, contentIdentifiers, object);
    }
}
