/*
 * Reports whether the active network is connected or connecting, using the ConnectivityManager
 * obtained from the given context.
 */
package ro.ixnenia.filedownloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import timber.log.Timber;

public final class NetworkUtils {

    private NetworkUtils() {}

    public static boolean isNetworkAvailable(Context context) {

        // The result stays false on any exception, such as a null context or a missing service,
        // because the exception is caught and logged.
        boolean isNetworkAvailable = false;

        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (null == networkInfo) {

                return false;
            }

            NetworkInfo.State networkState = networkInfo.getState();

            // CONNECTING counts as available, so a network that is still being set up reports
            // true; every other state reports false.
            isNetworkAvailable = (networkState == NetworkInfo.State.CONNECTED || networkState == NetworkInfo.State.CONNECTING);

        } catch (Exception exception) {

            Timber.e(exception, null);
        }

        return isNetworkAvailable;
    }
}
