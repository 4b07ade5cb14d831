/*
 * Drawer entry of type LINE; it takes a title, position and fragment class, has no icon and offers
 * no selected-state constructor.
 */
package com.lanvonix.navigationdrawer.items;

import androidx.annotation.StringRes;

import com.lanvonix.navigationdrawer.AbstractNavigationMenuItem;
import com.lanvonix.navigationdrawer.NavigationViewItemContent;

public class LineNavigationMenuItem extends AbstractNavigationMenuItem {
    public LineNavigationMenuItem(@StringRes Integer titleResId, int menuIndexPosition, Class<? extends NavigationViewItemContent> fragmentClass) {
        super(titleResId, Type.LINE, menuIndexPosition, fragmentClass);
    }
}
