/*
 * Base for drawer menu items that carry an icon resource alongside the title, type, menu position
 * and content fragment class kept by the parent item. Subclasses fix the type and pass the icon id
 * through one of the two constructors; the id is set once and only read afterwards.
 */
package com.lanvonix.navigationdrawer.items;

import androidx.annotation.StringRes;

import com.lanvonix.navigationdrawer.AbstractNavigationMenuItem;
import com.lanvonix.navigationdrawer.NavigationViewItemContent;

public class AbstractDrawableNavigationMenuItem extends AbstractNavigationMenuItem {
    /**
     * Drawable resource id, written only by the constructors through the private setter.
     */
    private int drawableResId;

    public AbstractDrawableNavigationMenuItem(@StringRes Integer titleResId, Type type, int menuIndexPosition,
                                              Class<? extends NavigationViewItemContent> fragmentClass, int drawableResId) {
        super(titleResId, type, menuIndexPosition, fragmentClass);
        setDrawableResId(drawableResId);
    }

    public AbstractDrawableNavigationMenuItem(@StringRes Integer titleResId, Type type, int menuIndexPosition,
                                              Class<? extends NavigationViewItemContent> fragmentClass, int drawableResId,
                                              boolean isSelected) {
        super(titleResId, type, menuIndexPosition, fragmentClass);
        setDrawableResId(drawableResId);
        setSelected(isSelected);
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    private void setDrawableResId(int drawableResId) {
        this.drawableResId = drawableResId;
    }
}
