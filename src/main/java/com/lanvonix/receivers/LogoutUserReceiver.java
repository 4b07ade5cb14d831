/*
 * Handles the logout broadcast by logging the user out locally and opening LoginActivity. It may
 * first make the server logout call and keep the login type for a social logout. It then clears
 * the stored user, resets the download and bitrate preferences, drops pending events and tells
 * MusicService to stop music, in that order.
 */
package com.lanvonix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.eventbus.other.StopMusicEvent;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.player.MusicService;
import com.lanvonix.rest.helpers.LogoutApiHelper;
import com.lanvonix.ui.LoginActivity;
import com.lanvonix.utils.SharedPrefsUtils;

public class LogoutUserReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("com.lanvonix.INTENT_LOGOUT_USER")) {
            // The server call is made by default when the extra is absent, and is skipped when
            // nobody is logged in.
            if (intent.getBooleanExtra("com.lanvonix.INTENT_EXTRA_MAKE_LOGOUT_API_CALL", true)) {
                /** make logout api call */
                if(UserHelper.getInstance(context).userIsLogged()) {
                    LogoutApiHelper.logout(context, new LogoutApiHelper.LogoutApiRequestEvent(new Class[0], null, null));
                }
            }

            Intent loginIntent = new Intent(context, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK leaves LoginActivity as the only activity in its task.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // This read must come before clearLoggedUser below, or the login type would be gone.
            if (UserHelper.getInstance(context).userIsLogged()) {
                loginIntent.putExtra("com.lanvonix.INTENT_EXTRA_PERFORM_SOCIAL_LOGOUT",
                        UserHelper.getInstance(context).getLoggedUser().getLoginType());
            }

            UserHelper.getInstance(context).clearLoggedUser();
            SharedPrefsUtils.setSkipDownloadingOnMobileNetworkAlert(context, false);
            SharedPrefsUtils.removeBitRatePreference(context);
            EventManager.getInstance().clearAllEvents();
            BusProvider.getInstance().post(new StopMusicEvent(new Class[]{MusicService.class}, null, null));

            context.startActivity(loginIntent);
        }
    }
}
