/*
 * Loads the list of genre names from the backend and publishes it on the event bus. request
 * enqueues an asynchronous call through RestClient that takes no parameters. The callback posts a
 * GenreNamesApiResponseEvent with the server data or an ApiErrorEvent with the error. In both
 * cases the request event's location and content constraints are copied onto the posted event.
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
import com.lanvonix.rest.pojos.GenreNamesApiResponsePojo;

import retrofit2.Call;

public class GenreNamesApiHelper implements ApiHelper {

    public static void request(final Context context, final GenreNamesApiRequestEvent event) {
        // The payload is not checked because the request event is typed Void and carries nothing;
        // only a missing context or event stops the call.
        if ((context == null) || (event == null)) {
            return;
        }
        // Instantiates call
        Call<ApiResponse<GenreNamesApiResponsePojo>> call = RestClient.getInstance(context).getApiService().
                genreNames();
        call.enqueue(new GenericApiCallback<GenreNamesApiResponsePojo>() {
            @Override
            public void onSuccess(GenreNamesApiResponsePojo data) {
                // The event captured by the anonymous callback supplies the constraints, so the
                // reply carries the same constraint arrays as the request that started it.
                BusProvider.getInstance().post(new GenreNamesApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), data));
            }

            @Override
            public void onFailure(ApiError error) {
                BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), error));
            }
        });
    }

    public static class GenreNamesApiRequestEvent extends GenericEvent<Void> {
        public GenreNamesApiRequestEvent(
                Class<?>[] locationConstraints, Integer[] contentConstraints, Void object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    public static class GenreNamesApiResponseEvent extends GenericEvent<GenreNamesApiResponsePojo> {
        public GenreNamesApiResponseEvent(
                Class<?>[] locationConstraints, Integer[] contentConstraints, GenreNamesApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }
}
