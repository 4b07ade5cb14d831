/*
 * Carries a map entry pairing a SortFilterSpinnerAdapter.Filter with a list of AlbumModel as
 * payload; the constructor only forwards it, with location and content constraints, to
 * GenericEvent, which records creation time and a random UUID.
 */
package com.lanvonix.eventbus.other;

import com.lanvonix.adapters.SortFilterSpinnerAdapter;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.eventbus.generic.GenericEvent;

import java.util.List;
import java.util.Map;

public class DownloadedAlbumsReadyEvent extends GenericEvent<Map.Entry<SortFilterSpinnerAdapter.Filter, List<AlbumModel>>> {

    public DownloadedAlbumsReadyEvent(Class<?>[] processLocations,
                                      Integer[] contentIdentifiers,
                                      Map.Entry<SortFilterSpinnerAdapter.Filter, List<AlbumModel>> object) {
        super(processLocations, contentIdentifiers, object);
    }
}
