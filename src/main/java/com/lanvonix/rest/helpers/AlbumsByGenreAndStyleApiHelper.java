/*
 * Fetches a page of albums filtered by genre and style: getAlbums sends the request pojo's genre
 * id, style id, limit and offset to the REST service asynchronously and posts the outcome on the
 * shared bus. Both outcome events copy the request's location and content constraints so
 * subscribers can match them to their request.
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
import com.lanvonix.rest.pojos.AlbumsByGenreAndOrStyleApiResponsePojo;
import com.lanvonix.rest.pojos.AlbumsByGenreAndStyleApiRequestPojo;

import retrofit2.Call;

/**
 * The albums by genre and style Api's helper.
 */
public class AlbumsByGenreAndStyleApiHelper implements ApiHelper {

	/**
	 * Send response event.
	 * @param context An application context.
	 * @param event The event.
	 */
	public static void getAlbums(final Context context, final AlbumsByGenreAndStyleApiRequestEvent event) {
		// With no context, event or request pojo the method returns without posting anything, so a
		// caller waiting on the bus gets neither a response nor an error.
		if (context != null && event != null && event.getObject() != null) {
			Call<ApiResponse<AlbumsByGenreAndOrStyleApiResponsePojo>> webserviceCall = RestClient.getInstance(context).getApiService().albumsByGenreAndStyle(
					event.getObject().getGenreId(), event.getObject().getStyleId(), event.getObject().getLimit(), event.getObject().getOffset());
			webserviceCall.enqueue(new GenericApiCallback<AlbumsByGenreAndOrStyleApiResponsePojo>() {
						@Override
						public void onSuccess(AlbumsByGenreAndOrStyleApiResponsePojo response) {
							// Reuses the genre-only response event, so its subscribers receive
							// results from both helpers and can tell them apart only by the copied
							// constraints.
							BusProvider.getInstance().post(new AlbumsByGenreApiHelper.AlbumsByGenreApiResponseEvent(
									event.getLocationConstraints(), event.getContentConstraints(), response));
						}
						@Override
						public void onFailure(ApiError error) {
							BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(),
									event.getContentConstraints(), error));
						}
					});
		}
	}

	/**
	 * Bus event that is sent to perform the request.
	 */
	public static class AlbumsByGenreAndStyleApiRequestEvent extends GenericEvent<AlbumsByGenreAndStyleApiRequestPojo> {
		/**
		 * Constructor.
		 * @param processLocations The process locations.
		 * @param requestParameter The request parameter.
		 */
		public AlbumsByGenreAndStyleApiRequestEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, AlbumsByGenreAndStyleApiRequestPojo requestParameter) {
			super(processLocations, contentIdentifiers, requestParameter);
		}
	}
}
