package com.lanvonix.db.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanvonix.helpers.billing.BillingProcessor;

/**
 * A store product the server offers. The price, when sent, replaces the store's price text.
 */
public class ProductModel {
    @Expose
    @SerializedName("product_id")
    private String productId;
    @Expose
    @SerializedName("is_subscription")
    private int isSubscription;
    @Expose
    @SerializedName("price")
    private String serverPrice;

    public String getProductId() {
        return productId;
    }

    /**
     * Only exactly 1 counts as a subscription.
     */
    public boolean isSubscription() {
        return isSubscription == 1;
    }

    /**
     * The store's product type: "subs" for subscriptions, "inapp" for one-time products.
     */
    public String getPurchaseType() {
        return isSubscription() ? BillingProcessor.PRODUCT_TYPE_SUBSCRIPTION : "inapp";
    }

    public String getServerPrice() {
        return serverPrice;
    }

    public boolean hasServerPrice() {
        return !TextUtils.isEmpty(serverPrice);
    }
}
