/*
 * Walks from the main screen's genre rows to a genre's styles and then to that style's albums. It
 * also goes from each top-list tab to its full chart screen, checking counts and first names
 * against the test server's data. The charts test then asks for one more page and checks that it
 * adds no songs.
 */
package com.lanvonix.ui;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lanvonix.R;
import com.lanvonix.rest.helpers.TopApiHelper;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Genres and styles, then their albums; the top lists' "see all" screens. */
public class BrowseTest extends UiTest {

    @Test
    public void genreStylesLeadToTheStylesAlbums() throws Exception {
        MainActivity main = main();
        ViewGroup genres = main.findViewById(R.id.llMusicGenresContainer);
        until(() -> genres.getChildCount() == 4);
        genres.getChildAt(0).findViewById(R.id.llGoToStyles).performClick(); // Pop
        ExpandableListView pop = started().findViewById(R.id.exlvGenres);
        until(() -> pop.getCount() == 3); // Pop, then its styles Dance pop and Synthpop
        // Position 2 of the expandable list is Synthpop, the second style under the Pop header.
        pop.performItemClick(pop.getChildAt(2), 2, 0);
        RecyclerView synthpop = started().findViewById(R.id.rvAlbumsList);
        until(() -> synthpop.getVisibility() == View.VISIBLE);
        assertEquals(3, synthpop.getAdapter().getItemCount());
        assertEquals("Hituri de vară 2023", text(synthpop, 0, R.id.tvAlbumName));
        assertEquals("Vară târzie", text(synthpop, 2, R.id.tvAlbumName));
    }

    @Test
    public void topListsSeeAllShowTheWholeCharts() throws Exception {
        MainActivity main = main();
        until(() -> count(main, R.id.rvAlbumsList) > 1);
        TabLayout tabs = main.findViewById(R.id.tabs);
        int[] lists = {R.id.rvSongsList, R.id.rvArtistsList, R.id.rvAlbumsList};
        // These are the full sizes of the song, artist and album charts. Each tab shows at most
        // ten of them plus a footer row, so songs give 11 rows, artists 7 and albums 10.
        int[] sizes = {32, 6, 9};
        Activity[] screens = new Activity[3];
        for (int i = 0; i < 3; i++) {
            RecyclerView tab = main.findViewById(lists[i]);
            assertEquals(Math.min(sizes[i], 10) + 1, tab.getAdapter().getItemCount()); // the top 10 and "see all"
            tabs.getTabAt(i).select(); // the pager takes the tab's full height
            shadowOf(Looper.getMainLooper()).idle();
            tapFooter(tab);
            screens[i] = started();
            RecyclerView all = screens[i].findViewById(lists[i]);
            until(() -> all.getVisibility() == View.VISIBLE);
            assertEquals(sizes[i], all.getAdapter().getItemCount());
        }
        assertEquals(TopSongsActivity.class, screens[0].getClass());
        assertEquals(TopArtistsActivity.class, screens[1].getClass());
        assertEquals(TopAlbumsActivity.class, screens[2].getClass());
        assertEquals("Vară târzie", text(screens[0].findViewById(R.id.rvSongsList), 0, R.id.tvSongName));
        // The next page starts after the 50 already asked for, so nothing more comes.
        List<Object> events = watchBus();
        // Page 1 asks for the rows after the first page, and the wait on the reply event makes
        // sure the count below is taken after that reply is handled.
        loadPage(screens[0], 1);
        awaitEvent(events, TopApiHelper.TopApiResponseEvent.class);
        assertEquals(32, count(screens[0], R.id.rvSongsList));
    }
}
