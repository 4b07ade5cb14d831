/*
 * Passes a toolbar visibility flag and a new title to the implementer in a single call.
 */
package com.lanvonix.navigationdrawer;

import android.text.SpannableString;

public interface NavigationViewItemCallbacks {

    public void requestChangeToolbarTitle(boolean visible, SpannableString changedTitle);

}
