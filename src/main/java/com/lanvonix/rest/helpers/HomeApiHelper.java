/*
 * Requests the home screen data from the backend and publishes it on the event bus. home enqueues
 * a call without parameters through RestClient. Its callback posts a HomeApiResponseEvent with the
 * server data or an ApiErrorEvent with the error. Both events reuse the constraint arrays of the
 * HomeApiRequestEvent passed in.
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
import com.lanvonix.rest.pojos.HomeApiResponsePojo;

import retrofit2.Call;

public class HomeApiHelper implements ApiHelper {

    public static void home(final Context context, final HomeApiRequestEvent event) {
        // No payload check is needed because the request event is typed Void; a missing context or
        // event returns without making a call or posting an event.
        if ((context == null) || (event == null)) {
            return;
        }
        // Instantiates call
        Call<ApiResponse<HomeApiResponsePojo>> call = RestClient.getInstance(context).getApiService().
                home();
        call.enqueue(new GenericApiCallback<HomeApiResponsePojo>() {
            @Override
            public void onSuccess(HomeApiResponsePojo data) {
                // The constraints are read from the captured request event when the reply arrives,
                // so the reply carries the request's constraint arrays.
                BusProvider.getInstance().post(new HomeApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), data));
            }

            @Override
            public void onFailure(ApiError error) {
                BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), error));
            }
        });
    }

    public static class HomeApiRequestEvent extends GenericEvent<Void> {
        public HomeApiRequestEvent(
                Class<?>[] locationConstraints, Integer[] contentConstraints, Void object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    public static class HomeApiResponseEvent extends GenericEvent<HomeApiResponsePojo> {
        public HomeApiResponseEvent(
                Class<?>[] locationConstraints, Integer[] contentConstraints, HomeApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }
}
