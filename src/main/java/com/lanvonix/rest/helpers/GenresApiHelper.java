/*
 * Retrieves genres from the backend and publishes them on the event bus. getGenres enqueues a call
 * without parameters through RestClient. Its callback posts a GenresApiResponseEvent carrying the
 * server data or an ApiErrorEvent carrying the error. Each posted event takes the location and
 * content constraints of the GenresApiRequestEvent that started the request.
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
import com.lanvonix.rest.pojos.GenresApiResponsePojo;

import retrofit2.Call;

public class GenresApiHelper implements ApiHelper {

    public static void getGenres(final Context context, final GenresApiRequestEvent event) {
        // The request event only supplies constraints, since its payload type is Void; a null
        // context or event skips the call and posts nothing.
        if ((context == null) || (event == null)) {
            return;
        }
        // Instantiates call
        Call<ApiResponse<GenresApiResponsePojo>> call = RestClient.getInstance(context).getApiService().
                genres();
        call.enqueue(new GenericApiCallback<GenresApiResponsePojo>() {
            @Override
            public void onSuccess(GenresApiResponsePojo data) {
                // The server data is passed on as received; the request's constraint arrays are
                // attached to the reply.
                BusProvider.getInstance().post(new GenresApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), data));
            }

            @Override
            public void onFailure(ApiError error) {
                BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), error));
            }
        });
    }

    public static class GenresApiRequestEvent extends GenericEvent<Void> {
        public GenresApiRequestEvent(
                Class<?>[] locationConstraints, Integer[] contentConstraints, Void object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    public static class GenresApiResponseEvent extends GenericEvent<GenresApiResponsePojo> {
        public GenresApiResponseEvent(
                Class<?>[] locationConstraints, Integer[] contentConstraints, GenresApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }
}
