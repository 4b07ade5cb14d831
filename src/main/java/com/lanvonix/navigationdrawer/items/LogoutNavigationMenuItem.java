/*
 * Drawer entry of type LOGOUT that carries an icon resource through the drawable base class. The
 * second constructor adds an initial selected flag; storing the title, position, fragment class
 * and icon is left to the parent classes.
 */
package com.lanvonix.navigationdrawer.items;

import androidx.annotation.StringRes;

import com.lanvonix.navigationdrawer.AbstractNavigationMenuItem;
import com.lanvonix.navigationdrawer.NavigationViewItemContent;

public class LogoutNavigationMenuItem extends AbstractDrawableNavigationMenuItem {
    public LogoutNavigationMenuItem(@StringRes Integer titleResId, int menuIndexPosition,
                                    Class<? extends NavigationViewItemContent> fragmentClass, int drawableResId) {
        super(titleResId, Type.LOGOUT, menuIndexPosition, fragmentClass, drawableResId);
    }

    public LogoutNavigationMenuItem(@StringRes Integer titleResId, int menuIndexPosition,
                                    Class<? extends NavigationViewItemContent> fragmentClass, int drawableResId,
                                    boolean isSelected) {
        super(titleResId, Type.LOGOUT, menuIndexPosition, fragmentClass, drawableResId, isSelected);
    }
}
