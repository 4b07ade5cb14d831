/*
 * Maps a "data" object holding an integer count and an "items" array of playlists into the nested
 * Data class.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.PlaylistModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavoritePlaylistsApiResponsePojo {

    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Comes from the JSON, not from the list size; a missing key reads as 0.
         */
        @Expose
        private int count;

        @Expose
        @SerializedName("items")
        private List<PlaylistModel> playlists;

        public List<PlaylistModel> getPlaylists() {
            return playlists;
        }

        public int getCount() {
            return count;
        }
    }
}
