/*
 * Gson target for a song-details reply whose JSON "data" is an array of songs.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.SongModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SongDetailsApiResponsePojo {

  @SerializedName("data")
  @Expose
  private List<SongModel> songs;

  public List<SongModel> getSongs() {
    return songs;
  }

  /**
   * Returns null rather than throwing when the list is null or empty.
   */
  public SongModel getFirstSong() {
    return getSongs() != null && !getSongs().isEmpty() ? getSongs().get(0) : null;
  }
}
