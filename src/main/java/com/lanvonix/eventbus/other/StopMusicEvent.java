/*
 * An event without payload, its Void object always null, flagged at construction as skipped by the
 * event manager.
 */
package com.lanvonix.eventbus.other;

import com.lanvonix.eventbus.generic.GenericEvent;

public class StopMusicEvent extends GenericEvent<Void> {

    public StopMusicEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, Void object) {
        super(locationConstraints, contentConstraints, object);

        setEventManagerSkipped(true);
    }
}
