/*
 * Holds the details of one album purchase to confirm, as a fixed value. Callers set fields on the
 * nested Builder in any order, then build() copies them into a new instance that offers getters
 * and no setters. A field never set keeps its Java default, so albumId is 0 and each string is
 * null.
 */
package com.lanvonix.rest.pojos;

public class ConfirmAlbumPurchaseApiRequestPojo extends BaseRequestPojo {

    private int albumId;
    private String productId;
    private String purchaseToken;
    private String orderId;
    private String packageName;

    private ConfirmAlbumPurchaseApiRequestPojo(Builder builder) {
        albumId = builder.albumId;
        productId = builder.productId;
        purchaseToken = builder.purchaseToken;
        orderId = builder.orderId;
        packageName = builder.packageName;
    }

    public int getAlbumId() {
        return albumId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Mutable staging object. Each setter stores its value without checks and returns this
     * builder, so calls chain, and a later call for the same field overwrites the earlier one.
     */
    public static final class Builder {

        private int albumId;
        private String productId;
        private String purchaseToken;
        private String orderId;
        private String packageName;

        public Builder albumId(int val) {
            albumId = val;
            return this;
        }

        public Builder productId(String val) {
            productId = val;
            return this;
        }

        public Builder purchaseToken(String val) {
            purchaseToken = val;
            return this;
        }

        public Builder orderId(String val) {
            orderId = val;
            return this;
        }

        public Builder packageName(String val) {
            packageName = val;
            return this;
        }

        /**
         * Copies the current values, so later changes to this builder leave objects already built
         * as they were, and one builder can build several instances.
         */
        public ConfirmAlbumPurchaseApiRequestPojo build() {
            return new ConfirmAlbumPurchaseApiRequestPojo(this);
        }
    }
}
