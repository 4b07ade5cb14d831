/*
 * Callbacks for Facebook sign-in events: login outcome, profile request results or failures,
 * cancellation, and permissions the user declined.
 */
package com.lanvonix.helpers.facebook;

import com.facebook.login.LoginResult;

import java.util.List;

import org.json.JSONObject;

public interface FacebookEventsCallbacks {
    void onFBSignedIn(final LoginResult loginResult);

    void onFBSignedOut();

    void onCompletedFBMeRequest(String fbAccessToken, JSONObject fbJSONProfile);

    void handleFBMeRequestErrors();

    void onPermissionsDenied(List<String> fbDeniedPermissions);
}
