package com.lanvonix.helpers.billing;

/**
 * A product as the store lists it. priceText is not final: the app replaces it with the server's
 * price when it has one.
 */
public class SkuDetails {
    public final String productId;
    public final String title;
    public String priceText;
    public final boolean isSubscription;

    SkuDetails(String productId, String title, boolean isSubscription) {
        this.productId = productId;
        this.title = title;
        this.isSubscription = isSubscription;
    }
}
