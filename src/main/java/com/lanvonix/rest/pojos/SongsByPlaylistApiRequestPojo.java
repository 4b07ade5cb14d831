/*
 * Holds a playlist id with optional paging for fetching a playlist's songs. Only the Builder can
 * create it, and build() copies the builder's current values.
 */
package com.lanvonix.rest.pojos;

public class SongsByPlaylistApiRequestPojo extends BaseRequestPojo {

  /**
   * playlistId is a primitive int, so it defaults to 0 if the builder never sets it. Limit and
   * offset stay null when unset.
   */
  private int playlistId;
  private Integer limit;
  private Integer offset;

  private SongsByPlaylistApiRequestPojo(Builder builder) {
    setPlaylistId(builder.playlistId);
    setLimit(builder.limit);
    setOffset(builder.offset);
  }

  public int getPlaylistId() {
    return playlistId;
  }

  private void setPlaylistId(int playlistId) {
    this.playlistId = playlistId;
  }

  public Integer getLimit() {
    return limit;
  }

  private void setLimit(Integer limit) {
    this.limit = limit;
  }

  public Integer getOffset() {
    return offset;
  }

  private void setOffset(Integer offset) {
    this.offset = offset;
  }

  public static final class Builder {

    private int playlistId;
    private Integer limit;
    private Integer offset;

    public Builder playlistId(int val) {
      playlistId = val;
      return this;
    }

    /**
     * No range check is made: negative or zero values are stored as given.
     */
    public Builder limit(Integer val) {
      limit = val;
      return this;
    }

    public Builder offset(Integer val) {
      offset = val;
      return this;
    }

    public SongsByPlaylistApiRequestPojo build() {
      return new SongsByPlaylistApiRequestPojo(this);
    }
  }
}
