/*
 * Fetches several songs at once from a set of ids and publishes the result on the event bus along
 * with a media id supplied by the caller. getSongsByIds enqueues the Retrofit call with the
 * payload's ids and returns. The callback posts a SongsByIdsApiResponseEvent carrying the data and
 * the media id on success, or an ApiErrorEvent on failure, each with the request's location and
 * content constraints.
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
import com.lanvonix.rest.pojos.SongsByIdsApiRequestPojo;
import com.lanvonix.rest.pojos.SongsByIdsApiResponsePojo;

import retrofit2.Call;

public class SongsByIdsApiHelper implements ApiHelper {

    public static class SongsByIdsApiRequestEvent extends GenericEvent<SongsByIdsApiRequestPojo> {
        public SongsByIdsApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, SongsByIdsApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    public static class SongsByIdsApiResponseEvent extends GenericEvent<SongsByIdsApiResponsePojo> {
        /**
         * Set after construction from the mediaId passed to getSongsByIds and never sent to the
         * server; it is null when the caller passed null.
         */
        private String mediaId;

        SongsByIdsApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, SongsByIdsApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }

        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }

        public String getMediaId() {
            return mediaId;
        }
    }

    public static void getSongsByIds(final Context context, final String mediaId, final SongsByIdsApiRequestEvent event) {
        // Nothing is sent or posted when context, event or payload is null; the ids themselves are
        // passed on unchecked.
        if (context == null || event == null || event.getObject() == null) return;

        Call<ApiResponse<SongsByIdsApiResponsePojo>> call = RestClient.getInstance(context).getApiService().songsByIds(event.getObject().getIds());

        call.enqueue(new GenericApiCallback<SongsByIdsApiResponsePojo>() {

            @Override
            public void onSuccess(SongsByIdsApiResponsePojo data) {
                SongsByIdsApiResponseEvent responseEvent = new SongsByIdsApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), data);
                // The media id is attached before posting, so each success event carries it back
                // unchanged.
                responseEvent.setMediaId(mediaId);
                BusProvider.getInstance().post(responseEvent);
            }

            @Override
            public void onFailure(ApiError apiError) {
                BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), apiError));
            }
        });

    }


}
