/*
 * Sends the app-wide logout Intent as a broadcast, with a flag telling receivers whether to also
 * make the logout API call.
 */
package com.lanvonix.utils;

import android.content.Context;
import android.content.Intent;

/**
 * A utility class for broadcasting specific global Intents.
 */
public final class Broadcasters {

    private Broadcasters() {
    }

    public final static class Logout {

        private Logout() {
        }

        public static void broadcast(Context context, boolean makeLogoutApiCall) {
            if (context == null) {
                return;
            }

            Intent intent = new Intent("com.lanvonix.INTENT_LOGOUT_USER");
            intent.putExtra("com.lanvonix.INTENT_EXTRA_MAKE_LOGOUT_API_CALL", makeLogoutApiCall);
            // Only receivers holding this permission get the broadcast. A null context sends
            // nothing.
            context.sendBroadcast(intent, "com.lanvonix.permission.ALLOW_INTERNAL_BROADCASTS");
        }
    }

}
