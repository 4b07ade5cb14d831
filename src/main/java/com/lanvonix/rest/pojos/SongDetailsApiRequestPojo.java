/*
 * Wraps a single song id for a song-details request, set only through the Builder. If id() is
 * never called, the id stays 0.
 */
package com.lanvonix.rest.pojos;

public class SongDetailsApiRequestPojo extends BaseRequestPojo {

  private int id;

  private SongDetailsApiRequestPojo(Builder builder) {
    setId(builder.id);
  }

  public int getId() {
    return id;
  }

  private void setId(int id) {
    this.id = id;
  }

  public static final class Builder {

    private int id;

    public Builder id(int id) {
      this.id = id;
      return this;
    }

    public SongDetailsApiRequestPojo build() {
      return new SongDetailsApiRequestPojo(this);
    }
  }
}
