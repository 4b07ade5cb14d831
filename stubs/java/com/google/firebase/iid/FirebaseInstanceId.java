package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId. Push needs Google's server, so the token is made
 * here once per install ("fcm-token-" + a random UUID) and kept in the app's SharedPreferences
 * file PREFS until deleteInstanceId drops it (with the topic subscriptions FirebaseMessaging
 * keeps there). The real SDK finds the application itself, so does this one, through
 * ActivityThread.currentApplication(), which Robolectric also sets.
 */
public class FirebaseInstanceId {
    /** Stand-in only: the preferences file of the instance id; FirebaseMessaging reaches it through prefs(). */
    private static final String PREFS = "com.google.firebase.iid.StandIn";
    private static final String TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: the preferences of the running application. */
    public static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized String getToken() {
        String token = prefs().getString(TOKEN, null);
        if (token == null) {
            token = "fcm-token-" + UUID.randomUUID();
            prefs().edit().putString(TOKEN, token).commit();
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        prefs().edit().clear().commit();
    }
}
