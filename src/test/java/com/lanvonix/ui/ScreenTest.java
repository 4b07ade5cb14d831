package com.lanvonix.ui;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.AppTest;
import com.lanvonix.R;
import com.lanvonix.navigationdrawer.NavigationViewConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


import static org.robolectric.Shadows.shadowOf;

/** Shared by the screen tests: runs the main looper while REST replies arrive on OkHttp threads. */
public abstract class ScreenTest extends AppTest {

    /**
     * The app's background work (REST calls, the downloaded-music loaders) finishes before the
     * singletons are dropped: once dropped, it would make them again for this test's context, and
     * the next test would open this test's database.
     */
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
}
