package com.lanvonix.rest;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lanvonix.AppTest;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.EditProfileApiHelper;
import com.lanvonix.rest.helpers.HomeApiHelper;
import com.lanvonix.rest.helpers.LoginApiHelper;
import com.lanvonix.rest.pojos.LoginApiRequestPojo;
import com.lanvonix.ui.GenresActivity;
import com.lanvonix.ui.LoginActivity;
import com.squareup.otto.Subscribe;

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
import java.util.concurrent.CopyOnWriteArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app's REST client and ApiHelpers against the server stand-in: login, jwt rotation, stale session, no network. */
public class RestClientTest extends AppTest {

    /** Collects what the ApiHelpers post on the app's bus, as a screen's subscribers do. */
    public static class Events extends AbstractSubscribers {
        final List<Object> got = new CopyOnWriteArrayList<>();
        @Subscribe public void on(LoginApiHelper.LoginApiResponseEvent e) { got.add(e); }
        @Subscribe public void on(HomeApiHelper.HomeApiResponseEvent e) { got.add(e); }
        @Subscribe public void on(EditProfileApiHelper.EditProfileApiResponseEvent e) { got.add(e); }
        @Subscribe public void on(ApiErrorEvent e) { got.add(e); }
    }

    protected static Events subscribe() {
        Events events = new Events();
        BusProvider.getInstance().register(events);
        return events;
    }

    /** Runs the main looper until an event of the type arrives; takes it out of the list. */
    protected static <T> T await(Events events, Class<T> type) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(getMainLooper()).idle();
            for (Object e : events.got) if (type.isInstance(e)) { events.got.remove(e); return type.cast(e); }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static Dialog awaitDialog() throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() != null) return ShadowDialog.getLatestDialog();
        }
        throw new AssertionError("no dialog");
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static LoginApiHelper.LoginApiRequestEvent login(String password) {
        return new LoginApiHelper.LoginApiRequestEvent(null, null,
                new LoginApiRequestPojo.Builder().email("test@lanvonix.test").password(password).build());
    }

    @Test
    public void loginWithRightAndWrongPassword() throws Exception {
        Events events = subscribe();
        LoginApiHelper.login(app(), login("parola123"));
        LoginApiHelper.LoginApiResponseEvent ok = await(events, LoginApiHelper.LoginApiResponseEvent.class);
        assertEquals("test@lanvonix.test", ok.getObject().getData().getEmail());
        assertNotNull(ok.getObject().getData().getJwt());

        LoginApiHelper.login(app(), login("gresita"));
        ApiError error = await(events, ApiErrorEvent.class).getObject();
        assertEquals(1, error.getCode());
        assertEquals("Adresa de email sau parola este greșită.", error.getErrorBody());
    }

    @Test
    public void authenticatedReplyRotatesTheStoredJwtAndTheNextRequestSendsIt() throws Exception {
        String first = logIn().getJwt();
        Events events = subscribe();
        HomeApiHelper.home(app(), new HomeApiHelper.HomeApiRequestEvent(null, null, null));
        await(events, HomeApiHelper.HomeApiResponseEvent.class);
        String second = UserHelper.getInstance(app()).getLoggedUser(true).getJwt();
        assertNotEquals(first, second);

        retrofit2.Response<?> next = RestClient.getInstance(app()).getApiService().genres().execute();
        assertEquals("platform_id=2&bitrate=128&jwt=" + second,
                ApiRequestInterceptor.bodyToString(next.raw().request().body()));
    }

    @Test
    public void staleSessionShowsTheDisconnectDialogAndLogsOut() throws Exception {
        logIn();
        // The server drops the session; the stored user keeps its now unknown token.
        RestClient.getInstance(app()).getApiService().logout().execute();

        Robolectric.buildActivity(GenresActivity.class).setup();
        Dialog dialog = awaitDialog();
        assertEquals(app().getString(com.lanvonix.R.string.you_have_been_disconnected), message(dialog));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserHelper.getInstance(app()).userIsLogged());
    }

    @Test
    public void unreachableServerReachesTheScreenAsAnError() throws Exception {
        ProxySelector saved = ProxySelector.getDefault();
        // No route to the server: every connection goes through a closed port.
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }
            @Override public void connectFailed(URI uri, SocketAddress sa, java.io.IOException e) {}
        });
        try {
            Robolectric.buildActivity(GenresActivity.class).setup();
            Dialog dialog = awaitDialog();
            assertEquals(app().getString(com.lanvonix.R.string.service_unavailable), message(dialog));
        } finally {
            ProxySelector.setDefault(saved);
        }
    }
}
