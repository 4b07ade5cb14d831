package com.lanvonix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.AppTest;
import com.lanvonix.R;
import com.lanvonix.db.DatabaseManager;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.rest.RestClient;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.navigationdrawer.NavigationViewConfig;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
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
        return open(MainActivity.class, new Intent());
    }

    /** Logs in, as logIn does, a user who has just registered: no favourites or purchases left by other tests. */
    protected static UserModel logInNewUser() throws Exception {
        UserModel user = RestClient.getInstance(app()).getApiService()
                .register("Pop", "Ana", "ana" + System.nanoTime() + "@lanvonix.test", "parola123", null).execute().body().getObject().getData();
        user.setLoginType(UserModel.LoginType.APPLICATION);
        DatabaseManager.getInstance(app()).getHelper().getUserDao().createOrUpdate(user);
        return user;
    }

    /** A new process builds a new drawer menu: the app keeps it, with its selected section, in a static. */
    @After
    public void dropDrawerMenu() throws Exception {
        Field menu = NavigationViewConfig.class.getDeclaredField("menuList");
        menu.setAccessible(true);
        menu.set(null, null);
    }

    /** Drawer rows of the online menu (NavigationViewConfig). */
    protected static final int PLAYLISTS = 3, RADIO = 4, PURCHASED = 5, FAVORITES = 7;

    /** Taps the drawer's row and returns the section it shows. */
    protected static androidx.fragment.app.Fragment section(MainActivity main, int row) {
        tap(main.findViewById(R.id.rvMenuList), row);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private static final Map<Activity, ActivityController<?>> SCREENS = new WeakHashMap<>();

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup();
        SCREENS.put(controller.get(), controller);
        return controller.get();
    }

    /** The device's part once a screen has finished (or is left): it is paused, stopped and destroyed. */
    protected static void close(Activity screen) {
        SCREENS.remove(screen).pause().stop().destroy();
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

    /** The position of the list's row whose text view shows the text, or -1. */
    protected static int row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            android.widget.TextView view = holder == null ? null : holder.itemView.findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) return i;
        }
        return -1;
    }

    /** Taps the row's "more" button and picks the popup menu's item with that title. */
    protected static void popupPick(RecyclerView list, int position, int titleId) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivMore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView menu = listIn(shadowOf(app()).getLatestPopupWindow().getContentView());
        String title = app().getString(titleId);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(menu.getAdapter().getItem(i)))) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static android.widget.ListView listIn(View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView list = listIn(((android.view.ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** The user's tap on a check box that heeds only touched changes (CheckBoxInteractionListener). */
    protected static void touchToggle(View box) {
        box.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        box.performClick();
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
