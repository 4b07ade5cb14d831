/*
 * Carries the song and playlist ids for removing a song from a playlist. It can be created through
 * the public two-argument constructor or through the Builder.
 */
package com.lanvonix.rest.pojos;

public class RemoveSongFromPlaylistApiRequestPojo extends BaseRequestPojo {

  private int songId;
  private int playlistId;

  public RemoveSongFromPlaylistApiRequestPojo(int songId, int playlistId) {
    setSongId(songId);
    setPlaylistId(playlistId);
  }

  private RemoveSongFromPlaylistApiRequestPojo(Builder builder) {
    setSongId(builder.songId);
    setPlaylistId(builder.playlistId);
  }

  public int getSongId() {
    return songId;
  }

  /**
   * Unlike most request objects here, the setters are public, so the ids can be changed after
   * construction.
   */
  public void setSongId(int songId) {
    this.songId = songId;
  }

  public int getPlaylistId() {
    return playlistId;
  }

  public void setPlaylistId(int playlistId) {
    this.playlistId = playlistId;
  }

  public static final class Builder {

    /**
     * Both ids default to 0 when the matching builder method is never called.
     */
    private int songId;
    private int playlistId;

    public Builder songId(int val) {
      songId = val;
      return this;
    }

    public Builder playlistId(int val) {
      playlistId = val;
      return this;
    }

    public RemoveSongFromPlaylistApiRequestPojo build() {
      return new RemoveSongFromPlaylistApiRequestPojo(this);
    }
  }
}
