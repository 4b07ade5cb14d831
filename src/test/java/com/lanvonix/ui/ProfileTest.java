/*
 * Opens the drawer's header row (position 0) on the logged user's main screen and checks that the
 * profile shows the user's full name and the no-subscription text, and that the membership line is
 * gone.
 */
package com.lanvonix.ui;

import android.view.View;
import android.widget.TextView;

import com.lanvonix.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The profile, opened from the drawer's header. */
public class ProfileTest extends AccountScreens {

    @Test
    public void showsTheUserAndNoSubscription() throws Exception {
        MainActivity main = main();
        drawer(main, 0);
        assertEquals("Ana Pop", ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(app().getString(R.string.no_active_subscription), ((TextView) main.findViewById(R.id.tvSubscription)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tvMembership).getVisibility());
    }
}
