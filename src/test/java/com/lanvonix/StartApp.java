package com.lanvonix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lanvonix.ui.EditPreferredGenresActivity;
import com.lanvonix.ui.LoginActivity;
import com.lanvonix.ui.MainActivity;
import com.lanvonix.ui.dialogfragments.AuthenticationCredentialsDialogFragment;
import com.lanvonix.ui.fragments.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start program (not part of the test run; see README): starts the REST stand-in, launches the app as
 * the device does and prints each screen it reaches, saving a PNG of it under target/start/. With no user logged
 * in it ends on the login screen; with -Dlanvonix.start.login=true it logs the seeded user in through the login
 * screen's e-mail dialog and ends on the main screen with its drawer.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {
    private static final File OUT = new File(System.getProperty("basedir", "."), "target/start");
    private int shots;

    @Test
    public void start() throws Exception {
        // The device's part: every data source the players open is playable and has a length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 100));
        OUT.mkdirs();
        for (File old : OUT.listFiles()) old.delete();
        System.out.println("REST stand-in: " + SERVER.apiUrl());

        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        shoot(activity);
        activity = reach(nextActivity(60000));
        assertTrue(activity instanceof LoginActivity);
        if (!Boolean.getBoolean("lanvonix.start.login")) return;

        // The e-mail login: the dialog of the login screen, filled in and sent by its own button.
        LoginFragment login = (LoginFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(LoginFragment.LOGIN_FRAGMENT_TAG);
        login.getView().findViewById(R.id.btnEmailSignIn).performClick();
        DialogFragment dialog = await(() -> (DialogFragment) login.getChildFragmentManager()
                .findFragmentByTag(AuthenticationCredentialsDialogFragment.FRAGMENT_TAG));
        View form = dialog.getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.etEmail)).setText("test@lanvonix.test");
        ((EditText) form.findViewById(R.id.etPassword)).setText("parola123");
        save(activity.getWindow().getDecorView(), form, "LoginActivity-email-dialog");
        form.findViewById(R.id.btnAuthenticate).performClick();
        Activity loginActivity = activity;

        activity = nextActivity(30000);
        if (activity instanceof EditPreferredGenresActivity) {
            // A user without favourite genres picks one and saves; the screen's result goes back to the login screen.
            reach(activity);
            ViewGroup genres = activity.findViewById(R.id.flGenresContainer);
            genres.getChildAt(0).performClick();
            activity.findViewById(R.id.btnSave).performClick();
            Activity picker = activity;
            await(() -> picker.isFinishing() ? picker : null);
            shadowOf(loginActivity).receiveResult(shadowOf(loginActivity).getNextStartedActivityForResult().intent,
                    shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            activity = nextActivity(30000);
        }
        assertEquals(MainActivity.class, reach(activity).getClass());
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        drawer.openDrawer(GravityCompat.START, false);
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        save(activity.getWindow().getDecorView(), null, "MainActivity-drawer");
    }

    /** Prints the screen reached and saves its picture once its first answers have come. */
    private Activity reach(Activity activity) throws Exception {
        assertNotNull("no next screen", activity);
        settle();
        return shoot(activity);
    }

    private Activity shoot(Activity activity) throws Exception {
        System.out.println("Reached " + activity.getClass().getName());
        save(activity.getWindow().getDecorView(), null, activity.getClass().getSimpleName());
        return activity;
    }

    /** Draws the screen, and a dialog's window over it dimmed as the window manager shows it, into a PNG. */
    private void save(View screen, View dialog, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            WindowManager.LayoutParams window = (WindowManager.LayoutParams) dialog.getLayoutParams();
            if ((window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor((int) (255 * window.dimAmount) << 24);
            }
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        File file = new File(OUT, ++shots + "-" + name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }

    /** Runs the main looper for a while so the screen's REST answers and pictures arrive. */
    private static void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
