/*
 * Carries an ImplementedMapEntry pairing an Integer with a Boolean as the payload of a generic
 * event; the constructor forwards all three arguments to GenericEvent, which stamps creation time
 * and a random UUID.
 */
package com.lanvonix.eventbus.globals;

import com.lanvonix.eventbus.generic.GenericEvent;
import com.lanvonix.utils.ImplementedMapEntry;

public class SongFavoriteStatusChangedEvent extends GenericEvent<ImplementedMapEntry<Integer, Boolean>> {

    public SongFavoriteStatusChangedEvent(Class<?>[] processLocations,
                                          Integer[] contentIdentifiers,
                                          ImplementedMapEntry<Integer, Boolean> object) {
        super(processLocations, contentIdentifiers, object);
    }
}
