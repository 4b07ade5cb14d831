package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Analytics' GoogleAnalytics: hands out trackers. Nothing is ever sent to
 * Google, so the dispatch settings are only logged; each Tracker keeps the hits it is given.
 */
public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        Log.d(TAG, "local dispatch period " + dispatchPeriodInSeconds + " s (hits are kept, not sent)");
    }

    public void setDryRun(boolean dryRun) {
        Log.d(TAG, "dry run " + dryRun + " (hits are never sent)");
    }

    /**
     * @param configResId the tracker's XML configuration, not read by the stand-in
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
