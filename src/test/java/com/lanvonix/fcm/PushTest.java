package com.lanvonix.fcm;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.lanvonix.AppTest;
import com.lanvonix.ui.LoginActivity;
import com.lanvonix.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications — the token's registration, and a message shown in the app or as a notification. */
public class PushTest extends AppTest {

    @Test
    public void freshInstallRegistersItsTokenAndSubscribesToGlobal() throws Exception {
        // With no logged user the launch lands on the login screen, and the token registration
        // checked next has already happened by then.
        assertTrue(launch() instanceof LoginActivity);

        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(serverDevices().containsKey(token));
        assertEquals(token, FcmUtils.getRegistrationToken(app()));
        // Only the global topic is subscribed; any other topic would fail this set equality.
        assertEquals(Collections.singleton("global"), FirebaseMessaging.getInstance().getSubscribedTopics());
    }

    @Test
    public void messageShowsInTheScreenOrAsANotificationThatOpensTheMainScreen() throws Exception {
        logIn();
        FcmListenerService service = Robolectric.buildService(FcmListenerService.class).create().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));

        // A screen is up: it shows the message itself and no notification is posted.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity was set up and is in the foreground, so the message must appear as an alert
        // dialog and no notification may be posted.
        service.onMessageReceived(message("live", "7", "Album nou", "Neon a apărut"));
        shadowOf(Looper.getMainLooper()).idle();
        assertDialog("Album nou", "Neon a apărut");
        assertEquals(0, notifications.size());

        // No screen up: a message from another origin is dropped; a live one is posted as a notification.
        screen.pause().stop();
        service.onMessageReceived(message("test", "8", "Test", "Nu se arată"));
        service.onMessageReceived(message("li", "10", "Li", "Nu se arată")); // a part of "live" is another origin
        shadowOf(Looper.getMainLooper()).idle();
        service.onMessageReceived(message("live", "9", "Concert", "Diseară la 20"));
        shadowOf(Looper.getMainLooper()).idle();
        // Of the three messages sent since the screen stopped, only the live one was posted, so
        // the count is 1.
        assertEquals(1, notifications.size());
        // The notification is looked up by the message's notificationId field, here 9.
        Notification notification = notifications.getNotification(9);
        assertEquals("Concert", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Diseară la 20", notification.extras.getString(Notification.EXTRA_TEXT));

        // Its tap opens the main screen, which shows the message.
        notification.contentIntent.send();
        assertEquals(MainActivity.class, nextActivity(10000).getClass());
        assertDialog("Concert", "Diseară la 20");
    }

    /**
     * Builds a data-only RemoteMessage carrying origin, type, notificationId, title and body, all
     * as string values.
     */
    private static RemoteMessage message(String origin, String id, String title, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("origin", origin);
        data.put("type", "1");
        data.put("notificationId", id);
        data.put("title", title);
        data.put("body", body);
        return new RemoteMessage(data);
    }

    /** The latest alert shown (screens also show progress dialogs) holds the message. */
    private static void assertDialog(String title, String body) {
        // Walks every shown dialog and keeps the last one that is an AlertDialog.
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog) dialog = shown;
        }
        assertTrue(dialog.isShowing());
        // The title is read from the AppCompat alert title view, and the body through the
        // inherited message(Dialog) helper.
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(body, message(dialog));
    }

    /** The device registration ids the server stand-in has recorded. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> serverDevices() throws Exception {
        Field api = StubServer.class.getDeclaredField("api");
        api.setAccessible(true);
        Object state = api.get(SERVER);
        Field devices = state.getClass().getDeclaredField("devices");
        devices.setAccessible(true);
        return (Map<String, String>) devices.get(state);
    }
}
