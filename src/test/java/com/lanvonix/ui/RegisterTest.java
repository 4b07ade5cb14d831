/*
 * Registers through the e-mail form reached from the login screen and checks what the app stores.
 * registerScreen launches the app's first screen, opens the register screen and its e-mail form;
 * authenticate then fills it in and submits it. On success the app goes on to the preferred-genres
 * screen with the new user stored. A taken address leaves the server's message in an alert and no
 * user stored.
 */
package com.lanvonix.ui;

import android.content.Intent;

import com.lanvonix.R;
import com.lanvonix.db.models.UserModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Register with e-mail, from the login screen's "create account". */
public class RegisterTest extends AccountScreens {

    private RegisterActivity registerScreen() throws Exception {
        // launch() returns the first screen, cast here to the login screen.
        LoginActivity login = (LoginActivity) launch();
        click(login, R.id.tvCreateAccount);
        RegisterActivity register = (RegisterActivity) started();
        // Shows the e-mail form on the register screen so authenticate can fill it.
        click(register, R.id.btnEmailSignIn);
        return register;
    }

    @Test
    public void registersWithEmail() throws Exception {
        RegisterActivity register = registerScreen();
        authenticate(register.getSupportFragmentManager(), "Ionescu", "Ana", "ana@lanvonix.test", "secret1");
        // The reply arrives asynchronously, so the test waits for the app to ask for its next
        // screen.
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);

        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(EditPreferredGenresActivity.class.getName(), next.getComponent().getClassName());
        UserModel user = loggedUser();
        assertEquals("ana@lanvonix.test", user.getEmail());
        // Last name and first name are passed separately and stored as such.
        assertEquals("Ana Ionescu", user.getFirstName() + " " + user.getLastName());
        assertEquals(UserModel.LoginType.APPLICATION, user.getLoginType());
    }

    @Test
    public void takenEmailShowsTheServersMessage() throws Exception {
        authenticate(registerScreen().getSupportFragmentManager(), "Popescu", "Ion", "test@lanvonix.test", "secret1");
        assertEquals("Există deja un cont cu această adresă de email.", alertMessage());
        // After the refusal no user is stored.
        assertNull(loggedUser());
    }
}
