package com.lanvonix.eventbus.other;

import com.lanvonix.eventbus.generic.GenericEvent;

/**
 * The Boolean payload tells whether the refresh is animated. It is passed through unchanged and
 * may be null.
 */
public class RefreshNavigationMenuListEvent extends GenericEvent<Boolean> {

    public RefreshNavigationMenuListEvent(Class<?>[] locationConstraints,
                                          Integer[] contentConstraints,
                                          Boolean animated) {
        super(locationConstraints, contentConstraints, animated);
    }
}
