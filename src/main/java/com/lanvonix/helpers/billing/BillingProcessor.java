package com.lanvonix.helpers.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN for the in-app billing library that talks to the store's billing service on the
 * device. These machines have no store, so nothing here reaches one: the service is always
 * reported available, initialisation always succeeds, product details carry no store price, and
 * every purchase or subscription ends unpaid through {@link BillingHandler#onBillingError}, so
 * nothing is ever bought or owned. The licence key and merchant id are not checked.
 * <p>
 * The one exception is {@link #paid}, which only tests in this package can switch on: purchases
 * then succeed with made-up order ids and tokens, and the product stays owned until consumed.
 */
public class BillingProcessor {

    /**
     * Request code of the store's purchase screen; the host activity forwards its results here.
     */
    public static final int PURCHASE_FLOW_REQUEST_CODE = 32459;
    public static final String PRODUCT_TYPE_SUBSCRIPTION = "subs";
    /**
     * The store's "user cancelled" response, used for every unpaid purchase.
     */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /**
     * Set only by tests in this package; there is deliberately no public setter.
     */
    static boolean paid = false;

    private BillingHandler handler;
    private boolean initialized;
    private final Set<String> ownedProductIds = new HashSet<>();

    public BillingProcessor(Context context, String licenseKey, String merchantId, BillingHandler handler) {
        this.handler = handler;
        // The real service binds asynchronously, so callers finish their own setup before
        // onBillingInitialized arrives.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (BillingProcessor.this.handler == null) return;
                initialized = true;
                BillingProcessor.this.handler.onBillingInitialized();
            }
        });
    }

    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Details of any asked product; there is no store title or price, so the title is the product
     * id and the price is left for the app to fill in.
     */
    public SkuDetails getSkuDetails(String productId, String purchaseType) {
        return new SkuDetails(productId, productId, PRODUCT_TYPE_SUBSCRIPTION.equals(purchaseType));
    }

    public void purchase(Activity activity, String productId, String developerPayload) {
        buy(productId, developerPayload, false);
    }

    public void subscribe(Activity activity, String productId, String developerPayload) {
        buy(productId, developerPayload, true);
    }

    private void buy(String productId, String developerPayload, boolean isSubscription) {
        if (handler == null) return;
        if (!paid) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
            return;
        }
        ownedProductIds.add(productId);
        handler.onProductPurchased(productId, isSubscription, new TransactionDetails(
                "GPA." + UUID.randomUUID(), UUID.randomUUID().toString(), new PurchaseInfo(developerPayload)));
    }

    /**
     * @return true when the product was owned and is now consumed
     */
    public boolean consumePurchase(String productId) {
        return ownedProductIds.remove(productId);
    }

    /**
     * The stand-in never opens the store's purchase screen, so a result with its request code
     * carries nothing to process; it is only claimed.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == PURCHASE_FLOW_REQUEST_CODE;
    }

    public void release() {
        handler = null;
        initialized = false;
    }

    public interface BillingHandler {
        void onProductPurchased(String productId, boolean isSubscribed, TransactionDetails transactionDetails);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}
