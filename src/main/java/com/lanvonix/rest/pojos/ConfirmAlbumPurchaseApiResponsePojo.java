/*
 * Maps the album_id JSON key to an int, which stays 0 when the key is absent.
 */
package com.lanvonix.rest.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfirmAlbumPurchaseApiResponsePojo {

    @Expose
    @SerializedName("album_id")
    private int albumId;

    public int getAlbumId() {
        return albumId;
    }
}
