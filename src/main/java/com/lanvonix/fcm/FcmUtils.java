package com.lanvonix.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import timber.log.Timber;

/**
 * Preference helpers for the FCM token and whether it reached the backend, all kept in the default
 * shared preferences.
 */
public final class FcmUtils {
    private FcmUtils() {}

    private static final String PROPERTY_APP_VERSION = "appVersion";

    public static final String PROPERTY_REG_TOKEN = "registration_token";

    /**
     * Request code used to resolve Google Play Services errors.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Broadcast {@link android.content.Intent} action sent when the registration process is finished.
     */
    public static final String INTENT_REGISTRATION_COMPLETE = "registration_complete";

    /**
     * Maximum number of attempts to register the device with the backend (in case of failure).
     */
    public static final int MAX_ATTEMPTS = 5;

    /**
     * Base backoff time between retries (in milliseconds).
     */
    public static final int BACKOFF_MILLI_SECONDS = 2000;

    /*
     * Preferences key, used in conjunction with {@link PreferenceManager#getDefaultSharedPreferences},
     * indicating whether the registration token was sent to the backend. Defaults to false.
     */
    public static final String PROPERTY_TOKEN_SENT_TO_SERVER = "token_sent_to_server";

    /**
     * Saves the token together with the current versionCode so a later read can detect an app
     * update. Does nothing with a null context, and apply() writes asynchronously.
     */
    public static void storeRegistrationToken(Context context, String registrationToken) {
        if (context == null) {
            return;
        }
        final int appVersion = getAppVersion(context);
        Timber.i("Saving registration token on app version %d", appVersion);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_TOKEN, registrationToken);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    /**
     * Returns "" when the context is null, no token is stored, or the app version changed. A stale
     * token is ignored but not removed.
     */
    public static String getRegistrationToken(Context context) {
        if (context == null) {
            return "";
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String registrationToken = prefs.getString(PROPERTY_REG_TOKEN, "");
        if (registrationToken.isEmpty()) {
            Timber.i("Saved registration token not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear registration token since the existing
        // registration token is not guaranteed to work with the new app version.
        final int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        final int currentVersion = getAppVersion(context);
        // Because of the Integer.MIN_VALUE default, a token stored without a version reads as
        // stale.
        if (registeredVersion != currentVersion) {
            Timber.i("App version changed.");
            return "";
        }
        return registrationToken;
    }

    /**
     * Same lookup, but yields null instead of "" when forceNullIfEmpty is set.
     */
    public static String getRegistrationToken(Context context, boolean forceNullIfEmpty) {
        String token = getRegistrationToken(context);
        if(token.isEmpty() && forceNullIfEmpty)
            return null;
        return token;
    }

    /**
     * @return Application's {@code versionCode}.
     */
    private static int getAppVersion(Context context) {
        // Looks up this app's own package, so NameNotFoundException is rethrown unchecked rather
        // than handled.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Sets the token_sent_to_server field in the shared preferences so the app knows if the token is
     * sent to the notification server or not.
     *
     * @param context The application context.
     * @param tokenSentToServer True if the token is sent to server, false if not
     */
    public static void setTokenSentToServer(Context context, boolean tokenSentToServer) {
        if (context == null) {
            return;
        }
        Timber.i("Registration token %s sent to server", tokenSentToServer ? "" : "not" );
        // Writes to the same default preferences file as the token, through the application
        // context.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PROPERTY_TOKEN_SENT_TO_SERVER, tokenSentToServer);
        editor.apply();
    }

    /**
     * Returns true if the token is sent to server, false if not
     *
     * @param context The application context.
     * @return True if the token is sent to server, false if not
     */
    public static boolean isTokenSentToServer(Context context) {
        // A null context reads as not sent.
        if (context == null) {
            return false;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getBoolean(PROPERTY_TOKEN_SENT_TO_SERVER, false);
    }
}
