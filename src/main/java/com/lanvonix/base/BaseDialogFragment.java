/*
 * Dialog fragment base whose startProgress and stopProgress forward to the hosting activity's
 * progress methods when that activity is a BaseActivity, and do nothing otherwise.
 */
package com.lanvonix.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lanvonix.googleanalytics.GADialogFragment;

public abstract class BaseDialogFragment extends GADialogFragment {

    public BaseDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void startProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).startProgress();
        }
    }

    public void stopProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).stopProgress();
        }
    }
}
