/*
 * Hands out view IDs from a shared atomic counter and simulates a touch on a view.
 */
package com.lanvonix.utils;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public final class ViewUtils {

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    private ViewUtils() {
    }

    /**
     * The compare-and-set loop retries if another thread moved the counter between get and set, so
     * concurrent callers get distinct values from 1 to 0x00FFFFFF before it wraps.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Sends one MotionEvent with the given action at the centre of the view's hit rect, timed 100
     * ms after its down time; exceptions are logged, not thrown.
     */
    public static void dispatchTouchEvent(final View view, final int action) {
        try {
            Rect viewRect = new Rect();
            view.getHitRect(viewRect);

            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis() + 100;
            MotionEvent motionEvent =
                    MotionEvent.obtain(downTime, eventTime, action, viewRect.exactCenterX(), viewRect
                            .exactCenterY(), 0);
            view.dispatchTouchEvent(motionEvent);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }
}
