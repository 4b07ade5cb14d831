/*
 * Maps a "data" object whose "items" array becomes the album list in the nested Data class; unlike
 * the favorites responses, it reads no count.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.AlbumModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PurchasedAlbumsApiResponsePojo {

    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @Expose
        @SerializedName("items")
        private List<AlbumModel> albums;

        public List<AlbumModel> getAlbums() {
            return albums;
        }
    }
}
