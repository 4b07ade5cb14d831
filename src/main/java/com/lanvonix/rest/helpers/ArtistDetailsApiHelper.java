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
import com.lanvonix.rest.pojos.ArtistDetailsApiRequestPojo;
import com.lanvonix.rest.pojos.ArtistDetailsApiResponsePojo;

import retrofit2.Call;

/**
 * Get the artist details.
 */
public class ArtistDetailsApiHelper implements ApiHelper {

	/**
	 * Send the response event.
	 * @param event The event.
	 */
	public static void getArtistDetails(final Context context, final ArtistDetailsApiRequestEvent event) {
		// Without a context, an event or a request pojo nothing is requested and no event is
		// posted.
		if(context != null && event != null && event.getObject() != null ) {
			// Only the artist id is sent.
			Call<ApiResponse<ArtistDetailsApiResponsePojo>> webserviceCall = RestClient.getInstance(context).getApiService().artistDetails(
					event.getObject().getId()
					);
			webserviceCall.enqueue(new GenericApiCallback<ArtistDetailsApiResponsePojo>() {
					@Override
					public void onSuccess(ArtistDetailsApiResponsePojo response) {
						// Request constraints are copied so the reply goes to the receivers that
						// asked.
						BusProvider.getInstance().post(new ArtistDetailsApiResponseEvent(
								event.getLocationConstraints(), event.getContentConstraints(), response));
					}
					@Override
					public void onFailure(ApiError error) {
						// Failures are posted as a plain ApiErrorEvent with the same constraints.
						BusProvider.getInstance().post(new ApiErrorEvent(
								event.getLocationConstraints(), event.getContentConstraints(), error));
					}
				});
		}
	}
	/**
	 * The event that is sent to perform the request.
	 */
	public static class ArtistDetailsApiRequestEvent extends GenericEvent<ArtistDetailsApiRequestPojo> {
		/**
		 * Constructor.
		 * @param processLocations The process locations.
		 * @param requestParameter The request parameter.
		 */
		public ArtistDetailsApiRequestEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, ArtistDetailsApiRequestPojo requestParameter) {
			super(processLocations, contentIdentifiers, requestParameter);
		}
	}

	/**
	 * The event that is received with the API response.
	 */
	public static class ArtistDetailsApiResponseEvent extends GenericEvent<ArtistDetailsApiResponsePojo> {
		/**
		 * Constructor.
		 * @param processLocations The process locations.
		 * @param response The response.
		 */
		ArtistDetailsApiResponseEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, ArtistDetailsApiResponsePojo response) {
			// Package-private, so only code in this package creates the response event.
			super(processLocations, contentIdentifiers, response);
		}
	}
}
