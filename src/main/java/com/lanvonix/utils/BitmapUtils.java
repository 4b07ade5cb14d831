package com.lanvonix.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Has the media scanner index the image file so it shows up in the gallery.
     */
    public static void addImageToGallery(Context context, String filePath) {
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
    }
}
