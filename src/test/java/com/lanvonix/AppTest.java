package com.lanvonix;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanvonix.db.DatabaseManager;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.rest.ApiService;
import com.lanvonix.rest.RestClient;
import com.lanvonix.ui.LoadingActivity;
import com.squareup.otto.Subscribe;

import com.lanvonix.navigationdrawer.NavigationViewConfig;
import com.lanvonix.player.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. Robolectric is the app's host: the REST server stand-in runs once per
 * test JVM on a free 127.0.0.1 port, and the app's settings (BuildConfig.API_URL and the
 * connectivity ping) point at it before the app reads them; each test starts it fresh. The app's process-wide singletons are
 * dropped after each test, as a new process would start without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final StubServer SERVER = startServer();

    private static final Map<Activity, ActivityController<?>> SCREENS = new WeakHashMap<>();

    protected MusicService musicService;
    private ServiceController<MusicService> musicServiceController;

    private static final String[] SINGLETONS = {"helpers.UserHelper", "helpers.filedownloader.FileDownloaderHelper",
            "rest.CachedRestClient", "rest.RestClient", "eventbus.BusProvider", "eventbus.EventManager",
            "db.DatabaseManager", "player.MusicProvider", "player.playback.PlaybackManager"};

    private static StubServer startServer() {
        StubServer server = StubServer.start(0);
        System.setProperty("lanvonix.api_url", server.apiUrl());
        System.setProperty("lanvonix.ping_host", "127.0.0.1");
        System.setProperty("lanvonix.ping_port", String.valueOf(server.port()));
        return server;
    }

    @Before
    public void freshServer() {
        SERVER.reset();
    }

    /** The host's part: a bind to MusicService, as MediaBrowserCompat asks for, reaches the running service. */
    @Before
    public void hostMusicService() {
        ComponentName name = new ComponentName(app(), MusicService.class);
        Intent bind = new Intent("android.media.browse.MediaBrowserService").setComponent(name);
        musicServiceController = Robolectric.buildService(MusicService.class, bind).create();
        musicService = musicServiceController.get();
        shadowOf(app()).setComponentNameAndServiceForBindService(name, musicService.onBind(bind));
    }

    @After
    public void dropSingletons() throws Exception {
        // Background work of the test (REST calls, loader threads) would otherwise make the
        // singletons again with this test's context after they are dropped.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().entrySet().stream()
                .anyMatch(t -> t.getKey() != Thread.currentThread() && (t.getKey().getName().startsWith("OkHttp http")
                        || Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("com.lanvonix."))))) {
            Thread.sleep(20);
        }
        musicServiceController.destroy();
        NavigationViewConfig.clearGeneratedMenuList();
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName("com.lanvonix." + name);
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    protected static ApiService api() {
        return RestClient.getInstance(app()).getApiService();
    }

    /** Logs the seeded user in through the app's own REST client and stores it as the login screen does. */
    protected static UserModel logIn() throws Exception {
        return store(api().login("test@lanvonix.test", "parola123", null).execute().body().getObject().getData());
    }

    /** Logs in, as logIn does, a user who has just registered (Ana Pop, password parola123). */
    protected static UserModel logInNewUser() throws Exception {
        return store(api().register("Pop", "Ana", "ana" + System.nanoTime() + "@lanvonix.test", "parola123", null)
                .execute().body().getObject().getData());
    }

    private static UserModel store(UserModel user) throws Exception {
        user.setLoginType(UserModel.LoginType.APPLICATION);
        DatabaseManager.getInstance(app()).getHelper().getUserDao().createOrUpdate(user);
        return user;
    }

    /** The screen the app opens from its launcher (the login screen, or the main one for a logged user). */
    protected static Activity launch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage("com.lanvonix");
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        return nextActivity(20000);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup();
        SCREENS.put(controller.get(), controller);
        return controller.get();
    }

    /** The device's part once a screen has finished: it is paused, stopped and destroyed. */
    protected static void close(Activity screen) {
        SCREENS.remove(screen).pause().stop().destroy();
    }

    /** The next screen the app asks for, created and shown, or null. */
    protected static Activity started() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The message an alert shows. */
    protected static String message(Dialog alert) {
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /** The events the app posts on its bus from now on, e.g. the replies and errors of its REST calls. */
    protected static List<Object> watchBus() {
        List<Object> events = new CopyOnWriteArrayList<>();
        BusProvider.getInstance().register(new AbstractSubscribers() {
            @Subscribe
            public void on(Object event) {
                events.add(event);
            }
        });
        return events;
    }

    /** Runs the app until it has posted an event of that class on its bus; takes the first such event out of the list. */
    protected static <T> T awaitEvent(List<Object> events, Class<T> type) throws Exception {
        until(() -> events.stream().anyMatch(type::isInstance));
        Object event = events.stream().filter(type::isInstance).findFirst().get();
        events.remove(event);
        return type.cast(event);
    }

    /** Runs what the main looper has due now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper as the device does, with short real pauses for the REST replies, until
     * the condition holds (20 s at most).
     */
    protected static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper as the device does, and the services the app starts, until the app
     * starts an activity; that activity is then created and shown. Returns null after the timeout.
     */
    protected static Activity nextActivity(long timeoutMillis) throws Exception {
        ShadowApplication shadowApp = shadowOf(app());
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowApp.getNextStartedService();
            if (service != null) {
                Class<? extends android.app.Service> cls =
                        Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class);
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
                continue;
            }
            Intent started = shadowApp.getNextStartedActivity();
            if (started != null) {
                Class<? extends Activity> cls =
                        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                return Robolectric.buildActivity(cls, started).setup().get();
            }
            Thread.sleep(20);
        }
        return null;
    }
}
