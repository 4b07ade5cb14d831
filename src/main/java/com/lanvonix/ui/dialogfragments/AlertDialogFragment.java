/*
 * Shows a simple alert that AlertDialogUtils builds from values stored in the fragment arguments.
 * Each newInstance overload writes the title, the hide-title flag, the message and up to two
 * actions under fixed keys. onCreateDialog reads them back under the same keys, so the dialog can
 * be rebuilt from its arguments alone. Actions are stored as serializable objects so that they fit
 * in the Bundle.
 */
package com.lanvonix.ui.dialogfragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.lanvonix.helpers.SerializableRunnable;
import com.lanvonix.utils.AlertDialogUtils;

/**
 * Shows an alert dialog
 */

public class AlertDialogFragment extends DialogFragment {

    /**
     * Stores the title and message only. No actions are stored, so both action runnables read back
     * as null.
     */
    public static AlertDialogFragment newInstance(String title, boolean hideTitle, String message) {
        AlertDialogFragment f = new AlertDialogFragment();

        Bundle args = new Bundle();
        // The same literal keys are repeated in every overload and in onCreateDialog, so renaming
        // one key means renaming all of them.
        args.putString("com.lanvonix.FRAGMENT_ARGUMENT_TITLE", title);
        args.putBoolean("com.lanvonix.FRAGMENT_ARGUMENT_HIDE_TITLE", hideTitle);
        args.putString("com.lanvonix.FRAGMENT_ARGUMENT_MESSAGE", message);

        f.setArguments(args);
        return f;
    }

    public static AlertDialogFragment newInstance(String title, boolean hideTitle, String message,
            SerializableRunnable positiveActionRunnable) {
        AlertDialogFragment f = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putString("com.lanvonix.FRAGMENT_ARGUMENT_TITLE", title);
        args.putBoolean("com.lanvonix.FRAGMENT_ARGUMENT_HIDE_TITLE", hideTitle);
        args.putString("com.lanvonix.FRAGMENT_ARGUMENT_MESSAGE", message);
        // A null runnable may be stored here, and it reads back as null.
        args.putSerializable("com.lanvonix.FRAGMENT_ARGUMENT_POSITIVE_ACTION", positiveActionRunnable);

        f.setArguments(args);
        return f;
    }

    public static AlertDialogFragment newInstance(String title, boolean hideTitle, String message,
            SerializableRunnable positiveActionRunnable,
            SerializableRunnable negativeActionRunnable) {
        AlertDialogFragment f = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putString("com.lanvonix.FRAGMENT_ARGUMENT_TITLE", title);
        args.putBoolean("com.lanvonix.FRAGMENT_ARGUMENT_HIDE_TITLE", hideTitle);
        args.putString("com.lanvonix.FRAGMENT_ARGUMENT_MESSAGE", message);
        args.putSerializable("com.lanvonix.FRAGMENT_ARGUMENT_POSITIVE_ACTION", positiveActionRunnable);
        args.putSerializable("com.lanvonix.FRAGMENT_ARGUMENT_NEGATIVE_ACTION", negativeActionRunnable);

        f.setArguments(args);
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Absent arguments or keys give null text and a shown title, because hideTitle defaults to
        // false.
        String title = getArguments() != null ? getArguments().getString("com.lanvonix.FRAGMENT_ARGUMENT_TITLE", null) : null;
        String message = getArguments() != null ? getArguments().getString("com.lanvonix.FRAGMENT_ARGUMENT_MESSAGE", null) : null;

        Runnable positiveActionRunnable = getArguments() != null ? (Runnable) getArguments().getSerializable("com.lanvonix.FRAGMENT_ARGUMENT_POSITIVE_ACTION") : null;
        Runnable negativeActionRunnable = getArguments() != null ? (Runnable) getArguments().getSerializable("com.lanvonix.FRAGMENT_ARGUMENT_NEGATIVE_ACTION") : null;

        boolean hideTitle = getArguments() != null && getArguments().getBoolean("com.lanvonix.FRAGMENT_ARGUMENT_HIDE_TITLE", false);

        // The two-action helper is used only when a negative action was given. Otherwise the
        // single-action helper gets the positive action, which may be null, as it is from the
        // first overload.
        if (negativeActionRunnable != null) {
            return AlertDialogUtils.createAlertDialog(getActivity(), title, hideTitle, message, positiveActionRunnable, negativeActionRunnable);
        }

        return AlertDialogUtils.createAlertDialog(getActivity(), title, hideTitle, message, positiveActionRunnable);
    }


}
