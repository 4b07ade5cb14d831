/*
 * Loads one page of songs for a radio and publishes it on the event bus. request forwards the
 * payload's playlist id, limit and offset to the songsByRadio endpoint, enqueues the Retrofit call
 * and returns. The callback then posts a SongsByRadioApiResponseEvent on success or an
 * ApiErrorEvent on failure, each with the request's location and content constraints.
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
import com.lanvonix.rest.pojos.SongsByRadioApiRequestPojo;
import com.lanvonix.rest.pojos.SongsByRadioApiResponsePojo;

import retrofit2.Call;

public class SongsByRadioApiHelper implements ApiHelper {

    public static class SongsByRadioApiRequestEvent extends GenericEvent<SongsByRadioApiRequestPojo> {
        public SongsByRadioApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, SongsByRadioApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    public static class SongsByRadioApiResponseEvent extends GenericEvent<SongsByRadioApiResponsePojo> {
        /**
         * Package-private constructor, so only code in this package can create these replies.
         */
        SongsByRadioApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, SongsByRadioApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    public static void request(final Context context, final SongsByRadioApiRequestEvent event) {

        // Returns without sending or posting anything when context, event or payload is null.
        if (context == null || event == null || event.getObject() == null) return;

        // The radio is identified by the payload's getPlaylistId value, and limit and offset are
        // forwarded as given with no range check.
        Call<ApiResponse<SongsByRadioApiResponsePojo>> call = RestClient.getInstance(context).getApiService().songsByRadio(event.getObject().getPlaylistId(), event.getObject().getLimit(), event.getObject().getOffset());

        call.enqueue(new GenericApiCallback<SongsByRadioApiResponsePojo>() {

            @Override
            public void onSuccess(SongsByRadioApiResponsePojo data) {
                BusProvider.getInstance().post(new SongsByRadioApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), data));
            }

            @Override
            public void onFailure(ApiError apiError) {
                BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), apiError));
            }
        });


    }


}
