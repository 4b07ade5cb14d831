/*
 * Confirms a subscription purchase with the backend and publishes the result on the event bus.
 * confirmSubscriptionPurchase reads the purchase fields from the request event's payload and
 * enqueues an asynchronous call via RestClient. Its callback posts either a
 * ConfirmSubscriptionPurchaseApiResponseEvent holding the server data or an ApiErrorEvent holding
 * the error, each reusing the request's location and content constraints. The productId passed by
 * the caller is attached to the success event through a setter, not through the constructor.
 */
package com.lanvonix.rest.helpers;

import android.content.Context;

import com.lanvonix.eventbus.ApiHelper;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.generic.GenericEvent;
import com.lanvonix.rest.ApiError;
import com.lanvonix.rest.ApiResponse;
import com.lanvonix.rest.GenericApiCallback;
import com.lanvonix.rest.RestClient;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.pojos.ConfirmSubscriptionPurchaseApiRequestPojo;
import com.lanvonix.rest.pojos.ConfirmSubscriptionPurchaseApiResponsePojo;

import retrofit2.Call;

public class ConfirmSubscriptionPurchaseApiHelper implements ApiHelper {

    public static void confirmSubscriptionPurchase(
            final Context context, final String productId, final ConfirmSubscriptionPurchaseApiRequestEvent event) {
        // A null context, event or payload returns at once without any network call or event, so
        // callers get no error notification in that case.
        if ((context == null) || (event == null) || (event.getObject() == null)) {
            return;
        }
        // Instantiates call
        final ConfirmSubscriptionPurchaseApiRequestPojo pojo = event.getObject();
        // Unlike the song confirmation, no song id is sent; only product id, package name,
        // purchase token and order id from the payload are sent.
        Call<ApiResponse<ConfirmSubscriptionPurchaseApiResponsePojo>> call = RestClient.getInstance(context).getApiService().
                confirmSubscriptionPurchase(pojo.getProductId(), pojo.getPackageName(), pojo.getPurchaseToken(), pojo.getOrderId());
        call.enqueue(new GenericApiCallback<ConfirmSubscriptionPurchaseApiResponsePojo>() {
            @Override
            public void onSuccess(ConfirmSubscriptionPurchaseApiResponsePojo data) {
                // Constraints come from the captured request event, so the reply is posted with
                // the same constraint arrays the caller supplied.
                ConfirmSubscriptionPurchaseApiResponseEvent event1 = new ConfirmSubscriptionPurchaseApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), data);
                event1.setProductId(productId);
                BusProvider.getInstance().post(event1);
            }

            @Override
            public void onFailure(ApiError error) {
                BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), error));
            }
        });
    }

    public static class ConfirmSubscriptionPurchaseApiRequestEvent extends GenericEvent<ConfirmSubscriptionPurchaseApiRequestPojo> {
        public ConfirmSubscriptionPurchaseApiRequestEvent(
                Class<?>[] locationConstraints, Integer[] contentConstraints, ConfirmSubscriptionPurchaseApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    public static class ConfirmSubscriptionPurchaseApiResponseEvent extends GenericEvent<ConfirmSubscriptionPurchaseApiResponsePojo> {

        /**
         * Holds the productId argument of confirmSubscriptionPurchase, which may differ from the
         * product id inside the request payload; it is null until setProductId runs.
         */
        private String productId;

        public ConfirmSubscriptionPurchaseApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, ConfirmSubscriptionPurchaseApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductId() {
            return productId;
        }
    }
}
