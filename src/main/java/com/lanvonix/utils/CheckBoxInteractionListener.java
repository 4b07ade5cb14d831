package com.lanvonix.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

/**
 * A special checkbox click listener that differentiates between checkbox changes initiated by user interaction and
 * those initiated programmatically.
 */
public abstract class CheckBoxInteractionListener implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

    /**
     * Set by a touch and cleared after the next check change, so only a change that follows a
     * touch is reported as the user's.
     */
    private boolean userAction = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // if this method was triggered, then we know that the change was initiated by the user
        this.userAction = true;
        // Returning false leaves the event unconsumed, so the checkbox still toggles.
        return false;
    }

    /**
     * This must be registered as both the touch and the checked-change listener of the same
     * button, or userAction never becomes true.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (this.userAction) {
            this.onUserCheckedChanged(buttonView, isChecked);
        }

        this.userAction = false;
    }

    public abstract void onUserCheckedChanged(CompoundButton buttonView, boolean isChecked);

}
