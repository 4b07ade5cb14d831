package com.lanvonix.ui;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.AppTest;
import com.lanvonix.R;
import com.lanvonix.db.DatabaseManager;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.navigationdrawer.NavigationViewConfig;
import com.lanvonix.rest.RestClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the screen tests: runs the main looper while REST replies arrive on OkHttp threads. */
public abstract class ScreenTest extends AppTest {

    /**
     * The app's background work (REST calls, the downloaded-music loaders) finishes before the
     * singletons are dropped: once dropped, it would make them again for this test's context, and
     * the next test would open this test's database.
     */
    /**
     * Registers a new account (Ion Popescu, password parola123) and stores it as logIn does, so
     * tests that buy or edit leave the seeded user as it was.
     */
    protected static UserModel logInNewUser() throws Exception {
        UserModel user = RestClient.getInstance(app()).getApiService().register("Popescu", "Ion",
                UUID.randomUUID() + "@lanvonix.test", "parola123", null).execute().body().getObject().getData();
        user.setLoginType(UserModel.LoginType.APPLICATION);
        DatabaseManager.getInstance(app()).getHelper().getUserDao().createOrUpdate(user);
        return user;
    }

    /** The main screen for the logged user, with the menu rebuilt as LoadingActivity does first. */
    protected static ActivityController<MainActivity> openMain() {
        NavigationViewConfig.clearGeneratedMenuList();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    /** Taps the drawer's row at position, scrolled into view. */
    protected static void tapMenu(Activity main, int position) {
        RecyclerView menu = main.findViewById(R.id.rvMenuList);
        menu.scrollToPosition(position);
        idle();
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    protected static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
