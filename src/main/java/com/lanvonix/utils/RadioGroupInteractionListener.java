/*
 * Forwards radio group check changes to onUserCheckedChanged only after a touch or
 * setUserActionFromChildren has set userAction, then clears the flag, so checks made later from
 * code are ignored.
 */
package com.lanvonix.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

public abstract class RadioGroupInteractionListener
        implements RadioGroup.OnCheckedChangeListener, View.OnTouchListener {

    private boolean userAction = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        userAction = true;
        // Returning false leaves the touch unconsumed, so the radio button still toggles.
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (userAction) {
            onUserCheckedChanged(radioGroup, checkedId);
            userAction = false;
        }
    }

    public abstract void onUserCheckedChanged(RadioGroup radioGroup, int checkedId);

    public void setUserActionFromChildren(){
        userAction = true;
    }
}
