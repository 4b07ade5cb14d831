package com.lanvonix.rest;

import android.app.Dialog;
import android.content.Intent;

import com.lanvonix.AppTest;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.HomeApiHelper;
import com.lanvonix.rest.helpers.LoginApiHelper;
import com.lanvonix.rest.pojos.LoginApiRequestPojo;
import com.lanvonix.ui.GenresActivity;
import com.lanvonix.ui.LoginActivity;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The app's REST client and ApiHelpers against the server stand-in: login, jwt rotation, stale session, no network. */
public class RestClientTest extends AppTest {

    private static Dialog awaitDialog() throws Exception {
        // Waits through the inherited until helper for any dialog to be shown, then returns the
        // newest one.
        until(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private static LoginApiHelper.LoginApiRequestEvent login(String password) {
        return new LoginApiHelper.LoginApiRequestEvent(null, null,
                new LoginApiRequestPojo.Builder().email("test@lanvonix.test").password(password).build());
    }

    @Test
    public void loginWithRightAndWrongPassword() throws Exception {
        List<Object> events = watchBus();
        LoginApiHelper.login(app(), login("parola123"));
        // A right password yields a LoginApiResponseEvent carrying the account's email and a jwt.
        LoginApiHelper.LoginApiResponseEvent ok = awaitEvent(events, LoginApiHelper.LoginApiResponseEvent.class);
        assertEquals("test@lanvonix.test", ok.getObject().getData().getEmail());
        assertNotNull(ok.getObject().getData().getJwt());

        LoginApiHelper.login(app(), login("gresita"));
        // A wrong password yields an ApiErrorEvent instead, with code 1 and the server's message
        // as the error body.
        ApiError error = awaitEvent(events, ApiErrorEvent.class).getObject();
        assertEquals(1, error.getCode());
        assertEquals("Adresa de email sau parola este greșită.", error.getErrorBody());
    }

    @Test
    public void authenticatedReplyRotatesTheStoredJwtAndTheNextRequestSendsIt() throws Exception {
        String first = logIn().getJwt();
        List<Object> events = watchBus();
        // Any authenticated call will do here; its reply carries a new jwt that the client stores
        // on the logged user.
        HomeApiHelper.home(app(), new HomeApiHelper.HomeApiRequestEvent(null, null, null));
        awaitEvent(events, HomeApiHelper.HomeApiResponseEvent.class);
        String second = UserHelper.getInstance(app()).getLoggedUser(true).getJwt();
        // The stored jwt has changed, so the reply's token replaced the one from login.
        assertNotEquals(first, second);

        retrofit2.Response<?> next = api().genres().execute();
        // The form body holds only the appended platform_id, bitrate and the current jwt, because
        // genres sends no fields of its own.
        assertEquals("platform_id=2&bitrate=128&jwt=" + second,
                ApiRequestInterceptor.bodyToString(next.raw().request().body()));
    }

    @Test
    public void staleSessionShowsTheDisconnectDialogAndLogsOut() throws Exception {
        logIn();
        // The server drops the session; the stored user keeps its now unknown token.
        api().logout().execute();

        // Setting up GenresActivity makes its request, which the server rejects because the
        // session was dropped.
        Robolectric.buildActivity(GenresActivity.class).setup();
        Dialog dialog = awaitDialog();
        assertEquals(app().getString(com.lanvonix.R.string.you_have_been_disconnected), message(dialog));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the button, which logs the user out and starts the login screen.
        shadowOf(getMainLooper()).idle();

        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserHelper.getInstance(app()).userIsLogged());
    }

    @Test
    public void unreachableServerReachesTheScreenAsAnError() throws Exception {
        // The default ProxySelector is JVM-wide, so it is saved here and restored in finally to
        // leave later tests able to connect.
        ProxySelector saved = ProxySelector.getDefault();
        // No route to the server: every connection goes through a closed port.
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }
            // Failures are ignored here; the error reaches the app through the failed request
            // itself.
            @Override public void connectFailed(URI uri, SocketAddress sa, java.io.IOException e) {}
        });
        try {
            Robolectric.buildActivity(GenresActivity.class).setup();
            Dialog dialog = awaitDialog();
            // The connection failure reaches the screen as the service-unavailable message.
            assertEquals(app().getString(com.lanvonix.R.string.service_unavailable), message(dialog));
        } finally {
            ProxySelector.setDefault(saved);
        }
    }
}
