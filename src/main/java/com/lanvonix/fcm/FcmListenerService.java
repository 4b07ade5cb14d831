package com.lanvonix.fcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lanvonix.R;
import com.lanvonix.utils.CommonUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Validates incoming FCM messages and forwards them as an ordered internal broadcast. Receivers of
 * that broadcast build the visible notification.
 */
public class FcmListenerService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        @FcmMessage.Origin
        String origin;

        // 0 is not a known type. It stays 0 for messages with no data payload.
        int type = 0;

        int notificationId = 0;
        String title = null;
        String body = null;

        // Determine the sound to use in the notification bar. NULL to use the default sound.
        Uri notificationSoundUri = null;

        // Values from the notification payload are used first. Data-payload values below replace
        // them whenever the data map passes validation.
        RemoteMessage.Notification remoteMessageNotification = remoteMessage.getNotification();
        if (remoteMessageNotification != null)
        {
            title = CommonUtils.checkString(remoteMessageNotification.getTitle(), null);
            body = CommonUtils.checkString(remoteMessageNotification.getBody(), null);
        }

        Map<String, String> data = remoteMessage.getData();
        // A message without data skips origin and type checks and goes on with type 0 and id 0.
        if (data.size() > 0)
        {
            // Check for valid origin.
            origin = FcmMessage.obtainOrigin(data.get("origin"));
            // An origin failing isOriginValid drops the message silently.
            if (FcmMessage.isOriginValid(origin))
                type = FcmMessage.obtainType(data.get("type"));
            else
                return; // Cancel the flow because the message has an invalid origin.

            // Check for valid type.
            if (FcmMessage.isTypeValid(type, false))
            {
                // Reached only when the type passes under the default display mode. The id falls
                // back to 0 when missing or not numeric, e.g. "7" gives 7 and "abc" gives 0.
                notificationId = obtainNotificationId(data.get("notificationId"));

                title = CommonUtils.checkString(data.get("title"), null);
                body = CommonUtils.checkString(data.get("body"), null);
            }
            else
                return; // Cancel the flow because the message has an invalid type.
        }

        Intent notificationIntent = new Intent(this, FcmNotificationClickListenerService.class);
        Bundle fcmMessageTypeBundle = new Bundle();
        fcmMessageTypeBundle.putInt(FcmConstants.INTENT_EXTRA_MESSAGE_TYPE, type);

        // Consider the type to use a proper notification intent. By default, uses the one defined
        // at the moment of declaration.
        if (FcmMessage.isTypeValid(type, true))
        {
            // Checked again while ignoring the display mode, so only known types enter the switch.
            switch (type)
            {
                case FcmMessage.Type.GENERIC_TYPE:
                    if ((TextUtils.isEmpty(title) || TextUtils.isEmpty(body)))
                        notificationIntent = new Intent(); // Response of a Generic Type with empty message.
                    break;
                default:
                    break;
            }
        }
        notificationIntent.putExtras(fcmMessageTypeBundle);

        Intent sendNotificationIntent = new Intent(FcmConstants.INTENT_FILTER_FCM_MESSAGE);
        // The type bundle goes both as intent extras and as the initial result extras. Ordered
        // receivers can therefore read or amend it through getResultExtras.
        sendNotificationIntent.putExtras(fcmMessageTypeBundle);
        sendNotificationIntent.putExtra(FcmConstants.INTENT_EXTRA_FCM_NOTIFICATION_ID, notificationId);
        sendNotificationIntent.putExtra(FcmConstants.INTENT_EXTRA_FCM_MESSAGE_TITLE, title);
        sendNotificationIntent.putExtra(FcmConstants.INTENT_EXTRA_FCM_MESSAGE_BODY, body);
        // Always null here, so the receiver falls back to the default notification sound.
        sendNotificationIntent.putExtra(FcmConstants.INTENT_EXTRA_FCM_NOTIFICATION_SOUND_URI, notificationSoundUri);

        /**
         * Broadcast sent should be asynchronous and ordered.
         *
         * The initiator sends the broadcast first to a Broadcast Receiver. The broadcast is then
         * sent to all receivers at same priority level. After this level's broadcasts are finished,
         * there is a check whether the result has been changed. Then the next level of broadcast is
         * sent. Receivers can "consume" the broadcast (by calling abortBroadcast()), so that it is
         * not further sent to later receivers. If the change in result code is to RESULT_CANCELED,
         * the entire broadcast chain is terminated.
         */
        sendOrderedBroadcast(sendNotificationIntent, "com.lanvonix.permission.ALLOW_INTERNAL_BROADCASTS", null, null, Activity.RESULT_OK, null, fcmMessageTypeBundle);
    }

    /**
     * Null or unparsable input yields defaultValue rather than an exception.
     */
    private int obtainNotificationId(String objNotificationId, int defaultValue)
    {
        if (objNotificationId == null)
            return defaultValue;

        try
        {
            return Integer.parseInt(objNotificationId);
        }
        catch (Exception ex)
        {
            return defaultValue;
        }
    }

    private int obtainNotificationId(String objNotificationId)
    {
        return obtainNotificationId(objNotificationId, 0);
    }

    /**
     * Handle the generated FCM message when is received.
     *
     * @param intent         Resolved intent for installed applications which match the generic type.
     * @param notificationId The ID for this notification.
     * @param messageTitle   The message title.
     * @param messageBody    The message body.
     */
    private void sendNotification(Intent intent, int notificationId, String messageTitle, String messageBody, Uri notificationSoundUri)
    {
        // The request code is the notification id, so each id gets its own PendingIntent. Id 1
        // updates an existing one's extras; other ids are one-shot.
        PendingIntent pendingIntent = PendingIntent.getService(
                this,
                notificationId,
                intent,
                notificationId == 1
                        ? PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                /**
                 * For Android 4.4W (API level 20) and lower, notifications are not indicated with
                 * the icon appearing in the status bar on the left. So, when running on devices
                 * with these versions you are not required to use an all-white icon.
                 */
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notification_small_vector : R.drawable.ic_notification_small)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(!TextUtils.isEmpty(messageTitle) ? messageTitle : getString(R.string.app_name))
                .setContentText(!TextUtils.isEmpty(messageBody) ? messageBody : getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(!TextUtils.isEmpty(messageBody) ? messageBody : getString(R.string.app_name)))
                // Determine the sound to use in the notification bar. NULL to use the default sound.
                .setSound(notificationSoundUri != null ? notificationSoundUri : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying with an id already shown replaces that notification.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
