/*
 * Gson target for a song search reply, mapping the JSON "data" array to a list of song models.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.SongModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchSongsApiResponsePojo {

  @SerializedName("data")
  @Expose
  private List<SongModel> songs;

  public List<SongModel> getSongs() {
    return songs;
  }
}
