/*
 * Maps a "data" object whose "items" array becomes the song list in the nested Data class; unlike
 * the favorites responses, it reads no count.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.SongModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PurchasedSongsApiResponsePojo {

    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @Expose
        @SerializedName("items")
        private List<SongModel> songs;

        public List<SongModel> getSongs() {
            return songs;
        }
    }
}
