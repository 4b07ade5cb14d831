package com.lanvonix.ui;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.AppTest;
import com.lanvonix.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


/** Shared by the screen tests: runs the main looper while REST replies arrive on OkHttp threads. */
public abstract class ScreenTest extends AppTest {

    /** The main screen for the logged user. */
    protected static ActivityController<MainActivity> openMain() {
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
