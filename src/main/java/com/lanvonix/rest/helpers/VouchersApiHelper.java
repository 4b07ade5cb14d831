/*
 * Loads the voucher list asynchronously and posts it as a VouchersApiResponseEvent, or as an
 * ApiErrorEvent if the call fails. The request event carries no data, since its Void object can
 * only be null. It exists to supply the location and content constraints that both replies copy.
 */
package com.lanvonix.rest.helpers;

import android.content.Context;

import com.lanvonix.db.models.VoucherModel;
import com.lanvonix.eventbus.ApiHelper;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.generic.GenericEvent;
import com.lanvonix.rest.ApiError;
import com.lanvonix.rest.ApiResponse;
import com.lanvonix.rest.GenericApiCallback;
import com.lanvonix.rest.RestClient;
import com.lanvonix.rest.events.ApiErrorEvent;

import java.util.List;

import retrofit2.Call;

public class VouchersApiHelper implements ApiHelper {

    public static class VouchersApiRequestEvent extends GenericEvent<Void> {
        public VouchersApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, Void object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * The payload is the list handed to onSuccess, passed on as is.
     */
    public static class VouchersApiResponseEvent extends GenericEvent<List<VoucherModel>> {
        public VouchersApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, List<VoucherModel> object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    //region API calls
    public static void request(Context context, final VouchersApiRequestEvent event) {
        // Only context and event are checked; if either is null, no request is made and nothing is
        // posted.
        if(context != null && event != null) {
            Call<ApiResponse<List<VoucherModel>>> call = RestClient.getInstance(context).getApiService().vouchers();
            // The callback is typed on the list inside ApiResponse, and the final event is
            // captured so the reply carries its constraints.
            call.enqueue(new GenericApiCallback<List<VoucherModel>>() {
                @Override
                public void onSuccess(List<VoucherModel> object) {
                    BusProvider.getInstance().post(new VouchersApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), object));
                }

                @Override
                public void onFailure(ApiError apiError) {
                    BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(),  apiError));
                }
            });
        }
    }
    //endregion
}
