/*
 * Gson target for a radio's songs, read from the JSON "data" array into a list exposed only by its
 * getter.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.SongModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SongsByRadioApiResponsePojo {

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
