/*
 * Fetches one page of the user's favourite songs, albums, artists or playlists and publishes it on
 * the event bus. request chooses the endpoint from the Type value and passes the payload's sort
 * type, order type, limit and offset to it. The call is enqueued with a
 * FavoriteMusicGenericApiCallback, and that callback posts a FavoriteMusicApiResponseEvent typed
 * to the endpoint's data, or an ApiErrorEvent. Subscribers therefore receive all four kinds
 * through one generic event class.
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
import com.lanvonix.rest.pojos.FavoriteMusicApiRequestPojo;

public class FavoriteMusicApiHelper implements ApiHelper {

    /**
     * The null checks cover only context and event; a null type passes them and then throws
     * NullPointerException at the switch.
     */
    public static void request(Type type, final Context context, FavoriteMusicApiRequestEvent event) {
        if ((context == null) || (event == null) || (event.getObject() == null)) {
            return;
        }
        // Instantiates call
        FavoriteMusicApiRequestPojo data = event.getObject();
        // Every branch sends the same four paging values and differs only in the endpoint, so the
        // diamond lets each callback take the response type of its own call.
        switch (type) {
            case SONGS:
                RestClient.getInstance(context).getApiService().
                        favoriteSongs(data.getSortType(), data.getOrderType(), data.getLimit(), data.getOffset()).
                        enqueue(new FavoriteMusicGenericApiCallback<>(event));
                break;
            case ALBUMS:
                RestClient.getInstance(context).getApiService().
                        favoriteAlbums(data.getSortType(), data.getOrderType(), data.getLimit(), data.getOffset()).
                        enqueue(new FavoriteMusicGenericApiCallback<>(event));
                break;
            case ARTISTS:
                RestClient.getInstance(context).getApiService().
                        favoriteArtists(data.getSortType(), data.getOrderType(), data.getLimit(), data.getOffset()).
                        enqueue(new FavoriteMusicGenericApiCallback<>(event));
                break;
            case PLAYLISTS:
                RestClient.getInstance(context).getApiService().
                        favoritePlaylists(data.getSortType(), data.getOrderType(), data.getLimit(), data.getOffset()).
                        enqueue(new FavoriteMusicGenericApiCallback<>(event));
                break;
        }
    }

    /**
     * One named class serves all four endpoints in place of an anonymous callback per case; it
     * keeps the request event so both outcomes can reuse its constraint arrays.
     */
    private static class FavoriteMusicGenericApiCallback<T> extends GenericApiCallback<T> {

        private FavoriteMusicApiRequestEvent event;

        FavoriteMusicGenericApiCallback(FavoriteMusicApiRequestEvent event) {
            this.event = event;
        }

        @Override
        public void onSuccess(T data) {
            // The response event's type argument follows T, so a songs request and an albums
            // request post events with different payload types but the same event class.
            BusProvider.getInstance().post(new FavoriteMusicApiResponseEvent<T>(event.getLocationConstraints(), event.getContentConstraints(), data));
        }

        @Override
        public void onFailure(ApiError error) {
            BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), error));
        }
    }

    public static class FavoriteMusicApiRequestEvent extends GenericEvent<FavoriteMusicApiRequestPojo> {
        public FavoriteMusicApiRequestEvent(
                Class<?>[] locationConstraints, Integer[] contentConstraints, FavoriteMusicApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * The constructor is package-private, so only code in this package can create these events, as
     * the callback above does.
     */
    public static class FavoriteMusicApiResponseEvent<T> extends GenericEvent<T> {
        FavoriteMusicApiResponseEvent(
                Class<?>[] locationConstraints, Integer[] contentConstraints, T object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Selects the endpoint in request; a new constant also needs its own case there, or request
     * will make no call and post no event for it.
     */
    public enum Type {
        SONGS, ALBUMS, ARTISTS, PLAYLISTS
    }
}
