/*
 * Carries a Boolean payload, which may be null, through GenericEvent with the given location and
 * content constraints.
 */
package com.lanvonix.eventbus.other;

import com.lanvonix.eventbus.generic.GenericEvent;

public class UserDataModeChangedEvent extends GenericEvent<Boolean> {

    public UserDataModeChangedEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, Boolean object) {
        super(processLocations, contentIdentifiers, object);
    }
}
