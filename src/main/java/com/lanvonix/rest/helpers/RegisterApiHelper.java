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
import com.lanvonix.rest.pojos.RegisterApiRequestPojo;
import com.lanvonix.rest.pojos.UserApiResponsePojo;

import retrofit2.Call;

/**
 * <h1>RegisterApiHelper</h1>
 * <p>This class is the helper for 'Register API' call</p>
 * @see ApiHelper
 */
public class RegisterApiHelper implements ApiHelper {

    /**
     * Request event
     */
    public static class RegisterApiRequestEvent extends GenericEvent<RegisterApiRequestPojo> {
        /**
         * The payload holds last name, first name, email, password and FCM token. They go to the
         * service in that order, with the last name before the first name.
         */
        public RegisterApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, RegisterApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Response event
     */
    public static class RegisterApiResponseEvent extends GenericEvent<UserApiResponsePojo> {
        /**
         * Carries the user object from the server reply, unchanged.
         */
        public RegisterApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, UserApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    /**
     * Method which calls the API related with this helper
     *
     * @param context application context
     * @param event   the event which comes from the requester
     */
    public static void register(final Context context, final RegisterApiRequestEvent event) {
        // Unlike the paged helpers, this one also requires a non-null payload. If context, event
        // or payload is null, no request is sent and no response or error event is posted. Both
        // outcomes reuse the request's constraints.
        if (context != null && event != null && event.getObject() != null) {
            // Getting object to get the parameters
            RegisterApiRequestPojo object = event.getObject();
            // Creating service call
            Call<ApiResponse<UserApiResponsePojo>> call = RestClient.getInstance(context).getApiService().register(object.getLastName(), object.getFirstName(), object.getEmail(), object.getPassword(), object.getFcmToken());
            // Enqueue callback
            call.enqueue(new GenericApiCallback<UserApiResponsePojo>() {

                /**
                 * On API SUCCESS
                 *
                 * @param object the returned object on the API
                 */
                @Override
                public void onSuccess(UserApiResponsePojo object) {
                    // Posting the event on the BUS
                    BusProvider.getInstance().post(new RegisterApiResponseEvent(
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
