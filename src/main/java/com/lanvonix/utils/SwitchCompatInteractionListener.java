package com.lanvonix.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

/**
 * Used to listen for changes in user state only.
 * <strong>*IMPORTANT*</strong>: Has to be used in conjunction with the regular onCheckedChangeListener!
 * Can be used along with click listeners
 */
public abstract class SwitchCompatInteractionListener
        implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
    
    /**
     * Set by any touch and cleared only after the next checked change. Register this object as
     * both the touch and checked-change listener.
     */
    private boolean userAction = false;
    
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        userAction = true;
        // Returning false leaves the touch to the switch, so it still toggles.
        return false;
    }
    
    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        if (userAction) {
            onUserCheckedChanged(compoundButton, isChecked);
            userAction = false;
        }
    }
    
    public abstract void onUserCheckedChanged(final CompoundButton buttonView, final boolean isChecked);
}
