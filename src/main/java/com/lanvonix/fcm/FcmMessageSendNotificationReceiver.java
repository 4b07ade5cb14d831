package com.lanvonix.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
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

/**
 * Ordered-broadcast receiver that posts the notification. Title and body set in the result extras
 * by earlier receivers take priority over the intent's own extras.
 */
public class FcmMessageSendNotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Defaults to 0 when the sender put no id.
        int notificationId = intent.getIntExtra(FcmConstants.INTENT_EXTRA_FCM_NOTIFICATION_ID, 0);
        String messageTitle = null;
        String messageBody = null;

        // Null means sendNotification uses the default notification sound.
        Uri notificationSoundUri = intent.getParcelableExtra(FcmConstants.INTENT_EXTRA_FCM_NOTIFICATION_SOUND_URI);

        // false avoids creating an empty bundle. The result is null when no initial or amended
        // result extras exist.
        Bundle resultExtras = getResultExtras(false);
        if (resultExtras != null)
        {
            messageTitle = resultExtras.getString(FcmConstants.INTENT_EXTRA_FCM_MESSAGE_TITLE);
            messageBody = resultExtras.getString(FcmConstants.INTENT_EXTRA_FCM_MESSAGE_BODY);
        }

        // Intent extras only fill in what the result extras left empty.
        if (TextUtils.isEmpty(messageTitle))
            messageTitle = intent.getStringExtra(FcmConstants.INTENT_EXTRA_FCM_MESSAGE_TITLE);

        if (TextUtils.isEmpty(messageBody))
            messageBody = intent.getStringExtra(FcmConstants.INTENT_EXTRA_FCM_MESSAGE_BODY);

        Intent notificationIntent = new Intent(context, FcmNotificationClickListenerService.class);

        // If either field is still empty, the click intent has no component. Otherwise the result
        // extras, including the message type, are copied so the click service can read the type.
        if (TextUtils.isEmpty(messageTitle) || TextUtils.isEmpty(messageBody))
            notificationIntent = new Intent(); // Generic Type with empty message.
        else
            notificationIntent.putExtras(resultExtras);

        // The resolved title and body are always attached to the notification intent.
        notificationIntent.putExtra(FcmConstants.INTENT_EXTRA_FCM_MESSAGE_TITLE, messageTitle);
        notificationIntent.putExtra(FcmConstants.INTENT_EXTRA_FCM_MESSAGE_BODY, messageBody);

        sendNotification(context, notificationIntent, notificationId, messageTitle, messageBody, notificationSoundUri);
    }

    /**
     * Handle the generated FCM message when is received.
     *
     * @param intent         Resolved intent for installed applications which match the generic type.
     * @param notificationId The ID for this notification.
     * @param messageTitle   The message title.
     * @param messageBody    The message body.
     */
    private void sendNotification(Context context, Intent intent, int notificationId, String messageTitle, String messageBody, Uri notificationSoundUri)
    {
        // The request code is the notification id. Id 1 updates an existing PendingIntent's
        // extras; any other id, including the default 0, is one-shot.
        PendingIntent pendingIntent = PendingIntent.getService(
                context,
                notificationId,
                intent,
                notificationId == 1
                        ? PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                /**
                 * For Android 4.4W (API level 20) and lower, notifications are not indicated with
                 * the icon appearing in the status bar on the left. So, when running on devices
                 * with these versions you are not required to use an all-white icon.
                 */
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notification_small_vector : R.drawable.ic_notification_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(!TextUtils.isEmpty(messageTitle) ? messageTitle : context.getString(R.string.app_name))
                .setContentText(!TextUtils.isEmpty(messageBody) ? messageBody : context.getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(!TextUtils.isEmpty(messageBody) ? messageBody : context.getString(R.string.app_name)))
                // Determine the sound to use in the notification bar. NULL to use the default sound.
                .setSound(notificationSoundUri != null ? notificationSoundUri : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A second notification with the same id replaces the first.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
