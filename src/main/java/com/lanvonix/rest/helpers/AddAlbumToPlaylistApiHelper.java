/*
 * Asks the API to add an album to a playlist and reports the result on the shared event bus. The
 * request event's payload supplies the album id and the playlist id, which are sent in that order.
 * Its location and content constraints are copied onto the reply: an
 * AddAlbumToPlaylistApiResponseEvent with the parsed pojo on success, or an ApiErrorEvent on
 * failure.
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
import com.lanvonix.rest.pojos.AddAlbumToPlaylistApiRequestPojo;
import com.lanvonix.rest.pojos.AddAlbumToPlaylistApiResponsePojo;

import retrofit2.Call;

public class AddAlbumToPlaylistApiHelper implements ApiHelper {

    public static void addAlbumToPlaylist(Context context, final AddAlbumToPlaylistApiRequestEvent event) {
        // A null payload also returns silently, because both ids are read from it; nothing is
        // posted in any of these cases.
        if (context == null || event == null || event.getObject() == null) return;

        Call<ApiResponse<AddAlbumToPlaylistApiResponsePojo>> call = RestClient.getInstance(context).getApiService().addAlbumToPlaylist(
                event.getObject().getAlbumId(), event.getObject().getPlaylistId());
        // The call runs asynchronously, so this method returns before either callback method
        // fires.
        call.enqueue(new GenericApiCallback<AddAlbumToPlaylistApiResponsePojo>() {
            @Override
            public void onSuccess(AddAlbumToPlaylistApiResponsePojo pojo) {
                BusProvider.getInstance().post(new AddAlbumToPlaylistApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), pojo));
            }

            @Override
            public void onFailure(ApiError e) {
                // Failures post the general ApiErrorEvent, so subscribers tell them apart from
                // other helpers' errors only by the copied constraints.
                BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), e));
            }
        });
    }

    /**
     * Request event whose payload must hold the album and playlist ids.
     */
    public static class AddAlbumToPlaylistApiRequestEvent extends GenericEvent<AddAlbumToPlaylistApiRequestPojo> {
        public AddAlbumToPlaylistApiRequestEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, AddAlbumToPlaylistApiRequestPojo object) {
            super(processLocations, contentIdentifiers, object);
        }
    }

    /**
     * Reply event carrying the server's pojo under the request's constraints.
     */
    public static class AddAlbumToPlaylistApiResponseEvent extends GenericEvent<AddAlbumToPlaylistApiResponsePojo> {
        public AddAlbumToPlaylistApiResponseEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, AddAlbumToPlaylistApiResponsePojo object) {
            super(processLocations, contentIdentifiers, object);
        }
    }
}
