/*
 * Holds the data behind one navigation drawer entry: an optional title string resource, a required
 * row type, a menu position, a selection flag and the content class to load when the entry is
 * chosen. The constructor sets every field except selection through private setters, so only
 * selection can change after construction, and only the type is checked for null. The Type enum
 * pairs each kind of row with a numeric id and the layout used to draw it. Because the class is
 * Serializable, its fields must be serializable too; Integer, Class and enums are.
 */
package com.lanvonix.navigationdrawer;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.lanvonix.R;

import java.io.Serializable;

public abstract class AbstractNavigationMenuItem implements Serializable {

    /**
     * May be null. The constructor accepts null and getTitle returns it unchanged.
     */
    @StringRes
    private Integer titleResId;
    private Type type;

    // Item selected status
    private boolean selected;

    // Index position in navigation view menu
    private int menuIndexPosition;

    // Content class to be shown/loaded in the main navigation view content layout
    private Class<? extends NavigationViewItemContent> contentClass;

    /**
     * A null type makes setType throw NullPointerException during construction, so no instance
     * ever has a null type.
     */
    protected AbstractNavigationMenuItem(@Nullable @StringRes Integer titleResId, Type type, int menuIndexPosition, Class<? extends NavigationViewItemContent> contentClass) {
        this.setTitle(titleResId);
        this.setType(type);
        this.setMenuIndexPosition(menuIndexPosition);
        this.setContentClass(contentClass);
    }

    public Integer getTitle() {
        return titleResId;
    }

    private void setTitle(@Nullable @StringRes Integer titleResId) {
        this.titleResId = titleResId;
    }

    public Type getType() {
        return type;
    }

    private void setType(Type type) {
        // Checked explicitly with a message, so a missing type fails when the item is built rather
        // than later when its layout is looked up.
        if (type == null) {
            throw new NullPointerException("Type can not be null");
        }

        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    public int getMenuIndexPosition() {
        return menuIndexPosition;
    }

    private void setMenuIndexPosition(int menuIndexPosition) {
        this.menuIndexPosition = menuIndexPosition;
    }

    public Class<? extends NavigationViewItemContent> getContentClass() {
        return contentClass;
    }

    private void setContentClass(Class<? extends NavigationViewItemContent> contentClass) {
        this.contentClass = contentClass;
    }

    /**
     * Each constant has its own id, but the layout ids are not unique across constants.
     */
    public enum Type {
        HEADER(1, R.layout.nav_item_header),
        SWITCH(2, R.layout.nav_item_switch),
        LINE(3, R.layout.nav_item_line),
        IMAGE_TEXT(4, R.layout.nav_item_image_text),
        /**
         * Uses the same layout as IMAGE_TEXT. The two constants differ only by id.
         */
        LOGOUT(5, R.layout.nav_item_image_text);

        /**
         * An explicit id starting at 1, kept apart from ordinal(), so it does not shift if the
         * constants are reordered.
         */
        private final int id;
        private final int layoutId;

        Type(int id, @LayoutRes int layoutId) {
            this.id = id;
            this.layoutId = layoutId;
        }

        public int getId() {
            return id;
        }

        public
        @LayoutRes
        int getLayoutId() {
            return layoutId;
        }
    }
}
