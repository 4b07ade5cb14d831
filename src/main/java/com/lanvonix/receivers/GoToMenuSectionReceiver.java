/*
 * Turns a broadcast into a launch of MainActivity, carrying over the menu-section fragment class
 * extra and the go-offline flag.
 */
package com.lanvonix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvonix.ui.MainActivity;

public class GoToMenuSectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent toMainIntent = new Intent(context, MainActivity.class);
        // SINGLE_TOP is added unless the ignore flag is true. CLEAR_TOP and NEW_TASK are always
        // added, NEW_TASK because a receiver's context is not an activity.
        if (!intent.getBooleanExtra("com.lanvonix.INTENT_EXTRA_IGNORE_SINGLE_TOP_FLAG", false)) {
            toMainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        toMainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        toMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toMainIntent.putExtra("com.lanvonix.INTENT_EXTRA_MENU_SECTION_FRAGMENT_CLASS", intent
                .getSerializableExtra("com.lanvonix.INTENT_EXTRA_MENU_SECTION_FRAGMENT_CLASS"));

        // Go-offline is copied only when true.
        if (intent.getBooleanExtra("com.lanvonix.INTENT_EXTRA_GO_OFFLINE", false)) {
            toMainIntent.putExtra("com.lanvonix.INTENT_EXTRA_GO_OFFLINE", true);
        }
        context.startActivity(toMainIntent);
    }

}
