/*
 * Shows a two-page tab pager, songs first and albums second, and passes playback, favorite and
 * height events on to those pages. onCreateView inflates the layout and binds the view fields,
 * onViewCreated builds the adapter, tabs and pager background, and onDestroyView unbinds them, so
 * the bound fields are usable only between those calls. Selecting a tab switches the page, sends a
 * hit with the page's screen name, bolds its title and calls requestHeight on the page.
 * onHeightRequested then sets the pager height, capped to the space left below the tab strip.
 */
package com.lanvonix.ui.fragments;

import android.app.Activity;
import android.content.Context;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.base.BaseFragment;
import com.lanvonix.base.BaseNavigationViewItemContentFragment;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.views.SwipeableViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PurchasedMusicFragment extends BaseNavigationViewItemContentFragment implements TopFragment.Callbacks, PurchasedSongsFragment.DataLoadedCallbacks, PurchasedAlbumsFragment.DataLoadedCallbacks {

    /**
     * Fixed to PAGER_ITSELF, so onViewCreated takes the default branch and gives the pager the
     * rounded drawable; PAGER_CONTENT would make it transparent instead.
     */
    public static final PagerBackgroundSource DEFAULT_PAGER_BACKGROUND_SOURCE = PagerBackgroundSource.PAGER_ITSELF;

    @Bind(R.id.llTopContainer)
    LinearLayout llTopContainer;
    @Bind(R.id.llContent)
    LinearLayout llContent;
    @Bind(R.id.tabs)
    TabLayout tabLayout;
    @Bind(R.id.tabsPager)
    ViewPager tabsPager;

    /**
     * Created in createTabs; the other methods reach the same adapter through
     * tabsPager.getAdapter().
     */
    private SectionsPagerAdapter sectionsPagerAdapter;

    public static PurchasedMusicFragment newInstance() {
        PurchasedMusicFragment fragment = new PurchasedMusicFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.menu_purchased_music);
    }

    @Override
    public String getGAScreenName() {
        // Returns null, so no name comes from this container; hits use the selected page's screen
        // name.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. Binding right after this fills the @Bind fields that
        // onViewCreated and createTabs use.
        View rootView = inflater.inflate(R.layout.fragment_purchased_music, null);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs here and not in onCreate because it needs the fields bound in onCreateView.
        createTabs();

        switch (DEFAULT_PAGER_BACKGROUND_SOURCE) {
            case PAGER_CONTENT:
                tabsPager.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                break;
            default:
                tabsPager.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_white_bottom_rounded_corners));
        }
    }

    @Override
    public void onDestroyView() {
        // Sets the four bound fields to null; the runnable posted by requestHeightOnNewThread
        // returns early when tabsPager or tabLayout is null.
        ButterKnife.unbind(this);

        super.onDestroyView();
    }

    @Override
    public void onFragmentAttached(Class<?> callLocation) {

    }

    private void createTabs() {
        // The add order fixes the page indexes: 0 is songs, which updateSongFavoriteStatus and the
        // playback methods address directly, and 1 is albums. getTabTitles must list its titles in
        // the same order.
        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), getActivity());
        sectionsPagerAdapter.addFragment(PurchasedSongsFragment.newInstance(true));
        sectionsPagerAdapter.addFragment(PurchasedAlbumsFragment.newInstance(true));

        tabsPager.setAdapter(sectionsPagerAdapter);
        // Keeps one page on each side alive, so with two pages both stay instantiated.
        tabsPager.setOffscreenPageLimit(1);

        // Creates one tab per adapter page, titled from getPageTitle; the loop below replaces each
        // tab's view with the custom title view.
        tabLayout.setupWithViewPager(tabsPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            // Set once the first tab has been reselected and never reset, so later reselections of
            // tab 0 request nothing.
            private boolean firstItemAlreadyReselected = false;

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabsPager.setCurrentItem(tab.getPosition());

                // Every page must extend BaseFragment for this cast, and the cast that follows
                // also requires every page to be a TopFragment.
                sendGAHit(((BaseFragment) sectionsPagerAdapter.getItem(tab.getPosition())).getGAScreenName());

                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView tvTabTitle = ButterKnife.findById(tabView, R.id.tvTabTitle);
                    FontUtils.setFontType(getActivity(), tvTabTitle, FontUtils.INDX_ROBOTO_BOLD);
                }

                ((TopFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(tab.getPosition())).requestHeight();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Resets the title to the light font, pairing with the bold font set on selection.
                View tabView = null;
                if (tab != null) {
                    tabView = tab.getCustomView();
                }

                if (tabView != null) {
                    TextView tvTabTitle = ButterKnife.findById(tabView, R.id.tvTabTitle);
                    FontUtils.setFontType(getActivity(), tvTabTitle, FontUtils.INDX_ROBOTO_LIGHT);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Only the first reselection of the first tab requests the height
                if (tab.getPosition() == 0 && !firstItemAlreadyReselected) {
                    ((TopFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(tab.getPosition())).requestHeight();
                    firstItemAlreadyReselected = true;
                }
            }
        });

        // Runs after the listener is added, once per tab, which makes two tabs here. createTabView
        // returns null when the fragment is not attached; such a tab then has no custom view, and
        // the getCustomView null checks skip the font change.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(sectionsPagerAdapter.getPageTitle(i).toString()));
            }
        }

        // When setupWithViewPager has already selected tab 0, select() is reported as a
        // reselection, so onTabReselected with its flag still false requests the first page's
        // height once. The hit and bold font are applied here directly because onTabSelected does
        // not run in that case.
        TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        if (firstTab != null) {
            firstTab.select();

            sendGAHit(((BaseFragment) sectionsPagerAdapter.getItem(firstTab.getPosition())).getGAScreenName());

            View firstTabCustomView = firstTab.getCustomView();
            if (firstTabCustomView != null) {
                TextView tvTabTitle = ButterKnife.findById(firstTabCustomView, R.id.tvTabTitle);
                FontUtils.setFontType(getActivity(), tvTabTitle, FontUtils.INDX_ROBOTO_BOLD);
            }
        }
    }

    /**
     * Index 0 is the songs page by the order in createTabs; the call is skipped while that page is
     * not attached.
     */
    public void updateSongFavoriteStatus(int songId, boolean isFavorite) {
        Fragment f = ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(0);
        if (f != null && f instanceof PurchasedSongsFragment && f.isAdded()) {
            ((PurchasedSongsFragment) f).updateSongFavoriteStatus(songId, isFavorite);
        }
    }

    @Override
    public void onDataLoadedCompletely(Class<?> callLocation) {

    }

    /**
     * The background thread checks isAdded and the activity and then posts the height request for
     * the selected page back to the UI thread, where it is skipped once the view is gone.
     */
    public void requestHeightOnNewThread() {
        // The thread only reads isAdded and getActivity and then hands the real work back to the
        // UI thread.
        new Thread() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (isAdded() && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onDestroyView may run between posting and running, and after
                            // ButterKnife.unbind both fields are null. The page is picked by the
                            // selected tab position.
                            if (!isAdded() || tabsPager == null || tabLayout == null) {
                                return;
                            }
                            ((TopFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(tabLayout.getSelectedTabPosition())).requestHeight();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Returns null when the fragment is not attached, because getActivity supplies the inflater.
     * runOnUiThread runs the text update at once on the main thread and queues it otherwise, so
     * the returned view may not show its title yet.
     */
    private View createTabView(final String tabTitle) {
        if (isAdded()) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; setCustomView places it in the tab.
            final View v = inflater.inflate(R.layout.home_top_list_tab_view, null);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView tab = (TextView) ButterKnife.findById(v, R.id.tvTabTitle);
                    tab.setText(tabTitle);
                }
            });

            return v;
        } else {
            return null;
        }
    }

    public void onBasePlaybackStateChanged(PlaybackStateCompat state) {
        try {
            // Only the songs page at index 0 reacts, and only while it is added and visible. Any
            // exception, such as a null tabsPager after onDestroyView, is logged and dropped.
            BaseFragment fragment = (BaseFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(0);
            if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
                if (fragment instanceof PurchasedSongsFragment) {
                    PurchasedSongsFragment purchasedSongsFragment = (PurchasedSongsFragment) fragment;
                    purchasedSongsFragment.setCurrentSongState(state);
                }
            }
        } catch (Exception exc) {
            Timber.e(exc, null);
        }
    }

    public void onBaseMetadataChanged(MediaMetadataCompat metadata) {
        try {
            // Uses the same guard as onBasePlaybackStateChanged and passes the metadata to the
            // songs page as its current song.
            BaseFragment fragment = (BaseFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(0);
            if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
                if (fragment instanceof PurchasedSongsFragment) {
                    PurchasedSongsFragment purchasedSongsFragment = (PurchasedSongsFragment) fragment;
                    purchasedSongsFragment.setCurrentSong(metadata);
                }
            }
        } catch (Exception exc) {
            Timber.e(exc, null);
        }
    }

    @Override
    public void onHeightRequested(int measuredHeight) {
        try {
            // The space for the pager is the top container height minus the tab strip and a 20 dp
            // margin. For example, an 800 px container, 100 px tabs and 20 dp = 60 px at density 3
            // give 640, so a measured 900 is cut to 640 while 500 is kept. The cast below requires
            // the layout's pager to be a SwipeableViewPager; any failure is logged.
            int tabsPagerFullHeight = llTopContainer.getHeight() - tabLayout.getHeight() - CommonUtils.dpToPx(getContext(), 20.0F);

            ((SwipeableViewPager) tabsPager).setHeight(measuredHeight > tabsPagerFullHeight ? tabsPagerFullHeight : measuredHeight);
        } catch (Exception exc) {
            Timber.e(exc, null);
        }
    }

    /**
     * Selects which view supplies the pager background in onViewCreated.
     */
    public enum PagerBackgroundSource {
        PAGER_ITSELF, PAGER_CONTENT
    }

    /**
     * Holds the pages in a list whose order is the tab order. instantiateItem replaces each entry
     * with the fragment that FragmentPagerAdapter returns, which after recreation can be a
     * restored instance rather than the one added.
     */
    private static class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Used only by getTabTitles for string lookups; createTabs passes the activity.
         */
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

        private final List<BaseFragment> mFragmentList = new ArrayList<>();

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // set needs an entry to exist already at position, which addFragment provides; without
            // one it throws IndexOutOfBoundsException.
            mFragmentList.set(position, (BaseFragment) item);
            return item;
        }

        @Override
        public int getCount() {
            // The count follows the added fragments, but getTabTitles has exactly two entries, so
            // any page past index 1 has no title.
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitles()[position];
        }

        public void addFragment(BaseFragment fragment) {
            mFragmentList.add(fragment);
        }

        public String[] getTabTitles() {
            // toUpperCase() with no argument upper-cases using the default locale.
            return new String[]{getContext().getString(R.string.songs).toUpperCase(), getContext().getString(R.string.albums).toUpperCase()};
        }
    }

}
