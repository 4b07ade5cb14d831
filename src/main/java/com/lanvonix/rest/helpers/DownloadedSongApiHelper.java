/*
 * Tells the backend that a song was downloaded, identified by the Integer payload of
 * DownloadedSongApiRequestEvent, and announces the outcome on the event bus. request enqueues the
 * asynchronous call. Its callback posts either a DownloadedSongApiResponseEvent with no payload or
 * an ApiErrorEvent with the error, each reusing the request's location and content constraints.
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

public class DownloadedSongApiHelper implements ApiHelper {

    public static void request(final Context context, final DownloadedSongApiRequestEvent event) {
        // A null Integer payload also aborts here, so no call is made and nothing is posted.
        if ((context == null) || (event == null) || (event.getObject() == null)) {
            return;
        }
        // Instantiates call
        Call<ApiResponse<Object>> call = RestClient.getInstance(context).getApiService().
                downloadedSong(event.getObject());
        call.enqueue(new GenericApiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // Whatever the server returned is dropped; the response event always carries null
                // and only signals that the call succeeded.
                BusProvider.getInstance().post(new DownloadedSongApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), null));
            }

            @Override
            public void onFailure(ApiError error) {
                BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), error));
            }
        });
    }

    public static class DownloadedSongApiRequestEvent extends GenericEvent<Integer> {
        public DownloadedSongApiRequestEvent(
                Class<?>[] locationConstraints, Integer[] contentConstraints, Integer object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    public static class DownloadedSongApiResponseEvent extends GenericEvent<Object> {
        public DownloadedSongApiResponseEvent(
                Class<?>[] locationConstraints, Integer[] contentConstraints, Void object) {
            super(locationConstraints, contentConstraints, object);
        }
    }
}
