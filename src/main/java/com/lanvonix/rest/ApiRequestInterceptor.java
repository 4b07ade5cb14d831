/*
 * Rewrites outgoing requests and hides network failures from callers. Except for the edit-profile
 * URL, it appends platform_id, bitrate and, when a user is logged in, jwt to the existing body,
 * then re-sends the request as a form-encoded POST. If proceeding throws, it returns a built 503
 * response with a localized text body instead of rethrowing.
 */
package com.lanvonix.rest;

import android.content.Context;

import com.lanvonix.R;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.utils.SharedPrefsUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import timber.log.Timber;

public class ApiRequestInterceptor implements Interceptor {

    private Context context;

    public ApiRequestInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();

        /** the edit profile request is sent without the common form parameters */
        if (!(request.url().toString().equals(ApiServiceUtils.getEditProfileMethodUrl()))) {
            FormBody.Builder bodyBuilder = new FormBody.Builder()
                    .add("platform_id", "2")
                    .add("bitrate", String.valueOf(SharedPrefsUtils.getPreferredBitRate(context)));

            if (UserHelper.getInstance(context).userIsLogged()) {
                bodyBuilder.add("jwt", UserHelper.getInstance(context).getLoggedUser().getJwt());
            }

            try {
                RequestBody formBody = bodyBuilder.build();
                String requestBodyString = bodyToString(request.body());
                // Example: an existing body a=1 becomes a=1&platform_id=2&bitrate=..., while an
                // empty or null body gets only the common fields, with no leading ampersand.
                requestBodyString += (requestBodyString.length() > 0 ? "&" : "") + bodyToString(formBody);

                MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
                // Each rewritten request becomes a POST, whatever its original method was.
                request = requestBuilder
                        .post(RequestBody.create(formMediaType, requestBodyString))
                        .build();
            } catch (Exception e) {
                // If building the new body fails, the original request goes out unchanged.
                Timber.e(e, null);
            }
        }

        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (UnknownHostException | SocketTimeoutException e) {
            /** unreachable host and timeouts are only logged at debug level */
            Timber.d(e, null);
        } catch (Exception e) {
            Timber.e(e, null);
        }

        // A null response means proceeding threw. The 503 built here is tied to the current
        // request.
        if (response == null) {
            ResponseBody body = ResponseBody.create(MediaType.parse("text/html"),
                    context.getString(R.string.service_unavailable)
            );
            return new Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(HttpURLConnection.HTTP_UNAVAILABLE)
                    .message("Service Unavailable")
                    .body(body)
                    .build();
        }

        return response;
    }

    /**
     * Writes a body to UTF-8 text through an okio Buffer. A null body gives an empty string, and
     * an IOException gives a fixed marker string instead of throwing.
     */
    public static String bodyToString(final RequestBody body){
        try {
            Buffer buffer = new Buffer();
            if(body != null) {
                body.writeTo(buffer);
            } else {
                return "";
            }
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

}
