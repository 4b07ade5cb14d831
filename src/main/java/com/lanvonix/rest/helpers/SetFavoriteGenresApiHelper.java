/*
 * Sends the user's favorite genres to the server as one string taken from the request event, and
 * reports the outcome on the event bus. request enqueues the Retrofit call and returns at once.
 * The anonymous callback later posts a SetFavoriteGenresApiResponseEvent on success or an
 * ApiErrorEvent on failure, each with the request event's location and content constraints.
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
import com.lanvonix.rest.pojos.SetFavoriteGenresApiResponsePojo;

import retrofit2.Call;

public class SetFavoriteGenresApiHelper implements ApiHelper {

    /**
     * The payload string is passed unchanged to setFavoriteGenres, with no parsing or checks here.
     */
    public static class SetFavoriteGenresApiRequestEvent extends GenericEvent<String> {
        public SetFavoriteGenresApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, String object) {
            super(locationConstraints, contentConstraints, object);
        }

    }

    public static class SetFavoriteGenresApiResponseEvent extends GenericEvent<SetFavoriteGenresApiResponsePojo> {
        public SetFavoriteGenresApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, SetFavoriteGenresApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }


    public static void request(final Context context, final SetFavoriteGenresApiRequestEvent event) {

        // Returns silently, posting nothing, when context, event or its string is null; an empty
        // string is still sent.
        if (context == null || event == null || event.getObject() == null) return;

        Call<ApiResponse<SetFavoriteGenresApiResponsePojo>> call = RestClient.getInstance(context).getApiService().setFavoriteGenres(event.getObject());
        call.enqueue(new GenericApiCallback<SetFavoriteGenresApiResponsePojo>() {

            @Override
            public void onSuccess(SetFavoriteGenresApiResponsePojo data) {
                BusProvider.getInstance().post(new SetFavoriteGenresApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), data));
            }

            @Override
            public void onFailure(ApiError apiError) {
                BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), apiError));
            }
        });


    }
}
