package com.lanvonix.ui;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.AppTest;
import com.lanvonix.R;
import com.lanvonix.navigationdrawer.NavigationViewConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


/** Shared by the screen tests: runs the main looper while REST replies arrive on OkHttp threads. */
public abstract class ScreenTest extends AppTest {

    /**
     * The main screen for the logged user, with the menu rebuilt as LoadingActivity does first: a menu
     * an earlier test's offline main screen generated may outlive AppTest's clearing of it.
     */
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
}
