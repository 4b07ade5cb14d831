/*
 * Logs in through the e-mail dialog of the login screen against the server, checking where a first
 * login leads and what it stores: the logged user with its login type and token, and preferences
 * reset to their defaults. The error tests check that a wrong password shows the server's message
 * and that an empty password is stopped by the dialog, with no user logged in either way. The last
 * test checks that the forgotten-password button starts a view intent.
 */
package com.lanvonix.ui;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lanvonix.R;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.ui.dialogfragments.AuthenticationCredentialsDialogFragment;
import com.lanvonix.utils.SharedPrefsUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log in with e-mail and password, its error paths, and the forgotten-password link. */
public class LoginTest extends AccountScreens {

    @Test
    public void logsInWithEmailAndPassword() throws Exception {
        String email = newAccount();
        FragmentManager dialog = emailDialog((LoginActivity) launch());
        // Preferences are set to another user's values before logging in; a successful login
        // resets them, bit rate back to 128 and the mobile-network alert flag off.
        SharedPrefsUtils.setPreferredBitRate(app(), 320);   // the previous user's choices
        SharedPrefsUtils.setSkipDownloadingOnMobileNetworkAlert(app(), true);
        authenticate(dialog, email, "parola123");
        // The next screen is started asynchronously, after the server replies.
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);

        Intent next = shadowOf(app()).getNextStartedActivity();
        // A first login of a new account goes to the genre picker, not straight to the main
        // screen.
        assertEquals(EditPreferredGenresActivity.class.getName(), next.getComponent().getClassName());
        UserModel user = loggedUser();
        assertEquals(email, user.getEmail());
        assertEquals(UserModel.LoginType.APPLICATION, user.getLoginType());
        assertNotNull(user.getJwt());
        assertEquals(128, SharedPrefsUtils.getPreferredBitRate(app()));
        assertFalse(SharedPrefsUtils.skipDownloadingOnMobileNetworkAlert(app()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndAnEmptyFieldTheDialogsCheck() throws Exception {
        FragmentManager fm = emailDialog((LoginActivity) launch());
        authenticate(fm, "test@lanvonix.test", "gresita");
        // The alert repeats the server's own message for bad credentials, and no user is stored.
        assertEquals("Adresa de email sau parola este greșită.", alertMessage());
        assertNull(loggedUser());

        authenticate(fm, "test@lanvonix.test", "");
        // An empty password is stopped by the dialog with its own warning; a trailing full stop is
        // stripped from the alert before comparing, so the warning matches whether or not it ends
        // with one.
        assertEquals(app().getString(R.string.warning_empty_password), alertMessage().replaceAll("\\.$", ""));
        assertNull(loggedUser());
    }

    @Test
    public void forgottenPasswordOpensItsPage() throws Exception {
        FragmentManager fm = emailDialog((LoginActivity) launch());
        // The dialog fragment is added asynchronously, so the test waits for it before reaching
        // into its view.
        until(() -> fm.findFragmentByTag(AuthenticationCredentialsDialogFragment.FRAGMENT_TAG) != null);
        ((DialogFragment) fm.findFragmentByTag(AuthenticationCredentialsDialogFragment.FRAGMENT_TAG))
                .getDialog().findViewById(R.id.btnPasswordForgotten).performClick();

        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://app.example/recover", page.getDataString());
    }
}
