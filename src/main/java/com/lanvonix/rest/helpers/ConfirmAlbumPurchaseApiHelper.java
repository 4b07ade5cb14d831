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
import com.lanvonix.rest.pojos.ConfirmAlbumPurchaseApiRequestPojo;
import com.lanvonix.rest.pojos.ConfirmAlbumPurchaseApiResponsePojo;

import retrofit2.Call;

/**
 * The API's ConfirmAlbumPurchase helper.
 */
public class ConfirmAlbumPurchaseApiHelper implements ApiHelper {

	/**
	 * Confirm an album purchase.
	 * @param context An application context.
	 * @param productId The id of the product.
	 * @param event The event.
	 */
	public static void confirmAlbumPurchase(final Context context, final String productId,
			final ConfirmAlbumPurchaseApiRequestEvent event) {
		// A null context, event or request pojo makes this a no-op with no event posted.
		if (context != null && event != null && event.getObject() != null) {
			final ConfirmAlbumPurchaseApiRequestPojo pojo = event.getObject();
			// All five purchase fields come from the request pojo; the productId argument of this
			// method is not sent.
			Call<ApiResponse<ConfirmAlbumPurchaseApiResponsePojo>> webserviceCall = RestClient.getInstance(context).getApiService().confirmAlbumPurchase(
					pojo.getAlbumId(), pojo.getProductId(), pojo.getPackageName(), pojo.getPurchaseToken(), pojo.getOrderId());
			webserviceCall.enqueue(new GenericApiCallback<ConfirmAlbumPurchaseApiResponsePojo>() {
						@Override
						public void onSuccess(ConfirmAlbumPurchaseApiResponsePojo response) {
							// This local named pojo is the response event and hides the request
							// pojo declared above.
							ConfirmAlbumPurchaseApiResponseEvent pojo = new ConfirmAlbumPurchaseApiResponseEvent(event.getLocationConstraints(),
									event.getContentConstraints(), response);
							// The productId argument is attached before posting so the subscriber
							// knows which market product was confirmed.
							pojo.setProductId(productId);
							BusProvider.getInstance().post(pojo);
						}
						@Override
						public void onFailure(ApiError error) {
							// Failures do not carry the productId, only the error and the request
							// constraints.
							BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(),
									event.getContentConstraints(), error));
						}
					});
		}
	}

	/**
	 * The bus event that is sent to perform the request.
	 */
	public static class ConfirmAlbumPurchaseApiRequestEvent extends GenericEvent<ConfirmAlbumPurchaseApiRequestPojo> {
		/**
		 * Constructor.
		 * @param processLocations The process locations.
		 * @param requestParameter The request parameter.
		 */
		public ConfirmAlbumPurchaseApiRequestEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, ConfirmAlbumPurchaseApiRequestPojo requestParameter) {
			super(processLocations, contentIdentifiers, requestParameter);
		}
	}

	/**
	 * The bus event that is received with the API response.
	 */
	public static class ConfirmAlbumPurchaseApiResponseEvent extends GenericEvent<ConfirmAlbumPurchaseApiResponsePojo> {
		/**
		 * Id of the album bought on the market.
		 */
		private String productId;
		/**
		 * Constructor.
		 * @param processLocations The process locations.
		 * @param response The response.
		 */
		public ConfirmAlbumPurchaseApiResponseEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, ConfirmAlbumPurchaseApiResponsePojo response) {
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
