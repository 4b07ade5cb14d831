/*
 * Tells the server that a purchased song could not be consumed, sending the song id and product id
 * from the request payload, and reports the outcome on the event bus. The endpoint returns no
 * body, so the success event carries no data and instead holds a product id copied in after
 * construction. A failure posts an ApiErrorEvent with the request's location and content
 * constraints.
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
import com.lanvonix.rest.pojos.SongPurchasedFailedToConsumeApiRequestPojo;

import retrofit2.Call;

public class SongPurchasedFailedToConsumeApiHelper implements ApiHelper {

    public static class SongPurchasedFailedToConsumeApiRequestEvent extends GenericEvent<SongPurchasedFailedToConsumeApiRequestPojo> {
        public SongPurchasedFailedToConsumeApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, SongPurchasedFailedToConsumeApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Typed on Void, whose only value is null, so getObject gives subscribers nothing;
     * getProductId is the field that carries information.
     */
    public static class SongPurchasedFailedToConsumeApiResponseEvent extends GenericEvent<Void> {
        private String productId;

        public SongPurchasedFailedToConsumeApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, Void object) {
            super(locationConstraints, contentConstraints, object);
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductId() {
            return productId;
        }
    }

    /**
     * The productId parameter is only copied onto the success event. The product id sent to the
     * server comes from the payload, and the two are not compared.
     */
    public static void songPurchasedFailedToConsume(final Context context, final String productId,
                                                    final SongPurchasedFailedToConsumeApiRequestEvent event) {
        if (context == null || event == null || event.getObject() == null) return;

        SongPurchasedFailedToConsumeApiRequestPojo data = event.getObject();
        Call<ApiResponse<Void>> call = RestClient.getInstance(context).getApiService().songPurchasedFailedToConsume(data.getSongId(), data.getProductId());

        call.enqueue(new GenericApiCallback<Void>() {

            @Override
            public void onSuccess(Void data) {
                // Named event1 because event already refers to the captured request event, which
                // supplies the constraints.
                SongPurchasedFailedToConsumeApiResponseEvent event1 = new SongPurchasedFailedToConsumeApiResponseEvent(event.getLocationConstraints(),
                        event.getContentConstraints(), data);
                event1.setProductId(productId);
                BusProvider.getInstance().post(event1);
            }

            @Override
            public void onFailure(ApiError apiError) {
                BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), apiError));
            }
        });

    }
}
