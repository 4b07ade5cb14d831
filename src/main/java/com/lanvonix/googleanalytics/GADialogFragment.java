/*
 * Base dialog fragment that reports a screen view to the app's Analytics tracker each time the
 * dialog resumes. It also gives subclasses helpers for manual screen views, screen views with
 * custom dimensions, and event hits. Every helper gets the tracker by casting the hosting
 * activity's application to Lanvonix. Any exception, including the one raised when the fragment is
 * detached and has no activity, is printed and swallowed. Screen hits set the name on the shared
 * tracker, send, then clear it so later hits from that tracker do not inherit it.
 */
package com.lanvonix.googleanalytics;

import androidx.fragment.app.DialogFragment;

import com.lanvonix.Lanvonix;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import timber.log.Timber;

/********************************************/
/*********** DIALOG FRAGMENT TYPE ***********/
/********************************************/
public abstract class GADialogFragment extends DialogFragment {

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to the dialog from another screen records a new
        // view.
        sendGAScreenName();
    }

    //  ---------------------------
    private void sendGAScreenName() {
        try {
            // Subclasses opt out by overriding skipAutomaticGAHits or by returning null from
            // getGAScreenName; an empty name falls back to the class's simple name.
            if (!skipAutomaticGAHits() && getGAScreenName() != null) {
                Timber.i((getGAScreenName().isEmpty() ? getClass().getSimpleName() : getGAScreenName()));
                Tracker t = ((Lanvonix) getActivity().getApplication()).getTracker(Lanvonix.TrackerName.APP_TRACKER);
                t.setScreenName((getGAScreenName().isEmpty() ? getClass().getSimpleName() : getGAScreenName()));
                t.send(new HitBuilders.ScreenViewBuilder().build());
                t.setScreenName(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //  ---------------------------
    public boolean skipAutomaticGAHits() {
        return false;
    }

    //  ---------------------------
    public void sendGAHit(String gaScreenName) {
        if (gaScreenName != null) {
            try {
                Timber.i((gaScreenName.isEmpty() ? getClass().getSimpleName() : gaScreenName));
                Tracker t = ((Lanvonix) getActivity().getApplication()).getTracker(Lanvonix.TrackerName.APP_TRACKER);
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
                Tracker t = ((Lanvonix) getActivity().getApplication()).getTracker(Lanvonix.TrackerName.APP_TRACKER);
                t.setScreenName((gaScreenName.isEmpty() ? getClass().getSimpleName() : gaScreenName));
                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
                // A null or empty map sends a plain screen view; otherwise each key is a custom
                // dimension index paired with its value.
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
            Tracker t = ((Lanvonix) getActivity().getApplication()).getTracker(Lanvonix.TrackerName.APP_TRACKER);
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(category, action);
            builder.setLabel(label);
            // The value is attached only when one is given, while the label is passed through as
            // it is.
            if (value != null) builder.setValue(value);
            t.send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The name for automatic hits: null suppresses them, and an empty string means the simple
     * class name.
     */
    public abstract String getGAScreenName();

}
