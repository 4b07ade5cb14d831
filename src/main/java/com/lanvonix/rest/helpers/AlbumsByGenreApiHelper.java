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
import com.lanvonix.rest.pojos.AlbumsByGenreAndOrStyleApiResponsePojo;
import com.lanvonix.rest.pojos.AlbumsByGenreApiRequestPojo;

import retrofit2.Call;

/**
 * The albums by genre helper.
 */
public class AlbumsByGenreApiHelper implements ApiHelper {

	/**
	 * Send response event.
	 * @param context An application context.
	 * @param event The event.
	 */
	public static void getAlbums(final Context context, final AlbumsByGenreApiRequestEvent event) {
		// A null context, event or request pojo skips the call; no response or error follows.
		if (context != null && event != null && event.getObject() != null) {
			// The genre id plus limit and offset for paging are read from the request pojo.
			Call<ApiResponse<AlbumsByGenreAndOrStyleApiResponsePojo>> webserviceCall = RestClient.getInstance(context).getApiService().albumsByGenre(
					event.getObject().getId(), event.getObject().getLimit(), event.getObject().getOffset());
			webserviceCall.enqueue(new GenericApiCallback<AlbumsByGenreAndOrStyleApiResponsePojo>() {
						@Override
						public void onSuccess(AlbumsByGenreAndOrStyleApiResponsePojo response) {
							// AlbumsByGenreAndStyleApiHelper posts this same event type with the
							// same payload type.
							BusProvider.getInstance().post(new AlbumsByGenreApiResponseEvent(event.getLocationConstraints(),
									event.getContentConstraints(), response));
						}
						@Override
						public void onFailure(ApiError error) {
							// Errors keep the request constraints.
							BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(),
									event.getContentConstraints(), error));
						}
					});
		}
	}

	/**
	 * The event that is sent to perform the request.
	 */
	public static class AlbumsByGenreApiRequestEvent extends GenericEvent<AlbumsByGenreApiRequestPojo> {
		/**
		 * Constructor.
		 * @param processLocations The process locations.
		 * @param requestParameter The request parameter.
		 */
		public AlbumsByGenreApiRequestEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, AlbumsByGenreApiRequestPojo requestParameter) {
			super(processLocations, contentIdentifiers, requestParameter);
		}
	}

	/**
	 * The event that is received with the API response.
	 */
	public static class AlbumsByGenreApiResponseEvent extends GenericEvent<AlbumsByGenreAndOrStyleApiResponsePojo> {
		/**
		 * Constructor.
		 * @param processLocations The process locations.
		 * @param response The response.
		 */
		AlbumsByGenreApiResponseEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, AlbumsByGenreAndOrStyleApiResponsePojo response) {
			// Package-private so it is created here and by AlbumsByGenreAndStyleApiHelper in the
			// same package.
			super(processLocations, contentIdentifiers, response);
		}
	}
}
