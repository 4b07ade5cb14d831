/*
 * Maps the JSON "data" array straight into an ArrayList of genres. A missing key leaves the field
 * null, not an empty list.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.GenreModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GenresApiResponsePojo {

    @Expose
    @SerializedName("data")
    private ArrayList<GenreModel> genres;

    public ArrayList<GenreModel> getGenres() {
        return genres;
    }

    private void setGenres(ArrayList<GenreModel> genres) {
        this.genres = genres;
    }


}
