/*
 * Builds and shows modal alert dialogs in two ways: directly with a Builder on a Context, or by
 * passing title, message and callbacks to AlertDialogFragment and adding it to a FragmentManager.
 * The AppCompat Builder dialogs are non-cancelable, and each of their buttons dismisses the dialog
 * before running the caller's optional Runnable. hideTitleForTablet only decides whether the title
 * is set; nothing here looks at the device. The FragmentManager overloads form chains: versions
 * without hideTitleForTablet pass false and forward to a fuller one, and versions with
 * commitAllowingStateLoss choose between show() and a manual transaction. Only some entry points
 * catch and log exceptions; the rest let them reach the caller.
 */
package com.lanvonix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvonix.R;
import com.lanvonix.helpers.SerializableRunnable;
import com.lanvonix.ui.dialogfragments.AlertDialogFragment;

import timber.log.Timber;

/**
 * Helper methods regarding showing {@link AlertDialog}.
 */
@SuppressWarnings("unused")
public final class AlertDialogUtils {

    private AlertDialogUtils() {}

    /**
     * Returns a built but not yet shown dialog, so the caller must call show() and owns its
     * lifecycle. Passing true for hideTitleForTablet sets a null title, which leaves the dialog
     * without a title. Because setCancelable(false) blocks closing by back-press or outside touch,
     * the OK button is the only way out.
     */
    @NonNull
    public static AlertDialog createAlertDialog(
            @NonNull Context context,
            @NonNull String alertDialogTitle,
            boolean hideTitleForTablet,
            @Nullable String alertDialogMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        return builder.setTitle(hideTitleForTablet ? null : alertDialogTitle)
                .setMessage(alertDialogMessage)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Same as the four-argument form, but the OK button also runs positiveActionRunnable. The
     * dialog is dismissed first, so by the time the runnable runs (for example to open another
     * dialog) this one has already been asked to close.
     */
    @NonNull
    public static AlertDialog createAlertDialog(
            @NonNull Context context,
            @NonNull String alertDialogTitle,
            boolean hideTitleForTablet,
            @Nullable String alertDialogMessage,
            @Nullable final Runnable positiveActionRunnable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        return builder.setTitle(hideTitleForTablet ? null : alertDialogTitle)
                .setMessage(alertDialogMessage)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // A null runnable turns OK into a plain close.
                        if (positiveActionRunnable != null) {
                            positiveActionRunnable.run();
                        }
                    }
                })
                .create();
    }

    /**
     * Adds a Cancel button next to OK. Each button dismisses first and then runs its own optional
     * runnable. With cancellation disabled, the user can only close the dialog through one of
     * these two buttons.
     */
    @NonNull
    public static AlertDialog createAlertDialog(
            @NonNull Context context,
            @NonNull String alertDialogTitle,
            boolean hideTitleForTablet,
            @Nullable String alertDialogMessage,
            @Nullable final Runnable positiveActionRunnable,
            @Nullable final Runnable negativeActionRunnable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        return builder.setTitle(hideTitleForTablet ? null : alertDialogTitle)
                .setMessage(alertDialogMessage)
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (negativeActionRunnable != null) {
                            negativeActionRunnable.run();
                        }
                    }
                })
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (positiveActionRunnable != null) {
                            positiveActionRunnable.run();
                        }
                    }
                })
                .create();
    }

    /**
     * Shows the dialog at once, but only if context is an instance of activityClass and that
     * activity is not finishing. activityClass.cast returns null for a null context, which ends
     * the call early. It throws ClassCastException for a context of another type, and the catch
     * logs that. Any other exception while building or showing is also logged through Timber
     * rather than thrown to the caller.
     */
    @SuppressWarnings("SameParameterValue")
    public static void showAlertDialog(
            @NonNull Context context,
            Class<? extends Activity> activityClass,
            @NonNull String alertDialogTitle,
            boolean hideTitleForTablet,
            @Nullable String alertDialogMessage) {
        try {
            Activity activity = activityClass.cast(context);

            // A finishing activity's window is going away, so the dialog is skipped instead of
            // being attached to it.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(hideTitleForTablet ? null : alertDialogTitle)
                    .setMessage(alertDialogMessage)
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Shows a two-button dialog with caller-supplied button labels and a title that is always set.
     * Unlike the activityClass overload, it has no finishing check and no try/catch, so any
     * failure from the Builder or show() reaches the caller.
     */
    public static void showAlertDialog(
            @NonNull Context context,
            @NonNull String alertDialogTitle,
            @Nullable String alertDialogMessage,
            @Nullable String positiveActionMessage,
            @Nullable final Runnable positiveActionRunnable,
            @Nullable String negativeActionMessage,
            @Nullable final Runnable negativeActionRunnable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(alertDialogTitle)
                .setMessage(alertDialogMessage)
                .setCancelable(false)
                .setNegativeButton(negativeActionMessage, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (negativeActionRunnable != null) {
                            negativeActionRunnable.run();
                        }
                    }
                })
                .setPositiveButton(positiveActionMessage, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (positiveActionRunnable != null) {
                            positiveActionRunnable.run();
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Shows a framework android.app.AlertDialog (not the AppCompat one) with a radio list whose
     * first option starts checked. It is guarded by the same cast and isFinishing checks as the
     * activityClass overload of showAlertDialog, and title is a string resource id. One listener
     * receives every click. For a list tap, which is the option index (0, 1, ...). The buttons
     * report DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, which are negative, so the
     * listener must tell them apart. No setCancelable(false) here, so back-press can close the
     * dialog without calling the listener.
     */
    public static void showSingleChoiceAlertDialog(
            Context context,
            Class<? extends Activity> activityClass,
            DialogInterface.OnClickListener onClickListener,
            CharSequence[] options,
            int title,
            String positiveOptionText,
            String negativeOptionText) {
        try {
            Activity activity = activityClass.cast(context);

            if (activity == null || activity.isFinishing()) {
                return;
            }

            new android.app.AlertDialog.Builder(context)
                    .setTitle(title)
                    .setSingleChoiceItems(options, 0, onClickListener)
                    .setPositiveButton(positiveOptionText, onClickListener)
                    .setNegativeButton(negativeOptionText, onClickListener)
                    .show();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Hands title, flag and message to AlertDialogFragment and shows it under tag.
     * DialogFragment.show uses a regular commit, which throws IllegalStateException once the
     * FragmentManager has saved its state. The catch logs such failures, and the dialog is then
     * simply not shown.
     */
    public static void showAlertDialog(
            @NonNull FragmentManager fragmentManager,
            @NonNull String tag,
            @NonNull String alertDialogTitle,
            boolean hideTitleForTablet,
            @Nullable String alertDialogMessage) {
        try {
            DialogFragment alertDialogFragment = AlertDialogFragment.newInstance(alertDialogTitle, hideTitleForTablet,
                    alertDialogMessage);
            alertDialogFragment.show(fragmentManager, tag);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public static void showAlertDialog(
            @NonNull FragmentManager fragmentManager,
            @NonNull String tag,
            @NonNull String alertDialogTitle,
            @Nullable String alertDialogMessage) {
        // Defaults hideTitleForTablet to false, keeping the title.
        showAlertDialog(fragmentManager, tag, alertDialogTitle, false, alertDialogMessage);
    }

    /**
     * When commitAllowingStateLoss is true, this builds the same add-with-tag transaction that
     * show() would, but commits it with commitAllowingStateLoss. That commit does not throw after
     * state is saved, but the added dialog may be lost if the activity is recreated. There is no
     * try/catch here, so other failures reach the caller.
     */
    public static void showAlertDialog(
            @NonNull FragmentManager fragmentManager,
            @NonNull String tag,
            @NonNull String alertDialogTitle,
            boolean hideTitleForTablet,
            @Nullable String alertDialogMessage,
            boolean commitAllowingStateLoss) {

        DialogFragment alertDialogFragment = AlertDialogFragment.newInstance(alertDialogTitle, hideTitleForTablet,
                alertDialogMessage);
        if (commitAllowingStateLoss) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Added without a container view, because a DialogFragment draws in its own window.
            ft.add(alertDialogFragment, tag);
            ft.commitAllowingStateLoss();
        } else {
            alertDialogFragment.show(fragmentManager, tag);
        }
    }

    public static void showAlertDialog(
            @NonNull FragmentManager fragmentManager,
            @NonNull String tag,
            @NonNull String alertDialogTitle,
            @Nullable String alertDialogMessage,
            boolean commitAllowingStateLoss) {

        // Keeps the title and forwards to the commit-mode overload above.
        showAlertDialog(fragmentManager, tag, alertDialogTitle, false, alertDialogMessage,
                commitAllowingStateLoss);
    }

    /**
     * Passes positiveActionRunnable into the fragment instead of wiring a listener here, so how it
     * runs is up to AlertDialogFragment. It shows with a regular commit and has no try/catch, so
     * showing after state is saved throws.
     */
    public static void showAlertDialog(
            @NonNull FragmentManager fragmentManager,
            @NonNull String tag,
            @NonNull String alertDialogTitle,
            boolean hideTitleForTablet,
            @Nullable String alertDialogMessage,
            @Nullable SerializableRunnable positiveActionRunnable) {

        DialogFragment alertDialogFragment = AlertDialogFragment.newInstance(alertDialogTitle, hideTitleForTablet,
                alertDialogMessage, positiveActionRunnable);
        alertDialogFragment.show(fragmentManager, tag);
    }

    public static void showAlertDialog(
            @NonNull FragmentManager fragmentManager,
            @NonNull String tag,
            @NonNull String alertDialogTitle,
            @Nullable String alertDialogMessage,
            @Nullable SerializableRunnable positiveActionRunnable) {

        // Keeps the title and forwards to the one-runnable overload.
        showAlertDialog(fragmentManager, tag, alertDialogTitle, false, alertDialogMessage, positiveActionRunnable);
    }

    /**
     * Makes the same commit choice as the message-only commit-mode overload, and also passes
     * positiveActionRunnable to the fragment.
     */
    public static void showAlertDialog(
            @NonNull FragmentManager fragmentManager,
            @NonNull String tag,
            @NonNull String alertDialogTitle,
            boolean hideTitleForTablet,
            @Nullable String alertDialogMessage,
            @Nullable SerializableRunnable positiveActionRunnable,
            boolean commitAllowingStateLoss) {

        DialogFragment alertDialogFragment = AlertDialogFragment.newInstance(alertDialogTitle, hideTitleForTablet,
                alertDialogMessage, positiveActionRunnable);
        if (commitAllowingStateLoss) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(alertDialogFragment, tag);
            ft.commitAllowingStateLoss();
        } else {
            alertDialogFragment.show(fragmentManager, tag);
        }
    }

    public static void showAlertDialog(
            @NonNull FragmentManager fragmentManager,
            @NonNull String tag,
            @NonNull String alertDialogTitle,
            @Nullable String alertDialogMessage,
            @Nullable SerializableRunnable positiveActionRunnable,
            boolean commitAllowingStateLoss) {

        // Keeps the title and forwards the commit flag unchanged.
        showAlertDialog(fragmentManager, tag, alertDialogTitle, false, alertDialogMessage, positiveActionRunnable,
                commitAllowingStateLoss);
    }

    /**
     * Passes both runnables to the fragment and shows it with a regular commit, which throws if
     * state is already saved.
     */
    public static void showAlertDialog(
            @NonNull FragmentManager fragmentManager,
            @NonNull String tag,
            @NonNull String alertDialogTitle,
            boolean hideTitleForTablet,
            @Nullable String alertDialogMessage,
            @Nullable SerializableRunnable positiveActionRunnable,
            @Nullable SerializableRunnable negativeActionRunnable) {

        DialogFragment alertDialogFragment = AlertDialogFragment.newInstance(alertDialogTitle, hideTitleForTablet,
                alertDialogMessage, positiveActionRunnable, negativeActionRunnable);
        alertDialogFragment.show(fragmentManager, tag);
    }

    public static void showAlertDialog(
            @NonNull FragmentManager fragmentManager,
            @NonNull String tag,
            @NonNull String alertDialogTitle,
            @Nullable String alertDialogMessage,
            @Nullable SerializableRunnable positiveActionRunnable,
            @Nullable SerializableRunnable negativeActionRunnable) {

        // Keeps the title and forwards both runnables.
        showAlertDialog(fragmentManager, tag, alertDialogTitle, false, alertDialogMessage, positiveActionRunnable,
                negativeActionRunnable);
    }

    /**
     * Two-runnable form of the commit choice: true adds the fragment and commits allowing state
     * loss, while false uses show() and its regular commit.
     */
    public static void showAlertDialog(
            @NonNull FragmentManager fragmentManager,
            @NonNull String tag,
            @NonNull String alertDialogTitle,
            boolean hideTitleForTablet,
            @Nullable String alertDialogMessage,
            @Nullable SerializableRunnable positiveActionRunnable,
            @Nullable SerializableRunnable negativeActionRunnable,
            boolean commitAllowingStateLoss) {

        DialogFragment alertDialogFragment = AlertDialogFragment.newInstance(alertDialogTitle, hideTitleForTablet,
                alertDialogMessage, positiveActionRunnable, negativeActionRunnable);
        if (commitAllowingStateLoss) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(alertDialogFragment, tag);
            ft.commitAllowingStateLoss();
        } else {
            alertDialogFragment.show(fragmentManager, tag);
        }
    }

    public static void showAlertDialog(
            @NonNull FragmentManager fragmentManager,
            @NonNull String tag,
            @NonNull String alertDialogTitle,
            @Nullable String alertDialogMessage,
            @Nullable SerializableRunnable positiveActionRunnable,
            @Nullable SerializableRunnable negativeActionRunnable,
            boolean commitAllowingStateLoss) {

        // Keeps the title and forwards the flag.
        showAlertDialog(fragmentManager, tag, alertDialogTitle, false, alertDialogMessage, positiveActionRunnable,
                negativeActionRunnable, commitAllowingStateLoss);
    }
}
