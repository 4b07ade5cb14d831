package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker: instead of sending a hit it logs it, with the tracker's
 * current screen name added under "cd" (Measurement Protocol names, see HitBuilders). Session,
 * exception, activity and
 * advertising-id options only matter when hits are sent, so they are accepted and ignored.
 */
public class Tracker {
    private static final String TAG = "Tracker";

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("cd", screenName);
        }
        Log.i(TAG, "hit " + hit);
    }

    public void setSessionTimeout(long sessionTimeout) {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }
}
