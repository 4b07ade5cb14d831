package com.lanvonix.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that calls its OnItemSelectedListener also when the selected item is selected again.
 */
public class ReselectableAppCompatSpinner extends AppCompatSpinner {

    public ReselectableAppCompatSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        notifyReselection(sameSelected, position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        notifyReselection(sameSelected, position);
    }

    /**
     * The spinner itself only notifies a change, so a reselection is passed on here.
     */
    private void notifyReselection(boolean sameSelected, int position) {
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
