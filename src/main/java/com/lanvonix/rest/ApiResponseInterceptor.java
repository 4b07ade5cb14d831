/*
 * Checks each response for a refreshed token. It reads the body into a string and rebuilds the
 * response around those bytes so later readers still get a body. If the JSON holds a non-empty
 * params.jwt while a user is logged in, it sets that jwt on the user, saves the user to the
 * database and reloads it through UserHelper.
 */
package com.lanvonix.rest;

import android.content.Context;
import android.text.TextUtils;

import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.helpers.UserHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import timber.log.Timber;

public class ApiResponseInterceptor implements Interceptor {

    private Context context;

    public ApiResponseInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            Timber.e(e, null);
        }
        Response newResponse = null;
        if (response != null) {
            try {
                ResponseBody body = response.body();
                // string() consumes the one-shot body, which is why newResponse must replace the
                // original on return.
                String responseAsString = response.body().string();
                newResponse = response.newBuilder().body(
                        ResponseBody.create(body.contentType(), responseAsString.getBytes())).build();

                // A body that is not JSON throws here and is only logged. newResponse is already
                // built, so the body still passes on.
                JSONObject paramsObj = new JSONObject(responseAsString).optJSONObject("params");
                if (paramsObj != null) {
                    String jwt = paramsObj.optString("jwt");
                    if (!TextUtils.isEmpty(jwt)) {
                        Timber.d("jwt received");

                        if (UserHelper.getInstance(context).userIsLogged()) {
                            UserModel loggedUser = UserHelper.getInstance(context).getLoggedUser();
                            loggedUser.setJwt(jwt);
                            DatabaseUtils.saveUser(context, loggedUser);
                            UserHelper.getInstance(context).getLoggedUser(true);
                        }
                    }
                }

            } catch (Exception e) {
                Timber.e(e, null);
            }
        }

        return newResponse != null ? newResponse : response;
    }
}
