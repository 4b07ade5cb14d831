package com.lanvonix.ui;

import android.app.Activity;

import com.lanvonix.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app started from its launcher routes to the login screen, or to the main screen for a logged user. */
public class StartTest extends AppTest {

    @Test
    public void noUserEndsOnTheLoginScreen() throws Exception {
        assertTrue(launch() instanceof LoginActivity);
    }

    @Test
    public void loggedUserEndsOnTheMainScreen() throws Exception {
        logIn();
        Activity next = launch();
        assertEquals(MainActivity.class, next.getClass());
    }
}
