/*
 * Carries the album id and the product id reported when a purchased album was not consumed. Fields
 * are set once from the Builder and have no setters; productId stays null and albumId stays 0 if
 * the builder never sets them.
 */
package com.lanvonix.rest.pojos;

public class AlbumPurchasedFailedToConsumeApiRequestPojo extends BaseRequestPojo {

    private int albumId;
    private String productId;

    public int getAlbumId() {
        return albumId;
    }

    public String getProductId() {
        return productId;
    }

    private AlbumPurchasedFailedToConsumeApiRequestPojo(Builder builder) {
        albumId = builder.albumId;
        productId = builder.productId;
    }

    public final static class Builder {

        private int albumId;
        private String productId;

        public Builder albumId(int val) {
            albumId = val;
            return this;
        }

        public Builder productId(String val) {
            productId = val;
            return this;
        }

        public AlbumPurchasedFailedToConsumeApiRequestPojo build() {
            return new AlbumPurchasedFailedToConsumeApiRequestPojo(this);
        }
    }
}
