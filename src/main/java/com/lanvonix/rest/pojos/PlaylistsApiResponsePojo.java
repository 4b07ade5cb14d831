package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.PlaylistModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlaylistsApiResponsePojo {

    /**
     * The JSON "data" array maps to this list. It is null if the key is missing.
     */
    @Expose
    @SerializedName("data")
    private ArrayList<PlaylistModel> playlists;

    public ArrayList<PlaylistModel> getPlaylists() {
        return playlists;
    }
}
