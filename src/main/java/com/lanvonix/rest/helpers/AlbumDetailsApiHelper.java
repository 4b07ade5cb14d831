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
import com.lanvonix.rest.pojos.AlbumDetailsApiRequestPojo;
import com.lanvonix.rest.pojos.AlbumDetailsApiResponsePojo;

import retrofit2.Call;

/**
 * Get the album details.
 */
public class AlbumDetailsApiHelper implements ApiHelper {
	
	/**
	 * Send the event.
	 * @param context An application context.
	 * @param reloadType The reload type passed on to the response event.
	 * @param event The event.
	 */
	public static void getAlbumDetails(final Context context, final RELOAD_TYPE reloadType, final AlbumDetailsApiRequestEvent event) {
		// With a null context, event or request pojo nothing is sent and nothing is posted.
		if (context != null && event != null && event.getObject() != null) {
			// Only the album id is sent to the server.
			Call<ApiResponse<AlbumDetailsApiResponsePojo>> webserviceCall = RestClient.getInstance(context).getApiService().albumDetails(
					event.getObject().getId());
			webserviceCall.enqueue(new GenericApiCallback<AlbumDetailsApiResponsePojo>() {
						@Override
						public void onSuccess(AlbumDetailsApiResponsePojo response) {
							// The response event constructor is package-private, so it is created
							// by helpers in this package.
							AlbumDetailsApiResponseEvent answer = new AlbumDetailsApiResponseEvent(
									event.getLocationConstraints(), event.getContentConstraints(), response);
							// The reload type never goes to the server; it travels from the caller
							// to the subscriber and is set before posting so receivers see it. A
							// null value passes through unchanged.
							answer.setReloadType(reloadType);
							BusProvider.getInstance().post(answer);
						}
						@Override
						public void onFailure(ApiError error) {
							// Failures do not carry the reload type.
							BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(),
									event.getContentConstraints(), error));
						}
					});
		}
	}

	/**
	 * The event that is sent to perform the request.
	 */
	public static class AlbumDetailsApiRequestEvent extends GenericEvent<AlbumDetailsApiRequestPojo> {
		/**
		 * Constructor.
		 * @param requestParameter The request parameter.
		 */
		public AlbumDetailsApiRequestEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, AlbumDetailsApiRequestPojo requestParameter) {
			super(processLocations, contentIdentifiers, requestParameter);
		}
	}

	/**
	 * The reload type.
	 */
	public enum RELOAD_TYPE {
		/**
		 * This helper only passes the value through and never branches on it.
		 */
		NONE, CHECK_BUY, AFTER_BUY
	}
	
	/**
	 * The event that is received with the API response.
	 */
	public static class AlbumDetailsApiResponseEvent extends GenericEvent<AlbumDetailsApiResponsePojo> {
		/**
		 * The reload type.
		 */
		private RELOAD_TYPE reloadType;
		/**
		 * Constructor.
		 * @param processLocations The process locations.
		 * @param response The response.
		 */
		AlbumDetailsApiResponseEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, AlbumDetailsApiResponsePojo response) {
			super(processLocations, contentIdentifiers, response);
		}
		/**
		 * @return the reloadType
		 */
		public RELOAD_TYPE getReloadType() {
			return reloadType;
		}
		/**
		 * @param reloadType the reloadType to set
		 */
		public void setReloadType(RELOAD_TYPE reloadType) {
			// Stays null unless set after construction.
			this.reloadType = reloadType;
		}
	}
}
