package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the BlurView library's BlurView (1.3-1.5 API): a FrameLayout set up with the view
 * to blur, whose settings are accepted and ignored. Blurring is rendering, so this view only
 * draws its overlay colour under its children, and only while drawing is enabled
 * (setWillNotDraw(false)), as the real view does with its blurred frame.
 */
public class BlurView extends FrameLayout {

    private int overlayColor = Color.TRANSPARENT;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Settings of the blur, set fluently after setupWith; the stand-in draws no blur, so it ignores them.
     */
    public static class Settings {
        public Settings windowBackground(Drawable windowBackground) {
            return this;
        }

        public Settings blurAlgorithm(BlurAlgorithm blurAlgorithm) {
            return this;
        }

        public Settings blurRadius(float blurRadius) {
            return this;
        }
    }

    public Settings setupWith(View rootView) {
        return new Settings();
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        invalidate();
    }

    /**
     * The real view redraws its blurred frame here; the stand-in just redraws.
     */
    public void updateBlur() {
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(overlayColor);
        super.draw(canvas);
    }
}
