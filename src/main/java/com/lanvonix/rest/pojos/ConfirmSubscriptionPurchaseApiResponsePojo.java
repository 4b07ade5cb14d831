/*
 * Holds the subscription object read from the JSON key "subscription", since no @SerializedName
 * renames the field.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.SubscriptionModel;
import com.google.gson.annotations.Expose;

public class ConfirmSubscriptionPurchaseApiResponsePojo {

    @Expose
    private SubscriptionModel subscription;

    public SubscriptionModel getSubscription() {
        return subscription;
    }
}
