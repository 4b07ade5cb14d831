/*
 * Gson target for an album search reply, mapping the JSON "data" array to a list of album models.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.AlbumModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchAlbumsApiResponsePojo {

  @SerializedName("data")
  @Expose
  private List<AlbumModel> albums;

  public List<AlbumModel> getAlbums() {
    return albums;
  }
}
