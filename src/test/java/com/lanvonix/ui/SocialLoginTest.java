/*
 * Signs in with the Facebook and Google buttons, taking the accounts set in
 * StandInFacebookAccount.current and StandInGoogleAccount.current, and checks the user the app
 * stores. signIn launches the login screen, optionally moves to the register screen, grants
 * GET_ACCOUNTS, taps a button and waits for the preferred-genres screen. google() wraps it with
 * Google-specific checks. The @After method clears both static accounts so they do not leak into
 * later tests. With neither set, tapping either button leaves no progress dialog, no user and no
 * next screen.
 */
package com.lanvonix.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.StandInFacebookAccount;
import com.google.android.gms.StandInGoogleAccount;
import com.google.android.gms.plus.model.people.Person;
import com.lanvonix.R;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.helpers.google.ErrorDialogFragment;
import com.lanvonix.helpers.progress.ProgressDialogFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log in or register with Facebook and with Google from the login screen, and with no account. */
public class SocialLoginTest extends AccountScreens {

    @After
    public void noAccounts() {
        // Both fields are static, so without this a later test would find an account already
        // signed in.
        StandInFacebookAccount.current = null;
        StandInGoogleAccount.current = null;
    }

    /**
     * Taps a sign-in button of the login screen the app opens, or of the register screen it opens
     * from there; returns the user the app stored and went on with.
     */
    private static UserModel signIn(boolean onRegisterScreen, int button) throws Exception {
        Activity screen = launch();
        if (onRegisterScreen) {
            click(screen, R.id.tvCreateAccount);
            // The device pauses the login screen behind the register screen; Robolectric does not.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
            screen = started();
        }
        // Granted before the tap, so the button's flow can go straight on to the account.
        shadowOf(app()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        click(screen, button);
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // The new user is sent to the preferred-genres screen, which shows the sign-in went
        // through.
        assertEquals(EditPreferredGenresActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        return loggedUser();
    }

    @Test
    public void registersWithFacebook() throws Exception {
        // The nanoTime id gives a new account, and so a new registration, on each run.
        String id = "" + System.nanoTime();
        StandInFacebookAccount.current = new StandInFacebookAccount(id, "fb" + id + "@lanvonix.test", "Ana", "Lee",
                "female", "01/31/1990", null);
        UserModel user = signIn(false, R.id.btnFacebookLogin);
        assertEquals("fb" + id + "@lanvonix.test", user.getEmail());
        assertEquals(UserModel.LoginType.FACEBOOK, user.getLoginType());
        // The stored picture URL is built from the account's id.
        assertEquals("http://graph.facebook.com/" + id + "/picture?type=large", user.getProfilePictureUrl());
    }

    private static UserModel google(boolean onRegisterScreen) throws Exception {
        String id = "" + System.nanoTime();
        StandInGoogleAccount.current = new StandInGoogleAccount(id, "g" + id + "@lanvonix.test", "Ana", "Lee",
                Person.Gender.FEMALE, "https://example.com/ana.jpg?sz=50");
        UserModel user = signIn(onRegisterScreen, R.id.btnGoogleLogin);
        assertEquals("g" + id + "@lanvonix.test", user.getEmail());
        assertEquals(UserModel.LoginType.GOOGLE, user.getLoginType());
        // The account's photo URL ends in sz=50, and the stored one ends in sz=500.
        assertEquals("https://example.com/ana.jpg?sz=500", user.getProfilePictureUrl());
        return user;
    }

    @Test
    public void registersWithGoogle() throws Exception {
        google(false);
    }

    @Test
    public void registersWithGoogleFromTheRegisterScreen() throws Exception {
        google(true);
    }

    @Test
    public void withNoAccountTheSpinnerStopsAndNobodyIsLoggedIn() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        shadowOf(app()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        for (int button : new int[]{R.id.btnFacebookLogin, R.id.btnGoogleLogin}) {
            click(login, button);
            // Idling lets each click's handling run before the progress dialog is looked up.
            shadowOf(getMainLooper()).idle();
            // No account means the progress dialog was dismissed, or never shown, once the click
            // was handled.
            assertNull(login.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.FRAGMENT_TAG));
        }
        assertNull(loggedUser());
        // Neither button asked for another screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aGoogleErrorDialogShownOnTheLoginScreenSurvivesARotation() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ErrorDialogFragment error = new ErrorDialogFragment();
        // The dialog is set before show, since the fragment only holds the dialog it is given.
        error.setDialog(new AlertDialog.Builder(login.get()).setMessage(R.string.play_services_error).create());
        error.show(login.get().getFragmentManager(), "error");
        shadowOf(getMainLooper()).idle();
        // Passes if recreating the activity and idling raise no exception.
        login.recreate(); // the system makes the fragment again, without its dialog
        shadowOf(getMainLooper()).idle();
    }
}
