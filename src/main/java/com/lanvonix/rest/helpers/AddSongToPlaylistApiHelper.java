/*
 * Asks the API to add a song to a playlist and reports the result on the shared event bus. The
 * request event's payload supplies the song id and the playlist id, which are sent in that order.
 * Its location and content constraints are copied onto the reply: an
 * AddSongToPlaylistApiResponseEvent with the parsed pojo on success, or an ApiErrorEvent on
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
import com.lanvonix.rest.pojos.AddSongToPlaylistApiRequestPojo;
import com.lanvonix.rest.pojos.AddSongToPlaylistApiResponsePojo;

import retrofit2.Call;

public class AddSongToPlaylistApiHelper implements ApiHelper {

    public static void addSongToPlaylist(Context context, final AddSongToPlaylistApiRequestEvent event) {
        // A null payload also returns silently, because both ids are read from it; nothing is
        // posted in any of these cases.
        if (context == null || event == null || event.getObject() == null) return;

        Call<ApiResponse<AddSongToPlaylistApiResponsePojo>> call = RestClient.getInstance(context).getApiService().addSongToPlaylist(
                event.getObject().getSongId(), event.getObject().getPlaylistId());
        // The call runs asynchronously, so this method returns before either callback method
        // fires.
        call.enqueue(new GenericApiCallback<AddSongToPlaylistApiResponsePojo>() {
            @Override
            public void onSuccess(AddSongToPlaylistApiResponsePojo pojo) {
                BusProvider.getInstance().post(new AddSongToPlaylistApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), pojo));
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
     * Request event whose payload must hold the song and playlist ids.
     */
    public static class AddSongToPlaylistApiRequestEvent extends GenericEvent<AddSongToPlaylistApiRequestPojo> {
        public AddSongToPlaylistApiRequestEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, AddSongToPlaylistApiRequestPojo object) {
            super(processLocations, contentIdentifiers, object);
        }
    }

    /**
     * Reply event carrying the server's pojo under the request's constraints.
     */
    public static class AddSongToPlaylistApiResponseEvent extends GenericEvent<AddSongToPlaylistApiResponsePojo> {
        public AddSongToPlaylistApiResponseEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, AddSongToPlaylistApiResponsePojo object) {
            super(processLocations, contentIdentifiers, object);
        }
    }
}
