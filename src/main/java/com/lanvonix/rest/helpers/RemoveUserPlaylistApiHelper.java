package com.lanvonix.rest.helpers;

import android.content.Context;

import com.lanvonix.db.models.PlaylistModel;
import com.lanvonix.eventbus.ApiHelper;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.generic.GenericEvent;
import com.lanvonix.rest.ApiError;
import com.lanvonix.rest.ApiResponse;
import com.lanvonix.rest.GenericApiCallback;
import com.lanvonix.rest.RestClient;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.pojos.RemoveUserPlaylistApiRequestPojo;

import retrofit2.Call;

/**
 * <h1>RemoveUserPlaylistApiHelper</h1>
 * <p>This class is the helper for 'Remove User Playlist API' call</p>
 * @see ApiHelper
 */
public class RemoveUserPlaylistApiHelper implements ApiHelper {

    /**
     * Request event
     */
    public static class RemoveUserPlaylistApiRequestEvent extends GenericEvent<RemoveUserPlaylistApiRequestPojo> {
        /**
         * Only the payload's id is sent to the service; nothing else in the payload is read.
         */
        public RemoveUserPlaylistApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, RemoveUserPlaylistApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Response event
     */
    public static class RemoveUserPlaylistApiResponseEvent extends GenericEvent<PlaylistModel> {
        /**
         * Carries the PlaylistModel from the server reply, unchanged.
         */
        public RemoveUserPlaylistApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, PlaylistModel object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Method which calls the API related with this helper
     *
     * @param context application context
     * @param event   the event which comes from the requester
     */
    public static void removeUserPlaylist(final Context context, final RemoveUserPlaylistApiRequestEvent event) {
        // Context, event and payload must all be non-null. If any is null, no call is made and no
        // response or error event is posted. Both outcomes reuse the request's location and
        // content constraints.
        if (context != null && event != null && event.getObject() != null) {
            // Creating service call
            Call<ApiResponse<PlaylistModel>> call = RestClient.getInstance(context).getApiService().removeUserPlaylist(event.getObject().getId());
            // Enqueue callback
            call.enqueue(new GenericApiCallback<PlaylistModel>() {

                /**
                 * On API SUCCESS
                 *
                 * @param object the returned object on the API
                 */
                @Override
                public void onSuccess(PlaylistModel object) {
                    // Posting the event on the BUS
                    BusProvider.getInstance().post(new RemoveUserPlaylistApiResponseEvent(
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
