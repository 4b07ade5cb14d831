/*
 * Fetches one page of top songs, artists or albums asynchronously and reports back over the event
 * bus. The caller passes a Type and a request event whose pojo gives limit and offset. getTop
 * picks the matching endpoint and enqueues a TopGenericApiCallback that holds the request event.
 * When the call finishes, the callback posts a TopApiResponseEvent with the payload or an
 * ApiErrorEvent, each carrying the request's location and content constraints.
 */
package com.lanvonix.rest.helpers;

import android.content.Context;

import com.lanvonix.eventbus.ApiHelper;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.generic.GenericEvent;
import com.lanvonix.rest.ApiError;
import com.lanvonix.rest.GenericApiCallback;
import com.lanvonix.rest.RestClient;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.pojos.TopApiRequestPojo;

public class TopApiHelper implements ApiHelper {

    public enum Type {
        SONGS,
        ARTISTS,
        ALBUMS
    }

    public static class TopApiRequestEvent extends GenericEvent<TopApiRequestPojo> {
        public TopApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, TopApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * One response class serves all three Types, and T is inferred from the chosen endpoint's
     * call, so listeners tell the results apart by the payload's runtime type; the constructor is
     * package-private.
     */
    public static class TopApiResponseEvent<T> extends GenericEvent<T> {
        TopApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, T object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    //region API calls
    public static void getTop(Type type, Context context, TopApiRequestEvent event) {
        // A null context, event or pojo skips the call and posts nothing; a null type throws
        // NullPointerException at the switch.
        if(context != null && event != null && event.getObject() != null) {
            final TopApiRequestPojo pojo = event.getObject();
            switch (type) {
                case SONGS:
                    RestClient.getInstance(context).getApiService().topSongs(pojo.getLimit(), pojo.getOffset())
                            .enqueue(new TopGenericApiCallback<>(event));
                    break;

                case ARTISTS:
                    RestClient.getInstance(context).getApiService().topArtists(pojo.getLimit(), pojo.getOffset())
                            .enqueue(new TopGenericApiCallback<>(event));
                    break;

                case ALBUMS:
                    RestClient.getInstance(context).getApiService().topAlbums(pojo.getLimit(), pojo.getOffset())
                            .enqueue(new TopGenericApiCallback<>(event));
                    break;
            }
        }
    }
    //endregion

    private static class TopGenericApiCallback<T> extends GenericApiCallback<T> {
        /**
         * Kept from construction until onSuccess or onFailure runs, so the reply carries the
         * request's constraints.
         */
        private TopApiRequestEvent event;

        TopGenericApiCallback(TopApiRequestEvent event) {
            super();
            this.event = event;
        }

        @Override
        public void onSuccess(T object) {
            BusProvider.getInstance().post(new TopApiResponseEvent<>(event.getLocationConstraints(), event.getContentConstraints(), object));
        }

        @Override
        public void onFailure(ApiError apiError) {
            BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), apiError));
        }
    }
}
