/*
 * Gson target for an artist's songs, filled from the JSON "data" array. The setter is private, so
 * callers only read the list.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.SongModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SongsByArtistApiResponsePojo {

  @SerializedName("data")
  @Expose
  private ArrayList<SongModel> songs;

  public ArrayList<SongModel> getSongs() {
    return songs;
  }

  private void setSongs(ArrayList<SongModel> songs) {
    this.songs = songs;
  }
}
