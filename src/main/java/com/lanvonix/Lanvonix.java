/*
 * Application subclass that sets up shared libraries once when the process starts and hands out
 * lazily built analytics trackers. onCreate initializes the Picasso helper, the Facebook SDK and
 * the file downloader singleton, passing each the application context. getTracker builds one
 * Tracker per TrackerName the first time it is asked, configures it and caches it in mTrackers.
 * Later calls return the cached tracker. The method is synchronized, so two threads cannot both
 * build a tracker for the same key.
 */
package com.lanvonix;

import android.app.Application;
import android.content.Context;

import com.lanvonix.helpers.PicassoHelper;
import com.lanvonix.helpers.filedownloader.FileDownloaderHelper;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class Lanvonix extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PicassoHelper.initPicasso(this.getApplicationContext());
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        FileDownloaderHelper.getInstance(this.getApplicationContext());
    }

    //analytics for android

    public enum TrackerName {
        APP_TRACKER
    }

    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /**
     * Configuration below runs only once per key; repeated calls with the same key return the same
     * Tracker instance.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            // The dispatch period is in seconds, so queued hits are sent roughly every five
            // seconds.
            analytics.setLocalDispatchPeriod(5);

            analytics.setDryRun(getResources().getBoolean(R.bool.GOOGLE_ANALYTICS_DRY_RUN));

            Tracker tracker = analytics.newTracker(R.xml.global_tracker);

            // 5 * 60 = 300 seconds, so a session ends after five minutes of inactivity.
            tracker.setSessionTimeout(5 * 60);
            tracker.enableExceptionReporting(false);
            tracker.enableAutoActivityTracking(false);
            tracker.enableAdvertisingIdCollection(true);

            mTrackers.put(trackerId, tracker);
        }

        return mTrackers.get(trackerId);
    }
}
