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
import com.lanvonix.rest.pojos.PurchasedAlbumsApiRequestPojo;
import com.lanvonix.rest.pojos.PurchasedAlbumsApiResponsePojo;

import retrofit2.Call;

/**
 * <h1>PurchasedAlbumsApiHelper</h1>
 * <p>This class is the helper for 'Purchased Albums API' call</p>
 * @see ApiHelper
 */
public class PurchasedAlbumsApiHelper implements ApiHelper {

    /**
     * Request event
     */
    public static class PurchasedAlbumsApiRequestEvent extends GenericEvent<PurchasedAlbumsApiRequestPojo> {
        /**
         * The payload carries offset, limit, sort type and order type, sent to the service in that
         * order.
         */
        public PurchasedAlbumsApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, PurchasedAlbumsApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Response event
     */
    public static class PurchasedAlbumsApiResponseEvent extends GenericEvent<PurchasedAlbumsApiResponsePojo> {
        /**
         * The server's object is forwarded as the event payload, with no filtering or conversion
         * in between.
         */
        public PurchasedAlbumsApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, PurchasedAlbumsApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Method which calls the API related with this helper
     *
     * @param context application context
     * @param event   the event which comes from the requester
     */
    public static void getPurchasedAlbums(final Context context, final PurchasedAlbumsApiRequestEvent event) {
        // Only context and event are checked. With either one null, no request is made and no
        // response or error event is posted. Success and failure events both take the request's
        // location and content constraints, so one subscriber filter covers both outcomes.
        if (context != null && event != null) {
            // Getting object to get the parameters
            PurchasedAlbumsApiRequestPojo object = event.getObject();
            // Creating service call
            Call<ApiResponse<PurchasedAlbumsApiResponsePojo>> call = RestClient.getInstance(context).getApiService().purchasedAlbums(object.getOffset(), object.getLimit(), object.getSortType(), object.getOrderType());
            // Enqueue callback
            call.enqueue(new GenericApiCallback<PurchasedAlbumsApiResponsePojo>() {

                /**
                 * On API SUCCESS
                 *
                 * @param object the returned object on the API
                 */
                @Override
                public void onSuccess(PurchasedAlbumsApiResponsePojo object) {
                    // Posting the event on the BUS
                    BusProvider.getInstance().post(new PurchasedAlbumsApiResponseEvent(
                            event.getLocationConstraints(),
                            event.getContentConstraints(),
                            object
                    ));
                }

                /**
                 * On API FAILURE
                 *
                 * @param error the error of the call and all its data
                 */
                @Override
                public void onFailure(ApiError error) {
                    // Posting on the BUS
                    BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), error));
                }
            });
        }
    }
}
