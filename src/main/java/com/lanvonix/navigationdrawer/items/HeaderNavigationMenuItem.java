/*
 * Drawer entry of type HEADER, built from a title, position and fragment class with no icon; the
 * second constructor also marks it selected by calling setSelected after the parent constructor
 * has run.
 */
package com.lanvonix.navigationdrawer.items;

import androidx.annotation.StringRes;

import com.lanvonix.navigationdrawer.AbstractNavigationMenuItem;
import com.lanvonix.navigationdrawer.NavigationViewItemContent;

public class HeaderNavigationMenuItem extends AbstractNavigationMenuItem {
    public HeaderNavigationMenuItem(@StringRes Integer titleResId, int menuIndexPosition, Class<? extends NavigationViewItemContent> fragmentClass) {
        super(titleResId, Type.HEADER, menuIndexPosition, fragmentClass);
    }

    public HeaderNavigationMenuItem(@StringRes Integer titleResId, int menuIndexPosition, Class<? extends NavigationViewItemContent> fragmentClass, boolean isSelected) {
        super(titleResId, Type.HEADER, menuIndexPosition, fragmentClass);
        setSelected(isSelected);
    }
}
