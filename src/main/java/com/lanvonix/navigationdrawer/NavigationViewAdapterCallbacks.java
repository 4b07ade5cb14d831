package com.lanvonix.navigationdrawer;

import android.os.Bundle;

/**
 * The adapter calls onItemClicked with a null bundle, and calls onRefreshNavigationMenuList with
 * doNotChangeContent false.
 */
public interface NavigationViewAdapterCallbacks {
    void onItemClicked(AbstractNavigationMenuItem item);
    void onItemClicked(AbstractNavigationMenuItem item, Bundle bundle);

    void onRefreshNavigationMenuList(boolean userHasDataChecked, boolean doNotChangeContent);
}
