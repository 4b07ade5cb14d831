package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger: app activation events are logged here and
 * sent nowhere.
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context, String applicationId) {
        Log.d(TAG, "activate app " + applicationId);
    }

    public static void deactivateApp(Context context, String applicationId) {
        Log.d(TAG, "deactivate app " + applicationId);
    }
}
