/*
 * Holds a /me request's token, callback and fields until executeAsync posts its answer; the SDK
 * sends the request to the Graph API over the network, while this stub builds the answer in
 * process.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest, for the /me request: answered on the main looper
 * from StandInFacebookAccount.current, with the requested "fields" among id, email, first_name,
 * last_name, gender, birthday and picture ({"data":{"url":...}}); fields the account lacks are
 * left out. A token that is not the current account's gets an error response.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, unlike the SDK's executeAsync, which returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                StandInFacebookAccount account = StandInFacebookAccount.current;
                if (account == null || accessToken == null || !account.id.equals(accessToken.getUserId())) {
                    callback.onCompleted(null, new GraphResponse(new FacebookRequestError("Invalid OAuth access token.")));
                    return;
                }
                JSONObject me = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", "id").split(",")) {
                        me.putOpt(field.trim(), value(account, field.trim()));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(me, new GraphResponse(null));
            }
        });
    }

    private static Object value(StandInFacebookAccount account, String field) throws JSONException {
        switch (field) {
            case "id": return account.id;
            case "email": return account.email;
            case "first_name": return account.firstName;
            case "last_name": return account.lastName;
            case "gender": return account.gender;
            case "birthday": return account.birthday;
            case "picture":
                return account.pictureUrl == null ? null
                        : new JSONObject().put("data", new JSONObject().put("url", account.pictureUrl));
            default: return null;
        }
    }
}
