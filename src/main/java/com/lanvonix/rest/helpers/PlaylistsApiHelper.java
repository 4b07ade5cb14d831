package com.lanvonix.rest.helpers;

import android.content.Context;

import com.lanvonix.db.models.PlaylistModel;
import com.lanvonix.eventbus.ApiHelper;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.generic.GenericEvent;
import com.lanvonix.rest.ApiError;
import com.lanvonix.rest.ApiResponse;
import com.lanvonix.rest.GenericApiCallback;
import com.lanvonix.rest.RestClient;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.pojos.PlaylistsApiRequestPojo;
import com.lanvonix.rest.pojos.PlaylistsApiResponsePojo;

import retrofit2.Call;

/**
 * <h1>PlaylistsApiHelper</h1>
 * <p>This class is the helper for 'Playlists API' call</p>
 * @see ApiHelper
 */
public class PlaylistsApiHelper implements ApiHelper {

    /**
     * Request event
     */
    public static class PlaylistsApiRequestEvent extends GenericEvent<PlaylistsApiRequestPojo> {
        /**
         * The payload supplies offset, limit, sort type and order type, which are handed to the
         * service in that order.
         */
        public PlaylistsApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, PlaylistsApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Response event
     */
    public static class PlaylistsApiResponseEvent extends GenericEvent<PlaylistsApiResponsePojo> {
        /**
         * The same response type answers both the recommended and the user endpoint. A requester
         * that issues both must tell the replies apart by the constraints it set on each request.
         */
        public PlaylistsApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, PlaylistsApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Method which calls the API related with this helper
     *
     * @param context application context
     * @param event   the event which comes from the requester
     * @param type    the type for the multiple repeated APIs
     */
    public static void getPlaylists(final Context context, final PlaylistsApiRequestEvent event, PlaylistModel.Type type) {
        // Only context and event are checked. With either one null, no call is made and neither a
        // response nor an error event is posted.
        if (context != null && event != null) {
            // Getting object to get the parameters
            PlaylistsApiRequestPojo object = event.getObject();
            // Creating service call
            Call<ApiResponse<PlaylistsApiResponsePojo>> call;
            // Fixing the request type to the type of playlist
            switch (type) {
                // RECOMMENDED and USER choose different endpoints but send identical paging and
                // sorting parameters.
                case RECOMMENDED:
                    call = RestClient.getInstance(context).getApiService().recommendedPlaylists(object.getOffset(), object.getLimit(), object.getSortType(), object.getOrderType());
                    break;
                case USER:
                    call = RestClient.getInstance(context).getApiService().userPlaylists(object.getOffset(), object.getLimit(), object.getSortType(), object.getOrderType());
                    break;
                // Any other type falls back to the recommended endpoint. A new Type value needs
                // its own case, or it will load recommended playlists without any error.
                default:
                    call = RestClient.getInstance(context).getApiService().recommendedPlaylists(object.getOffset(), object.getLimit(), object.getSortType(), object.getOrderType());
                    break;
            }
            // Enqueue callback
            call.enqueue(new GenericApiCallback<PlaylistsApiResponsePojo>() {

                /**
                 * On API SUCCESS
                 *
                 * @param object the returned object on the API
                 */
                @Override
                public void onSuccess(PlaylistsApiResponsePojo object) {
                    // Posting the event on the BUS
                    BusProvider.getInstance().post(new PlaylistsApiResponseEvent(
                            event.getLocationConstraints(),
                            event.getContentConstraints(),
                            object
                    ));
                }

                /**
                 * On API FAILURE
                 *
                 * @param error the error of the call and all its data
                 */
                @Override
                public void onFailure(ApiError error) {
                    // Posting on the BUS
                    BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), error));
                }
            });
        }
    }
}
