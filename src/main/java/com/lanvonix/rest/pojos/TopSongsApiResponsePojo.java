/*
 * Gson target for top songs: the JSON "data" array fills the song list, and only the getter is
 * public.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.SongModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TopSongsApiResponsePojo {

  @SerializedName("data")
  @Expose
  private ArrayList<SongModel> topSongs;

  public ArrayList<SongModel> getTopSongs() {
    return topSongs;
  }

  private void setTopSongs(ArrayList<SongModel> topSongs) {
    this.topSongs = topSongs;
  }
}
