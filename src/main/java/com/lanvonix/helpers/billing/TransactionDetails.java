/*
 * Immutable receipt built only inside the billing package and passed to onProductPurchased.
 * purchaseInfo returns the developer payload that was given with the purchase.
 */
package com.lanvonix.helpers.billing;

/**
 * The store's receipt for one purchase.
 */
public class TransactionDetails {
    public final String orderId;
    public final String purchaseToken;
    public final PurchaseInfo purchaseInfo;

    TransactionDetails(String orderId, String purchaseToken, PurchaseInfo purchaseInfo) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseInfo = purchaseInfo;
    }
}
