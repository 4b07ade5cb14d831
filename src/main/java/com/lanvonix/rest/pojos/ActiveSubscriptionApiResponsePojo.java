/*
 * Holds the subscription parsed from a response; the field is marked @Expose for Gson and can be
 * read only through its getter.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.SubscriptionModel;
import com.google.gson.annotations.Expose;

public class ActiveSubscriptionApiResponsePojo {

    @Expose
    private SubscriptionModel subscription;

    public SubscriptionModel getSubscription() {
        return subscription;
    }
}
