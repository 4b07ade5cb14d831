/*
 * Drawer entry of type SWITCH with an icon resource, built through the drawable base class. Apart
 * from its fixed type it matches the other icon items; the optional last argument sets whether the
 * entry starts selected.
 */
package com.lanvonix.navigationdrawer.items;

import androidx.annotation.StringRes;

import com.lanvonix.navigationdrawer.AbstractNavigationMenuItem;
import com.lanvonix.navigationdrawer.NavigationViewItemContent;

public class SwitchNavigationMenuItem extends AbstractDrawableNavigationMenuItem {
    public SwitchNavigationMenuItem(@StringRes Integer titleResId, int menuIndexPosition,
                                    Class<? extends NavigationViewItemContent> fragmentClass, int drawableResId) {
        super(titleResId, Type.SWITCH, menuIndexPosition, fragmentClass, drawableResId);
    }

    public SwitchNavigationMenuItem(@StringRes Integer titleResId, int menuIndexPosition,
                                    Class<? extends NavigationViewItemContent> fragmentClass, int drawableResId,
                                    boolean isSelected) {
        super(titleResId, Type.SWITCH, menuIndexPosition, fragmentClass, drawableResId, isSelected);
    }
}
