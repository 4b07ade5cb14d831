/*
 * Maps the "data" array of the response onto an ArrayList of albums; getAlbums returns the stored
 * list itself rather than a copy, and it is null if data is absent.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.AlbumModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AlbumsByGenreAndOrStyleApiResponsePojo {

    @Expose
    @SerializedName("data")
    private ArrayList<AlbumModel> albums;

    public ArrayList<AlbumModel> getAlbums() {
        return albums;
    }

    private void setAlbums(final ArrayList<AlbumModel> albums) {
        this.albums = albums;
    }
}
