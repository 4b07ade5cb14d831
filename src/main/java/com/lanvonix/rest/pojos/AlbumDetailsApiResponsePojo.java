/*
 * Maps the JSON key "data" onto the album field through @SerializedName, so the album model is
 * read from under data; only the getter is public.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.AlbumModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AlbumDetailsApiResponsePojo {

    @Expose
    @SerializedName("data")
    private AlbumModel album;

    public AlbumModel getAlbum() {
        return album;
    }

    private void setAlbum(AlbumModel album) {
        this.album = album;
    }
}
