/*
 * Shows a dialog over a blurred background that collects an e-mail and password for login, plus
 * first and last name for registration, and hands them to a host through
 * AuthenticationCredentialsCallbacks. The mode comes from the class that newInstance stores in the
 * arguments: LoginFragment selects login, RegisterActivity selects registration, and any other
 * class selects neither. onAttach creates the BlurDialogEngine and resolves the callbacks,
 * onCreate configures the blur and reads the mode, and onViewCreated adjusts the layout and wires
 * the listeners. The authenticate button runs validateForm, reads the fields again and then calls
 * onSignInButtonClicked or onLoginButtonClicked; cancel and the back key call
 * onNegativeButtonClicked.
 */
package com.lanvonix.ui.dialogfragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.googleanalytics.GADialogFragment;
import com.lanvonix.ui.RegisterActivity;
import com.lanvonix.ui.fragments.LoginFragment;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.BlurDialogEngine;
import com.lanvonix.utils.EditTextUtils;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.utils.SoftKeyboardUtils;
import com.lanvonix.utils.Validator;

import timber.log.Timber;

/**
 * This dialog fragment asks for the e-mail and password used to log in and,
 * when registering, also for the first and last name.
 * Use the {@link AuthenticationCredentialsDialogFragment#newInstance} method to
 * create an instance of this fragment.
 * This class expects its parent to implement the
 * {@link AuthenticationCredentialsDialogFragment.AuthenticationCredentialsCallbacks}
 * interface.
 */
public class AuthenticationCredentialsDialogFragment extends GADialogFragment {

    public static final String FRAGMENT_TAG = "AuthenticationCredentialsDialogFragment.authenticate";

    /**
     * Resolved in onAttach and null when resolution throws. With it null, cancel only hides the
     * keyboard and authenticate shows a generic error.
     */
    private AuthenticationCredentialsCallbacks authenticationCredentialsCallbacks;

    /**
     * Kept across detach and reattach, because onAttach reuses an existing engine instead of
     * creating a new one. onCreate, onResume, onDismiss and onDetach all call it, so it must
     * already be set before onCreate.
     */
    private BlurDialogEngine blurEngine;

    /**
     * Holds the first and last name inputs. They start hidden and are shown only in registration
     * mode, and only when no custom button text is given.
     */
    @Bind(R.id.llRegisterFields)
    LinearLayout llRegisterFields;

    @Bind(R.id.etLastName)
    EditText etLastName;

    @Bind(R.id.etFirstName)
    EditText etFirstName;

    @Bind(R.id.etEmail)
    EditText etEmail;

    @Bind(R.id.etPassword)
    EditText etPassword;

    @Bind(R.id.btnCancel)
    Button btnCancel;

    @Bind(R.id.btnAuthenticate)
    Button btnAuthenticate;

    /**
     * True when the location class argument is LoginFragment; it is set in onCreate and again in
     * getGAScreenName.
     */
    private boolean isLogin;

    /**
     * True when the location class argument is RegisterActivity. It decides whether the names are
     * validated and which callback authenticate calls.
     */
    private boolean isRegister;

    @Bind(R.id.llPasswordForgotten)
    LinearLayout llPasswordForgotten;

    @Bind(R.id.btnPasswordForgotten)
    Button btnPasswordForgotten;

    /**
     * Stores only the location class, which selects the mode. The button label then comes from the
     * layout, or from the login string in login mode.
     */
    public static AuthenticationCredentialsDialogFragment newInstance(Class<?> locationClass) {
        AuthenticationCredentialsDialogFragment authenticationCredentialsDialogFragment = new AuthenticationCredentialsDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.lanvonix.FRAGMENT_ARGUMENT_LOCATION_CLASS", locationClass);
        authenticationCredentialsDialogFragment.setArguments(args);
        return authenticationCredentialsDialogFragment;
    }

    /**
     * Adds a title to the arguments next to the location class.
     */
    public static AuthenticationCredentialsDialogFragment newInstance(Class<?> locationClass, String title) {
        AuthenticationCredentialsDialogFragment authenticationCredentialsDialogFragment = new AuthenticationCredentialsDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.lanvonix.FRAGMENT_ARGUMENT_LOCATION_CLASS", locationClass);
        args.putString("com.lanvonix.FRAGMENT_ARGUMENT_TITLE", title);
        authenticationCredentialsDialogFragment.setArguments(args);
        return authenticationCredentialsDialogFragment;
    }

    /**
     * Adds a button text. When present it replaces the authenticate label and takes precedence
     * over the login and registration layout changes in onViewCreated.
     */
    public static AuthenticationCredentialsDialogFragment newInstance(Class<?> locationClass, String title, String okButtonText) {
        AuthenticationCredentialsDialogFragment authenticationCredentialsDialogFragment = new AuthenticationCredentialsDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.lanvonix.FRAGMENT_ARGUMENT_LOCATION_CLASS", locationClass);
        args.putString("com.lanvonix.FRAGMENT_ARGUMENT_TITLE", title);
        args.putString("com.lanvonix.FRAGMENT_ARGUMENT_OK_BUTTON_TEXT", okButtonText);
        authenticationCredentialsDialogFragment.setArguments(args);
        return authenticationCredentialsDialogFragment;
    }

    /**
     * Creates the blur engine on first attach and hands the new activity to an existing engine on
     * later attaches. It then resolves the callbacks, leaving them null if resolution throws.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (blurEngine != null) {
            blurEngine.onAttach(activity);
        } else {
            blurEngine = new BlurDialogEngine(getActivity());
        }

        try {
            authenticationCredentialsCallbacks = FragmentUtils.castToCallbackInterface(this, AuthenticationCredentialsCallbacks.class);
        } catch (Exception e) {
            e.printStackTrace();
            authenticationCredentialsCallbacks = null;
        }
    }

    /**
     * Runs after onAttach, so blurEngine is already set when the blur settings below are applied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat);

        blurEngine.setBlurRadius(8);

        blurEngine.setDownScaleFactor(8.0f);

        blurEngine.setBlurActionBar(true);

        // The stored Class is compared with equals. A null bundle, a missing key or a null value
        // gives false for both flags. At most one flag can be true, since a class equals only
        // itself.
        isLogin = getArguments() != null && getArguments().containsKey("com.lanvonix.FRAGMENT_ARGUMENT_LOCATION_CLASS") && getArguments().getSerializable("com.lanvonix.FRAGMENT_ARGUMENT_LOCATION_CLASS") != null && getArguments().getSerializable("com.lanvonix.FRAGMENT_ARGUMENT_LOCATION_CLASS").equals(LoginFragment.class);
        isRegister = getArguments() != null && getArguments().containsKey("com.lanvonix.FRAGMENT_ARGUMENT_LOCATION_CLASS") && getArguments().getSerializable("com.lanvonix.FRAGMENT_ARGUMENT_LOCATION_CLASS") != null && getArguments().getSerializable("com.lanvonix.FRAGMENT_ARGUMENT_LOCATION_CLASS").equals(RegisterActivity.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the engine whether this fragment keeps its instance across configuration changes.
        blurEngine.onResume(getRetainInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding right after inflation sets the annotated fields before onViewCreated uses them.
        View view = inflater.inflate(R.layout.dialog_fragment_authentication_credentials, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back still cancels, through the key listener below, but a touch outside the dialog does
        // not cancel it.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Keeps the keyboard hidden when the dialog opens and resizes the window when the keyboard
        // appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Registration fields start hidden; only the registration branch below shows them.
        llRegisterFields.setVisibility(View.GONE);

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Go and Send submit. An Enter arrives as IME_NULL, without an event from some
                // soft keyboards; of key events it submits on key down only, so its key up does not
                // submit a second time.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND || (actionId == EditorInfo.IME_NULL && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))) {
                    // Submitting from the keyboard goes through the button, so the same validation
                    // runs. Returning true consumes the action.
                    btnAuthenticate.performClick();
                    return true;
                }
                return false;
            }
        });

        // A custom button text wins over the mode, and then neither branch below runs. In that
        // case the register fields stay hidden and the forgotten-password row keeps the visibility
        // set in the layout.
        if (getArguments() != null && getArguments().containsKey("com.lanvonix.FRAGMENT_ARGUMENT_OK_BUTTON_TEXT")) {
            btnAuthenticate.setText(getArguments().getString("com.lanvonix.FRAGMENT_ARGUMENT_OK_BUTTON_TEXT"));
        } else if (isLogin) {
            btnAuthenticate.setText(getString(R.string.text_login_ok_button));
            // In login mode the e-mail field gets a top-rounded background and the
            // forgotten-password row is shown.
            etEmail.setBackgroundResource(R.drawable.bg_white_top_rounded_corners);
            llPasswordForgotten.setVisibility(View.VISIBLE);
        } else if (isRegister) {
            llRegisterFields.setVisibility(View.VISIBLE);
            llPasswordForgotten.setVisibility(View.GONE);
        }

        // Listeners are set only after the fields are bound and the visibility for the mode is
        // applied.
        initListeners();

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both back key events are consumed, so the dialog's own cancel never runs. Cancel
                // fires on key up only, so one press calls onNegativeButtonClicked once, and
                // whether the dialog closes is up to that callback.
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

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        blurEngine.onDismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        blurEngine.onDetach();
    }

    @Override
    public void onDestroyView() {

        // Clearing the dismiss message detaches the dialog from this fragment's onDismiss.
        // Destroying the view, for example on a configuration change with a retained instance,
        // then does not run onDismiss. getDialog can be null here, hence the check.
        if ((getDialog() != null)) {
            getDialog().setDismissMessage(null);
        }

        // Nulls the bound fields through the ViewBinder before the view hierarchy is released.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Initialize and set listeners for buttons
     */
    private void initListeners() {

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the soft keyboard
                try {
                    // Any failure while hiding the keyboard is printed and ignored, so the
                    // callback below still runs.
                    SoftKeyboardUtils.hideSoftKeyboard(getActivity(), getDialog().getCurrentFocus());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (authenticationCredentialsCallbacks != null) {
                    authenticationCredentialsCallbacks.onNegativeButtonClicked();
                }
            }
        });

        btnAuthenticate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hide the soft keyboard
                try {
                    SoftKeyboardUtils.hideSoftKeyboard(getActivity(), getDialog().getCurrentFocus());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // validateForm returns an empty string when every required field passes; otherwise
                // it returns newline-separated messages, which are shown in a single warning.
                String validationErrors = validateForm();

                if (validationErrors.isEmpty()) {

                    // The values are read again rather than taken from validation. A null from the
                    // helper still stops here with an invalid-credentials warning.
                    String email = EditTextUtils.getStringFromEditText(etEmail);
                    String password = EditTextUtils.getStringFromEditText(etPassword);

                    if (email == null || password == null) {
                        AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.warning), getString(R.string.invalid_credentials));
                        return;
                    }

                    String lastName = null;
                    String firstName = null;

                    // Names are read and required only in registration mode. In login mode they
                    // stay null and are not passed on.
                    if (isRegister) {
                        lastName = EditTextUtils.getStringFromEditText(etLastName);
                        firstName = EditTextUtils.getStringFromEditText(etFirstName);

                        if (lastName == null || firstName == null) {
                            AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.warning), getString(R.string.invalid_credentials));
                            return;
                        }
                    }


                    // With no callback host the credentials cannot be delivered, so a generic
                    // error is shown instead.
                    if (authenticationCredentialsCallbacks != null) {



                        // Registration mode calls onSignInButtonClicked with the names first.
                        // Every other mode, including neither, calls onLoginButtonClicked.
                        if (isRegister) {
                            authenticationCredentialsCallbacks.onSignInButtonClicked(lastName, firstName, email, password);
                        } else {
                            authenticationCredentialsCallbacks.onLoginButtonClicked(email, password);
                        }



                    } else {

                        AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.error), getString(R.string.error_try_again));
                    }
                } else {
                    AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.warning), validationErrors);
                }
            }
        });

        btnPasswordForgotten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the recovery page in whatever app handles a view intent for a web
                    // address. If none is installed, the exception is logged and a long toast
                    // reports the service as unavailable.
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://app.example/recover"));
                    startActivity(viewIntent);

                } catch (ActivityNotFoundException e) {
                    Timber.e(e, null);
                    Toast.makeText(getContext(), getString(R.string.service_unavailable), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds one message per failing field, in the order last name, first name, e-mail, password.
     * For example, in registration mode with only the first name and the password empty, the
     * result is the first-name warning, a newline, then the password warning, each ending in a
     * period. The e-mail gets either the empty or the invalid-format message, never both, because
     * the format is checked only for non-empty input.
     */
    private String validateForm() {

        StringBuilder errorMessage = new StringBuilder();

        if (isRegister) {
            String lastName = EditTextUtils.getStringFromEditText(etLastName);
            if (TextUtils.isEmpty(lastName)) {
                // Adds a newline only when a message is already present, and adds a period only
                // when the string does not already end with one.
                errorMessage.append(((errorMessage.length() == 0) ? "" : "\n")).append(getString(R.string.warning_empty_last_name)).append((getString(R.string.warning_empty_last_name).endsWith(".") ? "" : "."));
            }

            String firstName = EditTextUtils.getStringFromEditText(etFirstName);
            if (TextUtils.isEmpty(firstName)) {
                errorMessage.append(((errorMessage.length() == 0) ? "" : "\n")).append(getString(R.string.warning_empty_first_name)).append((getString(R.string.warning_empty_first_name).endsWith(".") ? "" : "."));
            }

        }

        String email = EditTextUtils.getStringFromEditText(etEmail);
        if (TextUtils.isEmpty(email)) {
            errorMessage.append(((errorMessage.length() == 0) ? "" : "\n")).append(getString(R.string.warning_empty_email)).append((getString(R.string.warning_empty_email).endsWith(".") ? "" : "."));
        } else if (!Validator.isEmailValid(email)) {
            errorMessage.append(((errorMessage.length() == 0) ? "" : "\n")).append(getString(R.string.warning_invalid_email)).append((getString(R.string.warning_invalid_email).endsWith(".") ? "" : "."));
        }

        String password = EditTextUtils.getStringFromEditText(etPassword);
        if (TextUtils.isEmpty(password)) {
            errorMessage.append(((errorMessage.length() == 0) ? "" : "\n")).append(getString(R.string.warning_empty_password)).append((getString(R.string.warning_empty_password).endsWith(".") ? "" : "."));
        }

        return errorMessage.toString();
    }

    @Override
    public String getGAScreenName() {

        // The mode is recomputed from the arguments here, so the screen name does not depend on
        // onCreate having run first.
        isLogin = getArguments() != null && getArguments().containsKey("com.lanvonix.FRAGMENT_ARGUMENT_LOCATION_CLASS") && getArguments().getSerializable("com.lanvonix.FRAGMENT_ARGUMENT_LOCATION_CLASS") != null && getArguments().getSerializable("com.lanvonix.FRAGMENT_ARGUMENT_LOCATION_CLASS").equals(LoginFragment.class);
        isRegister = getArguments() != null && getArguments().containsKey("com.lanvonix.FRAGMENT_ARGUMENT_LOCATION_CLASS") && getArguments().getSerializable("com.lanvonix.FRAGMENT_ARGUMENT_LOCATION_CLASS") != null && getArguments().getSerializable("com.lanvonix.FRAGMENT_ARGUMENT_LOCATION_CLASS").equals(RegisterActivity.class);

        // When neither mode applies, no screen name is returned.
        if (isLogin) {
            return "Login cu e-mail";
        } else if (isRegister){
            return "Creare cont cu e-mail";
        }else{
            return null;
        }
    }

    /**
     * Callbacks for this dialog fragment.
     * The parent fragment must implement this interface in order to communicate.
     */
    public interface AuthenticationCredentialsCallbacks {

        /**
         * Called by the cancel button and by the back key. The dialog does not dismiss itself, so
         * the implementer decides what happens next.
         */
        void onNegativeButtonClicked();

        /**
         * Called outside registration mode with validated, non-null e-mail and password.
         */
        void onLoginButtonClicked(String email, String password);

        /**
         * Called in registration mode with all four values validated and non-null.
         */
        void onSignInButtonClicked(String lastName, String firstName, String email, String password);
    }

}
