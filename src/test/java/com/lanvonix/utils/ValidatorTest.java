/*
 * Opens the register screen's e-mail dialog, submits a form with an empty last name and an
 * incomplete address, reads the warning, then submits a valid form and waits until the user is
 * logged in.
 */
package com.lanvonix.utils;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.lanvonix.AppTest;
import com.lanvonix.R;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.ui.RegisterActivity;
import com.lanvonix.ui.dialogfragments.AuthenticationCredentialsDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The e-mail dialog's form rules (Validator.isEmailValid and the empty-field checks), as register uses them. */
public class ValidatorTest extends AppTest {

    /**
     * View of the credentials dialog; it is set once the dialog is open and is read by fill.
     */
    private View form;

    private void fill(String lastName, String firstName, String email, String password) {
        ((EditText) form.findViewById(R.id.etLastName)).setText(lastName);
        ((EditText) form.findViewById(R.id.etFirstName)).setText(firstName);
        ((EditText) form.findViewById(R.id.etEmail)).setText(email);
        ((EditText) form.findViewById(R.id.etPassword)).setText(password);
        form.findViewById(R.id.btnAuthenticate).performClick();
        // Idling runs work the click posted to the main looper, such as the warning dialog, before
        // the test checks for it.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void badEmailAndEmptyNameAreRefusedAndAGoodFormRegisters() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        activity.findViewById(R.id.btnEmailSignIn).performClick();
        shadowOf(getMainLooper()).idle();
        form = ((AuthenticationCredentialsDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AuthenticationCredentialsDialogFragment.FRAGMENT_TAG)).getView();

        // Both checks fail here: the last name is empty and the address has no domain after the at
        // sign, so the warning joins both messages, one per line.
        fill("", "Ana", "ana.pop@", "parola123");
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("Completeaza numele.\nAdresa de e-mail nu este valida.", message(warning));

        fill("Pop", "Ana", "ana.pop@lanvonix.test", "parola123");
        // The logged state comes only after registration completes, so until polls for it rather
        // than checking at once.
        until(() -> UserHelper.getInstance(app()).userIsLogged());
        assertEquals("ana.pop@lanvonix.test", UserHelper.getInstance(app()).getLoggedUser().getEmail());
    }
}
