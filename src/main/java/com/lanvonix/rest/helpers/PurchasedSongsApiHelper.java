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
import com.lanvonix.rest.pojos.PurchasedSongsApiRequestPojo;
import com.lanvonix.rest.pojos.PurchasedSongsApiResponsePojo;

import retrofit2.Call;

/**
 * <h1>PurchasedSongsApiHelper</h1>
 * <p>This class is the helper for 'Purchased Songs API' call</p>
 * @see ApiHelper
 */
public class PurchasedSongsApiHelper implements ApiHelper {

    /**
     * Request event
     */
    public static class PurchasedSongsApiRequestEvent extends GenericEvent<PurchasedSongsApiRequestPojo> {
        /**
         * The payload carries offset, limit, sort type and order type, which are passed to the
         * service in that order.
         */
        public PurchasedSongsApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, PurchasedSongsApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Response event
     */
    public static class PurchasedSongsApiResponseEvent extends GenericEvent<PurchasedSongsApiResponsePojo> {
        /**
         * The server's reply is posted as the payload exactly as received, without filtering.
         */
        public PurchasedSongsApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, PurchasedSongsApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Method which calls the API related with this helper
     *
     * @param context application context
     * @param event   the event which comes from the requester
     */
    public static void getPurchasedSongs(final Context context, final PurchasedSongsApiRequestEvent event) {
        // Only context and event are checked. With either one null, nothing is requested and no
        // event of any kind is posted. Both the response and the ApiErrorEvent reuse the request's
        // constraints, so a requester sees either outcome through the same constraints.
        if (context != null && event != null) {
            // Getting object to get the parameters
            PurchasedSongsApiRequestPojo object = event.getObject();
            // Creating service call
            Call<ApiResponse<PurchasedSongsApiResponsePojo>> call = RestClient.getInstance(context).getApiService().purchasedSongs(object.getOffset(), object.getLimit(), object.getSortType(), object.getOrderType());
            // Enqueue callback
            call.enqueue(new GenericApiCallback<PurchasedSongsApiResponsePojo>() {

                /**
                 * On API SUCCESS
                 *
                 * @param object the returned object on the API
                 */
                @Override
                public void onSuccess(PurchasedSongsApiResponsePojo object) {
                    // Posting the event on the BUS
                    BusProvider.getInstance().post(new PurchasedSongsApiResponseEvent(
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
