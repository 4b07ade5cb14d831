package com.lanvonix.rest.helpers;

import android.content.Context;

import com.lanvonix.eventbus.ApiHelper;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.generic.GenericEvent;
import com.lanvonix.rest.ApiError;
import com.lanvonix.rest.GenericApiCallback;
import com.lanvonix.rest.RestClient;
import com.lanvonix.rest.events.ApiErrorEvent;

/**
 * The Api's helper for check purchased songs/albums.
 */
public class CheckPurchasedItemsApiHelper implements ApiHelper {
	
	/**
	 * Send a API request.
	 * @param type The purchase items type.
	 * @param context An application context.
	 * @param event The event.
	 */
	public static void request(final Type type, final Context context, final CheckPurchasedItemsApiRequestEvent event) {
		// Nothing is sent or posted when the context, the event or the id string is null.
		if (context != null && event != null && event.getObject() != null) {
			// Switching on a null type throws NullPointerException, so type must be non-null once
			// the guard passes.
			switch (type) {
				case SONGS:
					// Both branches share one callback class; the type it keeps tells subscribers
					// whether songs or albums were checked.
					RestClient.getInstance(context).getApiService().checkPurchasedSongs(
							event.getObject()).enqueue(new CheckPurchasedItemsGenericApiCallback<>(event, type));
					break;
				case ALBUMS:
					RestClient.getInstance(context).getApiService().checkPurchasedAlbums(
							event.getObject()).enqueue(new CheckPurchasedItemsGenericApiCallback<>(event, type));
					break;
				// Not reached with the two current constants; a new constant would send nothing
				// and post nothing.
				default:
					break;
			}
		}
	}
	
	/**
	 * The event that is sent to check purchased songs/albums.
	 */
	public static class CheckPurchasedItemsApiRequestEvent extends GenericEvent<String> {
		/**
		 * Constructor.
		 * @param processLocations The process locations.
		 * @param requestParameter The song id or albums id.
		 */
		public CheckPurchasedItemsApiRequestEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, String requestParameter) {
			super(processLocations, contentIdentifiers, requestParameter);
		}
	}

	/**
	 * The Generic Api Callback.
	 * @param <T> The response type.
	 */
	private static class CheckPurchasedItemsGenericApiCallback<T> extends GenericApiCallback<T> {
		/**
		 * An event.
		 */
		private CheckPurchasedItemsApiRequestEvent event;
		/**
		 * The type that is being checked.
		 */
		private Type type;
		/**
		 * Constructor - saves a reference to the request event.
		 * @param event The request event.
		 * @param type The type that is being checked.
		 */
		CheckPurchasedItemsGenericApiCallback(CheckPurchasedItemsApiRequestEvent event, Type type) {
			// The request event is kept for its constraints, which both outcomes copy.
			this.event = event;
			this.type = type;
		}
		/**
		 * Posts the response event with the checked type.
		 */
		@Override
		public void onSuccess(T response) {
			// T is whatever the chosen API call returns, so songs and albums may yield different
			// payload types.
			BusProvider.getInstance().post(new CheckPurchasedItemsApiResponseEvent<T>(
					event.getLocationConstraints(), event.getContentConstraints(), response, type));
		}
		/**
		 * Posts the error event with the checked type.
		 */
		@Override
		public void onFailure(ApiError error) {
			// Failure posts the subclass carrying the type instead of a plain ApiErrorEvent, so
			// the handler can tell which check failed.
			BusProvider.getInstance().post(new CheckPurchasedItemsApiErrorEvent(
					event.getLocationConstraints(), event.getContentConstraints(), error, type));
		}
	}

	/**
	 * The bus event to send with the response.
	 * @param <T> The type of request object.
	 */
	public static class CheckPurchasedItemsApiResponseEvent<T> extends GenericEvent<T> {
		/**
		 * The purchase items type.
		 */
		private Type type;
		/**
		 * @param type The purchase items type.
		 * @param response The response.
		 */
		CheckPurchasedItemsApiResponseEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, T response, Type type) {
			super(processLocations, contentIdentifiers, response);
			// The type is set once here; the setter is private, so it cannot change after
			// construction.
			setType(type);
		}
		/**
		 * @return the type
		 */
		public Type getType() {
			return type;
		}
		/**
		 * @param type the type to set
		 */
		private void setType(Type type) {
			this.type = type;
		}
	}
	
	/**
	 * The ApiError for check purchased items.
	 */
	public static class CheckPurchasedItemsApiErrorEvent extends ApiErrorEvent {
		/**
		 * The purchase items type.
		 */
		private Type type;
		/**
		 * Constructor.
		 * @param processLocations The process locations where the event is supposed to be processed.
		 * @param error The ApiError.
		 * @param type The purchase items type.
		 */
		public CheckPurchasedItemsApiErrorEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, ApiError error, Type type) {
			super(processLocations, contentIdentifiers, error);
			// The type is set once here; the setter is private, so it cannot change after
			// construction.
			setType(type);
		}
		/**
		 * @return the type
		 */
		public Type getType() {
			return type;
		}
		/**
		 * @param type the type to set
		 */
		private void setType(Type type) {
			this.type = type;
		}
	}
	
	/**
	 * The purchase items types.
	 */
	public enum Type {
		SONGS, ALBUMS
	}
}
