/*
 * Tests the favourite-genre picker from both places that open it: right after a first login, and
 * from the profile section. choose waits for the server's four genre tiles, taps them by id, saves
 * and waits for the picker to finish. storedGenres then reads the ids off the logged user into a
 * sorted set, so the result does not depend on tap order.
 */
package com.lanvonix.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.lanvonix.R;
import com.lanvonix.db.models.GenreModel;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose favourite genres: after the first login, and from the profile. */
public class GenresTest extends AccountScreens {

    /** The genre picker the app opened, with the server's genres shown. */
    private static ViewGroup genres(Activity picker) throws Exception {
        ViewGroup list = picker.findViewById(R.id.flGenresContainer);
        // Waiting for all four tiles keeps the taps from running before the tiles exist.
        until(() -> list.getChildCount() == 4);
        return list;
    }

    /** Taps the genres of these ids (1 Pop, 2 Rock, 3 Jazz, 4 Folk) and saves; the picker closes. */
    private static void choose(Activity picker, int... ids) throws Exception {
        ViewGroup list = genres(picker);
        // Tiles follow id order, so id 2 is child 1.
        for (int id : ids) list.getChildAt(id - 1).performClick();
        click(picker, R.id.btnSave);
        until(picker::isFinishing);
        close(picker);
    }

    private static Set<Integer> storedGenres() {
        // A TreeSet makes the comparison below independent of the order the server lists the
        // genres in.
        Set<Integer> ids = new TreeSet<>();
        for (GenreModel g : loggedUser().getFavoriteGenres()) ids.add(g.getId());
        return ids;
    }

    @Test
    public void choosesGenresAfterTheFirstLogin() throws Exception {
        String email = newAccount();
        LoginActivity login = (LoginActivity) launch();
        authenticate(emailDialog(login), email, "parola123");
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // The started intent is kept so the picker's result can be returned to the login screen
        // afterwards.
        Intent request = shadowOf(app()).peekNextStartedActivity();

        choose(started(), 2, 3);
        assertEquals(new TreeSet<>(Arrays.asList(2, 3)), storedGenres());
        // Even a cancelled result from the picker sends the login screen on to the main screen.
        shadowOf(login).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromTheProfileTheChosenGenresShowSelected() throws Exception {
        Activity main = main();
        // Drawer item 0 opens the profile, which holds the preferred-genres row.
        drawer(main, 0);
        click(main, R.id.llPreferredMusicGenres);
        choose(started(), 1);
        assertEquals(Collections.singleton(1), storedGenres());

        click(main, R.id.llPreferredMusicGenres);
        ViewGroup list = genres(started());
        // Reopening the picker shows the saved genre (id 1, child 0) selected and the others, such
        // as id 2, not selected.
        assertTrue(list.getChildAt(0).isSelected());
        assertFalse(list.getChildAt(1).isSelected());
    }
}
