package com.lanvonix.rest.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemoveSongFromPlaylistApiResponsePojo {

    /**
     * Reads the JSON key "song_id", the song to drop from the shown list; 0 if missing.
     */
    @Expose
    @SerializedName("song_id")
    private int songId;

    public int getSongId() {
        return songId;
    }
}
