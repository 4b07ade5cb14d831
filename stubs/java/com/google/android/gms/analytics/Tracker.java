package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker: instead of sending a hit it logs it and keeps it, with
 * the tracker's current screen name added under "cd" (Measurement Protocol names, see
 * HitBuilders). Tests read the kept hits with getSentHits(). Session, exception, activity and
 * advertising-id options only matter when hits are sent, so they are accepted and ignored.
 */
public class Tracker {
    private static final String TAG = "Tracker";

    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("cd", screenName);
        }
        sentHits.add(hit);
        Log.i(TAG, "hit " + hit);
    }

    /**
     * Stand-in only: the hits given to send, oldest first.
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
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
