package com.lanvonix.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Blurs the activity behind a dialog: on resume it draws the activity's window into a bitmap
 * scaled down by the down scale factor, blurs it and lays it over the activity until the dialog
 * is dismissed.
 */
public class BlurDialogEngine {

    private Activity activity;
    private int blurRadius = 8;
    private float downScaleFactor = 8f;
    private boolean blurActionBar;
    private ImageView blurredBackgroundView;

    public BlurDialogEngine(Activity activity) {
        this.activity = activity;
    }

    public void onAttach(Activity activity) {
        this.activity = activity;
    }

    /**
     * A retained dialog blurs again, since its activity may have been recreated.
     */
    public void onResume(boolean retainedInstance) {
        if (blurredBackgroundView == null || retainedInstance) {
            removeBlurredBackgroundView();
            addBlurredBackgroundView();
        }
    }

    public void onDismiss() {
        removeBlurredBackgroundView();
    }

    public void onDetach() {
        activity = null;
    }

    /**
     * Radius of the blur, in pixels of the scaled down picture.
     */
    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setDownScaleFactor(float downScaleFactor) {
        this.downScaleFactor = downScaleFactor;
    }

    /**
     * When false the status bar and action bar stay sharp: only the content area is blurred.
     */
    public void setBlurActionBar(boolean blurActionBar) {
        this.blurActionBar = blurActionBar;
    }

    private void addBlurredBackgroundView() {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        int top = 0;
        if (!blurActionBar) {
            int[] location = new int[2];
            decorView.findViewById(android.R.id.content).getLocationInWindow(location);
            top = location[1];
        }

        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (decorView.getWidth() / downScaleFactor)),
                Math.max(1, (int) ((decorView.getHeight() - top) / downScaleFactor)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1 / downScaleFactor, 1 / downScaleFactor);
        canvas.translate(0, -top);
        decorView.draw(canvas);
        blur(bitmap, blurRadius);

        blurredBackgroundView = new ImageView(activity);
        blurredBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        blurredBackgroundView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = top;
        decorView.addView(blurredBackgroundView, layoutParams);
    }

    private void removeBlurredBackgroundView() {
        if (blurredBackgroundView != null && blurredBackgroundView.getParent() != null) {
            ((ViewGroup) blurredBackgroundView.getParent()).removeView(blurredBackgroundView);
        }
        blurredBackgroundView = null;
    }

    /**
     * Box blur, a horizontal then a vertical pass.
     */
    private static void blur(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        blurRows(pixels, transposed, width, height, radius);
        blurRows(transposed, pixels, height, width, radius);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Averages each pixel of src's rows with its radius neighbours on both sides and writes the
     * result transposed into dst, so a second call blurs the columns.
     */
    private static void blurRows(int[] src, int[] dst, int width, int height, int radius) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                int from = Math.max(0, x - radius);
                int to = Math.min(width - 1, x + radius);
                for (int i = from; i <= to; i++) {
                    int color = src[y * width + i];
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                }
                int n = to - from + 1;
                dst[x * height + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
