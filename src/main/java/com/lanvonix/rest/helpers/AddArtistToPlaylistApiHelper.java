/*
 * Asks the API to add an artist to a playlist and reports the result on the shared event bus. The
 * request event's payload supplies the artist id and the playlist id, which are sent in that
 * order. Its location and content constraints are copied onto the reply: an
 * AddArtistToPlaylistApiResponseEvent with the parsed pojo on success, or an ApiErrorEvent on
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
import com.lanvonix.rest.pojos.AddArtistToPlaylistApiRequestPojo;
import com.lanvonix.rest.pojos.AddArtistToPlaylistApiResponsePojo;

import retrofit2.Call;

public class AddArtistToPlaylistApiHelper implements ApiHelper {

    public static void addArtistToPlaylist(Context context, final AddArtistToPlaylistApiRequestEvent event) {
        // A null payload also returns silently, because both ids are read from it; nothing is
        // posted in any of these cases.
        if (context == null || event == null || event.getObject() == null) return;

        Call<ApiResponse<AddArtistToPlaylistApiResponsePojo>> call = RestClient.getInstance(context).getApiService().addArtistToPlaylist(
                event.getObject().getArtistId(), event.getObject().getPlaylistId());
        // The call runs asynchronously, so this method returns before either callback method
        // fires.
        call.enqueue(new GenericApiCallback<AddArtistToPlaylistApiResponsePojo>() {
            @Override
            public void onSuccess(AddArtistToPlaylistApiResponsePojo pojo) {
                BusProvider.getInstance().post(new AddArtistToPlaylistApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), pojo));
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
     * Request event whose payload must hold the artist and playlist ids.
     */
    public static class AddArtistToPlaylistApiRequestEvent extends GenericEvent<AddArtistToPlaylistApiRequestPojo> {
        public AddArtistToPlaylistApiRequestEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, AddArtistToPlaylistApiRequestPojo object) {
            super(processLocations, contentIdentifiers, object);
        }
    }

    /**
     * Reply event carrying the server's pojo under the request's constraints.
     */
    public static class AddArtistToPlaylistApiResponseEvent extends GenericEvent<AddArtistToPlaylistApiResponsePojo> {
        public AddArtistToPlaylistApiResponseEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, AddArtistToPlaylistApiResponsePojo object) {
            super(processLocations, contentIdentifiers, object);
        }
    }
}
