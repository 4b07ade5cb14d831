/*
 * Computes a pixel size for an image container from a size category. getContainerSize scales the
 * category's base value (100, 200, 400 or 800) by display density for a square, or reads the full
 * display size for FULLSCREEN. The constructor caps each side at 1000, so every size it builds
 * stays within that bound.
 */
package com.lanvonix.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import timber.log.Timber;

public class ContainerSize {
    int width;
    int height;

    public ContainerSize(int width, int height) {
        // Capping here covers every path, FULLSCREEN included. For example, HUGE at density 2.0
        // gives 1600, which becomes 1000, and LARGE at 3.0 gives 1200, which also becomes 1000.
        this.width = Math.min(width, 1000);
        this.height = Math.min(height, 1000);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static final int SMALL_SIZE = 100;
    public static final int MEDIUM_SIZE = 200;
    public static final int LARGE_SIZE = 400;
    public static final int HUGE_SIZE = 800;

    public static ContainerSize getContainerSize(Context ctx, PictureCategorySize pictureCategorySize) {
        // Without a Context there are no display metrics, so the result is an unscaled 100x100.
        if (ctx == null)
            return new ContainerSize(SMALL_SIZE,
                    SMALL_SIZE);

        // Density is the dp-to-pixel factor; for example, 1.5 turns MEDIUM's 200 into 300.
        float scaleFactor = ctx.getResources().getDisplayMetrics().density;
        Timber.d("scaleFactor: %s", String.valueOf(scaleFactor));

        switch (pictureCategorySize) {
            case SMALL:
                return new ContainerSize(Math.round(scaleFactor * SMALL_SIZE),
                        Math.round(SMALL_SIZE * scaleFactor));
            case MEDIUM:
                return new ContainerSize(Math.round(scaleFactor * MEDIUM_SIZE),
                        Math.round(MEDIUM_SIZE * scaleFactor));
            case LARGE:
                return new ContainerSize(Math.round(scaleFactor * LARGE_SIZE),
                        Math.round(LARGE_SIZE * scaleFactor));
            case HUGE:
                return new ContainerSize(Math.round(scaleFactor * HUGE_SIZE),
                        Math.round(HUGE_SIZE * scaleFactor));
            case FULLSCREEN:
                // FULLSCREEN uses raw display pixels with no density scaling, and the result need
                // not be square. For example, 1080x1920 becomes 1000x1000 after the cap.
                WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                return new ContainerSize(size.x, size.y);
            // All five constants have cases, so this runs only if a constant is added without one.
            // A null category throws NullPointerException at the switch instead.
            default:
                return new ContainerSize(Math.round(scaleFactor * SMALL_SIZE),
                        Math.round(SMALL_SIZE * scaleFactor));
        }
    }


    public enum PictureCategorySize {
        SMALL(1),
        MEDIUM(2),
        LARGE(3),
        HUGE(4),
        FULLSCREEN(5);

        /**
         * Ids run from 1 to 5, one above ordinal().
         */
        private int id;

        private PictureCategorySize(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
