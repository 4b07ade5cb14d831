/*
 * Shows a progress dialog the user cannot cancel. newInstance stores the layout, colour and dim
 * choice in the arguments, so they survive recreation. onCreateView inflates the layout and tints
 * the first ProgressBar found. onStart clears the window background and, if asked, the dimming,
 * once the dialog window exists.
 */
package com.lanvonix.helpers.progress;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.UUID;

/**
 * Non-cancelable dialog showing the given progress layout on a transparent background, with its
 * progress indicator tinted in the given colour.
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * Name-based UUID of the class name, so the tag is the same string on every run and for every
     * instance.
     */
    public static final String FRAGMENT_TAG = UUID.nameUUIDFromBytes(ProgressDialogFragment.class.getName().getBytes()).toString();

    public static ProgressDialogFragment newInstance(Integer layoutResource, Integer colorResource, boolean dimBackground) {
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        // putInt unboxes the Integer arguments, so a null layout or colour throws here.
        args.putInt("layout", layoutResource);
        args.putInt("color", colorResource);
        args.putBoolean("dim", dimBackground);
        progressDialogFragment.setArguments(args);
        return progressDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getArguments().getInt("layout"), container, false);
        ProgressBar progressBar = findProgressBar(view);
        if (progressBar != null) {
            // SRC_IN keeps the drawable's shape and replaces its colour. Only the indeterminate
            // drawable is tinted.
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(requireContext(), getArguments().getInt("color")), PorterDuff.Mode.SRC_IN);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!getArguments().getBoolean("dim")) {
            // Dialogs dim what is behind them by default; the flag is cleared on each start when
            // dim was false.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Searches depth-first in child order. Returns the view itself if it is a ProgressBar,
     * otherwise the first match among its children, or null.
     */
    private static ProgressBar findProgressBar(View view) {
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ProgressBar progressBar = findProgressBar(((ViewGroup) view).getChildAt(i));
                if (progressBar != null) {
                    return progressBar;
                }
            }
        }
        return null;
    }
}
