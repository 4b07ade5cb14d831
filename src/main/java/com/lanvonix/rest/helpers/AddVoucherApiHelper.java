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
import com.lanvonix.rest.pojos.AddVoucherApiResponsePojo;

import retrofit2.Call;

/**
 * Helper to add a new voucher.
 */
public class AddVoucherApiHelper implements ApiHelper {

	/**
	 * Send the event.
	 * @param context An application context.
	 * @param event The event.
	 */
	public static void request(final Context context, final AddVoucherApiRequestEvent event) {
		// A null context, event or voucher string makes this a no-op: no request, no response and
		// no error event.
		if (context != null && event != null && event.getObject() != null) {
			// The request string itself is the only value passed to addVoucher.
			Call<ApiResponse<AddVoucherApiResponsePojo>> webserviceCall = RestClient.getInstance(context).getApiService().addVoucher(
					event.getObject());
			webserviceCall.enqueue(new GenericApiCallback<AddVoucherApiResponsePojo>() {
						@Override
						public void onSuccess(AddVoucherApiResponsePojo response) {
							// The request constraints are reused so the reply reaches the same
							// receivers that asked.
							BusProvider.getInstance().post(new AddVoucherApiResponseEvent(event.getLocationConstraints(),
									event.getContentConstraints(), response));
						}
						@Override
						public void onFailure(ApiError error) {
							// Errors use the generic ApiErrorEvent type and keep the request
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
	public static class AddVoucherApiRequestEvent extends GenericEvent<String> {
		/**
		 * Constructor.
		 * @param processLocations The process locations.
		 * @param requestParameter The request parameter.
		 */
		public AddVoucherApiRequestEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, String requestParameter) {
			super(processLocations, contentIdentifiers, requestParameter);
		}
	}

	/**
	 * The event that is received with the API response.
	 */
	public static class AddVoucherApiResponseEvent extends GenericEvent<AddVoucherApiResponsePojo> {
		/**
		 * Constructor.
		 * @param processLocations The process locations.
		 * @param response The response.
		 */
		public AddVoucherApiResponseEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, AddVoucherApiResponsePojo response) {
			super(processLocations, contentIdentifiers, response);
		}
	}
}
