package com.lanvonix.fcm;

import android.text.TextUtils;

import com.lanvonix.utils.ArrayUtils;
import com.lanvonix.utils.CommonUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * Defines the types of FCM messages and the helpers used to validate them.
 */
public final class FcmMessage
{
    /**
     * Defines type of FCM message that identify the notification bar.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type
    {
        /**
         * Compared against the parsed "type" data field. A new type must also be listed in the
         * array in isTypeValid to pass.
         */
        int GENERIC_TYPE = 1;
    }

    private FcmMessage()
    {
        // This constructor should not be called.
    }

    /**
     * Gets the type of notification to show.
     * <p/>
     * <p>Used to handle the on reception of an FCM message and identify the code for the installed
     * activities that may handle the notification.</p>
     *
     * Returns 0 when the value is missing or cannot be parsed.
     *
     * @param objType Object with the type of the message.
     * @return An integer representing the type value from the {@link Type} interface.
     */
    public static int obtainType(Object objType)
    {
        // "3" gives 3. A non-numeric string, null or a non-String gives 0.
        int type = 0;

        if (objType == null)
            return type;

        try
        {
            try
            {
                String stType = (String) objType;
                type = Integer.parseInt(stType);
            }
            catch (Exception ex)
            {
                return type;
            }
        }
        finally
        {
            // The return in finally makes the result whatever type holds when the block exits,
            // which is 0 on any failure.
            return type;
        }
    }

    public static boolean isTypeValid(int type, boolean ignoreDisplayNotificationsMechanismMode)
    {
        // With ignore false and mode ALL, every type passes. Otherwise only listed types do: (5,
        // false) under KNOWN_TYPES is false, (1, true) is true.
        return (!ignoreDisplayNotificationsMechanismMode && FcmDisplayNotificationsMechanism.getDefaultMode().equals(FcmDisplayNotificationsMechanism.Mode.ALL)) || ArrayUtils.inArray(type, new int[]{Type.GENERIC_TYPE});
    }

    /**
     * Gets the origin of the message.
     *
     * @param objOrigin Object with the origin of the message.
     * @return A string representing the origin of the message.
     */
    @Origin
    public static String obtainOrigin(Object objOrigin)
    {
        // Null when the value is missing or is not a String.
        String origin = null;

        if (objOrigin == null)
            return origin;

        try
        {
            try
            {
                String sOrigin = (String) objOrigin;
                origin = CommonUtils.checkString(sOrigin, null);
            }
            catch (Exception ex)
            {
                return origin;
            }
        }
        finally
        {
            return origin;
        }
    }

    /**
     * Checks if the origin of the message is valid and allowed for get.
     *
     * @param origin Origin of the notification.
     * @return True if is valid, false if it's not.
     * @see #obtainOrigin(Object)
     */
    public static boolean isOriginValid(@Origin String origin)
    {
        // A case-insensitive exact match against "live". "LIVE" passes; "li", "v", null and ""
        // fail.
        return !TextUtils.isEmpty(origin) && "live".toLowerCase(Locale.US).equals(origin.toLowerCase(Locale.US));
    }

    /**
     * Marks a string holding the origin of the message.
     */
    public @interface Origin
    {
    }
}
