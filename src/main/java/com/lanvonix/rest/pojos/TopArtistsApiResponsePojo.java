/*
 * Gson target for top artists: the JSON "data" array fills the artist list, and only the getter is
 * public.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.ArtistModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TopArtistsApiResponsePojo {

  @SerializedName("data")
  @Expose
  private ArrayList<ArtistModel> topArtists;

  public ArrayList<ArtistModel> getTopArtists() {
    return topArtists;
  }

  private void setTopArtists(ArrayList<ArtistModel> topArtists) {
    this.topArtists = topArtists;
  }
}
