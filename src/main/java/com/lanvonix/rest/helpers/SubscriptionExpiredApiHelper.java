/*
 * Calls the subscriptionExpired endpoint asynchronously and posts the Integer it returns as a
 * SubscriptionExpiredApiResponseEvent, or an ApiErrorEvent on failure. The request event carries
 * no payload; it only supplies the location and content constraints copied onto whichever reply is
 * posted.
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

import retrofit2.Call;

public class SubscriptionExpiredApiHelper implements ApiHelper {

    /**
     * Typed on Void, so its object can only be null; the event exists to carry constraints.
     */
    public static class SubscriptionExpiredApiRequestEvent extends GenericEvent<Void> {
        public SubscriptionExpiredApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, Void object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    public static class SubscriptionExpiredApiResponseEvent extends GenericEvent<Integer> {
        public SubscriptionExpiredApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, Integer object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    //region API calls
    public static void subscriptionExpired(Context context, final SubscriptionExpiredApiRequestEvent event) {
        // Unlike the helpers that take a payload, only context and event are checked, because the
        // Void object is always null; if either is null no call is made and no reply is posted.
        if(context != null && event != null) {
            Call<ApiResponse<Integer>> call = RestClient.getInstance(context).getApiService().subscriptionExpired();
            call.enqueue(new GenericApiCallback<Integer>() {
                @Override
                public void onSuccess(Integer response) {
                    BusProvider.getInstance().post(new SubscriptionExpiredApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), response));
                }

                @Override
                public void onFailure(ApiError apiError) {
                    BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(),  apiError));
                }
            });
        }
    }
    //endregion
}
