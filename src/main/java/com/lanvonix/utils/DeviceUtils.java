package com.lanvonix.utils;

import android.os.Build;

/**
 * Used to extract and format device specific information
 */
public final class DeviceUtils {

    // everything here is static - so only one instance of this
    private DeviceUtils() {

    }

    /**
     * Avoids repeating the manufacturer: manufacturer "Acme" with model "acme X1" gives "acme X1",
     * while model "X1" gives "Acme X1". Either value being null gives "unknown".
     */
    public static String getDeviceModelAndManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        try {
            if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                return model;
            } else {
                return manufacturer + " " + model;
            }
        } catch (NullPointerException e) {
            return "unknown";
        }
    }
}
