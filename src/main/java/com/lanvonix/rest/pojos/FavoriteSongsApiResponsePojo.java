/*
 * Maps a "data" object holding an integer count and an "items" array of songs into the nested Data
 * class.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.SongModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavoriteSongsApiResponsePojo {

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
        private List<SongModel> songs;

        public List<SongModel> getSongs() {
            return songs;
        }

        public int getCount() {
            return count;
        }
    }
}
