package com.lanvonix.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.base.BaseFragment;
import com.lanvonix.base.BaseNavigationViewItemContentFragment;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.AddUserPlaylistApiHelper;
import com.lanvonix.rest.pojos.AddUserPlaylistApiRequestPojo;
import com.lanvonix.ui.dialogfragments.AddPlaylistDialogFragment;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.views.SwipeableViewPager;
import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

/**
 * Hosts two pages, recommended playlists and the user's own playlists, in a tabbed pager. It
 * creates user playlists through the add dialog and receives the results on the event bus only
 * while resumed.
 */
public class PlaylistsFragment extends BaseNavigationViewItemContentFragment implements TopFragment.Callbacks,
        AddPlaylistDialogFragment.Callbacks{
    /**
     * Picks which view draws the pager background in onViewCreated. PAGER_ITSELF gives the pager a
     * rounded drawable, and PAGER_CONTENT leaves it transparent.
     */
    public static final PagerBackgroundSource DEFAULT_PAGER_BACKGROUND_SOURCE = PagerBackgroundSource.PAGER_ITSELF;
    @Bind(R.id.llTopContainer) LinearLayout llTopContainer;
    @Bind(R.id.tabs) TabLayout tabLayout;
    @Bind(R.id.tabsPager) ViewPager tabsPager;
    private SectionsPagerAdapter sectionsPagerAdapter;
    private AddPlaylistDialogFragment addPlaylistDialogFragment;
    /**
     * Created with a count of 1 in onCreate and released on the first onResume. A CountDownLatch
     * cannot be reset, so after that it stays at zero until the fragment is created again.
     */
    private CountDownLatch addUserPlaylistCountDownLatch;
    private LocalSubscribers localSubscribers;

    /**
     * Stores the title in the arguments bundle under a fixed key.
     */
    public static PlaylistsFragment newInstance(String title){
        PlaylistsFragment fragment = new PlaylistsFragment();
        Bundle args = new Bundle();
        args.putString("com.lanvonix.FRAGMENT_ARGUMENT_TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as above, but with an empty arguments bundle and no title key.
     */
    public static PlaylistsFragment newInstance(){
        PlaylistsFragment fragment = new PlaylistsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has option menu
        setHasOptionsMenu(true);
        localSubscribers = new LocalSubscribers();
        addUserPlaylistCountDownLatch = new CountDownLatch(1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the layout's root are not applied against
        // the container.
        View view = inflater.inflate(R.layout.fragment_playlists, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Create tabs
        createTabs();
        // Set pager background
        switch (DEFAULT_PAGER_BACKGROUND_SOURCE){
            case PAGER_CONTENT:
                tabsPager.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                break;
            case PAGER_ITSELF:
            default:
                tabsPager.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_white_bottom_rounded_corners));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the bound views, so any callback that reaches them after this point gets
        // null fields.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.menu_playlists);
    }

    /**
     * Caps the requested pager height at the space left in the top container. That space is the
     * container minus the tab strip minus a 20dp margin. For example, with a 1000px container,
     * 150px tabs and 20dp = 40px, the cap is 810px: a request of 900 gives 810 and a request of
     * 600 gives 600.
     */
    @Override
    public void onHeightRequested(int measuredHeight) {
        try {
            // Get full height of swipeable viewpager
            int tabsPagerFullHeight = llTopContainer.getHeight() - tabLayout.getHeight() - CommonUtils.dpToPx(getContext(), 20.0F);
            // Update height of swipeable viewpager
            ((SwipeableViewPager)tabsPager).setHeight(measuredHeight > tabsPagerFullHeight ? tabsPagerFullHeight : measuredHeight);
        } catch (Exception ex) {
            // Catches the cast to SwipeableViewPager failing and calls that arrive after the views
            // were unbound.
            Timber.e(ex, null);
        }
    }

    @Override
    public void onFragmentAttached(Class<?> callLocation) {

    }

    @Override
    public String getGAScreenName() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before produceEvents lets the events saved while paused reach these
        // subscribers. Unregistering in onPause means nothing is delivered while the fragment is
        // not resumed.
        BusProvider.getInstance().register(localSubscribers);
        // Release this if not released yet
        if(addUserPlaylistCountDownLatch.getCount() > 0){
            addUserPlaylistCountDownLatch.countDown();
        }
        // If there are any saved events, produce them immediately
        EventManager.getInstance().produceEvents(PlaylistsFragment.class);
    }

    @Override
    public void onPause() {
        // Unregister the bus
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    // region ######################################  EVENTS & OPTION MENU  ######################################
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The add item is inflated before super, so it comes ahead of anything the parent adds.
        inflater.inflate(R.menu.menu_add_playlist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.add_playlist:
                addNewPlaylist();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The dialog is kept in a field so onAdd can dismiss it after sending the request.
     */
    private void addNewPlaylist(){
        // Instantiate dialog fragment
        addPlaylistDialogFragment = AddPlaylistDialogFragment.newInstance();
        // Show the dialog fragment
        addPlaylistDialogFragment.show(getChildFragmentManager(), null);
    }
    // endregion #################################  EVENTS & OPTION MENU  #################################

    // region ######################################  TAB METHODS  ######################################
    private void createTabs(){
        // Instantiate sections pager adapter
        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), getActivity());
        // Add tabs instantiating it
        sectionsPagerAdapter.addFragment(RecommendedPlaylistsFragment.newInstance(true));
        // Add order fixes tab positions and must match getTabTitles. Index 0 is recommended and
        // index 1 is user playlists. The add-playlist subscriber reloads whatever fragment sits at
        // index 1.
        sectionsPagerAdapter.addFragment(UserPlaylistsFragment.newInstance(true));
        // Set adapter
        tabsPager.setAdapter(sectionsPagerAdapter);
        // Set offscreen page limit to 1, to keep the neighbouring fragment already created
        tabsPager.setOffscreenPageLimit(1);
        // Set up tab layout with view pager
        tabLayout.setupWithViewPager(tabsPager);
        // Listen to tab selection, to change typeface and send to GA tracker
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // The listener is attached after setupWithViewPager has already selected tab 0. The
            // later firstTab.select() therefore arrives here as a reselect, and this flag lets
            // only that first reselect of tab 0 request a height.
            private boolean firstItemAlreadyReselected = false;

            // Every page must be both a BaseFragment and a TopFragment, or the casts below throw.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Change current item
                tabsPager.setCurrentItem(tab.getPosition());
                // Send ga hit
                sendGAHit(((BaseFragment) sectionsPagerAdapter.getItem(tab.getPosition())).getGAScreenName());
                // Change tv typeface for user seeing selected tab
                View tabView = tab.getCustomView();
                // The custom view is null when createTabView ran while the fragment was not added.
                if(tabView != null){
                    // tv find
                    TextView tvTabTitle = ButterKnife.findById(tabView, R.id.tvTabTitle);
                    // Change typeface to the selected style
                    FontUtils.setFontType(getActivity(), tvTabTitle, FontUtils.INDX_ROBOTO_BOLD);
                }
                // Request height on selected fragment
                ((TopFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(tab.getPosition())).requestHeight();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Change tv typeface for user seeing unselected tab
                View tabView = null;
                // Typeface style 6 marks unselected tabs and style 3 marks selected ones. Both
                // places that set style 3 must stay in step.
                if(tab != null){ tabView = tab.getCustomView(); }
                if(tabView != null){
                    // tv find
                    TextView tvTabTitle = ButterKnife.findById(tabView, R.id.tvTabTitle);
                    // Change typeface to the unselected style
                    FontUtils.setFontType(getActivity(), tvTabTitle, FontUtils.INDX_ROBOTO_LIGHT);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // If it's first item and hasn't been reselected
                if(tab.getPosition() == 0 && !firstItemAlreadyReselected){
                    // Request height on selected fragment
                    ((TopFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(tab.getPosition())).requestHeight();
                    firstItemAlreadyReselected = true;
                }
            }
        });
        // Make a loop all tabs
        for(int i = 0; i < tabLayout.getTabCount(); i++){
            // Tab at index
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // If tab is valid, set a custom view as tab view
            if(tab != null){
                // Custom views are set only after setupWithViewPager, because that call rebuilds
                // the tabs from the adapter and would drop views set earlier. getPageTitle has
                // exactly two titles, so a third page would throw here.
                tab.setCustomView(createTabView(sectionsPagerAdapter.getPageTitle(i).toString()));
            }
        }
        // Get tab at index 0
        TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        // If first tab is valid
        if(firstTab != null){
            // Select that tab
            firstTab.select();
            // Send ga hit
            sendGAHit(((BaseFragment) sectionsPagerAdapter.getItem(firstTab.getPosition())).getGAScreenName());
            // Change tv typeface for user seeing selected tab
            View tabView = firstTab.getCustomView();
            // The initial selection happened before the listener existed, so onTabSelected never
            // ran for tab 0. This block repeats its GA hit and typeface change by hand.
            if(tabView != null){
                // tv find
                TextView tvTabTitle = ButterKnife.findById(tabView, R.id.tvTabTitle);
                // Change typeface to the selected style
                FontUtils.setFontType(getActivity(), tvTabTitle, FontUtils.INDX_ROBOTO_BOLD);
            }
        }
    }

    /**
     * The worker thread checks isAdded and the activity. The height request itself is posted to the
     * UI thread, where the pager and tab layout may be touched, and is skipped once the view is
     * gone.
     */
    public void requestHeightOnNewThread() {
        new Thread(){
            @Override
            public void run() {
                final FragmentActivity activity = getActivity();
                if(isAdded() && activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!isAdded() || tabsPager == null){ return; }
                            // Request height on selected fragment
                            ((TopFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(tabLayout.getSelectedTabPosition())).requestHeight();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Returns null when the fragment is not added. setCustomView(null) then leaves the default tab
     * view in place. Called on the UI thread, runOnUiThread runs the text update at once, before
     * the view is returned.
     */
    private View createTabView(final String tabTitle) {
        if(isAdded()){
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View v = layoutInflater.inflate(R.layout.home_top_list_tab_view, null);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Tv for tab title
                    TextView tabTV = ButterKnife.findById(v, R.id.tvTabTitle);
                    tabTV.setText(tabTitle);
                }
            });
            return v;
        }
        return null;
    }
    // endregion #################################  TAB METHODS  #################################

    // region ######################################  SECTIONS PAGER ADAPTER CLASS  ######################################
    private static class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * List order is tab order, and getItem returns these same instances.
         */
        private final List<BaseFragment> mFragmentList = new ArrayList<>();
        private Context context;

        public SectionsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            mFragmentList.set(position, (BaseFragment) fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitles()[position];
        }

        public void addFragment(BaseFragment fragment) {
            mFragmentList.add(fragment);
        }

        public String[] getTabTitles(){
            // A new array is built on each call. toUpperCase uses the default locale.
            return new String[]{
                    getContext().getString(R.string.recommended_playlists).toUpperCase(),
                    getContext().getString(R.string.user_playlists).toUpperCase()
            };
        }
    }
    // endregion #################################  SECTIONS PAGER ADAPTER CLASS  #################################

    // region ######################################  SUBSCRIBER  ######################################
    private class LocalSubscribers extends AbstractSubscribers {
        public LocalSubscribers() {}

        /**
         * Ignores events that are null, carry no object, or are not addressed to this class. The
         * event is removed from EventManager before handling so it is not replayed on the next
         * resume.
         */
        @Subscribe
        public void onAddUserPlaylistApiResponseEvent(AddUserPlaylistApiHelper.AddUserPlaylistApiResponseEvent event){
            // If event is a valid event
            if(event == null || event.getObject() == null || !event.canBeProcessed(PlaylistsFragment.class)){ return; }
            // If event doesn't satisfy its content constraint, skip
            if(!event.satisfiesContentConstraint(null)){ return; }
            // Remove processed event
            EventManager.getInstance().removeEvent(event.getUuid());
            // Update user playlist
            if(sectionsPagerAdapter != null){
                // Get user playlists fragment
                Fragment fragment = sectionsPagerAdapter.getItem(1);
                // If is UserPlaylistsFragment, update it's playlists adapter
                if(fragment instanceof UserPlaylistsFragment){
                    // Get Fragment
                    UserPlaylistsFragment userPlaylistsFragment = (UserPlaylistsFragment) fragment;
                    // Clear adapter
                    userPlaylistsFragment.clearAdapter();
                    // Reload playlists
                    userPlaylistsFragment.getPlaylistsOnNewThread();
                }
            }
            // Cancel progressbar
            stopProgress();
        }

        /**
         * Uses the same filtering and removal as the success handler. The alert shows the error
         * body and passes the service-unavailable text to checkString as the alternative.
         */
        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event){
            // If event is a valid event
            if(event == null || event.getObject() == null || !event.canBeProcessed(PlaylistsFragment.class)){ return; }
            // If event doesn't satisfy its content constraint, skip
            if(!event.satisfiesContentConstraint(null)){ return; }
            // Remove processed event
            EventManager.getInstance().removeEvent(event.getUuid());
            // Log error
            Timber.i(event.getObject().toString());
            // Cancel progressbar
            stopProgress();
            // Show Alert Dialog
            AlertDialogUtils.showAlertDialog(getChildFragmentManager(),
                    null,
                    getString(R.string.error),
                    true,
                    CommonUtils.checkString(event.getObject().getErrorBody(),
                            getString(R.string.service_unavailable)));
        }
    }
    // endregion #################################  SUBSCRIBER  #################################
    // region ######################################  INTERFACES  ######################################
    @Override
    public void onAdd(String playlistName) {
        // Start progressbar
        startProgress();
        // Instantiate request pojo
        AddUserPlaylistApiRequestPojo pojo = new AddUserPlaylistApiRequestPojo.Builder()
                .name(playlistName)
                .build();
        // Instantiate api request event
        final AddUserPlaylistApiHelper.AddUserPlaylistApiRequestEvent addUserPlaylistApiRequestEvent =
                new AddUserPlaylistApiHelper.AddUserPlaylistApiRequestEvent(
                        // Class that will receive this event
                        new Class[]{PlaylistsFragment.class},
                        // Callback
                        null,
                        // Add user playlist pojo
                        pojo);
        // Add user playlist
        AddUserPlaylistApiHelper.addUserPlaylist(getContext(), addUserPlaylistApiRequestEvent);
        // Dismiss dialog fragment
        FragmentUtils.dismissDialogFragment(addPlaylistDialogFragment);
    }
    // endregion #################################  INTERFACES  #################################

    // region ######################################  ENUMS & HELPER CLASSES  ######################################
    public enum PagerBackgroundSource{
        PAGER_ITSELF,
        PAGER_CONTENT
    }
    // endregion #################################  ENUMS & HELPER CLASSES  #################################
}
