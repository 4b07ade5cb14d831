/*
 * Gson target for a combined search reply: the top-level "data" object holds separate song, album
 * and artist lists, each matched by field name.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.db.models.ArtistModel;
import com.lanvonix.db.models.SongModel;
import com.google.gson.annotations.Expose;

import java.util.List;

public class SearchApiResponsePojo {

  @Expose
  private Data data;

  public Data getData() {
    return data;
  }

  /**
   * A list missing from the JSON stays null, so callers need a null check.
   */
  public static class Data {

    @Expose
    private List<SongModel> songs;

    @Expose
    private List<AlbumModel> albums;

    @Expose
    private List<ArtistModel> artists;

    public List<SongModel> getSongs() {
      return songs;
    }

    public List<AlbumModel> getAlbums() {
      return albums;
    }

    public List<ArtistModel> getArtists() {
      return artists;
    }
  }
}
