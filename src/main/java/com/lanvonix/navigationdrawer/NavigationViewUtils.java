/*
 * Provides static lookups over NavigationViewConfig's menu lists, plus helpers that turn a content
 * class into a fragment class or broadcast a request to switch menu section. Every lookup takes
 * the flag that picks which menu list to search, and callers in this package pass the user's
 * data-checked state for it. The lookups match on content-class equality, and all except
 * getContentClass return null or a fallback instead of throwing.
 */
package com.lanvonix.navigationdrawer;

import android.content.Context;
import android.content.Intent;

import com.lanvonix.base.BaseDialogFragment;
import com.lanvonix.base.BaseFragment;

import timber.log.Timber;

public final class NavigationViewUtils {

    private NavigationViewUtils() {
        // empty constructor
    }

    /**
     * Returns the menu index position of the first selected item; if none is selected, that of the
     * first item with a content class; otherwise 0. Example: items at positions 0 (no content), 1
     * and 2, with item 2 selected, give 2; with nothing selected they give 1; with no content on
     * any item, 0.
     */
    public static int getSelectedItemPosition(boolean includePlaylistMenu) {
        int firstNonNullContentPosition = -1;
        for (AbstractNavigationMenuItem item : NavigationViewConfig.getMenu(includePlaylistMenu)) {
            if (firstNonNullContentPosition == -1 && item.getContentClass() != null) firstNonNullContentPosition = item.getMenuIndexPosition();
            if (item.isSelected()) return item.getMenuIndexPosition();
        }

        return firstNonNullContentPosition >= 0 ? firstNonNullContentPosition : 0;
    }

    /**
     * Runs the same search but returns the item itself; the result is null only when nothing is
     * selected and no item has a content class.
     */
    public static AbstractNavigationMenuItem getSelectedItem(boolean includePlaylistMenu) {
        AbstractNavigationMenuItem firstItemNonNullContent = null;
        for (AbstractNavigationMenuItem item : NavigationViewConfig.getMenu(includePlaylistMenu)) {
            if (firstItemNonNullContent == null && item.getContentClass() != null) firstItemNonNullContent = item;
            if (item.isSelected()) return item;
        }

        return firstItemNonNullContent;
    }

    /**
     * There is no range check: position indexes the chosen menu list directly.
     */
    public static Class<? extends NavigationViewItemContent> getContentClass(int position, boolean includePlaylistMenu) {
        return NavigationViewConfig.getMenu(includePlaylistMenu).get(position).getContentClass();
    }

    /**
     * Returns the menu index position of the first item whose content class equals contentClass.
     * It returns null for null input, for no match, or for any exception during the search, which
     * is swallowed without logging.
     */
    public static Integer getItemPositionByContentClass(Class<? extends NavigationViewItemContent> contentClass, boolean includePlaylistMenu) {
        if (contentClass == null) return null;
        try {
            for (AbstractNavigationMenuItem item : NavigationViewConfig.getMenu(includePlaylistMenu)) {
                if (item.getContentClass() != null && item.getContentClass().equals(contentClass)) return item.getMenuIndexPosition();
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Returns the item instead of its position; exceptions are logged and give null.
     */
    public static AbstractNavigationMenuItem getItemByContentClass(Class<? extends NavigationViewItemContent> contentClass, boolean includePlaylistMenu) {
        if (contentClass == null) return null;
        try {
            for (AbstractNavigationMenuItem item : NavigationViewConfig.getMenu(includePlaylistMenu)) {
                if (item.getContentClass() != null && item.getContentClass().equals(contentClass)) return item;
            }
        } catch (Exception e) {
            Timber.e(e, null);
        }

        return null;
    }

    /**
     * Returns contentClass retyped when it is BaseFragment or a subclass of it, else null; the
     * cast through the raw Class type is what allows the generic type to change.
     */
    @SuppressWarnings ("unchecked")
    public static Class<? extends BaseFragment> castToBaseFragmentClass(Class<? extends NavigationViewItemContent> contentClass) {
        if (contentClass == null) return null;
        try {
            if (BaseFragment.class.isAssignableFrom(contentClass)) return (Class<? extends BaseFragment>) (Class) contentClass;
        } catch (Exception e) {
            Timber.e(e, null);
        }

        return null;
    }

    /**
     * The dialog counterpart of the method above, checking against BaseDialogFragment.
     */
    @SuppressWarnings ("unchecked")
    public static Class<? extends BaseDialogFragment> castToBaseDialogFragmentClass(Class<? extends NavigationViewItemContent> contentClass) {
        if (contentClass == null) return null;
        try {
            if (BaseDialogFragment.class.isAssignableFrom(contentClass)) return (Class<? extends BaseDialogFragment>) (Class) contentClass;
        } catch (Exception e) {
            Timber.e(e, null);
        }

        return null;
    }

    /**
     * Sends the content class as a Serializable extra together with a receiver permission, so only
     * receivers holding that permission get the broadcast; a null context or class sends nothing.
     */
    public static void broadcastGoToMenuSection(Context context, Class<? extends NavigationViewItemContent> navigationViewItemContentClass) {
        if (context == null || navigationViewItemContentClass == null) return;
        Intent intent = new Intent("com.lanvonix.INTENT_GO_TO_MENU_SECTION");
        intent.putExtra("com.lanvonix.INTENT_EXTRA_MENU_SECTION_FRAGMENT_CLASS", navigationViewItemContentClass);
        context.sendBroadcast(intent, "com.lanvonix.permission.ALLOW_INTERNAL_BROADCASTS");
    }

    /**
     * Sends the same broadcast, also carrying ignoreSingleTopFlag under its own extra key.
     */
    public static void broadcastGoToMenuSection(Context context, Class<? extends NavigationViewItemContent> navigationViewItemContentClass, boolean ignoreSingleTopFlag) {
        if (context == null || navigationViewItemContentClass == null) return;
        Intent intent = new Intent("com.lanvonix.INTENT_GO_TO_MENU_SECTION");
        intent.putExtra("com.lanvonix.INTENT_EXTRA_MENU_SECTION_FRAGMENT_CLASS", navigationViewItemContentClass);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_IGNORE_SINGLE_TOP_FLAG", ignoreSingleTopFlag);
        context.sendBroadcast(intent, "com.lanvonix.permission.ALLOW_INTERNAL_BROADCASTS");
    }


}
