/*
 * Passes spinner selection events to onUserItemSelected or onUserNothingSelected only after a
 * touch has set userAction, then clears it, so selections made from code are skipped.
 */
package com.lanvonix.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public abstract class SpinnerInteractionListener implements android.widget.AdapterView.OnItemSelectedListener, android.view.View.OnTouchListener {

    boolean userAction = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        userAction = true;
        // Returning false leaves the touch unconsumed, so the spinner still opens its list.
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if(userAction){
            onUserItemSelected(parent, view, pos, id);
            userAction = false;
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if(userAction){
            onUserNothingSelected(parent);
            userAction = false;
        }
    }

    public abstract void onUserItemSelected(AdapterView<?> parent, View view, int pos, long id);
    public abstract void onUserNothingSelected(AdapterView<?> parent);
}
