package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StandInFacebookAccount;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager. There is no login screen: a login answers the
 * last registered callback on the main looper, as the real result arrives later, with
 * onSuccess(LoginResult) for StandInFacebookAccount.current (token "facebook-token-" + id, every
 * permission granted), or onCancel when no account is set. No session is kept between logins.
 */
public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Replaces the callback of an earlier registration: the latest screen to register is the one
     * logging in.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    public void logOut() {
    }

    private void logIn() {
        final FacebookCallback<LoginResult> callback = this.callback;
        final StandInFacebookAccount account = StandInFacebookAccount.current;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (account == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken("facebook-token-" + account.id, account.id)));
                }
            }
        });
    }
}
