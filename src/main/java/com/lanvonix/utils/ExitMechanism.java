package com.lanvonix.utils;

/**
 * ExitMechanism is a utility class that supports the possible states of theAPP's exit mechanism
 */
public final class ExitMechanism {

    // everything here is static - so only one instance of this
    private ExitMechanism() {
    }

    /**
     * Back-press behaviours the app can run with.
     */
    public enum Mode {
        /**
         * The default behaivor for an APP's exit mechanism is to simulate the
         * OnBackPressed ( action of second buttun(backpressed) in the main screen
         */
        TWO_BACKS_THEN_EXIT,

        /**
         * GO_TO_FIRST_SCREEN_THEN_EXIT - on OnBack when the screen is not the first/main one,
         * navigate to the first/main screen of the application.
         */
        GO_TO_FIRST_SCREEN_THEN_EXIT,

        GO_BACK_TO_PREVIOUS_SCREEN_THEN_REPEAT_UNTIL_EXIT
    }

    /**
     * The single place that picks the default mode.
     */
    public static Mode getDefaultMode() {
        return Mode.TWO_BACKS_THEN_EXIT;
    }
}
