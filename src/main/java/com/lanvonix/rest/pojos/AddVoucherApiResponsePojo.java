/*
 * Holds the subscription and voucher models parsed from an add-voucher response. Both fields are
 * marked @Expose for Gson, and the private setters leave outside code only the getters; either
 * field is null when the JSON lacks it.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.SubscriptionModel;
import com.lanvonix.db.models.VoucherModel;
import com.google.gson.annotations.Expose;

public class AddVoucherApiResponsePojo {

    @Expose
    private SubscriptionModel subscription;
    @Expose
    private VoucherModel voucher;

    public SubscriptionModel getSubscription() {
        return subscription;
    }

    private void setSubscription(SubscriptionModel subscription) {
        this.subscription = subscription;
    }

    public VoucherModel getVoucher() {
        return voucher;
    }

    private void setVoucher(VoucherModel voucher) {
        this.voucher = voucher;
    }
}
