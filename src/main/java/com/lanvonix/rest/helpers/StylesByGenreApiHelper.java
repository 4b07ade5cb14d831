/*
 * Requests the styles of one genre asynchronously and posts the result to the event bus. The
 * request event's payload is the genre id handed to stylesByGenre. On success a
 * StylesByGenreApiResponseEvent carries the response pojo, and on failure an ApiErrorEvent carries
 * the error; both reuse the request's location and content constraints.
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
import com.lanvonix.rest.pojos.StylesByGenreApiResponsePojo;

import retrofit2.Call;

public class StylesByGenreApiHelper implements ApiHelper {

    public static class StylesByGenreApiRequestEvent extends GenericEvent<Integer> {
        public StylesByGenreApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, Integer object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    public static class StylesByGenreApiResponseEvent extends GenericEvent<StylesByGenreApiResponsePojo> {
        public StylesByGenreApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, StylesByGenreApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    //region API calls
    public static void getStyles(Context context, final StylesByGenreApiRequestEvent event) {
        // A null context, event or genre id means no call is made and no reply event is posted, so
        // callers listening on the bus hear nothing back.
        if(context != null && event != null && event.getObject() != null) {
            Call<ApiResponse<StylesByGenreApiResponsePojo>> call = RestClient.getInstance(context).getApiService().stylesByGenre(event.getObject());
            // The callback is typed on the pojo inside ApiResponse, and event is final so the
            // anonymous class can still read its constraints when the reply arrives.
            call.enqueue(new GenericApiCallback<StylesByGenreApiResponsePojo>() {
                @Override
                public void onSuccess(StylesByGenreApiResponsePojo response) {
                    BusProvider.getInstance().post(new StylesByGenreApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), response));
                }

                @Override
                public void onFailure(ApiError apiError) {
                    BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), apiError));
                }
            });
        }
    }
    //endregion
}
