/*
 * Extends ViewPager so that swipeEnabled gates both touch interception and touch handling; when it
 * is false, neither user drags nor flings change the page. setHeight sets the height in the
 * pager's current layout params and reapplies them, which requests a new layout.
 */
package com.lanvonix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off and whose height can be set from code.
 */
public class SwipeableViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public SwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Needs the layout params to exist already, so this is called once the view sits in a
        // layout.
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When swiping is off, returning false leaves touches with the children, and the pager
        // never starts a drag.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }
}
