/*
 * Gson target whose JSON "data" is a single genre object rather than an array, readable only
 * through the getter.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.GenreModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StylesByGenreApiResponsePojo {

  @SerializedName("data")
  @Expose
  private GenreModel genre;

  public GenreModel getGenre() {
    return genre;
  }

  private void setGenre(GenreModel genre) {
    this.genre = genre;
  }
}
