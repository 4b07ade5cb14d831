/*
 * Declares how a host learns of a selected menu item, with arguments and an optional replace flag,
 * and supplies the default item for online or offline mode.
 */
package com.lanvonix.navigationdrawer;

import android.os.Bundle;

public interface NavigationViewCallbacks {
    void onNavigationViewItemSelected(AbstractNavigationMenuItem item, Bundle args);
    void onNavigationViewItemSelected(AbstractNavigationMenuItem item, Bundle args, boolean replace);

    AbstractNavigationMenuItem onRequestDefaultSelectedNavigationViewItem(boolean navigationMenuDataIsOnline);
}
