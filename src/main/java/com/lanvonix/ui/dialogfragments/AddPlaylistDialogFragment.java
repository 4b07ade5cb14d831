/*
 * Shows a dialog with a name field and Cancel and Add buttons for creating a playlist. onAttach
 * resolves the host's Callbacks, and onCreateView inflates and binds the views. onViewCreated then
 * sets up the dialog window and wires the listeners, which need the bound views. Enter-type
 * keyboard actions go through the Add button and the back key goes through Cancel, so each path
 * hides the keyboard the same way. Add passes a non-empty name to onAdd or shows a warning, but it
 * does not close the dialog itself.
 */
package com.lanvonix.ui.dialogfragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.googleanalytics.GADialogFragment;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.EditTextUtils;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.utils.SoftKeyboardUtils;

import timber.log.Timber;

/**
 * Show the dialog to add a playlist
 */

public class AddPlaylistDialogFragment extends GADialogFragment {

    /**
     * The host implements this interface, and onAdd only ever receives a non-empty name.
     */
    public interface Callbacks {
        public void onAdd(String playlistName);
    }

    public Callbacks callbacks;

    @Bind(R.id.etPlaylistName)
    EditText etPlaylistName;
    @Bind(R.id.bCancel)
    Button bCancel;
    @Bind(R.id.bAdd)
    Button bAdd;

    /**
     * Creates a new instance of {@link AddPlaylistDialogFragment}
     */
    public static AddPlaylistDialogFragment newInstance() {
        return new AddPlaylistDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Any failure leaves callbacks null. Add then only hides the keyboard when the name is
            // non-empty.
            callbacks = FragmentUtils.castToCallbackInterface(this, Callbacks.class);
        } catch (Exception e) {
            callbacks = null;
            Timber.e(e, null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is set in onCreate, before the dialog is built, so the style takes effect and the
        // dialog has no title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_fragment_add_playlist, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back still closes the dialog, routed through Cancel below, but a tap outside the dialog
        // does not.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);

        // A transparent window lets the layout draw its own background. The keyboard starts
        // hidden, and when it opens the window resizes rather than being covered.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initListeners();
    }

    private void initListeners() {

        etPlaylistName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Enter and the done, go and send keyboard actions all go through the Add button,
                // so the empty-name check runs in one place. IME_NULL comes from an Enter key, without
                // an event from some soft keyboards; of key events only key down counts, so one press
                // adds once.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_SEND ||
                        (actionId == EditorInfo.IME_NULL &&
                                (event == null || event.getAction() == KeyEvent.ACTION_DOWN))) {

                    bAdd.performClick();
                    return true;
                }
                return false;
            }
        });

        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SoftKeyboardUtils.hideSoftKeyboard(getActivity(), getDialog().getCurrentFocus());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If dismiss throws, for example once the state has been saved, the dialog is
                // still closed with dismissAllowingStateLoss.
                try {
                    dismiss();
                } catch (Exception e) {
                    dismissAllowingStateLoss();
                    Timber.e(e, null);
                }
            }
        });

        bAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SoftKeyboardUtils.hideSoftKeyboard(getActivity(), getDialog().getCurrentFocus());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String playlistName = EditTextUtils.getStringFromEditText(etPlaylistName);
                // isEmpty is true for null or zero-length text, so an empty field shows the
                // warning alert instead of calling back.
                if (!TextUtils.isEmpty(playlistName)) {
                    if (callbacks != null) {
                        callbacks.onAdd(playlistName);
                    }
                } else {
                    AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null,
                            getString(R.string.warning),
                            getString(R.string.add_playlist_complete_playlist_name));
                }
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed on both down and up, so the dialog's own cancel never runs.
                // Acting only on up means one press clicks Cancel once.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        bCancel.performClick();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null) {
            // Clears the message the dialog posts when it is dismissed, so tearing down the view
            // sends nothing back through it.
            getDialog().setDismissMessage(null);
        }

        // Views are released before the superclass tears down the view, which leaves the bound
        // fields null afterwards.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public String getGAScreenName() {
        return "Adauga playlist";
    }
}
