/*
 * Drawer entry of type IMAGE_TEXT that pairs a title with an icon resource. Both constructors hand
 * everything to the drawable base class; the second also takes an initial selected flag, which the
 * base class applies after storing the icon id.
 */
package com.lanvonix.navigationdrawer.items;

import androidx.annotation.StringRes;

import com.lanvonix.navigationdrawer.AbstractNavigationMenuItem;
import com.lanvonix.navigationdrawer.NavigationViewItemContent;

public class ImageTextNavigationMenuItem extends AbstractDrawableNavigationMenuItem {
    public ImageTextNavigationMenuItem(@StringRes Integer titleResId, int menuIndexPosition,
                                       Class<? extends NavigationViewItemContent> fragmentClass, int drawableResId) {
        super(titleResId, Type.IMAGE_TEXT, menuIndexPosition, fragmentClass, drawableResId);
    }

    public ImageTextNavigationMenuItem(@StringRes Integer titleResId, int menuIndexPosition,
                                       Class<? extends NavigationViewItemContent> fragmentClass, int drawableResId,
                                       boolean isSelected) {
        super(titleResId, Type.IMAGE_TEXT, menuIndexPosition, fragmentClass, drawableResId, isSelected);
    }
}
