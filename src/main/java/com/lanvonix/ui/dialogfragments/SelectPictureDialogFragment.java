/*
 * Shows a dialog that offers to pick an image from the gallery, take a picture or cancel, and
 * forwards each choice to the host through SelectPictureDialogFragmentCallbacks. onAttach resolves
 * the callbacks. onViewCreated looks up the three views, wires their click listeners and maps the
 * back key to cancel. The dialog never acts on a choice or dismisses itself; every outcome is left
 * to the callback implementer. Without an implementer, clicks do nothing.
 */
package com.lanvonix.ui.dialogfragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanvonix.R;
import com.lanvonix.googleanalytics.GADialogFragment;
import com.lanvonix.utils.FragmentUtils;

import java.util.UUID;

import timber.log.Timber;

/**
 * A dialog fragment for picking an image from the gallery or taking a picture.
 * The parent of this fragment must implement the
 * {@link SelectPictureDialogFragmentCallbacks}
 * interface to handle interaction events.
 * Use the {@link SelectPictureDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SelectPictureDialogFragment extends GADialogFragment {

    /**
     * A name-based UUID built from the class name, so the tag is the same on every run and differs
     * from the tags of other classes.
     */
    public static final String FRAGMENT_TAG = UUID.nameUUIDFromBytes(SelectPictureDialogFragment.class.getName().getBytes()).toString();

    /**
     * Null when resolution in onAttach throws; each click listener checks for null before calling
     * it.
     */
    private SelectPictureDialogFragmentCallbacks selectPictureDialogFragmentCallbacks;

    private LinearLayout llPickImageFromGallery;

    private LinearLayout llTakePicture;

    private Button btnCancel;

    /**
     * Takes no parameters; the argument bundle is set but left empty.
     */
    public static SelectPictureDialogFragment newInstance() {
        SelectPictureDialogFragment selectPictureDialogFragment = new SelectPictureDialogFragment();
        Bundle args = new Bundle();
        selectPictureDialogFragment.setArguments(args);
        return selectPictureDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Any exception is logged and leaves the callbacks null. The dialog still opens, but
            // its options then do nothing.
            selectPictureDialogFragmentCallbacks = FragmentUtils.castToCallbackInterface(this, SelectPictureDialogFragmentCallbacks.class);
        } catch (Exception e) {
            Timber.e(e, null);
            selectPictureDialogFragmentCallbacks = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_select_picture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().setCancelable(true);
        // Only the back key cancels, through the listener below; touches outside the dialog are
        // ignored.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The views are looked up by hand and must be found before initListeners runs, because it
        // uses all three.
        llPickImageFromGallery = (LinearLayout) view.findViewById(R.id.llPickImageFromGallery);
        llTakePicture = (LinearLayout) view.findViewById(R.id.llTakePicture);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);

        initListeners();

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed on both key events and triggers cancel once, on key up.
                // onCancelClicked therefore runs instead of the dialog's own cancel.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        btnCancel.performClick();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Initialize and set listeners for buttons
     */
    private void initListeners() {
        llPickImageFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectPictureDialogFragmentCallbacks != null) {
                    selectPictureDialogFragmentCallbacks.onPickImageFromGallery();
                }
            }
        });
        llTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectPictureDialogFragmentCallbacks != null) {
                    selectPictureDialogFragmentCallbacks.onTakePicture();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectPictureDialogFragmentCallbacks != null) {
                    selectPictureDialogFragmentCallbacks.onCancelClicked();
                }
            }
        });
    }

    @Override
    public String getGAScreenName() {
        return null;
    }

    public interface SelectPictureDialogFragmentCallbacks {
        /**
         * Called for the cancel button and the back key; the implementer decides whether to
         * dismiss.
         */
        void onCancelClicked();

        void onTakePicture();

        void onPickImageFromGallery();
    }
}
