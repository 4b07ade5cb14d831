/*
 * Logs a user in through the backend and publishes the result on the event bus. login reads the
 * email, password and FCM token from the LoginApiRequestEvent payload and enqueues the call
 * through RestClient. The callback posts a LoginApiResponseEvent holding the returned
 * UserApiResponsePojo, or an ApiErrorEvent holding the error. Both events carry the request's
 * location and content constraints.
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
import com.lanvonix.rest.pojos.LoginApiRequestPojo;
import com.lanvonix.rest.pojos.UserApiResponsePojo;

import retrofit2.Call;

public class LoginApiHelper implements ApiHelper {

    public static void login(final Context context, final LoginApiRequestEvent event) {
        // A missing context, event or payload returns without sending credentials or posting any
        // event, so a waiting subscriber receives neither a success nor an error.
        if ((context == null) || (event == null) || (event.getObject() == null)) {
            return;
        }
        // Instantiates call
        final LoginApiRequestPojo pojo = event.getObject();
        // The three payload fields are passed in this order, and the call's result type is
        // UserApiResponsePojo rather than a login-specific type.
        Call<ApiResponse<UserApiResponsePojo>> call = RestClient.getInstance(context).getApiService().
                login(pojo.getEmail(), pojo.getPassword(), pojo.getFcmToken());
        call.enqueue(new GenericApiCallback<UserApiResponsePojo>() {
            @Override
            public void onSuccess(UserApiResponsePojo data) {
                // The user data is forwarded as received; this method does not store it anywhere
                // itself.
                BusProvider.getInstance().post(new LoginApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), data));
            }

            @Override
            public void onFailure(ApiError error) {
                BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), error));
            }
        });
    }

    public static class LoginApiRequestEvent extends GenericEvent<LoginApiRequestPojo> {
        public LoginApiRequestEvent(
                Class<?>[] locationConstraints, Integer[] contentConstraints, LoginApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    public static class LoginApiResponseEvent extends GenericEvent<UserApiResponsePojo> {
        public LoginApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, UserApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }
}
