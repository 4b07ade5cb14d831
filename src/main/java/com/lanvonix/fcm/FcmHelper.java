/*
 * Connects an activity to Firebase Cloud Messaging registration. create registers a local receiver
 * for "registration_complete" that reads the "token_sent_to_server" preference and passes it to
 * the callback. startFcm checks Google Play Services and hands a non-empty token to
 * FcmRegistrationIntentService, and destroy unregisters the same receiver, so create must run
 * before destroy. Whenever Play Services is unavailable, context must be an instance of
 * activityClass, because both recovery paths cast it.
 */
package com.lanvonix.fcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import timber.log.Timber;

public class FcmHelper
{
    private Context context;
    private Class<? extends Activity> activityClass;

    private FcmEventsCallbacks fcmEventsListener;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Leaves fcmEventsListener null; the null checks in onReceive and startFcm cover that case.
     */
    private FcmHelper(Context context, Class<? extends Activity> activityClass)
    {
        this.context = context;
        this.activityClass = activityClass;
    }

    public FcmHelper(Context context, Class<? extends Activity> activityClass, FcmEventsCallbacks fcmEventsListener)
    {
        this.context = context;
        this.activityClass = activityClass;
        this.fcmEventsListener = fcmEventsListener;
    }

    public void create(Bundle savedInstanceState)
    {
        // Each call replaces the field, so a second create leaves the first receiver registered
        // with no reference left to unregister it.
        mRegistrationBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Reads false when the preference has never been written.
                boolean sentToken = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("token_sent_to_server", false);
                if (fcmEventsListener != null)
                    fcmEventsListener.onRegistrationComplete(sentToken);
            }
        };

        // Registered with the application context's LocalBroadcastManager, so only in-process
        // broadcasts sent through that manager reach it.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registration_complete"));
    }

    public boolean resume()
    {
        return checkPlayServices();
    }

    public void destroy()
    {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    public void activityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == FcmUtils.PLAY_SERVICES_RESOLUTION_REQUEST)
        {
            // A cancelled resolution only shows a toast; nothing retries the check.
            if (resultCode == Activity.RESULT_CANCELED) // Status code RESULT_CANCELED.
                Toast.makeText(context, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void startFcm()
    {
        if (checkPlayServices())
        {
            // Can be empty or null before Firebase has generated a token, in which case no service
            // starts and the listener is not called here.
            String fcmToken = FirebaseInstanceId.getInstance().getToken();
            // The registration service is started once Firebase yields a non-empty token.
            if (!TextUtils.isEmpty(fcmToken))
            {
                Intent intent = new Intent(context.getApplicationContext(), FcmRegistrationIntentService.class);
                intent.putExtra(FcmConstants.INTENT_EXTRA_FCM_TOKEN, fcmToken);
                context.getApplicationContext().startService(intent);
            }
        }
        else if (fcmEventsListener != null)
            fcmEventsListener.onRegistrationComplete(false);
    }

    /**
     * Checks whether the device runs or not the Google Play Services. If the error is resolvable by the user, an error dialog is shown.
     *
     * @return True if the device supports the Google Play Services, otherwise false.
     */
    private boolean checkPlayServices()
    {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context.getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (googleApiAvailability.isUserResolvableError(resultCode))
            {
                try
                {
                    // If context is not an activityClass instance, the cast throws, the catch logs
                    // it, and the method still returns false.
                    googleApiAvailability.getErrorDialog(activityClass.cast(context), resultCode, FcmUtils.PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
                catch (Exception ex)
                {
                    Timber.e(ex, null);
                }
            }
            else
            {
                Timber.i("This device is not supported.");
                Toast.makeText(context, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();

                // This cast sits outside any try, so a context that is not an activityClass
                // instance throws from here.
                googleApiAvailability.makeGooglePlayServicesAvailable(activityClass.cast(context));
            }
            // Both branches return false. The dialog's outcome comes back to the activity with
            // PLAY_SERVICES_RESOLUTION_REQUEST, and the activity can pass it to activityResult.
            return false;
        }
        return true;
    }
}
