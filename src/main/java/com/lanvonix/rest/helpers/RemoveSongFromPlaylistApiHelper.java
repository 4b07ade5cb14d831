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
import com.lanvonix.rest.pojos.RemoveSongFromPlaylistApiRequestPojo;
import com.lanvonix.rest.pojos.RemoveSongFromPlaylistApiResponsePojo;

import retrofit2.Call;

/**
 * <h1>RemoveSongFromPlaylistApiHelper</h1>
 * <p>This class is the helper for 'Remove Song From Playlist API' call</p>
 * @see ApiHelper
 */
public class RemoveSongFromPlaylistApiHelper implements ApiHelper {

    /**
     * Request event
     */
    public static class RemoveSongFromPlaylistApiRequestEvent extends GenericEvent<RemoveSongFromPlaylistApiRequestPojo> {
        /**
         * The payload supplies the song id and the playlist id. The service receives the song id
         * first, then the playlist id.
         */
        public RemoveSongFromPlaylistApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, RemoveSongFromPlaylistApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Response event
     */
    public static class RemoveSongFromPlaylistApiResponseEvent extends GenericEvent<RemoveSongFromPlaylistApiResponsePojo> {
        /**
         * The server's reply object is forwarded as the payload without changes.
         */
        public RemoveSongFromPlaylistApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, RemoveSongFromPlaylistApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Method which calls the API related with this helper
     *
     * @param context application context
     * @param event   the event which comes from the requester
     */
    public static void removeSongFromPlaylist(final Context context, final RemoveSongFromPlaylistApiRequestEvent event) {
        // Context, event and payload must all be non-null. Otherwise no request is sent and
        // nothing is posted, so a waiting subscriber receives no response and no ApiErrorEvent.
        // The response and error events reuse the request's constraints.
        if (context != null && event != null && event.getObject() != null) {
            // Creating service call
            Call<ApiResponse<RemoveSongFromPlaylistApiResponsePojo>> call = RestClient.getInstance(context).getApiService().removeSongFromPlaylist(event.getObject().getSongId(), event.getObject().getPlaylistId());
            // Enqueue callback
            call.enqueue(new GenericApiCallback<RemoveSongFromPlaylistApiResponsePojo>() {

                /**
                 * On API SUCCESS
                 *
                 * @param object the returned object on the API
                 */
                @Override
                public void onSuccess(RemoveSongFromPlaylistApiResponsePojo object) {
                    // Posting the event on the BUS
                    BusProvider.getInstance().post(new RemoveSongFromPlaylistApiResponseEvent(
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
