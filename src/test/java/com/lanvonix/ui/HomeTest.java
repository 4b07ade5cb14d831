/*
 * Opens the main screen, where the home section comes first, and checks that it is filled from the
 * server's home reply: four genre tiles, three top tabs and four recommendation pages. It then
 * taps a recommendation page of each kind and one genre tile, and reads the intent each tap starts
 * from the application's shadow, so no target screen is actually opened.
 */
package com.lanvonix.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanvonix.R;
import com.lanvonix.db.models.GenreModel;
import com.lanvonix.db.models.PlaylistModel;
import com.lanvonix.ui.fragments.HomeFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home section of the main screen, filled from the server's home reply, and where its taps lead. */
public class HomeTest extends UiTest {

    @Test
    public void homeShowsRecommendationsTopsAndGenresAndOpensThem() throws Exception {
        MainActivity main = main();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof HomeFragment);
        ViewGroup genres = main.findViewById(R.id.llMusicGenresContainer);
        // The tiles are added once the home reply arrives; waiting for all four keeps the clicks
        // below from finding fewer children.
        until(() -> genres.getChildCount() == 4);

        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount()); // top songs, artists and albums (BrowseTest reads them)

        // Recommendations: album 8, playlist 1, album 9 and a link, in the server's order.
        ViewPager slider = main.findViewById(R.id.vpRecommendations);
        assertEquals(4, slider.getAdapter().getCount());
        // Pages are found by a tag ending in their index; page 0 is an album, so it starts the
        // album screen with album id 8.
        slider.findViewWithTag("recommendationItem0").performClick();
        Intent album = shadowOf(app()).getNextStartedActivity();
        assertEquals(AlbumDetailsActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(8, album.getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1));
        slider.findViewWithTag("recommendationItem1").performClick();
        // A playlist page passes the whole playlist model, not an id, so its name and song count
        // can be read straight from the extra.
        PlaylistModel playlist = shadowOf(app()).getNextStartedActivity().getParcelableExtra("com.lanvonix.INTENT_EXTRA_PLAYLIST");
        assertEquals("Dimineți liniștite", playlist.getName());
        assertEquals(6, playlist.getSongCount());
        slider.setCurrentItem(3, false);
        // A ViewPager only creates the pages near the current one, so it is moved to page 3 and
        // the main looper is idled before the page's tag is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        slider.findViewWithTag("recommendationItem3").performClick();
        Intent link = shadowOf(app()).getNextStartedActivity();
        // The link page starts a plain view intent for its address instead of an app screen.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://music.example/", link.getDataString());

        // A genre tile opens its albums (its "styles" link: BrowseTest).
        genres.getChildAt(1).performClick();
        Intent rock = shadowOf(app()).getNextStartedActivity();
        assertEquals(AlbumsByGenreAndOrStyleActivity.class.getName(), rock.getComponent().getClassName());
        assertEquals("Rock", ((GenreModel) rock.getParcelableExtra("com.lanvonix.INTENT_EXTRA_GENRE")).getName());
    }
}
