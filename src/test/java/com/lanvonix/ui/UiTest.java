package com.lanvonix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.AppTest;
import com.lanvonix.R;
import com.lanvonix.utils.EndlessRecyclerOnScrollListener;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the catalogue, playlist and favourite tests: waiting on the app, opening and reading its screens. */
public abstract class UiTest extends AppTest {

    /** Drawer rows of the online menu (NavigationViewConfig). */
    protected static final int PLAYLISTS = 3, RADIO = 4, PURCHASED = 5, FAVORITES = 7;

    /** The main screen of a logged user, as the app's start opens it. */
    protected static MainActivity main() throws Exception {
        logIn();
        return open(MainActivity.class, new Intent());
    }

    /** Taps the drawer's row and returns the section it shows. */
    protected static Fragment section(MainActivity main, int row) {
        tap(main.findViewById(R.id.rvMenuList), row);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    protected static <T extends Fragment> T child(FragmentManager fragments, Class<T> type) {
        for (Fragment f : fragments.getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** The list of the section's tab (a child fragment) of that class. */
    protected static RecyclerView list(Fragment section, Class<? extends Fragment> tab, int listId) {
        return child(section.getChildFragmentManager(), tab).getView().findViewById(listId);
    }

    /** The list's row count; 0 while the list is not on screen yet, so waits on it keep waiting. */
    protected static int count(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        return list == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The text of a view in the list's row at position. */
    protected static String text(RecyclerView list, int position, int textId) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    /** The position of the list's row whose text view shows the text, or -1. */
    protected static int row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView view = holder == null ? null : holder.itemView.findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) return i;
        }
        return -1;
    }

    /** The message of the dialog shown last, or null. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps the list's last row, the "see all" footer. */
    protected static void tapFooter(RecyclerView list) {
        tap(list, list.getAdapter().getItemCount() - 1);
    }

    /** Taps the row's "more" button and picks the popup menu's item with that title. */
    protected static void popupPick(RecyclerView list, int position, int titleId) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivMore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = listIn(shadowOf(app()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (app().getString(titleId).equals(String.valueOf(menu.getAdapter().getItem(i)))) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + app().getString(titleId));
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** A finger on the view: the app's Spinner- and CheckBoxInteractionListener heed only changes that follow one. */
    private static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    protected static void touchToggle(View box) {
        touch(box);
        box.performClick();
    }

    protected static void pick(Spinner spinner, int position) {
        touch(spinner);
        spinner.setSelection(position);
    }

    /** Asks the screen's paged list for the page, as its scroll listener does at the list's end. */
    protected static void loadPage(Object screen, int page) throws Exception {
        Field listener = screen.getClass().getDeclaredField("endlessRecyclerOnScrollListener");
        listener.setAccessible(true);
        ((EndlessRecyclerOnScrollListener) listener.get(screen)).onLoadMore(page);
    }
}
