package com.lanvonix.eventbus.other;

import com.lanvonix.eventbus.generic.GenericEvent;

/**
 * The Boolean payload is the doNotChangeContent flag of onRefreshNavigationMenuList. It is passed
 * through unchanged and may be null.
 */
public class RefreshNavigationMenuListEvent extends GenericEvent<Boolean> {

    public RefreshNavigationMenuListEvent(Class<?>[] locationConstraints,
                                          Integer[] contentConstraints,
                                          Boolean doNotChangeContent) {
        super(locationConstraints, contentConstraints, doNotChangeContent);
    }
}
