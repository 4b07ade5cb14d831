/*
 * Hosts a four-tab pager of favourite songs, albums, artists and playlists under a top container,
 * and sizes the pager to fit that container. onCreateView binds the views, onViewCreated builds
 * the adapter and tabs and sets the pager background, and onDestroyView unbinds them, so the bound
 * fields are only set between those calls. Selecting a tab swaps title fonts, calls sendGAHit with
 * the page's screen name and asks that page for its height; onHeightRequested then applies a
 * capped height. Playback state and metadata go to the first page only when it is an added,
 * visible FavoriteSongsFragment.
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
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.views.SwipeableViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FavoriteMusicFragment extends BaseNavigationViewItemContentFragment implements TopFragment.Callbacks
{
    /**
     * Chooses who draws the pager background: PAGER_CONTENT leaves the pager transparent, and any
     * other value gives it the rounded white drawable.
     */
    public enum PagerBackgroundSource
    {
        PAGER_ITSELF, PAGER_CONTENT;
    }

    /**
     * Read only in onViewCreated, where PAGER_ITSELF takes the default branch.
     */
    public final static PagerBackgroundSource DEFAULT_PAGER_BACKGROUND_SOURCE = PagerBackgroundSource.PAGER_ITSELF;

    @Bind(R.id.llTopContainer)
    LinearLayout llTopContainer;
    @Bind(R.id.tabs)
    TabLayout tabLayout;
    @Bind(R.id.tabsPager)
    ViewPager tabsPager;

    /**
     * The arguments bundle is empty and nothing in this class reads it.
     */
    public static FavoriteMusicFragment newInstance()
    {
        final FavoriteMusicFragment fragment = new FavoriteMusicFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated with a null parent, so layout params on the layout's root are not resolved
        // against a container.
        final View root = inflater.inflate(R.layout.fragment_favorite_music, null);
        // Binding must come before onViewCreated, because createTabs uses tabsPager and tabLayout.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        createTabs();

        switch (DEFAULT_PAGER_BACKGROUND_SOURCE)
        {
            case PAGER_CONTENT:
                tabsPager.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                break;
            default:
                tabsPager.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_white_bottom_rounded_corners));
                break;
        }
    }

    @Override
    public void onDestroyView()
    {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Pages are added in the order songs, albums, artists, playlists; getTabTitles and the
     * position-0 lookups elsewhere depend on this order.
     */
    private void createTabs()
    {
        final SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), getActivity());

        sectionsPagerAdapter.addFragment(FavoriteSongsFragment.newInstance(true));
        sectionsPagerAdapter.addFragment(FavoriteAlbumsFragment.newInstance(true));
        sectionsPagerAdapter.addFragment(FavoriteArtistsFragment.newInstance(true));
        sectionsPagerAdapter.addFragment(FavoritePlaylistsFragment.newInstance(true));

        tabsPager.setAdapter(sectionsPagerAdapter);
        // With four pages, a limit of 3 keeps every page instantiated while the user switches
        // tabs.
        tabsPager.setOffscreenPageLimit(3);
        // setupWithViewPager makes one tab per adapter page; the loop below then replaces each
        // tab's view with a custom one.
        tabLayout.setupWithViewPager(tabsPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            // Lets onTabReselected request the first page's height only once for this listener.
            private boolean firstItemAlreadyReselected = false;

            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                tabsPager.setCurrentItem(tab.getPosition());

                // Every page was added as a BaseFragment, so the cast holds for each position.
                sendGAHit(((BaseFragment) sectionsPagerAdapter.getItem(tab.getPosition())).getGAScreenName());

                final View tabView = tab.getCustomView();
                if (tabView != null)
                {
                    final TextView tvTabTitle = (TextView) ButterKnife.findById(tabView, R.id.tvTabTitle);
                    // The selected title gets the bold asset font; onTabUnselected puts back the
                    // light one.
                    tvTabTitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", "Roboto/Roboto-Bold.ttf")));
                }
                ((TopFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(tab.getPosition())).requestHeight();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                final View tabView = tab != null ? tab.getCustomView() : null;
                if (tabView != null)
                {
                    final TextView tvTabTitle = (TextView) ButterKnife.findById(tabView, R.id.tvTabTitle);
                    tvTabTitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", "Roboto/Roboto-Light.ttf")));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
                // When tab 0 is already selected, firstTab.select() below lands here instead of
                // onTabSelected; the flag lets that first reselect request the height and ignores
                // later taps.
                if (tab.getPosition() == 0 && !firstItemAlreadyReselected)
                {
                    ((TopFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(tab.getPosition())).requestHeight();
                    firstItemAlreadyReselected = true;
                }
            }
        });

        // createTabView returns null when the fragment is not added; the tab then has no custom
        // view, and the font code skips it through its null checks.
        for (int i = 0; i < tabLayout.getTabCount(); i++)
        {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null)
            {
                // getPageTitle indexes a fixed four-entry array, so a fifth page would throw here.
                tab.setCustomView(createTabView(sectionsPagerAdapter.getPageTitle(i).toString()));
            }
        }

        final TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        if (firstTab != null)
        {
            firstTab.select();
            // Sent directly because the select above may reach onTabReselected rather than
            // onTabSelected.
            sendGAHit(((BaseFragment) sectionsPagerAdapter.getItem(firstTab.getPosition())).getGAScreenName());

            final View firstTabCustomView = firstTab.getCustomView();
            if (firstTabCustomView != null)
            {
                final TextView tvTabTitle = (TextView) ButterKnife.findById(firstTabCustomView, R.id.tvTabTitle);
                FontUtils.setFontType(getActivity(), tvTabTitle, FontUtils.INDX_ROBOTO_BOLD);
            }
        }
    }

    /**
     * Looks only at page 0. Any exception, such as a null tabsPager after unbind, is logged and
     * swallowed.
     */
    public void onBasePlaybackStateChanged(PlaybackStateCompat state)
    {
        try
        {
            // getItem(0) returns the instance recorded by instantiateItem, which after recreation
            // can be a restored fragment rather than the one made in createTabs.
            final BaseFragment fragment = (BaseFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(0);
            if (fragment != null && fragment.isAdded() && fragment.isVisible())
            {
                if (fragment instanceof FavoriteSongsFragment)
                {
                    final FavoriteSongsFragment favoriteSongsFragment = ((FavoriteSongsFragment) fragment);
                    favoriteSongsFragment.setCurrentSongState(state);
                }
            }
        }
        catch (Exception e)
        {
            Timber.e(e, null);
        }
    }

    /**
     * Same lookup and guards as onBasePlaybackStateChanged, forwarding metadata instead of
     * playback state.
     */
    public void onBaseMetadataChanged(MediaMetadataCompat metadata)
    {
        try
        {
            final BaseFragment fragment = (BaseFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(0);
            if (fragment != null && fragment.isAdded() && fragment.isVisible())
            {
                if (fragment instanceof FavoriteSongsFragment)
                {
                    final FavoriteSongsFragment favoriteSongsFragment = ((FavoriteSongsFragment) fragment);
                    favoriteSongsFragment.setCurrentSong(metadata);
                }
            }
        }
        catch (Exception e)
        {
            Timber.e(e, null);
        }
    }

    /**
     * The worker thread checks isAdded and the activity, then posts the height request for the
     * selected tab to the UI thread, where it is skipped once the view is gone.
     */
    public void requestHeightOnNewThread()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                final FragmentActivity activity = getActivity();
                if (isAdded() && activity != null)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Checked again on the UI thread, since the view can be destroyed
                            // between the worker's check and this run.
                            if (isAdded() && tabsPager != null)
                                ((TopFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(tabLayout.getSelectedTabPosition())).requestHeight();
                        }
                    });
                }
            }
        }.start();
    }

    private View createTabView(final String tabTitle)
    {
        if (isAdded())
        {
            // When called on the UI thread, runOnUiThread runs at once, so the title is set before
            // the view is returned.
            final View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_top_list_tab_view, null);
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    final TextView tv = (TextView) ButterKnife.findById(v, R.id.tvTabTitle);
                    tv.setText(tabTitle);
                }
            });
            return v;
        }
        return null;
    }

    /**
     * Left empty; attach notices from pages need no action here.
     */
    @Override
    public void onFragmentAttached(Class<?> callLocation)
    {
    }

    @Override
    public void onHeightRequested(int measuredHeight)
    {
        try
        {
            // Caps the pager so it fits below the tabs with a 20dp margin. With a container of
            // 800px, tabs of 100px and 20dp = 40px, the cap is 660: a request of 900 gives 660 and
            // a request of 500 gives 500. The cast requires the layout to use SwipeableViewPager.
            final int tabLayoutMaxHeight = llTopContainer.getHeight() - tabLayout.getHeight() - CommonUtils.dpToPx(getContext(), 20.0F);
            ((SwipeableViewPager) tabsPager).setHeight(measuredHeight > tabLayoutMaxHeight ? tabLayoutMaxHeight : measuredHeight);
        }
        catch (Exception e)
        {
            Timber.e(e, null);
        }
    }

    @Override
    public String getGAScreenName()
    {
        // Returns null; the hits sent from this class use the child pages' screen names.
        return null;
    }

    @Override
    protected String getTitle()
    {
        return getString(R.string.menu_favorite_music);
    }

    private static class SectionsPagerAdapter extends FragmentPagerAdapter
    {

        /**
         * Pages by position; its size is getCount. instantiateItem overwrites each entry with the
         * fragment the FragmentManager hands back, which may be an existing one found by tag.
         */
        private final List<BaseFragment> mFragmentList = new ArrayList<>();

        /**
         * Used only to read title strings; createTabs passes the activity.
         */
        private Context context;

        public SectionsPagerAdapter(FragmentManager fm, Context context)
        {
            super(fm);
            this.context = context;
        }

        public Context getContext()
        {
            return context;
        }

        public void setContext(Context context)
        {
            this.context = context;
        }

        @Override
        public Fragment getItem(int position)
        {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            final Object item = super.instantiateItem(container, position);
            // Keeps getItem pointing at the live instance, so forwarding calls reach the fragment
            // actually on screen.
            mFragmentList.set(position, (BaseFragment) item);
            return item;
        }

        @Override
        public int getCount()
        {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return getTabTitles()[position];
        }

        public void addFragment(BaseFragment fragment)
        {
            mFragmentList.add(fragment);
        }

        public String[] getTabTitles()
        {
            // Four titles in page order, upper-cased with the default locale.
            return new String[]{getContext().getString(R.string.title_favorite_songs).toUpperCase(), getContext().getString(R.string.title_favorite_albums).toUpperCase(), getContext().getString(R.string.title_favorite_artists).toUpperCase(), getContext().getString(R.string.title_favorite_playlists).toUpperCase()};
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks isAdded but not visibility, so the song list updates even while another tab is shown.
     */
    public void removeFavoriteSong(int songId) {
        Fragment f = ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(0);
        if (f != null && f instanceof FavoriteSongsFragment && f.isAdded())
            ((FavoriteSongsFragment) f).removeFavoriteItem(songId);
    }
}
