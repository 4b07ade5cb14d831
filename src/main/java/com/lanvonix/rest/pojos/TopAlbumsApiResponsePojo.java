/*
 * Gson target for top albums: the JSON "data" array fills the album list, and only the getter is
 * public.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.AlbumModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TopAlbumsApiResponsePojo {

  @SerializedName("data")
  @Expose
  private ArrayList<AlbumModel> topAlbums;

  public ArrayList<AlbumModel> getTopAlbums() {
    return topAlbums;
  }

  private void setTopAlbums(ArrayList<AlbumModel> topAlbums) {
    this.topAlbums = topAlbums;
  }
}
