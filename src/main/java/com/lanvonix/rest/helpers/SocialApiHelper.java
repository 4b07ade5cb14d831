/*
 * Logs a user in with a Google or Facebook account by forwarding the profile and token fields of a
 * SocialApiRequestEvent to the matching login endpoint. socialLogin picks the endpoint from TYPE,
 * enqueues the Retrofit call and returns. The callback then posts a SocialApiResponseEvent with
 * the user data, or an ApiErrorEvent, each keeping the request's location and content constraints.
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
import com.lanvonix.rest.pojos.SocialApiRequestPojo;
import com.lanvonix.rest.pojos.UserApiResponsePojo;

import retrofit2.Call;

public class SocialApiHelper implements ApiHelper {

    public enum TYPE {
        GOOGLE,
        FACEBOOK
    }

    public static class SocialApiRequestEvent extends GenericEvent<SocialApiRequestPojo> {
        public SocialApiRequestEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, SocialApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    public static class SocialApiResponseEvent extends GenericEvent<UserApiResponsePojo> {
        public SocialApiResponseEvent(Class<?>[] locationConstraints, Integer[] contentConstraints, UserApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }


    /**
     * Both endpoints take the same nine fields in the same order: last name, first name, email,
     * gender, id, picture URL, birthdate, token and FCM token.
     */
    public static void socialLogin(TYPE loginType, Context context, final SocialApiRequestEvent event) {
        if (context == null || event == null || event.getObject() == null) return;

        SocialApiRequestPojo data = event.getObject();

        // Stays null unless loginType matches one of the two branches below, for example when
        // loginType is null.
        Call<ApiResponse<UserApiResponsePojo>> call = null;

        if (loginType == TYPE.GOOGLE)
            call = RestClient.getInstance(context).getApiService().googleLogin(data.getLastName(), data.getFirstName(), data.getEmail(), data.getGender(), data.getId(), data.getPictureUrl(), data.getBirthdate(), data.getToken(), data.getFcmToken());

        if (loginType == TYPE.FACEBOOK)
            call = RestClient.getInstance(context).getApiService().fbLogin(data.getLastName(), data.getFirstName(), data.getEmail(), data.getGender(), data.getId(), data.getPictureUrl(), data.getBirthdate(), data.getToken(), data.getFcmToken());


        // With a null or unmatched loginType no request is made and no event is posted, so the
        // caller receives nothing.
        if (call == null) return;

        call.enqueue(new GenericApiCallback<UserApiResponsePojo>() {

            @Override
            public void onSuccess(UserApiResponsePojo data) {
                BusProvider.getInstance().post(new SocialApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), data));
            }

            @Override
            public void onFailure(ApiError apiError) {
                BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), apiError));
            }
        });

    }

}
