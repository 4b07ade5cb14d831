/*
 * Holds one ids string for fetching songs by id, which the builder passes through unchecked.
 * Unlike the other request objects, it does not extend BaseRequestPojo.
 */
package com.lanvonix.rest.pojos;

public class SongsByIdsApiRequestPojo {

  private String ids;

  private SongsByIdsApiRequestPojo(Builder builder) {
    this.ids = builder.ids;
  }

  public String getIds() {
    return ids;
  }

  public static final class Builder {

    private String ids;

    public Builder ids(String val) {
      ids = val;
      return this;
    }

    public SongsByIdsApiRequestPojo build() {
      return new SongsByIdsApiRequestPojo(this);
    }
  }
}
