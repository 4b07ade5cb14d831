/*
 * Loads one page of the songs in a playlist and publishes it on the event bus. request reads the
 * playlist id, limit and offset from the request payload, enqueues the Retrofit call and returns.
 * The callback then posts a SongsByPlaylistApiResponseEvent on success or an ApiErrorEvent on
 * failure, each with the request's location and content constraints.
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
import com.lanvonix.rest.pojos.SongsByPlaylistApiRequestPojo;
import com.lanvonix.rest.pojos.SongsByPlaylistApiResponsePojo;

import retrofit2.Call;

public class SongsByPlaylistApiHelper implements ApiHelper {

    public static class SongsByPlaylistApiRequestEvent extends GenericEvent<SongsByPlaylistApiRequestPojo> {
        public SongsByPlaylistApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, SongsByPlaylistApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    public static class SongsByPlaylistApiResponseEvent extends GenericEvent<SongsByPlaylistApiResponsePojo> {
        /**
         * Package-private constructor, so only code in this package can create these replies.
         */
        SongsByPlaylistApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, SongsByPlaylistApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }


    public static void request(final Context context, final SongsByPlaylistApiRequestEvent event) {
        // Returns without sending or posting anything when context, event or payload is null.
        if (context == null || event == null || event.getObject() == null) return;

        // The payload is read three times rather than stored in a local, and limit and offset are
        // forwarded as given with no range check.
        Call<ApiResponse<SongsByPlaylistApiResponsePojo>> call = RestClient.getInstance(context).getApiService().songsByPlaylist(event.getObject().getPlaylistId(), event.getObject().getLimit(), event.getObject().getOffset());

        call.enqueue(new GenericApiCallback<SongsByPlaylistApiResponsePojo>() {

            @Override
            public void onSuccess(SongsByPlaylistApiResponsePojo data) {
                BusProvider.getInstance().post(new SongsByPlaylistApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), data));
            }

            @Override
            public void onFailure(ApiError apiError) {
                BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), apiError));
            }
        });

    }

}
