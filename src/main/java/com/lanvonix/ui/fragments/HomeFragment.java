/*
 * Builds the home screen from one home API response: a recommendations slider, tabbed lists of top
 * songs, artists and albums, and a list of music genres. After the view is created, a background
 * thread waits on a one-shot latch that onResume releases, then posts getHome to the UI thread.
 * The response arrives on the event bus through LocalSubscribers, which is registered only between
 * onResume and onPause and passes the data to the three update methods. Clicks open detail
 * activities, and any favorite changes made there come back through onActivityResult. Playback and
 * favorite updates from outside reach the top-songs list only when it is the first tab.
 */
package com.lanvonix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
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
import com.lanvonix.adapters.HomeRecommendationsSliderAdapter;
import com.lanvonix.base.BaseFragment;
import com.lanvonix.base.BaseNavigationViewItemContentFragment;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.db.models.ArtistModel;
import com.lanvonix.db.models.GenreModel;
import com.lanvonix.db.models.PlaylistModel;
import com.lanvonix.db.models.RecommendedModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.HomeApiHelper;
import com.lanvonix.ui.AlbumDetailsActivity;
import com.lanvonix.ui.AlbumsByGenreAndOrStyleActivity;
import com.lanvonix.ui.GenresActivity;
import com.lanvonix.ui.PlaylistDetailsActivity;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.views.LanvonixCirclePageIndicator;
import com.lanvonix.views.SwipeableViewPager;
import com.google.android.material.tabs.TabLayout;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class HomeFragment extends BaseNavigationViewItemContentFragment implements HomeRecommendationsSliderAdapter.Callbacks, TopFragment.Callbacks
{
    /**
     * These views are set by HomeFragment$$ViewBinder in onCreateView and nulled again in
     * onDestroyView.
     */
    @Bind(R.id.llRecommendationsContainer) LinearLayout llRecommendationsContainer;
    @Bind(R.id.vpRecommendations) ViewPager vpRecommendations;
    @Bind(R.id.vpiPagerIndicator) LanvonixCirclePageIndicator vpiPagerIndicator;
    @Bind(R.id.llTopContainer) LinearLayout llTopContainer;
    @Bind(R.id.tabs) TabLayout tabLayout;
    @Bind(R.id.tabsPager) ViewPager tabsPager;
    @Bind(R.id.llMusicGenresMainContainer) LinearLayout llMusicGenresMainContainer;
    @Bind(R.id.llMusicGenresContainer) LinearLayout llMusicGenresContainer;

    /**
     * Created once in onCreate, so the same subscriber object is registered in every onResume and
     * unregistered in every onPause.
     */
    private LocalSubscribers localSubscribers;
    private HomeRecommendationsSliderAdapter homeRecommendationsSliderAdapter;
    /**
     * Has a count of one, is created in onCreate and is released by the first onResume. Once at
     * zero it stays there, so any later GetHomeThread passes await at once.
     */
    private CountDownLatch getHomeLatch;
    /**
     * Kept so onDestroyView can interrupt the thread while it still waits on the latch.
     */
    private Thread getHomeThread;

    @Override
    protected String getTitle()
    {
        return getString(R.string.menu_home);
    }

    /**
     * Fixed screen name reported for hits; unlike getTitle it does not depend on the locale.
     */
    @Override
    public String getGAScreenName()
    {
        return "Start";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        localSubscribers = new LocalSubscribers();
        getHomeLatch = new CountDownLatch(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Starts with every section hidden: the slider gets an empty adapter, and the top tabs and the
     * genre block are set to GONE. Each is shown only when a response supplies data for it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initRecommendationsUi(new ArrayList<RecommendedModel>());
        showTops(false);
        llMusicGenresMainContainer.setVisibility(View.GONE);

        // The thread waits until onResume releases the latch before loading the home data
        getHomeThread = new GetHomeThread();
        // A new thread starts each time the view is created. If an earlier onResume already
        // released the latch, it loads at once.
        getHomeThread.start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // When there are no callbacks, the toolbar title is left unchanged.
        if (getNavigationViewItemCallbacks() != null) {
            getNavigationViewItemCallbacks().requestChangeToolbarTitle(false, formatToolbarTitle(getTitle()));
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered before the latch is released and before produceEvents, so anything posted for
        // HomeFragment from here on reaches localSubscribers.
        BusProvider.getInstance().register(localSubscribers);

        // Only the first resume changes the latch; later resumes see a count of zero and skip it.
        if (getHomeLatch.getCount() > 0) {
            getHomeLatch.countDown();
        }

        EventManager.getInstance().produceEvents(HomeFragment.class);
    }

    @Override
    public void onPause()
    {
        // Unregistered before super.onPause, so while the fragment is paused bus events are not
        // delivered to localSubscribers.
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        // Interrupting a thread still blocked in await makes it end without calling getHome. A
        // thread that has already posted its runnable is not affected.
        if (getHomeThread != null) {
            getHomeThread.interrupt();
        }
        // Runs the view binder's unbind, clearing every @Bind field before super tears down the
        // view.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Shows progress and sends the home request naming HomeFragment.class. Both subscriber methods
     * pass that same class to canBeProcessed, and each calls stopProgress when it handles an
     * event.
     */
    private void getHome()
    {
        startProgress();
        HomeApiHelper.home(getActivity(), new HomeApiHelper.HomeApiRequestEvent(new Class[]{HomeFragment.class}, null, null));
    }

    /**
     * Called with an empty list each time a view is made. It attaches a fresh adapter, the
     * page-change listener and the indicator (at page 0) to the pager, and hides the container
     * until updateRecommendationsUi gets items.
     */
    private void initRecommendationsUi(ArrayList<RecommendedModel> recommendations)
    {
        homeRecommendationsSliderAdapter = new HomeRecommendationsSliderAdapter(getActivity(), recommendations, this);
        vpRecommendations.setAdapter(homeRecommendationsSliderAdapter);
        vpRecommendations.addOnPageChangeListener(new RecommendationsPageChangeListener(vpRecommendations));
        vpiPagerIndicator.setViewPager(vpRecommendations, 0);
        llRecommendationsContainer.setVisibility(View.GONE);
    }

    private void updateRecommendationsUi(ArrayList<RecommendedModel> recommendations)
    {
        // A null list leaves the adapter's current items in place, and the line below still hides
        // the container.
        if (homeRecommendationsSliderAdapter != null && recommendations != null) {
            homeRecommendationsSliderAdapter.setItems(recommendations);
            homeRecommendationsSliderAdapter.notifyDataSetChanged();
        }

        // For example, three recommendations show the container, while an empty or null list hides
        // it.
        llRecommendationsContainer.setVisibility(recommendations == null || recommendations.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Rebuilds the top tabs from scratch for each response, adding one tab per non-empty list in
     * the fixed order songs, artists, albums. For example, no songs, five artists and two albums
     * give two tabs, artists at 0 and albums at 1, so tab 0 is not always the songs list.
     */
    private void createTabs(final ArrayList<SongModel> songs, final ArrayList<ArtistModel> artists, final ArrayList<AlbumModel> albums)
    {
        // With all three lists empty or null nothing is touched. Tabs from an earlier response, or
        // the hidden state set in onViewCreated, stay as they are.
        if ((songs == null || songs.isEmpty()) && (artists == null || artists.isEmpty()) && (albums == null || albums.isEmpty())) {
            return;
        }

        // Old tab fragments left in the child fragment manager would be reattached in place of the
        // new ones, so the current adapter is dropped and those fragments are removed first.
        tabsPager.setAdapter(null);
        FragmentUtils.removeFragments(getChildFragmentManager(), TopFragment.class);

        final SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), getContext());

        if (songs != null && !songs.isEmpty()) {
            sectionsPagerAdapter.addFragment(TopSongsFragment.newInstance(true, songs));
        }

        if (artists != null && !artists.isEmpty()) {
            sectionsPagerAdapter.addFragment(TopArtistsFragment.newInstance(true, artists));
        }

        if (albums != null && !albums.isEmpty()) {
            sectionsPagerAdapter.addFragment(TopAlbumsFragment.newInstance(true, albums));
        }

        tabsPager.setAdapter(sectionsPagerAdapter);
        // A limit of 5 is above the three tabs that can exist, so no tab page is dropped from the
        // pager.
        tabsPager.setOffscreenPageLimit(5);
        tabLayout.setupWithViewPager(tabsPager);
        // The selected tab title gets the bold font and the unselected one the light font. On
        // selection the tab's fragment also calls requestHeight, and HomeFragment, as
        // TopFragment.Callbacks, applies heights to the pager in onHeightRequested.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            // Lets tab 0 request its height on its first reselection only; later reselections do
            // nothing.
            private boolean firstItemAlreadyReselected = false;

            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                tabsPager.setCurrentItem(tab.getPosition());
                // getItem returns the stored fragment instance, so the cast reads the real tab's
                // screen name.
                sendGAHit(((BaseFragment) sectionsPagerAdapter.getItem(tab.getPosition())).getGAScreenName());

                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView tvTabTitle = (TextView) ButterKnife.findById(tabView, R.id.tvTabTitle);
                    tvTabTitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", "Roboto/Roboto-Bold.ttf")));
                }
                ((TopFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(tab.getPosition())).requestHeight();
            }

            @Override
            public void onTabUnselected(@Nullable TabLayout.Tab tab)
            {
                View tabView = null;
                if (tab != null) {
                    tabView = tab.getCustomView();
                }
                if (tabView != null) {
                    TextView tvTabTitle = (TextView) ButterKnife.findById(tabView, R.id.tvTabTitle);
                    tvTabTitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", "Roboto/Roboto-Light.ttf")));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
                if (tab.getPosition() == 0 && !firstItemAlreadyReselected) {
                    ((TopFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(tab.getPosition())).requestHeight();
                    firstItemAlreadyReselected = true;
                }
            }
        });

        // setupWithViewPager created one tab per adapter page. Each gets a custom view titled from
        // getPageTitle.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i, sectionsPagerAdapter.getPageTitle(i).toString()));
            }
        }

        // Sends tab 0's hit and sets its bold title here, because selecting a tab that is already
        // selected reports a reselection instead of onTabSelected.
        TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        if (firstTab != null) {
            firstTab.select();
            sendGAHit(((BaseFragment) sectionsPagerAdapter.getItem(firstTab.getPosition())).getGAScreenName());
            View firstTabCustomView = firstTab.getCustomView();
            if (firstTabCustomView != null) {
                TextView tvTabTitle = (TextView) ButterKnife.findById(firstTabCustomView, R.id.tvTabTitle);
                tvTabTitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", "Roboto/Roboto-Bold.ttf")));
            }
        }

        // The early return ensures at least one list is non-empty here, so this always shows the
        // tops.
        showTops((songs != null && !songs.isEmpty()) || (artists != null && !artists.isEmpty()) || (albums != null && !albums.isEmpty()));
    }

    /**
     * Inflates a tab view with no parent and sets its title through a runnable on the UI thread.
     * If the fragment is not added, the title is left unset.
     */
    private View createTabView(final int position, final String tabTitle)
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.home_top_list_tab_view, null);

        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable()   // Update the UI from the UI thread
            {
                public void run()
                {
                    ((TextView) ButterKnife.findById(v, R.id.tvTabTitle)).setText(tabTitle);
                }
            });
        }

        return v;
    }

    /**
     * Forwards playback state only to the first tab, and only when that tab is a visible
     * TopSongsFragment. When no tabs were built the pager has no adapter, and the resulting
     * exception is caught and logged.
     */
    public void onBasePlaybackStateChanged(PlaybackStateCompat playbackState)
    {
        try {
            BaseFragment fragment = (BaseFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(0);
            if (fragment == null || !fragment.isAdded() || !fragment.isVisible()) {
                return;
            }

            if (fragment instanceof TopSongsFragment) {
                TopSongsFragment topSongsFragment = ((TopSongsFragment) fragment);
                topSongsFragment.setCurrentSongState(playbackState);
            }
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    /**
     * Same routing as onBasePlaybackStateChanged, but passes the current track metadata instead.
     */
    public void onBaseMetadataChanged(MediaMetadataCompat mediaMetadata)
    {
        try {
            BaseFragment fragment = (BaseFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(0);
            if (fragment == null || !fragment.isAdded() || !fragment.isVisible()) {
                return;
            }

            if (fragment instanceof TopSongsFragment) {
                TopSongsFragment topSongsFragment = ((TopSongsFragment) fragment);
                topSongsFragment.setCurrentSong(mediaMetadata);
            }
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    /**
     * Shows or hides the container, tab strip and pager together, so the three always agree.
     */
    private void showTops(boolean show)
    {
        llTopContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        tabsPager.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces all genre rows with one per non-null genre, then always shows the genre block, even
     * when the list was empty or null.
     */
    private void updateMusicGenresUi(ArrayList<GenreModel> musicGenres)
    {
        // Clearing first keeps a second response from adding duplicate rows.
        llMusicGenresContainer.removeAllViews();

        if (musicGenres != null && !musicGenres.isEmpty()) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (final GenreModel genre : musicGenres) {
                if (genre == null) {
                    continue;
                }

                final View v = inflater.inflate(R.layout.music_genre_item_view, llMusicGenresContainer, false);
                if (v == null) {
                    continue;
                }

                ImageView ivBackgroundHolder = ButterKnife.findById(v, R.id.ivBackgroundHolder);
                // Each image is requested at 706 by 246 with 4 dp rounded corners. The sample
                // image shows while loading and on load errors, and is also set directly if
                // Picasso rejects the request with IllegalArgumentException.
                try {
                    Picasso.with(getContext())
                        .load(CommonUtils.adjustPictureUrl(genre.getImageUrl(), 706, 246, Constants.DEFAULT_CROP_MODE))
                        .transform(new RoundedTransformationBuilder()
                            .cornerRadiusDp(4)
                            .oval(false)
                            .build())
                        .placeholder(R.drawable.sample_music_genre_image)
                        .error(R.drawable.sample_music_genre_image)
                        .into(ivBackgroundHolder);
                } catch (IllegalArgumentException iae) {
                    Timber.e(iae, null);
                    ivBackgroundHolder.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sample_music_genre_image));
                }

                ((TextView) ButterKnife.findById(v, R.id.tvName)).setText(genre.getName());
                TextView tvSongsCounter = (TextView) ButterKnife.findById(v, R.id.tvSongsCounter);
                // For example, a count of 12 gives "12 " followed by the plural form that
                // R.plurals.songs picks for 12. The counter is then hidden on the next line.
                tvSongsCounter.setText(String.format(Locale.US, "%d %s",
                    genre.getSongCount(),
                    getResources().getQuantityString(R.plurals.songs, genre.getSongCount())));
                tvSongsCounter.setVisibility(View.GONE);

                // The styles link opens GenresActivity, while a tap anywhere else on the row opens
                // AlbumsByGenreAndOrStyleActivity. Both pass the genre as a Parcelable under the
                // same extra key.
                ButterKnife.findById(v, R.id.llGoToStyles).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(getContext(), GenresActivity.class);
                        intent.putExtra("com.lanvonix.INTENT_EXTRA_GENRE", (Parcelable) genre);
                        startActivityForResult(intent, GenresActivity.REQUEST_CODE);
                    }
                });

                v.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(getContext(), AlbumsByGenreAndOrStyleActivity.class);
                        intent.putExtra("com.lanvonix.INTENT_EXTRA_GENRE", (Parcelable) genre);
                        startActivityForResult(intent, AlbumsByGenreAndOrStyleActivity.REQUEST_CODE);
                    }
                });

                llMusicGenresContainer.addView(v);
            }
        }

        llMusicGenresMainContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing needs to happen when a top fragment attaches.
     */
    @Override
    public void onFragmentAttached(Class<?> callLocation) {}

    /**
     * Sets the tabs pager's height to the height a tab reports. If the pager is not a
     * SwipeableViewPager, the cast fails and is logged.
     */
    @Override
    public void onHeightRequested(int measuredHeight)
    {
        try {
            ((SwipeableViewPager) tabsPager).setHeight(measuredHeight);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    /**
     * Routes a slider click by type. Type 1 opens album details by id; type 2 builds a
     * PlaylistModel from the item's fields and opens playlist details; type 3 opens the item's URL
     * with ACTION_VIEW. Any other type is ignored. Codes 1 and 2 match the types passed to
     * updateItemFavoriteStatus in onActivityResult.
     */
    @Override
    public void onItemClicked(int type, Object object)
    {
        switch (type) {
            case 1:
                if (object == null) {
                    return;
                }

                Intent intent = new Intent(getContext(), AlbumDetailsActivity.class);
                intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", ((RecommendedModel.Item) object).getId());
                startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
                break;
            case 2:
                if (object == null) {
                    return;
                }

                RecommendedModel.Item recommendedPlaylist = (RecommendedModel.Item) object;
                PlaylistModel playlist = new PlaylistModel.Builder()
                    .id(recommendedPlaylist.getId())
                    .name(recommendedPlaylist.getName())
                    .imageUrl(recommendedPlaylist.getImageUrl())
                    .songCount(recommendedPlaylist.getSongCount())
                    .isFavorite(recommendedPlaylist.getIsFavorite())
                    .type(recommendedPlaylist.getType())
                    .shareUrl(recommendedPlaylist.getShareUrl())
                    .shareText(recommendedPlaylist.getShareText())
                    .build();
                Intent playlistIntent = new Intent(getContext(), PlaylistDetailsActivity.class);
                playlistIntent.putExtra("com.lanvonix.INTENT_EXTRA_PLAYLIST", playlist);
                startActivityForResult(playlistIntent, PlaylistDetailsActivity.REQUEST_CODE);
                break;
            case 3:
                // Failures such as a null object or no app to handle the URL are logged instead of
                // crashing the click.
                try {
                    Intent intentX = new Intent(Intent.ACTION_VIEW);
                    intentX.setData(Uri.parse(((RecommendedModel.Item) object).getUrl()));
                    startActivity(intentX);
                } catch (Exception e) {
                    Timber.e(e, null);
                }
                break;
        }
    }

    /**
     * Copies a favorite change made in a detail screen back into the slider item with the same
     * type and id.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AlbumDetailsActivity.REQUEST_CODE:
                if (resultCode == AlbumDetailsActivity.RESULT_ALBUM_FAVORITE_STATUS_CHANGED) {
                    int albumId = data.getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1);
                    // The extra is compared with 1, so the -1 default for a missing extra reads as
                    // not favorite. A missing id likewise falls back to -1.
                    boolean isFavorite = data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1) == 1;

                    try {
                        ((HomeRecommendationsSliderAdapter) vpRecommendations.getAdapter()).updateItemFavoriteStatus(1, albumId, isFavorite);
                    } catch (Exception e) {
                        Timber.e(e, null);
                    }
                }
                break;
            case PlaylistDetailsActivity.REQUEST_CODE:
                if (resultCode == PlaylistDetailsActivity.RESULT_PLAYLIST_FAVORITE_STATUS_CHANGED) {
                    int playlistId = data.getIntExtra("com.lanvonix.INTENT_EXTRA_PLAYLIST_ID", -1);
                    boolean isFavorite = data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1) == 1;

                    try {
                        ((HomeRecommendationsSliderAdapter) vpRecommendations.getAdapter()).updateItemFavoriteStatus(2, playlistId, isFavorite);
                    } catch (Exception e) {
                        Timber.e(e, null);
                    }
                }
                break;
        }
    }

    /**
     * Passes a song's new favorite state to the first tab when it is an added TopSongsFragment.
     * Other first tabs are skipped, and a missing adapter is caught and logged.
     */
    public void updateSongFavoriteStatus(int songId, boolean isFavorite)
    {
        try {
            Fragment f = ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(0);
            if (f != null && f instanceof TopSongsFragment && f.isAdded()) {
                ((TopSongsFragment) f).updateSongFavoriteStatus(songId, isFavorite);
            }
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    /**
     * Bus handlers that run only while registered, between onResume and onPause. Each ignores
     * events with no payload or not addressed to HomeFragment, and removes a handled event from
     * EventManager by its uuid.
     */
    private class LocalSubscribers extends AbstractSubscribers
    {
        @Subscribe
        public void onHomeApiResponseEvent(HomeApiHelper.HomeApiResponseEvent event)
        {
            if (event == null || event.getObject() == null || !event.canBeProcessed(HomeFragment.class)) {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());
            updateRecommendationsUi(event.getObject().getRecommendations());
            createTabs(event.getObject().getTopSongs(), event.getObject().getTopArtists(), event.getObject().getTopAlbums());
            updateMusicGenresUi(event.getObject().getGenres());
            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event)
        {
            // An error is shown only if the event also passes satisfiesContentConstraint(null).
            if (event == null || event.getObject() == null || !event.canBeProcessed(HomeFragment.class) || !event.satisfiesContentConstraint(null)) {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());
            stopProgress();
            // Shows the error body from the response, with the generic try-again string given to
            // checkString as the fallback.
            AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.error), CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.error_try_again)));
        }
    }

    /**
     * Pager adapter over a list that grows only through addFragment. getItem returns the stored
     * instances instead of creating new ones, and the page count is the list size.
     */
    private static class SectionsPagerAdapter extends FragmentPagerAdapter
    {
        private final List<BaseFragment> mFragmentList = new ArrayList<>();
        private Context context;

        // Returns total number of pages
        @Override
        public int getCount()
        {
            return mFragmentList.size();
        }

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

        /**
         * The title is looked up by the fragment's class, so each tab type has one fixed title; a
         * class not in the map gives null.
         */
        @Override
        public CharSequence getPageTitle(int position)
        {
            return getTabTitles().get(getItem(position).getClass());
        }

        public void addFragment(BaseFragment fragment)
        {
            mFragmentList.add(fragment);
        }

        public Map<Class<?>, String> getTabTitles()
        {
            // Built anew on each call from the adapter's context, with every title upper-cased.
            Map<Class<?>, String> tabTitles = new HashMap<>();
            tabTitles.put(TopSongsFragment.class, getContext().getString(R.string.top_songs).toUpperCase());
            tabTitles.put(TopArtistsFragment.class, getContext().getString(R.string.top_artists).toUpperCase());
            tabTitles.put(TopAlbumsFragment.class, getContext().getString(R.string.top_albums).toUpperCase());
            return tabTitles;
        }
    }

    /**
     * Tracks the selected slider page and animates the disc image on pages found by the tag
     * "recommendationItem" plus the position.
     */
    public static class RecommendationsPageChangeListener implements ViewPager.OnPageChangeListener
    {
        /**
         * The previously selected page. It starts at 0, the page the indicator is set to in
         * initRecommendationsUi.
         */
        private int currentPosition;
        private ViewPager viewPager;

        public RecommendationsPageChangeListener(ViewPager viewPager)
        {
            this.viewPager = viewPager;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position)
        {
            // For example, moving from page 0 to page 1 slides page 1's disc out, resets page 0's
            // disc, then sets currentPosition to 1.
            View page = viewPager.findViewWithTag("recommendationItem" + position);
            if (page != null) {
                ImageView ivDisc = (ImageView) ButterKnife.findById(page, R.id.ivDisc);
                startAnimation(ivDisc);
            }

            resetImageTranslation(currentPosition);
            currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * After 300 ms, slides the view right by 62 dp over 500 ms at a steady rate. A 75 ms step
         * then moves it back from 62 dp to 58 dp and holds it there with fillAfter. A null view is
         * ignored.
         */
        public static void startAnimation(final View view)
        {
            if (view == null) {
                return;
            }

            view.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    TranslateAnimation anim = new TranslateAnimation(0, CommonUtils.dpToPx(view.getContext(), 68 - 6), 0, 0);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setDuration(500);
                    anim.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            TranslateAnimation anim = new TranslateAnimation(
                                CommonUtils.dpToPx(view.getContext(), 68 - 6), CommonUtils.dpToPx(view.getContext(), 64 - 6), 0, 0);
                            anim.setInterpolator(new LinearInterpolator());
                            anim.setDuration(75);
                            anim.setFillAfter(true);
                            view.startAnimation(anim);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }
                    });
                    view.startAnimation(anim);
                }
            }, 300);
        }

        /**
         * After 100 ms, runs a zero-length animation from 50 dp to -12 dp with fillAfter, so the
         * disc jumps to and stays at the -12 dp offset.
         */
        private void resetImageTranslation(int position)
        {
            final ImageView ivDisc = (ImageView) ButterKnife.findById(viewPager.findViewWithTag("recommendationItem" + position), R.id.ivDisc);
            ivDisc.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    TranslateAnimation anim = new TranslateAnimation(CommonUtils.dpToPx(viewPager.getContext(), 56 - 6), -1 * CommonUtils.dpToPx(viewPager.getContext(), 12), 0, 0);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    ivDisc.startAnimation(anim);
                }
            }, 100);
        }
    }

    /**
     * Blocks off the UI thread until the latch opens, then posts getHome to the UI thread only if
     * the fragment is still added. An interrupt during the wait ends the thread with a log entry
     * and no request.
     */
    private class GetHomeThread extends Thread
    {
        @Override
        public void run()
        {
            try {
                getHomeLatch.await();

                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getHome();
                        }
                    });
                }
            } catch (InterruptedException e) {
                Timber.e(e, null);
            }
        }
    }
}
