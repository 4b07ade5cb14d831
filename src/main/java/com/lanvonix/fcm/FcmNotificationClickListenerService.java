package com.lanvonix.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.lanvonix.ui.MainActivity;

/**
 * Handles notification clicks. For generic messages it opens MainActivity, passing title, body and
 * navigation extras along.
 */
public class FcmNotificationClickListenerService extends IntentService
{
    /**
     * Kept on the instance. An intent without the type extra leaves the previous value, initially
     * 0.
     */
    private int fcmMessageType;

    public FcmNotificationClickListenerService()
    {
        super(FcmNotificationClickListenerService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        setFcmMessageType(intent);

        // Check for invalid type.
        if (!FcmMessage.isTypeValid(fcmMessageType, true))
            return; // Cancel the flow because the display notification mode is set to be valid
                    // only by FcmMessage types.

        Intent i = null;
        // Only types accepted with the display mode ignored reach this switch.
        switch (fcmMessageType)
        {
            case FcmMessage.Type.GENERIC_TYPE:
                i = new Intent(this, MainActivity.class);

                // Reuse the activity on top of the stack unless the caller asks to ignore it.
                if (!intent.getBooleanExtra("com.lanvonix.INTENT_EXTRA_IGNORE_SINGLE_TOP_FLAG", false))
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Clears activities above an existing MainActivity. With SINGLE_TOP also set, that
                // instance receives the intent instead of being recreated.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Required to start an activity from a service context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                i.putExtra("com.lanvonix.INTENT_EXTRA_MENU_SECTION_FRAGMENT_CLASS",
                        intent.getSerializableExtra("com.lanvonix.INTENT_EXTRA_MENU_SECTION_FRAGMENT_CLASS"));

                // The offline flag is forwarded only when true.
                if (intent.getBooleanExtra("com.lanvonix.INTENT_EXTRA_GO_OFFLINE", false))
                    i.putExtra("com.lanvonix.INTENT_EXTRA_GO_OFFLINE", true);

                i.putExtra(FcmConstants.INTENT_EXTRA_FCM_MESSAGE_TITLE, intent.getStringExtra(FcmConstants.INTENT_EXTRA_FCM_MESSAGE_TITLE));
                i.putExtra(FcmConstants.INTENT_EXTRA_FCM_MESSAGE_BODY, intent.getStringExtra(FcmConstants.INTENT_EXTRA_FCM_MESSAGE_BODY));

                startActivity(i);
                break;
            default:
                break;
        }
    }

    private void setFcmMessageType(Intent intent)
    {
        if (intent.hasExtra(FcmConstants.INTENT_EXTRA_MESSAGE_TYPE))
            this.fcmMessageType = intent.getIntExtra(FcmConstants.INTENT_EXTRA_MESSAGE_TYPE, 0);
    }
}
