package com.lanvonix.helpers.google;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Custom implementation for showing Error Dialog Fragments.
 */
public class ErrorDialogFragment extends DialogFragment {

    private Dialog mDialog = null;

    /* Called from the GoogleHelper class to set the dialog. */
    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    /* This method must return a Dialog to the DialogFragment */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns whatever setDialog stored, so setDialog must be called before the fragment is
        // shown. Recreated by the system (on rotation, say) it has no dialog, so it shows none.
        if (mDialog == null) {
            setShowsDialog(false);
        }
        return mDialog;
    }
}
