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
import com.lanvonix.rest.pojos.AlbumPurchasedFailedToConsumeApiRequestPojo;

import retrofit2.Call;

/**
 * The API's AlbumPurchasedFailedToConsume helper.
 */
public class AlbumPurchasedFailedToConsumeApiHelper implements ApiHelper {

	/**
	 * Sends the Server an information that an album was purchased but failed to be consumed.
	 * @param context An application context.
	 * @param productId The ID of the product.
	 * @param event The bus event.
	 */
	public static void albumPurchasedFailedToConsume(final Context context, String productId,
			final AlbumPurchasedFailedToConsumeApiRequestEvent event) {
		// A null context, event or request pojo means no request and no event.
		if (context != null && event != null && event.getObject() != null) {
			final AlbumPurchasedFailedToConsumeApiRequestPojo pojo = event.getObject();
			// The server receives the album and product ids from the request pojo; the productId
			// argument of this method is not sent.
			Call<ApiResponse<Void>> webserviceCall = RestClient.getInstance(context).getApiService().albumPurchasedFailedToConsume(
					pojo.getAlbumId(), pojo.getProductId());
			webserviceCall.enqueue(new GenericApiCallback<Void>() {
						@Override
						public void onSuccess(Void response) {
							// This local named pojo is the response event and hides the request
							// pojo declared above.
							AlbumPurchasedFailedToConsumeApiResponseEvent pojo = new AlbumPurchasedFailedToConsumeApiResponseEvent(
									event.getLocationConstraints(), event.getContentConstraints(), response);
							// The productId argument is attached here so the subscriber knows
							// which market product was reported; the Void response carries nothing
							// of its own.
							pojo.setProductId(productId);
							BusProvider.getInstance().post(pojo);
						}
						@Override
						public void onFailure(ApiError error) {
							// On failure the productId is not posted, only the error with the
							// request constraints.
							BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(),
									event.getContentConstraints(), error));
						}
					});
		}
	}

	/**
	 * The bus event that is sent to perform the request.
	 */
	public static class AlbumPurchasedFailedToConsumeApiRequestEvent extends GenericEvent<AlbumPurchasedFailedToConsumeApiRequestPojo> {
		/**
		 * Constructor.
		 * @param processLocations The process locations.
		 * @param requestParameter The request parameter.
		 */
		public AlbumPurchasedFailedToConsumeApiRequestEvent(Class<?>[] processLocations, Integer[] contentIdentifiers,
				AlbumPurchasedFailedToConsumeApiRequestPojo requestParameter) {
			super(processLocations, contentIdentifiers, requestParameter);
		}
	}

	/**
	 * The bus event that is received with the API response.
	 */
	public static class AlbumPurchasedFailedToConsumeApiResponseEvent extends GenericEvent<Void> {
		/**
		 * Id of the album bought on the market.
		 */
		private String productId;
		/**
		 * Constructor.
		 * @param processLocations The process locations.
		 * @param response The response.
		 */
		public AlbumPurchasedFailedToConsumeApiResponseEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, Void response) {
			super(processLocations, contentIdentifiers, response);
		}
		/**
		 * @param productId Id of the album bought on the market.
		 */
		public void setProductId(String productId) {
			// Stays null unless set after construction.
			this.productId = productId;
		}
		/**
		 * @return Id of the album bought on the market.
		 */
		public String getProductId() {
			return productId;
		}
	}
}
