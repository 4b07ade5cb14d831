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
import com.lanvonix.rest.pojos.RadioListApiRequestPojo;
import com.lanvonix.rest.pojos.RadioListApiResponsePojo;

import retrofit2.Call;

/**
 * <h1>RadioListApiHelper</h1>
 * <p>This class is the helper for 'Radio List API' call</p>
 * @see ApiHelper
 */
public class RadioListApiHelper implements ApiHelper {

    /**
     * Request event
     */
    public static class RadioListApiRequestEvent extends GenericEvent<RadioListApiRequestPojo> {
        /**
         * The payload carries offset, limit, sort type and order type, sent to the service in that
         * order.
         */
        public RadioListApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, RadioListApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Response event
     */
    public static class RadioListApiResponseEvent extends GenericEvent<RadioListApiResponsePojo> {
        /**
         * The server's reply is passed through as the event payload, unchanged.
         */
        public RadioListApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, RadioListApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Method which calls the API related with this helper
     *
     * @param context application context
     * @param event   the event which comes from the requester
     */
    public static void getRadioList(final Context context, final RadioListApiRequestEvent event) {
        // With a null context or event, no call is made and neither a response nor an error event
        // is posted. The response and the error both copy the request's location and content
        // constraints, so they are routed alike.
        if (context != null && event != null) {
            // Getting object to get the parameters
            RadioListApiRequestPojo object = event.getObject();
            // Creating service call
            Call<ApiResponse<RadioListApiResponsePojo>> call = RestClient.getInstance(context).getApiService().radioList(object.getOffset(), object.getLimit(), object.getSortType(), object.getOrderType());
            // Enqueue callback
            call.enqueue(new GenericApiCallback<RadioListApiResponsePojo>() {

                /**
                 * On API SUCCESS
                 *
                 * @param object the returned object on the API
                 */
                @Override
                public void onSuccess(RadioListApiResponsePojo object) {
                    // Posting the event on the BUS
                    BusProvider.getInstance().post(new RadioListApiResponseEvent(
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
