/*
 * Gson target for an artist search reply, mapping the JSON "data" array to a list of artist
 * models.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.ArtistModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchArtistsApiResponsePojo {

  @SerializedName("data")
  @Expose
  private List<ArtistModel> artists;

  public List<ArtistModel> getArtists() {
    return artists;
  }
}
