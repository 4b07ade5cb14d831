/*
 * Sends a song purchase confirmation to the backend and reports the outcome on the shared event
 * bus. The caller wraps the purchase details in a ConfirmSongPurchaseApiRequestEvent and passes it
 * to confirmSongPurchase, which enqueues an asynchronous Retrofit call through the RestClient
 * singleton. The callback posts a ConfirmSongPurchaseApiResponseEvent on success or an
 * ApiErrorEvent on failure. Both events reuse the request's constraint arrays. The response event
 * also carries the productId argument so subscribers can match the reply to a purchase.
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
import com.lanvonix.rest.pojos.ConfirmSongPurchaseApiRequestPojo;
import com.lanvonix.rest.pojos.ConfirmSongPurchaseApiResponsePojo;

import retrofit2.Call;

public class ConfirmSongPurchaseApiHelper implements ApiHelper {

    public static void confirmSongPurchase(
            final Context context, final String productId, final ConfirmSongPurchaseApiRequestEvent event) {
        // A missing context, event or payload ends the method silently: no call is made and no
        // event of either kind is posted, so a subscriber waiting for a reply receives nothing.
        if ((context == null) || (event == null) || (event.getObject() == null)) {
            return;
        }
        // Instantiates call
        final ConfirmSongPurchaseApiRequestPojo pojo = event.getObject();
        // The song id and four purchase fields come from the payload; the separate productId
        // argument is not sent and only travels to the response event.
        Call<ApiResponse<ConfirmSongPurchaseApiResponsePojo>> call = RestClient.getInstance(context).getApiService().
                confirmSongPurchase(pojo.getSongId(), pojo.getProductId(), pojo.getPackageName(), pojo.getPurchaseToken(), pojo.getOrderId());
        call.enqueue(new GenericApiCallback<ConfirmSongPurchaseApiResponsePojo>() {
            @Override
            public void onSuccess(ConfirmSongPurchaseApiResponsePojo data) {
                // The location and content constraints are copied unchanged from the request
                // event, so the reply carries the same constraint arrays as the request.
                ConfirmSongPurchaseApiResponseEvent event1 = new ConfirmSongPurchaseApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), data) ;
                event1.setProductId(productId);
                BusProvider.getInstance().post(event1);
            }

            @Override
            public void onFailure(ApiError error) {
                BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), error));
            }
        });
    }

    public static class ConfirmSongPurchaseApiRequestEvent extends GenericEvent<ConfirmSongPurchaseApiRequestPojo> {
        public ConfirmSongPurchaseApiRequestEvent(
                Class<?>[] locationConstraints, Integer[] contentConstraints, ConfirmSongPurchaseApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    public static class ConfirmSongPurchaseApiResponseEvent extends GenericEvent<ConfirmSongPurchaseApiResponsePojo> {

        /**
         * Filled in after construction from the productId given to confirmSongPurchase; it stays
         * null until setProductId is called.
         */
        private String productId;

        public ConfirmSongPurchaseApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, ConfirmSongPurchaseApiResponsePojo object) {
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
