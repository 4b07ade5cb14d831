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

import java.util.List;

import retrofit2.Call;

/**
 * <h1>LogoutApiHelper</h1>
 * <p>This class is the helper for 'Logout API' call</p>
 * @see ApiHelper
 */
public class LogoutApiHelper implements ApiHelper {

    /**
     * Request event
     */
    public static class LogoutApiRequestEvent extends GenericEvent<Void> {
        /**
         * Carries no payload. The type is Void, so the object passed here is always null and only
         * the two constraint arrays matter.
         */
        public LogoutApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, Void object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Response event
     */
    public static class LogoutApiResponseEvent extends GenericEvent<Void> {
        /**
         * Also has no payload. A successful logout is signalled by the event itself, and its
         * object is always null because the list the server returns is dropped.
         */
        public LogoutApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, Void object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Method which calls the API related with this helper
     *
     * @param context application context
     * @param event   the event which comes from the requester
     */
    public static void logout(final Context context, final LogoutApiRequestEvent event) {
        // With a null context or event, no request is made and nothing is posted, so a subscriber
        // gets neither this response nor an ApiErrorEvent. Both callbacks reuse the request's
        // location and content constraints, so success and failure are matched the same way.
        if (context != null && event != null) {
            // Creating service call
            Call<ApiResponse<List<String>>> call = RestClient.getInstance(context).getApiService().logout();
            // Enqueue callback
            call.enqueue(new GenericApiCallback<List<String>>() {

                /**
                 * On API SUCCESS
                 *
                 * @param object the returned object on the API
                 */
                @Override
                public void onSuccess(List<String> object) {
                    // Posting the event on the BUS
                    BusProvider.getInstance().post(new LogoutApiResponseEvent(
                            event.getLocationConstraints(),
                            event.getContentConstraints(),
                            null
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
