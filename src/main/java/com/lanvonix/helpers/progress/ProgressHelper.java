/*
 * Shows and hides a progress dialog fragment over the host activity, and keeps track of whether it
 * is shown across state save and restore. Every UI call casts the stored context to the given
 * activity class, both to run work on the UI thread and to reach an AppCompatActivity's support
 * fragment manager. The activity is expected to forward onCreate, onSaveInstanceState,
 * onRestoreInstanceState and onDestroy to the matching methods here. The isVisible flag and the
 * fragment's own visibility are checked together, so a dialog that has been committed but not yet
 * shown still counts as visible and is not added twice.
 */
package com.lanvonix.helpers.progress;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvonix.R;

import timber.log.Timber;

public class ProgressHelper {

    /**
     * Used to cast the context on each call. If the context is not an instance of this class, the
     * cast throws ClassCastException, which the start and stop methods catch and log.
     */
    private Class<? extends Activity> activityClass;
    private Context context;

    /**
     * The four-argument constructor may leave this null. onCreate or initProgressBar replace a
     * null with the default layout.
     */
    private Integer progressLayoutResource;
    private Integer progressColorResource;

    /**
     * The dialog most recently added. Each startProgress reassigns it, onRestoreInstanceState
     * looks it up again by tag, and stopProgress removes this instance.
     */
    private DialogFragment progressDialogFragment;

    /**
     * Read only when a new dialog is created, so a change affects the next startProgress and not a
     * dialog already shown.
     */
    private boolean dimBackground = true;

    /**
     * Set to true as soon as the add is committed, before the fragment reports itself visible, so
     * a second start in that gap adds nothing. It is also restored from saved state.
     */
    private boolean isVisible = false;

    /**
     * @param context       Activity context
     * @param activityClass Activity class need to cast context to it when used
     */
    public ProgressHelper(@NonNull Context context, @NonNull Class<? extends Activity> activityClass) {
        this.context = context;
        this.activityClass = activityClass;

        this.progressLayoutResource = null;
        this.progressColorResource = null;
    }

    /**
     * @param context                Activity context
     * @param activityClass          Activity class need to cast context to it when used
     * @param progressLayoutResource Progress layout resource id (with progress indicator)
     * @param progressColorResource  Progress indicator color resource id
     */
    public ProgressHelper(@NonNull Context context, @NonNull Class<? extends Activity> activityClass, @LayoutRes Integer progressLayoutResource, Integer progressColorResource) {
        this.context = context;
        this.activityClass = activityClass;

        this.progressLayoutResource = progressLayoutResource;
        this.progressColorResource = progressColorResource;
    }

    /**
     * Determines if screen background should be dimmed when the progress bar is displayed.
     *
     * @param enabled true if background should be dimmed
     */
    public void setDimBackgroundEnabled(boolean enabled) {
        dimBackground = enabled;
    }

    public void onCreate() {
        // Replaces any resource left null by the constructor with its default.
        this.initProgressBar(progressLayoutResource, progressColorResource);
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves true when either signal is set, so a dialog that was committed but not yet shown
        // is still recorded as visible.
        outState.putBoolean("com.lanvonix.OUT_STATE_IS_PROGRESS_VISIBLE", this.isProgressVisible() || isVisible);
    }

    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Re-binds to the dialog that the fragment manager recreated under FRAGMENT_TAG. If there
        // is none this is null, and only the restored flag then decides what start and stop do.
        this.progressDialogFragment = (ProgressDialogFragment) ((AppCompatActivity) activityClass.cast(context)).getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.FRAGMENT_TAG);

        // A restored true blocks startProgress from adding another dialog until stopProgress
        // clears the flag.
        isVisible = savedInstanceState.getBoolean("com.lanvonix.OUT_STATE_IS_PROGRESS_VISIBLE", false);
    }

    public void onDestroy() {
        this.stopProgress();
    }

    public void initProgressBar() {
        // Resets both resources to their defaults and discards any values given to the
        // constructor.
        this.initProgressBar(null, null);
    }

    public void initProgressBar(Integer progressLayoutResource, Integer progressColorResource) {
        this.progressLayoutResource = progressLayoutResource;
        this.progressColorResource = progressColorResource;

        // Tests the argument, not the field. For example, initProgressBar(null, someColor) keeps
        // someColor and takes the default layout.
        if (progressLayoutResource == null) {
            this.progressLayoutResource = R.layout.dialog_fragment_indeterminate_circular_progress;
        }

        if (progressColorResource == null) {
            this.progressColorResource = android.R.color.white;
        }
    }

    /**
     * Displays the defined progress bar on activity defined while initializing the helper.
     */
    public void startProgress() {
        try {
            // runOnUiThread runs the action at once when called on the UI thread, so exceptions
            // from it reach this catch. When called from another thread the action is posted and
            // its exceptions do not reach here.
            activityClass.cast(context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isProgressVisible() && !isVisible) {
                        // Instantiate a new progress dialog
                        progressDialogFragment = ProgressDialogFragment.newInstance(progressLayoutResource, progressColorResource, dimBackground);

                        // Show dialog
                        FragmentManager fragmentManager = ((AppCompatActivity) activityClass.cast(context)).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        fragmentTransaction.add(progressDialogFragment, ProgressDialogFragment.FRAGMENT_TAG);

                        // Once state is saved, commit() throws IllegalStateException.
                        // commitAllowingStateLoss avoids that, but the add may then be lost on
                        // restore.
                        if (fragmentManager.isStateSaved()) {
                            fragmentTransaction.commitAllowingStateLoss();
                        } else {
                            fragmentTransaction.commit();
                        }

                        // Commits are asynchronous, so this flag guards against a duplicate dialog
                        // until the fragment itself reports that it is visible.
                        isVisible = true;
                    }

                }
            });
        } catch (Exception ex) {
            Timber.e(ex);
            isVisible = false;
        }

    }

    /**
     * Shows progress using the given fragment manager.
     *
     * @param containerFragmentManager The FragmentManager to add the progress dialog to.
     * @param allowStateLoss           Whether to allow state loss or not.
     */
    public void startProgress(final FragmentManager containerFragmentManager, final boolean allowStateLoss) {
        // When state loss is not allowed, the given manager is ignored and the activity's own
        // support fragment manager is used instead.
        if (!allowStateLoss) {
            this.startProgress();
        } else {
            try {
                activityClass.cast(context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isProgressVisible() && !isVisible) {
                            // Instantiate a new progress dialog
                            progressDialogFragment = ProgressDialogFragment.newInstance(progressLayoutResource, progressColorResource, dimBackground);

                            // Show dialog
                            FragmentTransaction fragmentTransaction = containerFragmentManager.beginTransaction();
                            fragmentTransaction.add(progressDialogFragment, ProgressDialogFragment.FRAGMENT_TAG);
                            // Always allows state loss here, whatever the manager's saved-state
                            // status.
                            fragmentTransaction.commitAllowingStateLoss();

                            isVisible = true;
                        }

                    }
                });
            } catch (Exception ex) {
                Timber.e(ex);
                isVisible = false;
            }
        }
    }

    /**
     * Stops progress.
     */
    public void stopProgress() {
        try {
            activityClass.cast(context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Acts if either signal says the dialog is up, which covers a dialog committed
                    // but not yet visible.
                    if (isProgressVisible() || isVisible) {
                        try {
                            FragmentManager fragmentManager = ((AppCompatActivity) activityClass.cast(context)).getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.remove(progressDialogFragment);

                            try {
                                // commit() throws once state is saved, so the fallback commits the
                                // same removal while allowing state loss.
                                fragmentTransaction.commit();
                            } catch (Exception e) {
                                fragmentTransaction.commitAllowingStateLoss();
                            }

                            isVisible = false;
                        } catch (Exception ex) {
                            // Used if building or committing the removal fails; it dismisses the
                            // dialog directly.
                            progressDialogFragment.dismissAllowingStateLoss();
                            isVisible = false;
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Timber.e(ex);
            isVisible = false;
        }
    }

    /**
     * Fragment.isVisible is true only once the fragment is added, its view is attached and it is
     * not hidden, so a dialog that was just committed reads false here.
     */
    private boolean isProgressVisible() {
        return this.progressDialogFragment != null && this.progressDialogFragment.isVisible();
    }
}
