/*
 * Sends a search request to one of four endpoints chosen by a Type value and publishes the result
 * on the event bus. A caller builds a SearchApiRequestEvent holding the query, sort type, order
 * type, limit and offset, then calls request. request enqueues the Retrofit call and returns at
 * once. SearchGenericApiCallback later posts either a SearchApiResponseEvent or an ApiErrorEvent,
 * and each copies the request event's location and content constraints.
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
import com.lanvonix.rest.pojos.SearchApiRequestPojo;

public class SearchApiHelper implements ApiHelper {

    public static class SearchApiRequestEvent extends GenericEvent<SearchApiRequestPojo> {
        public SearchApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, SearchApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Generic over the payload because each search endpoint can return a different body type. The
     * constructor is package-private, so only code in this package can create these replies.
     */
    public static class SearchApiResponseEvent<T> extends GenericEvent<T> {
        SearchApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, T object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    public enum Type {
        ALL,
        SONGS,
        ALBUMS,
        ARTISTS

    }

    /**
     * Returns without sending or posting anything when context, event or its payload is null, so
     * the caller gets no reply event at all in that case. A null type is not checked, and the
     * switch on it throws NullPointerException. All four branches pass the same five payload
     * fields in the same order; only the service method differs.
     */
    public static void request(Type type, final Context context, final SearchApiRequestEvent event) {
        if (context == null || event == null || event.getObject() == null) return;
        SearchApiRequestPojo data = event.getObject();
        switch (type) {
            case ALBUMS:
                RestClient.getInstance(context).getApiService().searchAlbums(data.getSearchQuery(), data.getSortType(), data.getOrderType(), data.getLimit(), data.getOffset())
                        .enqueue(new SearchGenericApiCallback<>(event));
                break;
            case SONGS:
                RestClient.getInstance(context).getApiService().searchSongs(data.getSearchQuery(), data.getSortType(), data.getOrderType(), data.getLimit(), data.getOffset())
                        .enqueue(new SearchGenericApiCallback<>(event));

                break;
            case ARTISTS:
                RestClient.getInstance(context).getApiService().searchArtists(data.getSearchQuery(), data.getSortType(), data.getOrderType(), data.getLimit(), data.getOffset())
                        .enqueue(new SearchGenericApiCallback<>(event));

                break;
            case ALL:
                RestClient.getInstance(context).getApiService().search(data.getSearchQuery(), data.getSortType(), data.getOrderType(), data.getLimit(), data.getOffset())
                        .enqueue(new SearchGenericApiCallback<>(event));

                break;
        }

    }

    /**
     * Keeps the request event so that both outcomes can copy its constraints onto the reply. T is
     * inferred from the call it is enqueued on at each site in request.
     */
    private static class SearchGenericApiCallback<T> extends GenericApiCallback<T> {
        private SearchApiRequestEvent event;

        SearchGenericApiCallback(SearchApiRequestEvent event) {
            this.event = event;
        }

        @Override
        public void onSuccess(T t) {
            BusProvider.getInstance().post(new SearchApiResponseEvent<>(event.getLocationConstraints(), event.getContentConstraints(), t));
        }

        @Override
        public void onFailure(ApiError apiError) {
            BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), apiError));
        }
    }
}
