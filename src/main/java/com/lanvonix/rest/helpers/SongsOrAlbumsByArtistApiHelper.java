/*
 * Starts an asynchronous fetch of either the songs or the albums of one artist and answers on the
 * event bus. A caller builds a request event holding the query and calls request with the wanted
 * Type. Later it receives either a SongsOrAlbumsByArtistApiResponseEvent with the payload or an
 * ApiErrorEvent. Both replies copy the request event's location and content constraints, which is
 * why the callback class keeps the request event.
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
import com.lanvonix.rest.pojos.SongsOrAlbumsByArtistApiRequestPojo;

public class SongsOrAlbumsByArtistApiHelper implements ApiHelper {

    /**
     * Chooses which endpoint request calls; both endpoints take the same query fields and answer
     * with the same response event class.
     */
    public enum Type {
        SONGS,
        ALBUMS
    }

    public static class SongsOrAlbumsByArtistApiRequestEvent extends GenericEvent<SongsOrAlbumsByArtistApiRequestPojo> {
        public SongsOrAlbumsByArtistApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, SongsOrAlbumsByArtistApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * The constructor is package-private, so only code in this package creates it; one class
     * serves both Types, so the payload's runtime type is what tells songs from albums.
     */
    public static class SongsOrAlbumsByArtistApiResponseEvent<T> extends GenericEvent<T> {
        SongsOrAlbumsByArtistApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, T object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    //region API calls
    public static void request(Type type, Context context, SongsOrAlbumsByArtistApiRequestEvent event) {
        // When context, event or its payload is null, no call is made and no event is ever posted,
        // so the caller gets no reply; a null type passes this check and makes the switch throw
        // NullPointerException.
        if(context != null && event != null && event.getObject() != null) {
            final SongsOrAlbumsByArtistApiRequestPojo pojo = event.getObject();
            switch (type) {
                case  SONGS:
                    RestClient.getInstance(context).getApiService().songsByArtist(pojo.getArtistId(), pojo.getSortType(), pojo.getOrderType(), pojo.getLimit(), pojo.getOffset())
                            .enqueue(new SongsOrAlbumsByArtistGenericApiCallback<>(event));
                    break;

                case ALBUMS:
                    RestClient.getInstance(context).getApiService().albumsByArtist(pojo.getArtistId(), pojo.getSortType(), pojo.getOrderType(), pojo.getLimit(), pojo.getOffset())
                            .enqueue(new SongsOrAlbumsByArtistGenericApiCallback<>(event));
                    break;
            }
        }
    }
    //endregion

    private static class SongsOrAlbumsByArtistGenericApiCallback<T> extends GenericApiCallback<T> {
        private SongsOrAlbumsByArtistApiRequestEvent event;

        SongsOrAlbumsByArtistGenericApiCallback(SongsOrAlbumsByArtistApiRequestEvent event) {
            super();
            this.event = event;
        }

        @Override
        public void onSuccess(T object) {
            BusProvider.getInstance().post(new SongsOrAlbumsByArtistApiResponseEvent<>(event.getLocationConstraints(), event.getContentConstraints(), object));
        }

        @Override
        public void onFailure(ApiError apiError) {
            BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), apiError));
        }
    }
}
