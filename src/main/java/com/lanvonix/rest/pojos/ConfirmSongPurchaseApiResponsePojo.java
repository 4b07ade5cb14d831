/*
 * Maps the song_id JSON key to an int, which stays 0 when the key is absent.
 */
package com.lanvonix.rest.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfirmSongPurchaseApiResponsePojo {

    @Expose
    @SerializedName("song_id")
    private int songId;

    public int getSongId() {
        return songId;
    }
}
