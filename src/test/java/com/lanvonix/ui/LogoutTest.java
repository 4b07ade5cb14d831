/*
 * Checks both ways of being logged out: the drawer's logout item, and the forced logout after the
 * server has ended the session. loginScreenAsked waits for the next started screen, requires it to
 * be the login screen with no user left logged in, and returns its intent for more checks.
 */
package com.lanvonix.ui;

import android.content.Intent;

import com.lanvonix.R;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.utils.SharedPrefsUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log out from the drawer (the drawer's logout item), and the forced logout on an invalid session. */
public class LogoutTest extends AccountScreens {

    private static Intent loginScreenAsked() throws Exception {
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(loggedUser());
        return next;
    }

    @Test
    public void logsOutFromTheDrawer() throws Exception {
        MainActivity main = main();
        SharedPrefsUtils.setPreferredBitRate(app(), 320);
        SharedPrefsUtils.setSkipDownloadingOnMobileNetworkAlert(app(), true);
        // Drawer position 10 is the logout item.
        drawer(main, 10);

        Intent login = loginScreenAsked();
        // The flags must be exactly these two, so the login screen replaces the whole task instead
        // of sitting on top of it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // The extra carries the login type of the user who logged out.
        assertEquals(UserModel.LoginType.APPLICATION, login.getSerializableExtra("com.lanvonix.INTENT_EXTRA_PERFORM_SOCIAL_LOGOUT"));
        // As with a new login, the stored choices return to their defaults.
        assertEquals(128, SharedPrefsUtils.getPreferredBitRate(app()));
        assertFalse(SharedPrefsUtils.skipDownloadingOnMobileNetworkAlert(app()));
    }

    @Test
    public void anInvalidSessionLogsOutAfterTheWarning() throws Exception {
        MainActivity main = main();
        // The app still holds the user and its session, so the next request is the first to fail.
        api().logout().execute();   // the session ends on the server
        drawer(main, 3);   // the playlists ask the server
        // The warning comes first; the switch to the login screen follows it.
        assertEquals(app().getString(R.string.you_have_been_disconnected), alertMessage());
        loginScreenAsked();
    }
}
