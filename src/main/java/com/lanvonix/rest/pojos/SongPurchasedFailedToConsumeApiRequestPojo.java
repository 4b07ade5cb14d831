/*
 * Carries a song id and a product id for reporting a purchase that could not be consumed, created
 * only through the Builder.
 */
package com.lanvonix.rest.pojos;

public class SongPurchasedFailedToConsumeApiRequestPojo extends BaseRequestPojo {

  private int songId;
  private String productId;

  public int getSongId() {
    return songId;
  }

  public String getProductId() {
    return productId;
  }

  /**
   * Copies the builder fields directly with no checks: an unset songID becomes 0 and an unset
   * productId stays null.
   */
  private SongPurchasedFailedToConsumeApiRequestPojo(Builder builder) {
    this.songId = builder.songID;
    this.productId = builder.productId;
  }

  public static final class Builder {

    private int songID;
    private String productId;

    public Builder songID(int val) {
      songID = val;
      return this;
    }

    public Builder productId(String val) {
      productId = val;
      return this;
    }

    public SongPurchasedFailedToConsumeApiRequestPojo build() {
      return new SongPurchasedFailedToConsumeApiRequestPojo(this);
    }
  }
}
