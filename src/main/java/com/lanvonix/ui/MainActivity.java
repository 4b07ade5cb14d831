package com.lanvonix.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanvonix.R;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.fcm.FcmConstants;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.navigationdrawer.AbstractNavigationMenuItem;
import com.lanvonix.navigationdrawer.CustomActionBarDrawerToggle;
import com.lanvonix.navigationdrawer.NavigationViewCallbacks;
import com.lanvonix.navigationdrawer.NavigationViewContentFragmentFactory;
import com.lanvonix.navigationdrawer.NavigationViewFragment;
import com.lanvonix.navigationdrawer.NavigationViewItemCallbacks;
import com.lanvonix.navigationdrawer.NavigationViewItemContent;
import com.lanvonix.navigationdrawer.NavigationViewUtils;
import com.lanvonix.ui.fragments.DownloadedMusicFragment;
import com.lanvonix.ui.fragments.HomeFragment;
import com.lanvonix.ui.fragments.SearchFragment;
import com.lanvonix.ui.fragments.SettingsFragment;
import com.lanvonix.utils.AlertDialogUtils;

import timber.log.Timber;

/**
 * The app's main screen: the navigation drawer, the toolbar with the search action, the drawer
 * section shown in the content frame and the mini player. Drawer sections can also be opened by
 * intent (GoToMenuSectionReceiver, notification clicks), with the extras read in handleIntent.
 */
public class MainActivity extends BaseActivity implements NavigationViewCallbacks, NavigationViewItemCallbacks,
        SettingsFragment.SettingsCallbacks {

    private static final String SEARCH_BACK_STACK_NAME = "search_opened";

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private CustomActionBarDrawerToggle drawerToggle;
    private MenuItem searchMenuItem;
    /**
     * Set while the settings section asks for its white toolbar.
     */
    private boolean whiteToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating the layout creates the drawer fragment, which already selects its section
        // through onNavigationViewItemSelected, before the fields below are set.
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawerLayout);
        toolbar = findViewById(R.id.toolbar);

        // A title set before setSupportActionBar keeps the action bar from putting the app name
        // over the sections' titles.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawerToggle = new CustomActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.main_drawer_open, R.string.main_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // Refreshes the drawer's blurred copy of the screen before it slides in.
                if (newState != DrawerLayout.STATE_IDLE && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    getNavigationViewFragment().updateBlur();
                }
            }
        });
        updateToolbarColors();

        // A recreated screen already shows what its intent asked for.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * GO_OFFLINE (sent by the no-network overlay once it stored the user as offline) rebuilds the
     * offline menu, which lands on the downloaded music; a user already offline gets that menu
     * from the drawer fragment itself. A notification's title and body are shown in a dialog, and
     * a section class opens that section: its menu item when the menu has one, else the section
     * alone (e.g. the vouchers).
     */
    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("com.lanvonix.INTENT_EXTRA_GO_OFFLINE", false)) {
            getNavigationViewFragment().onRefreshNavigationMenuList(false, false);
        }

        String title = intent.getStringExtra(FcmConstants.INTENT_EXTRA_FCM_MESSAGE_TITLE);
        String body = intent.getStringExtra(FcmConstants.INTENT_EXTRA_FCM_MESSAGE_BODY);
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body)) {
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, title, false, body, true);
        }

        @SuppressWarnings("unchecked")
        Class<? extends NavigationViewItemContent> sectionClass = (Class<? extends NavigationViewItemContent>)
                intent.getSerializableExtra("com.lanvonix.INTENT_EXTRA_MENU_SECTION_FRAGMENT_CLASS");
        if (sectionClass == null) return;
        AbstractNavigationMenuItem item = NavigationViewUtils.getItemByContentClass(sectionClass, isUserDataChecked());
        if (item != null) {
            getNavigationViewFragment().selectItem(item, null);
        } else {
            getNavigationViewFragment().clearCurrentSelectedItem();
            showContent(Fragment.instantiate(this, sectionClass.getName()));
        }
    }

    private boolean isUserDataChecked() {
        return UserHelper.getInstance(this).userIsLogged() && UserHelper.getInstance(this).getLoggedUser().hasDataChecked();
    }

    private NavigationViewFragment getNavigationViewFragment() {
        return (NavigationViewFragment) getSupportFragmentManager().findFragmentById(R.id.nav_view_content);
    }

    private void showContent(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onNavigationViewItemSelected(AbstractNavigationMenuItem item, Bundle args) {
        onNavigationViewItemSelected(item, args, false);
    }

    @Override
    public void onNavigationViewItemSelected(AbstractNavigationMenuItem item, Bundle args, boolean doNotCloseDrawer) {
        if (searchMenuItem != null) searchMenuItem.collapseActionView();

        // The section already shown (e.g. restored with the screen) is not rebuilt.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.flContent);
        if (args != null || current == null || !current.getClass().equals(item.getContentClass())) {
            Fragment fragment = NavigationViewContentFragmentFactory.instantiateFragment(this, item, args);
            if (fragment != null) {
                showContent(fragment);
            } else {
                DialogFragment dialogFragment = NavigationViewContentFragmentFactory.instantiateDialogFragment(this, item, args);
                if (dialogFragment != null) dialogFragment.show(getSupportFragmentManager(), item.getContentClass().getName());
            }
        }

        // The drawer is not there yet when the drawer fragment selects its first section.
        if (!doNotCloseDrawer && drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public AbstractNavigationMenuItem onRequestDefaultSelectedNavigationViewItem(boolean navigationMenuDataIsOnline) {
        return NavigationViewUtils.getItemByContentClass(navigationMenuDataIsOnline ? HomeFragment.class : DownloadedMusicFragment.class, navigationMenuDataIsOnline);
    }

    /**
     * Home asks for no title.
     */
    @Override
    public void requestChangeToolbarTitle(boolean visible, SpannableString changedTitle) {
        if (toolbar != null) toolbar.setTitle(visible ? changedTitle : null);
    }

    @Override
    public void onAttachChangeToolbarAppearance() {
        whiteToolbar = true;
        updateToolbarColors();
    }

    @Override
    public void onDetachChangeToolbarAppearance() {
        whiteToolbar = false;
        updateToolbarColors();
    }

    /**
     * A settings section restored with the screen attaches before the toolbar exists; onCreate
     * applies the colours then.
     */
    private void updateToolbarColors() {
        if (drawerToggle == null) return;
        toolbar.setBackgroundColor(ContextCompat.getColor(this, whiteToolbar ? android.R.color.white : R.color.colorPrimary));
        drawerToggle.getDrawerArrowDrawable().setColor(ContextCompat.getColor(this, whiteToolbar ? R.color.gray1A : android.R.color.white));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                openSearchFragment();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                closeSearchFragment();
                return true;
            }
        });

        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flSearchContainer);
                if (fragment instanceof SearchFragment) {
                    ((SearchFragment) fragment).search(true, query, SearchFragment.LIMIT, 0);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private void openSearchFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.flSearchContainer, SearchFragment.newInstance(false), SearchFragment.FRAGMENT_TAG)
                .addToBackStack(SEARCH_BACK_STACK_NAME)
                .commitAllowingStateLoss();
        // Runs the replace now, so a query submitted right away finds the fragment.
        fragmentManager.executePendingTransactions();
    }

    private void closeSearchFragment() {
        try {
            getSupportFragmentManager().popBackStackImmediate(SEARCH_BACK_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean useExitMechanism() {
        return true;
    }

    @Override
    public boolean shouldConnectToMediaSession() {
        return true;
    }

    @Override
    public boolean shouldDisplayPlaybackControls() {
        return true;
    }

    /**
     * Each section sends its own screen name.
     */
    @Override
    public String getGAScreenName() {
        return null;
    }
}
