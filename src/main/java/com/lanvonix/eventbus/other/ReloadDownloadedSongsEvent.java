package com.lanvonix.eventbus.other;

import com.lanvonix.adapters.SortFilterSpinnerAdapter;
import com.lanvonix.eventbus.generic.GenericEvent;

/**
 * Carries a SortFilterSpinnerAdapter.Filter as payload; the constructor hands it, with location
 * and content constraints, to GenericEvent, which sets timestamp and random UUID.
 */
public class ReloadDownloadedSongsEvent extends GenericEvent<SortFilterSpinnerAdapter.Filter> {

    public ReloadDownloadedSongsEvent(Class<?>[] processLocations, Integer[] contentIdentifiers,
                                      SortFilterSpinnerAdapter.Filter filter) {
        super(processLocations, contentIdentifiers, filter);
    }
}
