/*
 * Checks how the main screen's content changes: through the drawer, through the data-mode switch,
 * and through sections opened by broadcast. The activity controller is kept in a field so that an
 * intent the app starts can be delivered to the screen already running, as a device would do with
 * a SINGLE_TOP start. Section clicks and the offline broadcast do not change the content by
 * themselves; the content changes only after deliverStartedMainIntent passes the started intent to
 * the running screen.
 */
package com.lanvonix.ui;

import android.content.Intent;
import android.view.MotionEvent;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.R;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.ui.fragments.DownloadedMusicFragment;
import com.lanvonix.ui.fragments.HomeFragment;
import com.lanvonix.ui.fragments.PlaylistsFragment;
import com.lanvonix.ui.fragments.ProfileFragment;
import com.lanvonix.ui.fragments.VouchersFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's drawer, its data-mode switch and the sections opened by broadcast. */
public class MainActivityTest extends ScreenTest {

    /**
     * Set by open; every other helper and test reads it, so open must run first.
     */
    private ActivityController<MainActivity> main;

    private void open() throws Exception {
        logIn();
        main = openMain();
    }

    private Fragment content() {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private RecyclerView menu() {
        return main.get().findViewById(R.id.rvMenuList);
    }

    /** What the device does with the receiver's CLEAR_TOP | SINGLE_TOP start: the running screen gets it. */
    private void deliverStartedMainIntent() {
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // newIntent hands the intent to the running instance, and idle lets the screen act on it
        // before the assertions.
        main.newIntent(started);
        idle();
    }

    @Test
    public void drawerSwitchesContentAndOfflineModeLandsOnDownloadedMusic() throws Exception {
        open();
        assertTrue(content() instanceof HomeFragment);
        tapMenu(main.get(), 3);
        assertTrue(content() instanceof PlaylistsFragment);
        tapMenu(main.get(), 0);
        assertTrue(content() instanceof ProfileFragment);

        // The data-mode switch sits in the drawer's row 1.
        SwitchCompat dataMode = menu().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.scDataStatus);
        // A press is dispatched before the click, so the switch sees a touch as it would from a
        // user.
        dataMode.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        dataMode.performClick();
        idle();
        // Turning data off is saved on the logged user; the drawer then shrinks to five items and
        // the content moves to downloaded music.
        assertFalse(UserHelper.getInstance(app()).getLoggedUser(true).hasDataChecked());
        assertEquals(5, menu().getAdapter().getItemCount());
        assertTrue(content() instanceof DownloadedMusicFragment);
    }

    @Test
    public void sectionsOpenedByBroadcast() throws Exception {
        open();
        tapMenu(main.get(), 0);
        // Vouchers is no drawer item: it is shown alone.
        main.get().findViewById(R.id.llVouchers).performClick();
        idle();
        deliverStartedMainIntent();
        assertTrue(content() instanceof VouchersFragment);

        tapMenu(main.get(), 0);
        main.get().findViewById(R.id.llPlaylists).performClick();
        idle();
        // Before the started intent is delivered, the content has not yet switched to the
        // playlists section.
        assertFalse(content() instanceof PlaylistsFragment);
        deliverStartedMainIntent();
        assertTrue(content() instanceof PlaylistsFragment);

        // The no-network overlay's "go offline": the user is stored offline, then the broadcast.
        UserHelper.getInstance(app()).getLoggedUser().setHasDataChecked(false);
        // The changed user is also written to the database, so the offline state is in storage as
        // well as in memory when the broadcast arrives.
        DatabaseUtils.saveUser(app(), UserHelper.getInstance(app()).getLoggedUser());
        app().sendBroadcast(new Intent("com.lanvonix.INTENT_GO_TO_MENU_SECTION")
                .putExtra("com.lanvonix.INTENT_EXTRA_GO_OFFLINE", true), "com.lanvonix.permission.ALLOW_INTERNAL_BROADCASTS");
        idle();
        deliverStartedMainIntent();
        assertEquals(5, menu().getAdapter().getItemCount());
        assertTrue(content() instanceof DownloadedMusicFragment);
    }
}
