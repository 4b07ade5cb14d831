package com.lanvonix.ui;

import android.app.Activity;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.lanvonix.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J29: the About page opened from the settings loads its page. TermsActivity gets no test: its
 * layout holds only an empty frame and no code puts a page in it.
 */
public class WebPagesTest extends ScreenTest {

    @Test
    public void aboutFromSettingsLoadsItsPage() throws Exception {
        logIn();
        MainActivity main = openMain().get();
        tapMenu(main, 9);
        main.findViewById(R.id.llAbout).performClick();
        Activity about = nextActivity(5000);
        assertEquals(AboutActivity.class, about.getClass());
        WebView page = (WebView) ((FragmentActivity) about).getSupportFragmentManager().findFragmentById(R.id.fragmentAbout).getView();
        assertEquals("https://asculta.lanvonix.com/about", shadowOf(page).getLastLoadedUrl());
    }
}
