package com.lanvonix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.AppTest;
import com.lanvonix.R;
import com.lanvonix.eventbus.BusProvider;
import com.squareup.otto.Subscribe;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the catalogue, playlist and favourite tests: waiting on the app, opening and reading its screens. */
public abstract class UiTest extends AppTest {

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds (20 s at
     * most): the REST replies come from other threads, and some screens post delayed work.
     */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The main screen of a logged user, as the app's start opens it. */
    protected static MainActivity main() throws Exception {
        logIn();
        return Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
    }

    /** Drawer rows of the online menu (NavigationViewConfig). */
    protected static final int PLAYLISTS = 3, RADIO = 4, PURCHASED = 5, FAVORITES = 7;

    /** Taps the drawer's row and returns the section it shows. */
    protected static androidx.fragment.app.Fragment section(MainActivity main, int row) {
        tap(main.findViewById(R.id.rvMenuList), row);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup().get();
    }

    /** The screen the app asked for last, created and shown. */
    protected static Activity started() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected static int count(View root, int recyclerId) {
        RecyclerView.Adapter<?> a = ((RecyclerView) root.findViewById(recyclerId)).getAdapter();
        return a == null ? -1 : a.getItemCount();
    }

    /** Asks the screen's paged list for the given page, as its scroll listener does at the list's end. */
    protected static void loadPage(Object screen, int page) throws Exception {
        java.lang.reflect.Field f = screen.getClass().getDeclaredField("endlessRecyclerOnScrollListener");
        f.setAccessible(true);
        ((com.lanvonix.utils.EndlessRecyclerOnScrollListener) f.get(screen)).onLoadMore(page);
    }

    /** The events the app posts on its bus from now on, e.g. the replies and errors of its REST calls. */
    protected static List<Object> watchBus() {
        List<Object> events = new ArrayList<>();
        BusProvider.getInstance().register(new com.lanvonix.eventbus.AbstractSubscribers() {
            @Subscribe
            public void on(Object event) {
                events.add(event);
            }
        });
        return events;
    }

    /** Runs the app until it has posted an event of that class on its bus. */
    protected static <T> T awaitEvent(List<Object> events, Class<T> type) throws InterruptedException {
        until(() -> events.stream().anyMatch(type::isInstance));
        return type.cast(events.stream().filter(type::isInstance).findFirst().get());
    }

    /** The text of a view in the list's row at position. */
    protected static String text(RecyclerView list, int position, int textId) {
        return ((android.widget.TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    /** The message of the dialog shown last, or null. */
    protected static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps the list's row at position. */
    protected static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The user's choice in a spinner that heeds only touched choices (SpinnerInteractionListener). */
    protected static void pick(android.widget.Spinner spinner, int position) {
        spinner.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        spinner.setSelection(position);
    }

    /** Taps the list's last row, the "see all" footer. */
    protected static void tapFooter(RecyclerView list) {
        tap(list, list.getAdapter().getItemCount() - 1);
    }

    /** Scrolls the list to its last item, as the user's fling does, and lays it out. */
    protected static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
