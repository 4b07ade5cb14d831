/*
 * Adds an item to favorites or removes it, for songs, artists, albums or playlists, by picking one
 * of eight ApiService calls from the Type and Action arguments. Each branch enqueues the same
 * callback class, built with the request event and the action. On success the callback posts a
 * response event holding the parsed model, the request's constraints and the action. On failure it
 * posts an ApiErrorEvent with those constraints.
 */
package com.lanvonix.rest.helpers;

import android.content.Context;

import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.db.models.ArtistModel;
import com.lanvonix.db.models.PlaylistModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.eventbus.ApiHelper;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.generic.GenericEvent;
import com.lanvonix.rest.ApiError;
import com.lanvonix.rest.GenericApiCallback;
import com.lanvonix.rest.RestClient;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.pojos.AddRemoveFavoritesApiRequestPojo;

public class AddRemoveFavoritesApiHelper implements ApiHelper {

    /**
     * type and action must be non-null, since switching on a null enum throws
     * NullPointerException. A null context, event or payload returns silently and posts nothing.
     */
    public static void request(Type type, Action action, Context context, final AddRemoveFavoritesApiRequestEvent event) {
        if (context == null || event == null || event.getObject() == null) return;

        // Only the payload's id is used, and the same id goes to whichever endpoint the type
        // selects.
        AddRemoveFavoritesApiRequestPojo data = event.getObject();
        switch (type) {
            case SONG: {
                // The type argument SongModel becomes the payload type of the posted response
                // event; the other branches use ArtistModel, AlbumModel and PlaylistModel in the
                // same way.
                AddRemoveFavoritesGenericApiCallback<SongModel> apiCallback = new AddRemoveFavoritesGenericApiCallback<>(event, action);
                switch (action) {
                    case ADD:
                        RestClient.getInstance(context).getApiService().addFavoriteSong(data.getId()).enqueue(apiCallback);
                        break;
                    case REMOVE:
                        RestClient.getInstance(context).getApiService().removeFavoriteSong(data.getId()).enqueue(apiCallback);
                        break;
                }
                break;
            }
            case ARTIST: {
                AddRemoveFavoritesGenericApiCallback<ArtistModel> apiCallback = new AddRemoveFavoritesGenericApiCallback<>(event, action);
                switch (action) {
                    case ADD:
                        RestClient.getInstance(context).getApiService().addFavoriteArtist(data.getId()).enqueue(apiCallback);
                        break;
                    case REMOVE:
                        RestClient.getInstance(context).getApiService().removeFavoriteArtist(data.getId()).enqueue(apiCallback);
                        break;
                }
                break;
            }
            case ALBUM: {
                AddRemoveFavoritesGenericApiCallback<AlbumModel> apiCallback = new AddRemoveFavoritesGenericApiCallback<>(event, action);
                switch (action) {
                    case ADD:
                        RestClient.getInstance(context).getApiService().addFavoriteAlbum(data.getId()).enqueue(apiCallback);
                        break;
                    case REMOVE:
                        RestClient.getInstance(context).getApiService().removeFavoriteAlbum(data.getId()).enqueue(apiCallback);
                        break;
                }
                break;
            }
            case PLAYLIST: {
                AddRemoveFavoritesGenericApiCallback<PlaylistModel> apiCallback = new AddRemoveFavoritesGenericApiCallback<>(event, action);
                switch (action) {
                    case ADD:
                        RestClient.getInstance(context).getApiService().addFavoritePlaylist(data.getId()).enqueue(apiCallback);
                        break;
                    case REMOVE:
                        RestClient.getInstance(context).getApiService().removeFavoritePlaylist(data.getId()).enqueue(apiCallback);
                        break;
                }
                break;
            }
        }
    }

    /**
     * Callback shared by all eight calls; it keeps the originating request event and action so the
     * reply can echo them.
     */
    private static class AddRemoveFavoritesGenericApiCallback<T> extends GenericApiCallback<T> {

        private AddRemoveFavoritesApiRequestEvent event;
        private Action action;

        AddRemoveFavoritesGenericApiCallback(AddRemoveFavoritesApiRequestEvent event, Action action) {
            this.event = event;
            this.action = action;
        }

        /**
         * The action is set after construction because the response event's constructor takes only
         * the constraints and the payload; subscribers read getAction to tell an add from a
         * remove.
         */
        @Override
        public void onSuccess(T t) {
            AddRemoveFavoritesApiResponseEvent<T> responseEvent = new AddRemoveFavoritesApiResponseEvent<>(this.event.getLocationConstraints(), this.event.getContentConstraints(), t);
            responseEvent.setAction(action);
            BusProvider.getInstance().post(responseEvent);
        }

        @Override
        public void onFailure(ApiError e) {
            BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), e));
        }
    }

    public static class AddRemoveFavoritesApiRequestEvent extends GenericEvent<AddRemoveFavoritesApiRequestPojo> {
        public AddRemoveFavoritesApiRequestEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, AddRemoveFavoritesApiRequestPojo object) {
            super(processLocations, contentIdentifiers, object);
        }
    }

    /**
     * Generic reply event whose T is the model type of the endpoint called; action stays null
     * until setAction runs. The package-private constructor means only code in this package
     * creates it.
     */
    public static class AddRemoveFavoritesApiResponseEvent<T> extends GenericEvent<T> {

        private Action action;

        AddRemoveFavoritesApiResponseEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, T object) {
            super(processLocations, contentIdentifiers, object);
        }

        public Action getAction() {
            return action;
        }

        public void setAction(Action action) {
            this.action = action;
        }
    }

    /**
     * Selects which kind of item the favorite request targets and therefore which pair of
     * endpoints is used.
     */
    public enum Type {
        SONG, ARTIST, ALBUM, PLAYLIST
    }

    /**
     * Selects between the add and remove endpoint for the chosen type.
     */
    public enum Action {
        ADD, REMOVE
    }
}
