/*
 * Wraps an Integer payload in a generic event that is flagged as skipped by the event manager.
 */
package com.lanvonix.eventbus.other;

import com.lanvonix.eventbus.generic.GenericEvent;

public class PlaySongEvent extends GenericEvent<Integer> {

    public PlaySongEvent(Class<?>[] locationConstraints,
                         Integer[] contentConstraints,
                         Integer songId) {
        super(locationConstraints, contentConstraints, songId);

        // The setter is protected, so outside code can only read this flag through
        // isEventManagerSkipped.
        setEventManagerSkipped(true);
    }
}
