/*
 * Carries a SortFilterSpinnerAdapter.Filter as payload; the constructor hands it, with location
 * and content constraints, to GenericEvent, which sets timestamp and random UUID.
 */
package com.lanvonix.eventbus.other;

import com.lanvonix.adapters.SortFilterSpinnerAdapter;
import com.lanvonix.eventbus.generic.GenericEvent;

public class ReloadDownloadedAlbumsEvent extends GenericEvent<SortFilterSpinnerAdapter.Filter> {

    public ReloadDownloadedAlbumsEvent(Class<?>[] processLocations, Integer[] contentIdentifiers,
                                       SortFilterSpinnerAdapter.Filter filter) {
        super(processLocations, contentIdentifiers, filter);
    }
}
