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
import com.lanvonix.rest.pojos.AddUserPlaylistApiRequestPojo;

import retrofit2.Call;

/**
 * The API's helper responsible to add a new user playlist.
 */
public class AddUserPlaylistApiHelper implements ApiHelper {

	/**
	 * Send the response event.
	 * @param context An application context.
	 * @param event The event.
	 */
	public static void addUserPlaylist(final Context context, final AddUserPlaylistApiRequestEvent event) {//NO_UCD (public API)
		// Without a context, an event or its request pojo nothing is sent and nothing is posted,
		// so the caller gets neither a response nor an error.
		if (context != null && event != null && event.getObject() != null) {
			// Only the playlist name from the request pojo goes to the server.
			Call<ApiResponse<PlaylistModel>> webserviceCall = RestClient.getInstance(context).getApiService().addUserPlaylist(
					event.getObject().getName());
			// The call runs asynchronously; one of the two callbacks below posts the outcome
			// later.
			webserviceCall.enqueue(new GenericApiCallback<PlaylistModel>() {
						@Override
						public void onSuccess(PlaylistModel response) {
							// Copying the request's location and content constraints lets the
							// receivers that sent the request pick up the reply.
							BusProvider.getInstance().post(new AddUserPlaylistApiResponseEvent(event.getLocationConstraints(),
									event.getContentConstraints(), response));
						}
						@Override
						public void onFailure(ApiError error) {
							// Failures go out as a plain ApiErrorEvent carrying the same
							// constraints.
							BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(),
									event.getContentConstraints(), error));
						}
					});
		}
	}

	/**
	 * The event that is sent to perform the request.
	 */
	public static class AddUserPlaylistApiRequestEvent extends GenericEvent<AddUserPlaylistApiRequestPojo> {
		/**
		 * Constructor.
		 * @param processLocations The process locations.
		 * @param requestParameter The request parameter.
		 */
		public AddUserPlaylistApiRequestEvent(
				Class<?>[] processLocations, Integer[] contentIdentifiers, AddUserPlaylistApiRequestPojo requestParameter) {
			super(processLocations, contentIdentifiers, requestParameter);
		}
	}

	/**
	 * The event that is received with the API response.
	 */
	public static class AddUserPlaylistApiResponseEvent extends GenericEvent<PlaylistModel> {
		/**
		 * Constructor.
		 * @param processLocations The process locations.
		 * @param response The added playlist.
		 */
		public AddUserPlaylistApiResponseEvent(
				Class<?>[] processLocations, Integer[] contentIdentifiers, PlaylistModel response) {
			super(processLocations, contentIdentifiers, response);
		}
	}
}
