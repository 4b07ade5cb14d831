/*
 * Wraps Facebook SDK login for one screen and forwards results to an optional
 * FacebookEventsCallbacks listener. onCreate must run first: it initializes the SDK, creates the
 * CallbackManager and registers the login callback. onActivityResult then feeds the login screen's
 * result into that manager, which triggers the callback. A successful sign-in is handed to the
 * listener, which can call getFBUser to fetch profile fields asynchronously. Login, permission
 * re-requests and logout all go through the shared LoginManager instance.
 */
package com.lanvonix.helpers.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanvonix.utils.SoftKeyboardUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FacebookHelper {
    private Context context;
    /**
     * Used to cast context back to its activity type, so the focused view can be found when hiding
     * the keyboard.
     */
    private Class<? extends Activity> activityClass;
    /**
     * Stays null with the two-argument constructor; every callback checks for null and then does
     * nothing.
     */
    private FacebookEventsCallbacks facebookEventsListener;
    private CallbackManager callbackManager;

    public FacebookHelper(Context context, Class<? extends Activity> activityClass) {
        this.context = context;
        this.activityClass = activityClass;
    }

    public FacebookHelper(Context context, Class<? extends Activity> activityClass, FacebookEventsCallbacks facebookEventsListener) {
        this.context = context;
        this.activityClass = activityClass;
        this.facebookEventsListener = facebookEventsListener;
    }

    public void onCreate(Bundle savedInstanceState) {
        FacebookSdk.sdkInitialize(context.getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        // A success without an access token is reported as a profile request error
                        // rather than as a sign-in.
                        if (loginResult.getAccessToken() != null) {
                            if (facebookEventsListener != null) {
                                facebookEventsListener.onFBSignedIn(loginResult);
                            }
                        } else {
                            if (facebookEventsListener != null) {
                                facebookEventsListener.handleFBMeRequestErrors();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (facebookEventsListener != null) {
                            facebookEventsListener.onFBSignedOut();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Errors are reported the same way as cancellation, as a sign-out; the
                        // exception itself is not passed on.
                        if (facebookEventsListener != null) {
                            facebookEventsListener.onFBSignedOut();
                        }
                    }
                });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Requires onCreate to have run first, since callbackManager is only assigned there.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Issues an asynchronous Graph "me" request with the login token. On success the listener gets
     * the raw token string and the JSON profile; on any response error it gets
     * handleFBMeRequestErrors instead.
     */
    public void getFBUser(final LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (response.getError() == null) {
                            if (facebookEventsListener != null) {
                                facebookEventsListener.onCompletedFBMeRequest(loginResult.getAccessToken().getToken(), object);
                            }
                        } else {
                            if (facebookEventsListener != null) {
                                facebookEventsListener.handleFBMeRequestErrors();
                            }
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Limits the returned profile to these comma-separated fields, including the picture.
        parameters.putString("fields", "id, first_name, last_name, email, gender, birthday, picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void doFacebookLogin(Activity activity) {
        // context must be an instance of activityClass, otherwise the cast throws
        // ClassCastException before the login starts.
        SoftKeyboardUtils.hideSoftKeyboard(context, activityClass.cast(context).getCurrentFocus());
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void doFacebookLogin(Fragment fragment) {
        SoftKeyboardUtils.hideSoftKeyboard(context, activityClass.cast(context).getCurrentFocus());
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile", "email"));
    }

    /**
     * Starts a new read-permission login for only the given permissions, for example after the
     * user declined email.
     */
    public void requestDeniedPermissions(Activity activity, List<String> deniedPermissions) {
        LoginManager.getInstance().logInWithReadPermissions(activity, deniedPermissions);
    }

    public void requestDeniedPermissions(Fragment fragment, List<String> deniedPermissions) {
        LoginManager.getInstance().logInWithReadPermissions(fragment, deniedPermissions);
    }

    public void doFacebookLogout() {
        LoginManager.getInstance().logOut();
    }
}
