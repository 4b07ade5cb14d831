package com.lanvonix.googleanalytics;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvonix.Lanvonix;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import timber.log.Timber;

/********************************************/
/************** ACTIVITY TYPE ***************/
/********************************************/
public abstract class GAActivity extends AppCompatActivity {

    /**
     * The screen view is sent on every onStart, so returning to the activity counts as a new view.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        sendGAScreenName();
    }

    //  ---------------------------
    private void sendGAScreenName() {
        // A null screen name skips the automatic hit, and an empty one falls back to the simple
        // class name. Any error, including a failed cast of the application to Lanvonix, is
        // printed and swallowed so analytics never disrupt the lifecycle.
        try {
            if (!skipAutomaticGAHits() && getGAScreenName() != null) {
                Timber.i((getGAScreenName().isEmpty() ? getClass().getSimpleName() : getGAScreenName()));
                Tracker t = ((Lanvonix) getApplication()).getTracker(Lanvonix.TrackerName.APP_TRACKER);
                t.setScreenName((getGAScreenName().isEmpty() ? getClass().getSimpleName() : getGAScreenName()));
                t.send(new HitBuilders.ScreenViewBuilder().build());
                // Clears the screen name so later hits on the shared tracker do not carry it.
                t.setScreenName(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //  ---------------------------
    public boolean skipAutomaticGAHits() {
        // Override to return true to suppress the automatic hit; manual hits are unaffected.
        return false;
    }

    //  ---------------------------
    public void sendGAHit(String gaScreenName) {
        // Same name rules as the automatic hit, for screens sent on demand.
        if (gaScreenName != null) {
            try {
                Timber.i((gaScreenName.isEmpty() ? getClass().getSimpleName() : gaScreenName));
                Tracker t = ((Lanvonix) getApplication()).getTracker(Lanvonix.TrackerName.APP_TRACKER);
                t.setScreenName((gaScreenName.isEmpty() ? getClass().getSimpleName() : gaScreenName));
                t.send(new HitBuilders.ScreenViewBuilder().build());
                t.setScreenName(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void sendGAHitWithCustomDimensions(String gaScreenName, Map<Integer, String> customDimensions) {
        if (gaScreenName != null) {
            try {
                Timber.i((gaScreenName.isEmpty() ? getClass().getSimpleName() : gaScreenName));
                Tracker t = ((Lanvonix) getApplication()).getTracker(Lanvonix.TrackerName.APP_TRACKER);
                t.setScreenName((gaScreenName.isEmpty() ? getClass().getSimpleName() : gaScreenName));
                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
                // A null or empty map sends a plain screen view.
                if (customDimensions != null && !customDimensions.isEmpty())
                    for (Map.Entry<Integer, String> entry : customDimensions.entrySet()) {
                        builder.setCustomDimension(entry.getKey(), entry.getValue());
                    }
                t.send(builder.build());
                t.setScreenName(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends an event hit to the app tracker.
     *
     * @param category
     *            the event category (es: Home)
     * @param action
     *            the event action (es: Interest)
     * @param label
     *            a label to describe the event (es: Products)
     * @param value
     *            a number that quantifies something about the event; not set
     *            when null
     */
    public void sendGAEventHit(String category, String action, String label, Long value) {
        try {
            // Event hits set no screen name.
            Tracker t = ((Lanvonix) getApplication()).getTracker(Lanvonix.TrackerName.APP_TRACKER);
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(category, action);
            builder.setLabel(label);
            if (value != null) builder.setValue(value);
            t.send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Return null to send no automatic screen hit, or "" to use the class name.
     */
    public abstract String getGAScreenName();

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
