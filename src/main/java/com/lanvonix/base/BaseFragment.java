/*
 * Fragment base that reloads the application language on create and routes progress-indicator
 * requests to the hosting activity when it is a BaseActivity. A flag records whether this fragment
 * started the progress, and onDetach checks that flag before calling stopProgress.
 */
package com.lanvonix.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.lanvonix.googleanalytics.GAFragment;
import com.lanvonix.utils.LanguageUtils;

public abstract class BaseFragment extends GAFragment {

    /**
     * Set to true by both start methods and to false by stopProgress, each only while the activity
     * is a BaseActivity; read in onDetach.
     */
    private boolean progressStartedByCurrentFragment = false;

    public boolean isProgressStartedByCurrentFragment() {
        return progressStartedByCurrentFragment;
    }

    public void setProgressStartedByCurrentFragment(boolean progressStartedByCurrentFragment) {
        this.progressStartedByCurrentFragment = progressStartedByCurrentFragment;
    }

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //load language
        LanguageUtils.loadApplicationLanguage(getActivity());
    }

    public void startProgress() {
        if (getActivity() instanceof BaseActivity) {
            setProgressStartedByCurrentFragment(true);

            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).startProgress();
            }
        }
    }

    /**
     * Same as startProgress(), but passes the fragment manager and the state-loss option through
     * to the activity.
     */
    public void startProgress(FragmentManager fragmentManager, boolean commitAllowingStateLoss) {
        if (getActivity() instanceof BaseActivity) {
            setProgressStartedByCurrentFragment(true);

            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).startProgress(fragmentManager, commitAllowingStateLoss);
            }
        }
    }

    public void stopProgress() {
        if (getActivity() instanceof BaseActivity) {
            setProgressStartedByCurrentFragment(false);

            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).stopProgress();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (isProgressStartedByCurrentFragment()) {
            stopProgress();
        }
    }
}
