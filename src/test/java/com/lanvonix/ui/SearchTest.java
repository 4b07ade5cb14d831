/*
 * Searches from the main screen's toolbar and checks the result section and each "see more"
 * screen. The search helper expands the toolbar's search action, submits the query, and waits
 * until the search fragment shows either results or its no-data view. The tests then count the
 * rows of the song, album and artist lists and open each list's full screen through its footer.
 */
package com.lanvonix.ui;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.R;
import com.lanvonix.ui.fragments.SearchFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Search from the main screen's toolbar, and its "see more" songs, albums and artists screens. */
public class SearchTest extends UiTest {

    /** Types the query into the main screen's search action and submits it; returns the search section once answered. */
    private static SearchFragment search(MainActivity main, String query) throws Exception {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // The action view is expanded first so the SearchView is live, and setQuery with true
        // submits the query as well as setting it.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        SearchFragment search = (SearchFragment) main.getSupportFragmentManager().findFragmentById(R.id.flSearchContainer);
        View noData = search.getView().findViewById(R.id.llContainer);
        View songs = search.getView().findViewById(R.id.rvSongsList);
        // Either view becoming visible means the reply was handled, whether or not anything
        // matched.
        until(() -> noData.getVisibility() == View.VISIBLE || songs.getVisibility() == View.VISIBLE);
        return search;
    }

    @Test
    public void searchShowsEachKindAndItsSeeMoreScreenNewestFirst() throws Exception {
        SearchFragment search = search(main(), "de");
        // The three arrays are parallel: index 0 is songs, 1 albums, 2 artists.
        int[] lists = {R.id.rvSongsList, R.id.rvAlbumsList, R.id.rvArtistsList};
        int[] names = {R.id.tvSongName, R.id.tvAlbumName, R.id.tvArtistName};
        int[] sizes = {6, 3, 3};
        String[] newest = {"Foc de tabără", "Hituri de vară 2023", "Echo Delta"};
        for (int i = 0; i < 3; i++) {
            RecyclerView found = search.getView().findViewById(lists[i]);
            // The section shows at most LIMIT hits per kind between a title row and a "see more"
            // row, so 6 songs give min(6, LIMIT) + 2 rows.
            assertEquals(Math.min(sizes[i], SearchFragment.LIMIT) + 2, found.getAdapter().getItemCount()); // title row, hits, "see more"
            tapFooter(found);
            // The footer opens a screen listing all hits of that kind.
            Activity all = started();
            RecyclerView list = all.findViewById(lists[i]);
            until(() -> list.getVisibility() == View.VISIBLE);
            // The full screen has no extra rows, so its count equals the number of hits, and
            // position 0 is the newest.
            assertEquals(sizes[i], list.getAdapter().getItemCount());
            assertEquals(newest[i], text(list, 0, names[i]));
        }
    }

    @Test
    public void searchWithNoMatchShowsTheNoResultsView() throws Exception {
        SearchFragment search = search(main(), "xyz");
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.llContainer).getVisibility());
        // With no hits the no-data view shows and the lists are hidden.
        assertEquals(View.GONE, search.getView().findViewById(R.id.rvAlbumsList).getVisibility());
    }
}
