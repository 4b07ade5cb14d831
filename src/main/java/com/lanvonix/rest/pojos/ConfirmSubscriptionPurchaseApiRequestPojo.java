/*
 * Holds the details of one subscription purchase to confirm, as a fixed value; unlike the album
 * and song requests, it carries no item id. Callers set the four strings on the nested Builder in
 * any order, and build() copies them into a new instance with getters only. Any string left unset
 * stays null.
 */
package com.lanvonix.rest.pojos;

public class ConfirmSubscriptionPurchaseApiRequestPojo extends BaseRequestPojo {

    private String productId;
    private String purchaseToken;
    private String orderId;
    private String packageName;

    private ConfirmSubscriptionPurchaseApiRequestPojo(Builder builder) {
        productId = builder.productId;
        purchaseToken = builder.purchaseToken;
        orderId = builder.orderId;
        packageName = builder.packageName;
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
     * Each setter stores its value without checks and returns this builder so calls chain;
     * repeating a setter overwrites the earlier value.
     */
    public static final class Builder {
        private String productId;
        private String purchaseToken;
        private String orderId;
        private String packageName;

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
         * Copies the values present now, so later builder changes leave built objects unchanged.
         */
        public ConfirmSubscriptionPurchaseApiRequestPojo build() {
            return new ConfirmSubscriptionPurchaseApiRequestPojo(this);
        }
    }
}
