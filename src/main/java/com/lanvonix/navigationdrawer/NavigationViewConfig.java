/*
 * Builds and caches the drawer menu as a list of items whose content depends on whether the user's
 * data mode is online. getMenu returns the cached list, building it only when none exists or it is
 * empty; refreshMenuList rebuilds it for a given mode; clearGeneratedMenuList empties it in place
 * so the next getMenu rebuilds.
 */
package com.lanvonix.navigationdrawer;

import com.lanvonix.R;
import com.lanvonix.navigationdrawer.items.HeaderNavigationMenuItem;
import com.lanvonix.navigationdrawer.items.ImageTextNavigationMenuItem;
import com.lanvonix.navigationdrawer.items.LineNavigationMenuItem;
import com.lanvonix.navigationdrawer.items.LogoutNavigationMenuItem;
import com.lanvonix.navigationdrawer.items.SwitchNavigationMenuItem;
import com.lanvonix.ui.fragments.DownloadedMusicFragment;
import com.lanvonix.ui.fragments.FavoriteMusicFragment;
import com.lanvonix.ui.fragments.HomeFragment;
import com.lanvonix.ui.fragments.PlaylistsFragment;
import com.lanvonix.ui.fragments.ProfileFragment;
import com.lanvonix.ui.fragments.PurchasedMusicFragment;
import com.lanvonix.ui.fragments.RadioFragment;
import com.lanvonix.ui.fragments.SettingsFragment;

import java.util.ArrayList;

public final class NavigationViewConfig {
    public static final String STATE_KEY_HAS_SELECTED_NAVIGATION_VIEW_MENU_ITEM = "has_selected_navigation_view_menu_item";

    /**
     * The one list every getMenu caller shares; it is the same instance, not a copy.
     */
    private static ArrayList<AbstractNavigationMenuItem> menuList;

    private NavigationViewConfig() {

    }

    /**
     * Each item gets items.size() as its second argument, which equals its index in the list.
     * Online yields 11 items: header with ProfileFragment, switch, six fragment rows, line,
     * settings, logout at index 10. Offline yields 5: header with no content class, so it is not
     * clickable, switch, downloaded music, line, logout at index 4.
     */
    private static ArrayList<AbstractNavigationMenuItem> generateMenuList(boolean navigationMenuDataIsOnline) {
        ArrayList<AbstractNavigationMenuItem> items = new ArrayList<>();

        if (navigationMenuDataIsOnline) {
            items.add(new HeaderNavigationMenuItem(null, items.size(), ProfileFragment.class));
            items.add(new SwitchNavigationMenuItem(null, items.size(), null, R.drawable.ico_menu_data_status_online));
            items.add(new ImageTextNavigationMenuItem(R.string.menu_home, items.size(), HomeFragment.class, R.drawable.menu_home, true));
            items.add(new ImageTextNavigationMenuItem(R.string.menu_playlists, items.size(), PlaylistsFragment.class, R.drawable.menu_playlists));
            items.add(new ImageTextNavigationMenuItem(R.string.menu_radio, items.size(), RadioFragment.class, R.drawable.menu_radios));
            items.add(new ImageTextNavigationMenuItem(R.string.menu_purchased_music, items.size(), PurchasedMusicFragment.class, R.drawable.menu_purchased_music));
            items.add(new ImageTextNavigationMenuItem(R.string.menu_downloaded_music, items.size(), DownloadedMusicFragment.class, R.drawable.menu_downloaded_music));
            items.add(new ImageTextNavigationMenuItem(R.string.menu_favorite_music, items.size(), FavoriteMusicFragment.class, R.drawable.menu_favorite));
            items.add(new LineNavigationMenuItem(null, items.size(), null));
            items.add(new ImageTextNavigationMenuItem(R.string.menu_settings, items.size(), SettingsFragment.class, R.drawable.menu_settings));
        } else {
            items.add(new HeaderNavigationMenuItem(null, items.size(), null));
            items.add(new SwitchNavigationMenuItem(null, items.size(), null, R.drawable.ico_menu_data_status_online));
            items.add(new ImageTextNavigationMenuItem(R.string.menu_downloaded_music, items.size(), DownloadedMusicFragment.class, R.drawable.menu_downloaded_music, true));
            items.add(new LineNavigationMenuItem(null, items.size(), null));
        }

        items.add(new LogoutNavigationMenuItem(R.string.menu_logout, items.size(), null, R.drawable.menu_logout));

        return items;
    }

    /**
     * The flag is used only when building; for example, getMenu(false) after getMenu(true) still
     * returns the 11-item online list until refreshMenuList or clearGeneratedMenuList runs.
     */
    public static ArrayList<AbstractNavigationMenuItem> getMenu(boolean navigationMenuDataIsOnline) {
        if (menuList == null || menuList.isEmpty())
            refreshMenuList(navigationMenuDataIsOnline);
        return menuList;
    }

    public static void refreshMenuList(boolean navigationMenuDataIsOnline) {
        menuList = generateMenuList(navigationMenuDataIsOnline);
    }

    /**
     * Clearing in place empties the list for every holder of it, but an adapter that copied it
     * through setDataList keeps its rows.
     */
    public static void clearGeneratedMenuList() {
        if (menuList != null)
            menuList.clear();
    }
}
