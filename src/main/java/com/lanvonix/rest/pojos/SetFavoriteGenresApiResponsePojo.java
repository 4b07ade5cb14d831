/*
 * Gson target for the reply to setting favorite genres. The JSON "data" array fills the genre
 * list, which callers read through the getter because the setter is private.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.GenreModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SetFavoriteGenresApiResponsePojo {

  @SerializedName("data")
  @Expose
  private ArrayList<GenreModel> genres;

  public ArrayList<GenreModel> getGenres() {
    return genres;
  }

  private void setGenres(ArrayList<GenreModel> genres) {
    this.genres = genres;
  }
}
