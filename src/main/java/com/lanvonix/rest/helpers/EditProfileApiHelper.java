/*
 * Uploads profile changes as a multipart request and publishes the result on the event bus.
 * request combines three values it gathers itself with the name, birth date, gender and file parts
 * taken from the EditProfileApiRequestEvent payload. It then enqueues the call through RestClient.
 * The callback posts an EditProfileApiResponseEvent with the server data or an ApiErrorEvent with
 * the error, each reusing the request's constraint arrays.
 */
package com.lanvonix.rest.helpers;

import android.content.Context;

import com.lanvonix.eventbus.ApiHelper;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.generic.GenericEvent;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.rest.ApiError;
import com.lanvonix.rest.ApiResponse;
import com.lanvonix.rest.GenericApiCallback;
import com.lanvonix.rest.RestClient;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.pojos.EditProfileApiRequestPojo;
import com.lanvonix.rest.pojos.EditProfileApiResponsePojo;
import com.lanvonix.utils.SharedPrefsUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class EditProfileApiHelper implements ApiHelper {

    /**
     * Three text parts are built here: a fixed value "2", the preferred bit rate from
     * SharedPrefsUtils turned into text with String.valueOf, and the logged-in user's JWT, or an
     * empty string when no user is logged in. The five payload fields are passed on as the payload
     * supplies them.
     */
    public static void request(final Context context, final EditProfileApiRequestEvent event) {
        // Without a context or payload nothing is sent and no event is posted; the payload check
        // also keeps the later getObject calls from dereferencing null.
        if ((context == null) || (event == null) || (event.getObject() == null)) {
            return;
        }
        // Instantiates call
        Call<ApiResponse<EditProfileApiResponsePojo>> call = RestClient.getInstance(context).getApiService().
                editProfile(
                        RequestBody.create(MediaType.parse("multipart/form-data"), "2"),
                        RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(SharedPrefsUtils.getPreferredBitRate(context))),
                        RequestBody.create(MediaType.parse("multipart/form-data"), UserHelper.getInstance(context).userIsLogged() ? UserHelper.getInstance(context).getLoggedUser().getJwt() : ""),
                        event.getObject().getFirstName(), event.getObject().getLastName(), event.getObject().getBirthDate(), event.getObject().getGender(), event.getObject().getFile());
        call.enqueue(new GenericApiCallback<EditProfileApiResponsePojo>() {
            @Override
            public void onSuccess(EditProfileApiResponsePojo data) {
                // The server's EditProfileApiResponsePojo is forwarded as received, with the
                // request's constraint arrays copied onto the response event.
                BusProvider.getInstance().post(new EditProfileApiResponseEvent(event.getLocationConstraints(), event.getContentConstraints(), data));
            }

            @Override
            public void onFailure(ApiError error) {
                BusProvider.getInstance().post(new ApiErrorEvent(event.getLocationConstraints(), event.getContentConstraints(), error));
            }
        });
    }

    public static class EditProfileApiRequestEvent extends GenericEvent<EditProfileApiRequestPojo> {
        public EditProfileApiRequestEvent(
                Class<?>[] locationConstraints, Integer[] contentConstraints, EditProfileApiRequestPojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }

    public static class EditProfileApiResponseEvent extends GenericEvent<EditProfileApiResponsePojo> {
        public EditProfileApiResponseEvent(
                Class<?>[] locationConstraints, Integer[] contentConstraints, EditProfileApiResponsePojo object) {
            super(locationConstraints, contentConstraints, object);
        }
    }
}
