package com.lanvonix.helpers.billing;

/** Test side only: switches the billing stand-in between unpaid and paid. */
public final class Paid {
    public static void set(boolean paid) {
        BillingProcessor.paid = paid;
    }
}
