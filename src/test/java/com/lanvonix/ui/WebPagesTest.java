/*
 * Logs in, opens the main screen, taps menu row 9 and checks that the About and Terms rows each
 * start their activity, whose web fragment has loaded its page.
 */
package com.lanvonix.ui;

import android.app.Activity;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.lanvonix.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The About and Terms pages opened from the settings load their pages. */
public class WebPagesTest extends ScreenTest {

    @Test
    public void aboutAndTermsFromSettingsLoadTheirPages() throws Exception {
        logIn();
        MainActivity main = openMain().get();
        // Menu row 9 shows the settings, whose About and Terms rows are clicked below.
        tapMenu(main, 9);
        main.findViewById(R.id.llAbout).performClick();
        Activity about = nextActivity(5000);
        assertEquals(AboutActivity.class, about.getClass());
        // The fragment's view is the WebView itself, so its shadow can report the last URL loaded.
        WebView page = (WebView) ((FragmentActivity) about).getSupportFragmentManager().findFragmentById(R.id.fragmentAbout).getView();
        assertEquals("https://asculta.lanvonix.com/about", shadowOf(page).getLastLoadedUrl());

        // Terms is clicked on the same main screen instance; the About screen is not closed first.
        main.findViewById(R.id.llTerms).performClick();
        Activity terms = nextActivity(5000);
        assertEquals(TermsActivity.class, terms.getClass());
        page = (WebView) ((FragmentActivity) terms).getSupportFragmentManager().findFragmentById(R.id.fragmentTerms).getView();
        assertEquals("https://music.example/terms", shadowOf(page).getLastLoadedUrl());
    }
}
