/*
 * Maps a "data" object holding an "items" array of albums and an integer count into the nested
 * Data class.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.AlbumModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavoriteAlbumsApiResponsePojo {

    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @Expose
        @SerializedName("items")
        private List<AlbumModel> albums;

        /**
         * Taken from the JSON rather than from the list size; a missing key reads as 0.
         */
        @Expose
        private int count;

        public List<AlbumModel> getAlbums() {
            return albums;
        }


        public int getCount() {
            return count;
        }
    }
}
