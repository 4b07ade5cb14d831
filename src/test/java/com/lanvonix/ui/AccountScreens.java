package com.lanvonix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.AppTest;
import com.lanvonix.R;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.ui.dialogfragments.AuthenticationCredentialsDialogFragment;
import com.lanvonix.ui.fragments.LoginFragment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account tests: the app's start, waiting on its replies, and its dialogs. */
public abstract class AccountScreens extends AppTest {

    /** Fills the credentials dialog shown in fm and taps its OK button. */
    protected static void authenticate(FragmentManager fm, String... lastFirstEmailPassword) throws Exception {
        until(() -> fm.findFragmentByTag(AuthenticationCredentialsDialogFragment.FRAGMENT_TAG) != null);
        Dialog d = ((DialogFragment) fm.findFragmentByTag(AuthenticationCredentialsDialogFragment.FRAGMENT_TAG)).getDialog();
        int[] ids = {R.id.etLastName, R.id.etFirstName, R.id.etEmail, R.id.etPassword};
        for (int i = 0; i < lastFirstEmailPassword.length; i++) {
            ((TextView) d.findViewById(ids[ids.length - lastFirstEmailPassword.length + i])).setText(lastFirstEmailPassword[i]);
        }
        d.findViewById(R.id.btnAuthenticate).performClick();
    }

    /** The message of the alert shown next; the alert is then closed with its OK button. */
    protected static String alertMessage() throws Exception {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        String message = message(alert);
        alert.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    protected static UserModel loggedUser() {
        return UserHelper.getInstance(app()).getLoggedUser(true);
    }

    /**
     * A new account (password "parola123") registered on the server, so that no other test's
     * changes reach it; the seeded user is shared by every test of the run.
     */
    protected static String newAccount() throws Exception {
        String email = "u" + System.nanoTime() + "@lanvonix.test";
        api().register("Pop", "Ana", email, "parola123", null).execute();
        return email;
    }

    /** The main screen of a new account, as the app's start opens it. */
    protected static MainActivity main() throws Exception {
        logInNewUser();
        return (MainActivity) launch();
    }

    /** The login screen as the app opens it, with its e-mail dialog shown; returns the dialog's manager. */
    protected static FragmentManager emailDialog(LoginActivity login) {
        click(login, R.id.btnEmailSignIn);
        return login.getSupportFragmentManager().findFragmentByTag(LoginFragment.LOGIN_FRAGMENT_TAG).getChildFragmentManager();
    }

    /** Taps the drawer's row at that position (online: 0 profile, 9 settings, 10 logout). */
    protected static void drawer(Activity main, int position) {
        RecyclerView menu = main.findViewById(R.id.rvMenuList);
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 800, 4000);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's part when the app asks for the running single-top main screen again: it gets the intent. */
    protected static void toMain(Activity main) throws Exception {
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(app()).getNextStartedActivity()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view, and runs what the tap posted (ButterKnife's listeners take the next tap only after that). */
    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
