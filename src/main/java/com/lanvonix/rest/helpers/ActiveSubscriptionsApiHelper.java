/*
 * Runs the activeSubscription API call asynchronously and reports the outcome on the shared event
 * bus. The request event carries no payload; only its location and content constraints are used.
 * They are copied onto the event posted back: an ActiveSubscriptionsApiResponseEvent holding the
 * parsed pojo on success, or an ApiErrorEvent on failure. Subscribers can then match replies to
 * the request that caused them.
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
import com.lanvonix.rest.pojos.ActiveSubscriptionApiResponsePojo;

import retrofit2.Call;

public class ActiveSubscriptionsApiHelper implements ApiHelper {

    public static void activeSubscriptions(Context context, final ActiveSubscriptionsApiRequestEvent event) {
        // A null context or event returns silently, and no event is posted for it.
        if (context == null || event == null) return;

        Call<ApiResponse<ActiveSubscriptionApiResponsePojo>> call = RestClient.getInstance(context).getApiService().activeSubscription();
        // enqueue returns at once, and one of the callback methods runs later when the call
        // completes.
        call.enqueue(new GenericApiCallback<ActiveSubscriptionApiResponsePojo>() {
            @Override
            public void onSuccess(ActiveSubscriptionApiResponsePojo pojo) {
                BusProvider.getInstance().post(new ActiveSubscriptionsApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), pojo));
            }

            @Override
            public void onFailure(ApiError e) {
                BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), e));
            }
        });
    }

    /**
     * Request event whose Void payload is unused; callers can pass null, since only the
     * constraints are read.
     */
    public static class ActiveSubscriptionsApiRequestEvent extends GenericEvent<Void> {
        public ActiveSubscriptionsApiRequestEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, Void object) {
            super(processLocations, contentIdentifiers, object);
        }
    }

    /**
     * Reply event carrying the parsed pojo under the same constraints as the request.
     */
    public static class ActiveSubscriptionsApiResponseEvent extends GenericEvent<ActiveSubscriptionApiResponsePojo> {
        public ActiveSubscriptionsApiResponseEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, ActiveSubscriptionApiResponsePojo object) {
            super(processLocations, contentIdentifiers, object);
        }
    }
}
