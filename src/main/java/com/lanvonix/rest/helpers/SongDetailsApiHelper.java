/*
 * Fetches the details of one song by id and publishes them on the event bus, tagged with a
 * RELOAD_TYPE supplied by the caller. getSongDetails enqueues the Retrofit call and returns. On
 * success the callback builds a SongDetailsApiResponseEvent, sets the reload type and posts it. On
 * failure it posts an ApiErrorEvent with the request's location and content constraints.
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
import com.lanvonix.rest.pojos.SongDetailsApiRequestPojo;
import com.lanvonix.rest.pojos.SongDetailsApiResponsePojo;

import retrofit2.Call;

public class SongDetailsApiHelper implements ApiHelper {

    public enum RELOAD_TYPE {
        NONE, AFTER_BUY, CHECK_BUY
    }

    public static class SongDetailsApiRequestEvent extends GenericEvent<SongDetailsApiRequestPojo> {
        public SongDetailsApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, SongDetailsApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    public static class SongDetailsApiResponseEvent extends GenericEvent<SongDetailsApiResponsePojo> {
        /**
         * Never sent to the server. It is set after construction from the value the caller passed
         * to getSongDetails, so a subscriber can read which reload kind the reply belongs to. It
         * stays null until setReloadType is called.
         */
        private RELOAD_TYPE reloadType;

        SongDetailsApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, SongDetailsApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }

        public void setReloadType(RELOAD_TYPE reloadType) {
            this.reloadType = reloadType;
        }

        public RELOAD_TYPE getReloadType() {
            return reloadType;
        }
    }

    public static void getSongDetails(final Context context, final RELOAD_TYPE reloadType, final SongDetailsApiRequestEvent event) {
        if (context == null || event == null || event.getObject() == null) return;

        // Only the id is read from the request payload.
        Call<ApiResponse<SongDetailsApiResponsePojo>> call = RestClient.getInstance(context).getApiService().songDetails(event.getObject().getId());

        call.enqueue(new GenericApiCallback<SongDetailsApiResponsePojo>() {

            @Override
            public void onSuccess(SongDetailsApiResponsePojo data) {
                SongDetailsApiResponseEvent responseEvent = new SongDetailsApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), data);
                // reloadType is captured from the method parameter, so it is whatever the caller
                // passed, null included. It is set before posting because subscribers read it from
                // the posted event.
                responseEvent.setReloadType(reloadType);
                BusProvider.getInstance().post(responseEvent);
            }

            @Override
            public void onFailure(ApiError apiError) {
                BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), apiError));
            }
        });

    }
}
