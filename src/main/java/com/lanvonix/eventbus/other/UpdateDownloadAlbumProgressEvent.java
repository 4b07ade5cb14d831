/*
 * Wraps an Integer payload and two boolean flags, both cleared in the constructor, as a generic
 * event. The random UUID that GenericEvent assigns is replaced by a name-based one built from this
 * class's name, so every instance carries the same UUID, and the removal GenericEvent requests
 * after a failed content check names that shared UUID.
 */
package com.lanvonix.eventbus.other;

import com.lanvonix.eventbus.generic.GenericEvent;

import java.util.UUID;

public class UpdateDownloadAlbumProgressEvent extends GenericEvent<Integer> {

    /**
     * Both flags are only read and written through the accessors below; what they change is
     * decided by the code that reads them.
     */
    private boolean lowerProgressCheckIgnored, downloadFailed;

    public UpdateDownloadAlbumProgressEvent(Class<?>[] processLocations,
                                            Integer[] contentIdentifiers,
                                            Integer object) {
        super(processLocations, contentIdentifiers, object);

        // Fixed UUID shared by all events of this type
        setUuid(UUID.nameUUIDFromBytes(UpdateDownloadAlbumProgressEvent.class.getName().getBytes()));

        // Set explicitly, although boolean fields already start as false.
        setLowerProgressCheckIgnored(false);
        setDownloadFailed(false);
    }

    public boolean isLowerProgressCheckIgnored() {
        return lowerProgressCheckIgnored;
    }

    public void setLowerProgressCheckIgnored(boolean lowerProgressCheckIgnored) {
        this.lowerProgressCheckIgnored = lowerProgressCheckIgnored;
    }

    public boolean isDownloadFailed() {
        return downloadFailed;
    }

    public void setDownloadFailed(boolean downloadFailed) {
        this.downloadFailed = downloadFailed;
    }
}
