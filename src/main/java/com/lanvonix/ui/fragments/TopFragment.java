/*
 * Abstract base for the top-list fragments that holds the Callbacks object subclasses set on
 * attach and lets a caller ask for the fragment's height: requestHeight posts a task to the
 * fragment's view that measures it without limits and reports the result through
 * onHeightRequested.
 */
package com.lanvonix.ui.fragments;

import android.view.View;

import com.lanvonix.base.BaseFragment;

import timber.log.Timber;

public abstract class TopFragment extends BaseFragment {

    public interface Callbacks {

        void onFragmentAttached(Class<?> fragmentClass);

        void onHeightRequested(int height);

    }

    /**
     * Null until a subclass sets it, and every use checks for null first.
     */
    private Callbacks callbacks;

    protected Callbacks getCallbacks() {
        return callbacks;
    }

    protected void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Call {@link Callbacks#onHeightRequested(int)}.
     */
    public void requestHeight() {
        try {
            if (getView() != null) {
                // Posting runs the measurement later on the main thread's queue instead of inside
                // the caller's own call.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        // The callbacks and the view are checked inside the runnable, because the
                        // host can detach, or the view be destroyed, before it runs.
                        if (getCallbacks() != null && getView() != null) {
                            // An UNSPECIFIED spec of size 0 on both axes puts no bound on the
                            // view, so the measured height is the full height its content asks for
                            // rather than what a parent would allow.
                            getView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            getCallbacks().onHeightRequested(getView().getMeasuredHeight());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }
}
