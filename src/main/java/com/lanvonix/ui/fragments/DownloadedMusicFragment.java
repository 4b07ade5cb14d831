/*
 * Shows downloaded songs and downloaded albums as two tabs of a ViewPager, each a child fragment
 * that reports back through the implemented callback interfaces. onCreate sizes a CountDownLatch
 * from DEFAULT_CONTENT_DISPLAY_MECHANISM. createTabs starts a background thread that waits on that
 * latch for up to 500 ms and then reveals the content. onDataLoadedCompletely counts the latch
 * down. A deletion in one tab sets a flag, and the other tab is reloaded through the event bus the
 * next time it is selected. Playback state, metadata and favourite changes go to page 0. Child
 * height requests resize the pager, capped to the space left in the top container.
 */
package com.lanvonix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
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
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.other.ReloadDownloadedAlbumsEvent;
import com.lanvonix.eventbus.other.ReloadDownloadedSongsEvent;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.views.SwipeableViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class DownloadedMusicFragment extends BaseNavigationViewItemContentFragment implements TopFragment.Callbacks, DownloadedSongsFragment.DataLoadedCallbacks, DownloadedAlbumsFragment.DataLoadedCallbacks, DownloadedSongsFragment.DataDeletedCallbacks, DownloadedAlbumsFragment.DataDeletedCallbacks {

    @Bind(R.id.llTopContainer)
    LinearLayout llTopContainer;
    @Bind(R.id.llContent)
    LinearLayout llContent;
    @Bind(R.id.tabs)
    TabLayout tabLayout;
    @Bind(R.id.tabsPager)
    ViewPager tabsPager;

    /**
     * This constant is read in three places: onCreate for the latch count, onViewCreated for the
     * starting visibility and createTabs for whether to wait. All three must agree.
     */
    public static final ContentDisplayMechanism DEFAULT_CONTENT_DISPLAY_MECHANISM = ContentDisplayMechanism.HIDE_UNTIL_SONGS_LOADED;
    /**
     * PAGER_ITSELF gives the pager a white drawable with rounded bottom corners; PAGER_CONTENT
     * makes it transparent.
     */
    public static final PagerBackgroundSource DEFAULT_PAGER_BACKGROUND_SOURCE = PagerBackgroundSource.PAGER_ITSELF;

    /**
     * Created in onCreate before any view exists, so a child that loads early can already count it
     * down.
     */
    private CountDownLatch downloadedMusicLoadCompletedLatch;
    /**
     * Set by onItemDeleted and cleared when the matching tab is next selected.
     */
    private boolean songsReloadNeeded = false;
    private boolean albumsReloadNeeded = false;

    public static DownloadedMusicFragment newInstance() {
        DownloadedMusicFragment fragment = new DownloadedMusicFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    public DownloadedMusicFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int latchCount;

        // Example: HIDE_UNTIL_SONGS_LOADED gives a count of 1, so the first onDataLoadedCompletely
        // call ends the wait. onDataLoadedCompletely does not check which tab sent the call.
        switch (DEFAULT_CONTENT_DISPLAY_MECHANISM) {
            case NEVER_HIDE: {
                latchCount = 0;
                break;
            }
            case HIDE_UNTIL_SONGS_LOADED:
            case HIDE_UNTIL_ALBUMS_LOADED:{
                latchCount = 1;
                break;
            }
            case HIDE_UNTIL_BOTH_SONGS_AND_ALBUMS_LOADED: {
                latchCount = 2;
                break;
            }
            // A count of 0 makes await return at once.
            default: {
                latchCount = 0;
            }
        }

        downloadedMusicLoadCompletedLatch = new CountDownLatch(latchCount);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloaded_music, null);
        // Fills the @Bind fields through the view binder. onViewCreated and createTabs depend on
        // these fields, and onDestroyView clears them.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tabs are built before the visibility is set. createTabs already starts the reveal
        // thread, which posts its change back to the UI thread afterwards.
        createTabs();

        switch (DEFAULT_CONTENT_DISPLAY_MECHANISM) {
            case HIDE_UNTIL_SONGS_LOADED:
            case HIDE_UNTIL_ALBUMS_LOADED:
            case HIDE_UNTIL_BOTH_SONGS_AND_ALBUMS_LOADED: {
                // INVISIBLE, not GONE, so the content stays laid out while it is hidden.
                llContent.setVisibility(View.INVISIBLE);
                break;
            }
            default: {
                llContent.setVisibility(View.VISIBLE);
            }
        }

        switch (DEFAULT_PAGER_BACKGROUND_SOURCE) {
            case PAGER_CONTENT: {
                tabsPager.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                break;
            }
            default: {
                tabsPager.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_white_bottom_rounded_corners));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // After unbind the view fields are null. The reveal and height threads check llContent and
        // tabsPager for null because they can still run after this point.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    private void createTabs() {
        // Uses the child fragment manager so the tab fragments follow this fragment's lifecycle.
        // The order of addFragment calls fixes the page indices: songs at 0 and albums at 1. Code
        // later in this class relies on this when it calls getItem(0).
        final SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), getActivity());

        sectionsPagerAdapter.addFragment(DownloadedSongsFragment.newInstance(true));
        sectionsPagerAdapter.addFragment(DownloadedAlbumsFragment.newInstance(true));

        tabsPager.setAdapter(sectionsPagerAdapter);
        // With two pages, a limit of 2 keeps both fragments alive, so both can load and report to
        // the latch whichever tab is shown.
        tabsPager.setOffscreenPageLimit(2);
        // Creates one tab per adapter page, using getPageTitle. The loop below then replaces each
        // tab's view with a custom one.
        tabLayout.setupWithViewPager(tabsPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            // Makes the reselect handler below act once only.
            private boolean firstItemAlreadyReselected = false;

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabsPager.setCurrentItem(tab.getPosition());

                // Sends an analytics hit with the screen name of the child being shown, since this
                // fragment reports none of its own.
                sendGAHit(((BaseFragment)sectionsPagerAdapter.getItem(tab.getPosition())).getGAScreenName());

                View tabView = tab.getCustomView();

                if(tabView != null) {
                    TextView tvTabTitle = ButterKnife.findById(tabView, R.id.tvTabTitle);
                    tvTabTitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", "Roboto/Roboto-Bold.ttf")));
                }

                ((TopFragment) ((DownloadedMusicFragment.SectionsPagerAdapter) tabsPager.getAdapter()).getItem(tab.getPosition())).requestHeight();

                // After asking the selected child for its height, a pending reload is posted for
                // that child's class only, with its current filter kept. The flag is cleared first
                // so the reload is sent once.
                Fragment currentFragment = ((DownloadedMusicFragment.SectionsPagerAdapter) tabsPager.getAdapter()).getItem(tab.getPosition());

                if(currentFragment instanceof DownloadedSongsFragment && songsReloadNeeded) {
                    songsReloadNeeded = false;

                    BusProvider.getInstance().post(new ReloadDownloadedSongsEvent(new Class[] {DownloadedSongsFragment.class}, null, ((DownloadedSongsFragment)currentFragment).getCurrentFilter()));
                }else if(currentFragment instanceof DownloadedAlbumsFragment && albumsReloadNeeded) {
                    albumsReloadNeeded = false;

                    BusProvider.getInstance().post(new ReloadDownloadedAlbumsEvent(new Class[] {DownloadedAlbumsFragment.class}, null, ((DownloadedAlbumsFragment)currentFragment).getCurrentFilter()));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Guards against a null tab, which onTabSelected does not check for.
                View tabView = tab != null ? tab.getCustomView() : null;

                if(tabView != null) {
                    TextView tvTabTitle = ButterKnife.findById(tabView, R.id.tvTabTitle);
                    tvTabTitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", "Roboto/Roboto-Light.ttf")));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Selecting the already selected first tab at start-up reaches this handler as a
                // reselection. The flag lets only that first reselection request a height.
                if(tab.getPosition() == 0) {
                    if(!firstItemAlreadyReselected) {
                        ((TopFragment)((DownloadedMusicFragment.SectionsPagerAdapter)tabsPager.getAdapter()).getItem(tab.getPosition())).requestHeight();
                        firstItemAlreadyReselected = true;
                    }
                }
            }
        });

        // getPageTitle reads from a fixed two-entry array, so the tab count must stay at two.
        for(int i = 0 ; i < tabLayout.getTabCount() ; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            if(tab != null) {
                tab.setCustomView(createTabView(sectionsPagerAdapter.getPageTitle(i).toString()));
            }
        }

        // The listener was added after setupWithViewPager had already selected tab 0, so
        // onTabSelected never ran for it. Its analytics hit and bold font are therefore applied
        // here by hand.
        TabLayout.Tab firstTab = tabLayout.getTabAt(0);

        if(firstTab != null) {
            firstTab.select();
            sendGAHit(((BaseFragment) sectionsPagerAdapter.getItem(firstTab.getPosition())).getGAScreenName());
            View firstTabCustomView = firstTab.getCustomView();

            if (firstTabCustomView != null) {
                TextView tvTabTitle = ButterKnife.findById(firstTabCustomView, R.id.tvTabTitle);
                tvTabTitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", "Roboto/Roboto-Bold.ttf")));
            }
        }

        switch (DEFAULT_CONTENT_DISPLAY_MECHANISM) {
            case HIDE_UNTIL_SONGS_LOADED:
            case HIDE_UNTIL_ALBUMS_LOADED:
            case HIDE_UNTIL_BOTH_SONGS_AND_ALBUMS_LOADED: {
                // Reveal the content once the awaited lists have loaded, or after a short timeout
                new Thread() {
                    @Override
                    public void run() {
                        Timber.i("waiting for data load");

                        if(downloadedMusicLoadCompletedLatch != null) {
                            try {
                                // The wait ends when the count reaches zero or when 500 ms pass,
                                // and the result is ignored. Example: with a count of 1 and songs
                                // reported after 200 ms, the content shows at about 200 ms. With
                                // no report, it shows at 500 ms.
                                downloadedMusicLoadCompletedLatch.await(500L, TimeUnit.MILLISECONDS);
                            } catch (InterruptedException e) {
                                Timber.e(e, null);
                            }
                        }

                        Timber.i("data load completed");

                        // The fragment may have been detached during the wait, and llContent is
                        // null after onDestroyView.
                        if(isAdded() && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(llContent != null) {
                                        llContent.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                }.start();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * The state goes only to page 0, and only when that page is an added, visible
     * DownloadedSongsFragment. Exceptions are logged, for example the one raised when tabsPager is
     * still null before the view exists.
     */
    public void onBasePlaybackStateChanged(PlaybackStateCompat state) {
        try {
            BaseFragment fragment = (BaseFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(0);

            if (fragment != null && fragment.isAdded()) {
                if (fragment.isVisible()) {
                    if (fragment instanceof DownloadedSongsFragment) {
                        DownloadedSongsFragment downloadedSongsFragment = (DownloadedSongsFragment) fragment;

                        downloadedSongsFragment.setCurrentSongState(state);
                    }
                }
            }
        }catch(Exception ex) {
            Timber.e(ex, null);
        }
    }

    /**
     * Same path as onBasePlaybackStateChanged, but it passes the current track metadata.
     */
    public void onBaseMetadataChanged(final MediaMetadataCompat metadata) {
        try {
            BaseFragment fragment = (BaseFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(0);

            if (fragment != null && fragment.isAdded()) {
                if (fragment.isVisible()) {
                    if (fragment instanceof DownloadedSongsFragment) {
                        DownloadedSongsFragment downloadedSongsFragment = (DownloadedSongsFragment) fragment;

                        downloadedSongsFragment.setCurrentSong(metadata);
                    }
                }
            }
        }catch(Exception ex) {
            Timber.e(ex, null);
        }
    }

    @Override
    public void onFragmentAttached(Class<?> callLocation) {

    }

    @Override
    public void onDataLoadedCompletely(Class<?> callLocation) {
        Timber.i("data load completed notification received from %s", callLocation.getSimpleName());

        // The count > 0 check makes extra notifications do nothing beyond logging once the latch
        // has been released.
        if(downloadedMusicLoadCompletedLatch != null && downloadedMusicLoadCompletedLatch.getCount() > 0) {
            downloadedMusicLoadCompletedLatch.countDown();

            Timber.i("data load completed - latch counted down");
        }
    }

    @Override
    public void onItemDeleted(Class<?> callLocation) {
        // A deletion in one tab marks the other tab as stale. The reload waits until that other
        // tab is selected.
        if(DownloadedSongsFragment.class.equals(callLocation)) {
            albumsReloadNeeded = true;
        }else if(DownloadedAlbumsFragment.class.equals(callLocation)) {
            songsReloadNeeded = true;
        }
    }

    @Override
    public void onHeightRequested(int measuredHeight) {
        try {
            // The height cap is the container height minus the tab strip minus a 20dp margin.
            // Example: 1000px − 100px − 40px (20dp at density 2) = 860px. A measured height of 900
            // is capped to 860, while 500 is kept. tabsPager must be a SwipeableViewPager for the
            // cast to work.
            int tabsPagerFullHeight = llTopContainer.getHeight() - tabLayout.getHeight() - CommonUtils.dpToPx(getContext(), 20f);

            ((SwipeableViewPager)tabsPager).setHeight(measuredHeight > tabsPagerFullHeight ? tabsPagerFullHeight : measuredHeight);

        }catch(Exception ex) {
            Timber.e(ex, null);
        }
    }

    @Override
    public String getGAScreenName() {
        // Returns null, so this host sends no hit of its own; its children report theirs.
        return null;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.menu_downloaded_music);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void requestHeightOnNewThread() {

        // The background thread only checks isAdded and then posts to the UI thread, where the
        // selected child is asked for its height.
        new Thread() {
            @Override
            public void run() {
                final FragmentActivity activity = getActivity();
                if(isAdded() && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DownloadedMusicFragment.SectionsPagerAdapter adapter = tabsPager != null ? (DownloadedMusicFragment.SectionsPagerAdapter) tabsPager.getAdapter() : null;

                            if(adapter != null) {
                                Fragment selectedFragment = adapter.getItem(tabLayout.getSelectedTabPosition());

                                if(selectedFragment != null && selectedFragment instanceof TopFragment) {
                                    ((TopFragment)selectedFragment).requestHeight();
                                }
                            }
                        }
                    });
                }
            }
        }.start();
    }

    public void updateSongFavoriteStatus(final int songId, final boolean isFavorite) {
        // Page 0 is the songs tab. tabsPager must already be bound, or this throws.
        Fragment fragment = ((DownloadedMusicFragment.SectionsPagerAdapter) tabsPager.getAdapter()).getItem(0);

        if(fragment != null && fragment instanceof DownloadedSongsFragment && fragment.isAdded()) {
            ((DownloadedSongsFragment)fragment).updateSongFavoriteStatus(songId, isFavorite);
        }
    }

    private View createTabView(final String tabTitle) {
        // Returns null when the fragment is not added, and setCustomView then receives that null.
        if (isAdded()) {
            final View tabView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_top_list_tab_view, null);

            // runOnUiThread runs the action at once when called on the UI thread, as it is from
            // createTabs. So the title is set before the view is returned.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView tv = ButterKnife.findById(tabView, R.id.tvTabTitle);
                    tv.setText(tabTitle);
                }
            });

            return tabView;
        } else {
            return null;
        }
    }

    /**
     * Holds the page fragments in the order they were added. That list order is the page index
     * used throughout this class.
     */
    private static class SectionsPagerAdapter extends FragmentPagerAdapter {
        private Context context;
        private final List<BaseFragment> mFragmentList = new ArrayList<>();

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
            // After recreation FragmentPagerAdapter may return an existing fragment found by tag.
            // Storing it keeps getItem pointing at the live instance, not the unused one from
            // newInstance.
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

        /**
         * Entry order must match the addFragment order; a third page would index past this
         * two-entry array.
         */
        public String[] getTabTitles() {
            return new String[]{getContext().getString(R.string.title_downloaded_songs).toUpperCase(), getContext().getString(R.string.title_downloaded_albums).toUpperCase()};
        }
    }

    /**
     * Only the value in DEFAULT_CONTENT_DISPLAY_MECHANISM is used, and it sets both the latch
     * count and whether content starts hidden.
     */
    public static enum ContentDisplayMechanism {
        NEVER_HIDE,
        HIDE_UNTIL_SONGS_LOADED,
        HIDE_UNTIL_ALBUMS_LOADED,
        HIDE_UNTIL_BOTH_SONGS_AND_ALBUMS_LOADED
    }

    public static enum PagerBackgroundSource {
        PAGER_ITSELF,
        PAGER_CONTENT
    }
}
