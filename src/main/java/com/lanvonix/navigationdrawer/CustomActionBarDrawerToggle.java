package com.lanvonix.navigationdrawer;

import android.app.Activity;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.lanvonix.R;
import com.lanvonix.ui.MainActivity;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class CustomActionBarDrawerToggle extends ActionBarDrawerToggle {

    /**
     * A weak reference, so the toggle does not keep the activity alive after it is destroyed.
     */
    private final WeakReference<Activity> mainActivityWeakReference;

    private boolean menuIconAnimationBlocked;

    /**
     * Construct a CustomActionBarDrawerToggle based on the provided configuration.
     *
     * @param activity               The Activity hosting the drawer. Should implement
     *                               {@link DelegateProvider} if a toolbar is not being used.
     * @param drawerLayout           The {@link DrawerLayout} to link to the given <code>toolbar</code>
     * @param toolbar                The toolbar to use if you have an independent {@link Toolbar}.
     * @param openDrawerContentDesc  A {@link String} resource to describe the "open drawer" action
     *                               for accessibility
     * @param closeDrawerContentDesc A {@link String} resource to describe the "close drawer" action
     *                               for accessibility
     */
    public CustomActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, @StringRes int openDrawerContentDesc, @StringRes int closeDrawerContentDesc) {
        super(activity, drawerLayout, toolbar, openDrawerContentDesc, closeDrawerContentDesc);

        mainActivityWeakReference = new WeakReference<>(activity);

        this.setMenuIconAnimationBlocked(false);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);

        MainActivity mainActivity = null;
        // The cast fails if the hosting activity is not a MainActivity. The error is logged, and
        // the analytics hit is skipped.
        try {
            mainActivity = (MainActivity) mainActivityWeakReference.get();
        } catch (Exception ex) {
            Timber.e(ex);
        }

        if (mainActivity != null) {
            Fragment navigationView_fragment = mainActivity.getSupportFragmentManager().findFragmentById(R.id.nav_view_content);
            if (navigationView_fragment != null && navigationView_fragment instanceof NavigationViewFragment) {
                // Update Google analytics current viewed screen.
                mainActivity.sendGAHit(((NavigationViewFragment) navigationView_fragment).getGAScreenName());
            }
        }

        // super.onDrawerOpened moves the icon to its fully open state, so it is forced back to
        // offset 0 here.
        if (this.isMenuIconAnimationBlocked()) {
            // Reset the menu icon to its initial state so the animation stays blocked.
            super.onDrawerSlide(drawerView, 0);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // An offset of 0 keeps the menu icon in its closed form while the drawer moves. Otherwise
        // it follows the drawer position from 0 to 1.
        super.onDrawerSlide(drawerView, this.isMenuIconAnimationBlocked() ? 0 : slideOffset);
    }

    private boolean isMenuIconAnimationBlocked() {
        return this.menuIconAnimationBlocked;
    }

    /**
     * Set menu icon animation as blocked or enabled.
     *
     * @param menuIconAnimationBlocked true to block the menu icon animation
     */
    public void setMenuIconAnimationBlocked(boolean menuIconAnimationBlocked) {
        this.menuIconAnimationBlocked = menuIconAnimationBlocked;
    }
}
