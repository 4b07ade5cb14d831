/*
 * Shows paged song search results for a query passed in the launching intent, and lets the user
 * play a song, add it to a playlist or open its album or artist. onCreate builds the list and
 * starts a thread that waits on a latch; onResume registers the bus subscribers and releases the
 * latch, so the first search request goes out only once the response and error handlers can
 * receive it. Each search posts a request through SearchApiHelper; the response handler appends
 * the page and stops paging once a short page arrives, while the scroll listener asks for later
 * pages by offset. Playback callbacks keep the adapter's current-song marker and play state in
 * step with the media session.
 */
package com.lanvonix.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.adapters.SearchSongsAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.interfaces.ToolbarTitleFormatter;
import com.lanvonix.player.MusicProvider;
import com.lanvonix.player.playback.PlaybackManager;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.SearchApiHelper;
import com.lanvonix.rest.pojos.SearchApiRequestPojo;
import com.lanvonix.rest.pojos.SearchSongsApiResponsePojo;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.EndlessRecyclerOnScrollListener;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.ImplementedMapEntry;
import com.lanvonix.views.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class SearchSongsActivity extends BaseActivity implements ToolbarTitleFormatter,
        SearchSongsAdapter.Callbacks {
    public static final int REQUEST_CODE = 117;
    /**
     * Page size for every search request, and also the threshold in updateUi: a page with fewer
     * rows than this is taken as the last one.
     */
    private static final int LIMIT = 50;

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.rvSongsList)
    RecyclerView rvSongsList;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private SearchSongsAdapter adapter;
    private LocalSubscribers localSubscribers;
    private String searchQuery;
    /**
     * Counted down once, in the first onResume after onCreate; the SearchSongsThread started in
     * onCreate blocks on it, so the first request follows subscriber registration.
     */
    private CountDownLatch searchSongsLatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_songs);
        ButterKnife.bind(this);

        searchQuery = getIntent().getStringExtra("com.lanvonix.INTENT_EXTRA_SEARCH_QUERY");

        // An empty or missing query ends the activity before any view setup, subscriber creation
        // or search thread starts.
        if (TextUtils.isEmpty(searchQuery)) {
            Toast.makeText(this, getString(R.string.service_unavailable), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        localSubscribers = new LocalSubscribers();

        searchSongsLatch = new CountDownLatch(1);

        if (toolbar != null) {
            toolbar.setTitle(formatToolbarTitle(searchQuery));
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_gray1a));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            // Elevation draws no shadow before Lollipop, so on those versions a background with a
            // bottom stroke marks the toolbar's edge instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_white_bottom_stroke_graycc));
            }
            ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(this, 4.0F));
        }

        adapter = new SearchSongsAdapter(this, new ArrayList<SongModel>(), this);
        adapter.setHeaderIgnored(true);
        adapter.setFooterIgnored(true);
        adapter.setSearchQuery(searchQuery);

        rvSongsList.setAdapter(adapter);
        rvSongsList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSongsList.setLayoutManager(layoutManager);

        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int currentPage) {
                // Pages are requested by offset: currentPage 2 with LIMIT 50 asks for rows
                // starting at offset 100, sorted by created_at, descending.
                searchSongs(searchQuery, "created_at", "desc", LIMIT, currentPage * LIMIT);
            }
        };

        rvSongsList.addOnScrollListener(endlessRecyclerOnScrollListener);
        // With no item animator, the full notifyDataSetChanged refreshes in updateUi redraw rows
        // without change animations.
        rvSongsList.setItemAnimator(null);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.divider_item_decoration_1px_white),
                        false, false, ContextCompat.getColor(this, R.color.grayCC));
        rvSongsList.addItemDecoration(dividerItemDecoration);

        // Stays hidden until updateUi runs, either with the first page or with the empty list the
        // error handler passes when nothing has loaded.
        rvSongsList.setVisibility(View.GONE);

        // the first search waits until onResume has registered the subscribers
        new SearchSongsThread(searchQuery, "created_at", "desc", LIMIT, 0).start();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (TextUtils.isEmpty(searchQuery)) {
            Toast.makeText(this, getString(R.string.service_unavailable), Toast.LENGTH_LONG).show();
            finish();
        }

        // Registered on every resume and unregistered in onPause, so Otto delivers responses to
        // the handlers below only while the activity is resumed.
        BusProvider.getInstance().register(localSubscribers);

        // Only the first resume after onCreate sees a count above zero; resetting the scroll
        // listener and counting down then releases SearchSongsThread to send the offset-0 request.
        if (searchSongsLatch.getCount() > 0) {
            // reset pagination
            endlessRecyclerOnScrollListener.reset(0, true);
            searchSongsLatch.countDown();
        }

        // Called after registration, so any events the manager posts for this class can reach
        // LocalSubscribers.
        EventManager.getInstance().produceEvents(SearchSongsActivity.class);

        // Re-syncs the highlighted song and its play state, which may have changed while the
        // activity was paused.
        setCurrentSong(adapter);
        setCurrentSongState(adapter);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    @Override
    public SpannableString formatToolbarTitle(String s) {
        s = CommonUtils.checkString(s, "");

        // The whole title gets one Roboto Regular font span and one gray1A colour span, both
        // covering 0 to its length; for "rock" both ranges are {0, 4}. Any failure while styling
        // is logged and null is returned, and that null becomes the toolbar title.
        try {
            ArrayList<ImplementedMapEntry<Integer[], String>> fontsList = new ArrayList<>();

            Integer[] fontRange;

            fontRange = new Integer[] { 0, s.length() };
            fontsList.add(new ImplementedMapEntry<>(fontRange, "Roboto/Roboto-Regular.ttf"));

            ArrayList<ImplementedMapEntry<Integer[], Integer>> foregroundColors = new ArrayList<>();

            Integer[] colorRange = new Integer[] { 0, s.length() };
            foregroundColors.add(new ImplementedMapEntry<>(colorRange, getFormattedToolbarTitleColor()));

            return FontUtils.styleStringWithFontsAndForegroundColors(this, s, fontsList, foregroundColors);
        } catch (Exception ex) {
            Timber.e(ex, null);
        }

        return null;
    }

    @Override
    public int getFormattedToolbarTitleColor() {
        return ContextCompat.getColor(this, R.color.gray1A);
    }

    /**
     * Entry point for playback-state callbacks; a row is marked playing only for STATE_PLAYING, so
     * paused, buffering or stopped all show as not playing.
     */
    public void setCurrentSongState(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }

        if (adapter != null) {
            adapter.setCurrentSongPlaying(state.getState() == PlaybackStateCompat.STATE_PLAYING);
        }
    }

    /**
     * Reads the state from the media controller instead of a callback; does nothing while the
     * playback manager has no queue manager or the controller has no state.
     */
    private void setCurrentSongState(SearchSongsAdapter adapter) {
        if (adapter == null) {
            return;
        }

        if (PlaybackManager.getInstance().getQueueManager() == null) {
            return;
        }

        MediaControllerCompat mediaController = getMediaControllerCompat();
        if (mediaController == null || mediaController.getPlaybackState() == null) {
            return;
        }

        adapter.setCurrentSongPlaying(mediaController.getPlaybackState().getState() ==
                PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Highlights the song whose media id is in the new metadata's description; missing metadata
     * leaves the highlight unchanged.
     */
    private void setCurrentSong(MediaMetadataCompat metadata) {
        if (adapter == null || metadata == null || metadata.getDescription() == null) {
            return;
        }

        adapter.setCurrentSong(metadata.getDescription().getMediaId());
    }

    /**
     * Takes the current song from the playback queue rather than from metadata; if the queue
     * manager, the current item or its description is missing, the highlight stays as it is.
     */
    private void setCurrentSong(SearchSongsAdapter adapter) {
        if (adapter == null) {
            return;
        }

        if (PlaybackManager.getInstance().getQueueManager() == null) {
            return;
        }

        MediaSessionCompat.QueueItem currentMusic =
                PlaybackManager.getInstance().getQueueManager().getCurrentMusic();

        if (currentMusic == null || currentMusic.getDescription() == null) {
            return;
        }

        adapter.setCurrentSong(currentMusic.getDescription().getMediaId());
    }

    private void updateUi(List<SongModel> songs) {
        if (songs == null) {
            return;
        }

        // A short page means there are no more rows: 50 songs keeps paging on, while 37 switches
        // further loads off. The empty list from the error handler also switches paging off.
        if (songs.size() < LIMIT) {
            endlessRecyclerOnScrollListener.setShouldLoadMore(false);
        }

        // Reads back the adapter set on the RecyclerView in onCreate.
        SearchSongsAdapter songsAdapter = (SearchSongsAdapter) rvSongsList.getAdapter();

        songsAdapter.addItems(songs);
        songsAdapter.notifyDataSetChanged();

        // New rows may include the playing song, so the highlight and play state are applied again
        // after the data change.
        setCurrentSong(songsAdapter);
        setCurrentSongState(songsAdapter);

        rvSongsList.setVisibility(View.VISIBLE);
    }

    private void searchSongs(String searchQuery, String sortType, String orderType, Integer limit, Integer offset) {
        // Starts the progress indicator, which stopProgress ends in either the response handler or
        // the error handler. The request lists SearchSongsActivity as its class, the same class
        // the handlers pass to canBeProcessed.
        startProgress();

        SearchApiRequestPojo apiRequestPojo = new SearchApiRequestPojo.Builder()
                .searchQuery(searchQuery)
                .sortType(sortType)
                .orderType(orderType)
                .limit(limit)
                .offset(offset)
                .build();

        SearchApiHelper.request(SearchApiHelper.Type.SONGS, this,
                new SearchApiHelper.SearchApiRequestEvent(new Class[] { SearchSongsActivity.class }, null,
                        apiRequestPojo));
    }

    @Override
    public void onViewMore(Class<?> clazz) {
    }

    @Override
    public void onItemClicked(SongModel song) {
        // With no adapter or no loaded rows, only the clicked song is played; otherwise the loaded
        // rows become the playlist before playback starts at the clicked song.
        SearchSongsAdapter songsAdapter = (SearchSongsAdapter) rvSongsList.getAdapter();
        if (songsAdapter == null) {
            SongHelper.playOnlyThisSong(song, getMediaControllerCompat());
            return;
        }

        ArrayList<SongModel> songs = songsAdapter.getDataList();

        if (songs == null || songs.isEmpty()) {
            SongHelper.playOnlyThisSong(song, getMediaControllerCompat());
            return;
        }

        // This is a reference comparison: the provider's playlist is replaced only when it is not
        // already the very list object the adapter returned.
        if (songs != MusicProvider.getInstance().getSongPlaylistShuffledOrNot()) {
            MusicProvider.getInstance().setSongPlaylist(songs);
        }

        SongHelper.playThisSong(song, getMediaControllerCompat());
    }

    @Override
    public void onAddToPlaylist(SongModel song) {
        if (song == null) {
            return;
        }

        Intent intent = new Intent(this, AddToPlaylistActivity.class);
        // Only the song id is passed to AddToPlaylistActivity; a null song does nothing.
        intent.putExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", song.getId());
        startActivityForResult(intent, AddToPlaylistActivity.REQUEST_CODE);
        overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
    }

    @Override
    public void onSeeAlbum(SongModel song) {
        if (song == null || song.getAlbumId() == null) {
            return;
        }

        Intent intent = new Intent(this, AlbumDetailsActivity.class);
        // CLEAR_TOP makes an AlbumDetailsActivity already in the task come forward with the
        // activities above it closed, rather than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", song.getAlbumId());
        startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onSeeArtist(SongModel song) {
        // As in onSeeAlbum, nothing happens without an artist id.
        if (song == null || song.getArtistId() == null) {
            return;
        }

        Intent intent = new Intent(this, ArtistDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", song.getArtistId());
        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onBasePlaybackStateChanged(PlaybackStateCompat state) {
        setCurrentSongState(state);
    }

    @Override
    public void onBaseMetadataChanged(MediaMetadataCompat metadata) {
        setCurrentSong(metadata);
    }

    @Override
    public void updateSongFavoriteStatus(int songId, boolean favorite) {
        // The base class updates its own state first; the adapter update is wrapped so that a
        // missing adapter or a failed cast is only logged.
        super.updateSongFavoriteStatus(songId, favorite);

        try {
            SearchSongsAdapter songsAdapter = (SearchSongsAdapter) rvSongsList.getAdapter();
            songsAdapter.updateItemFavoriteStatus(songId, favorite);
        } catch (Exception ex) {
            Timber.e(ex, null);
        }
    }

    @Override
    public String getGAScreenName() {
        return "Cautare - mai multe melodii";
    }

    @Override
    public boolean shouldConnectToMediaSession() {
        return true;
    }

    @Override
    public boolean shouldDisplayPlaybackControls() {
        return true;
    }

    @Override
    protected boolean useExitMechanism() {
        return false;
    }

    /**
     * Bus handlers, which receive events only between onResume and onPause. Each handler drops
     * events that are null, carry no object, are not for this class or fail the content check, and
     * removes an accepted event from EventManager before acting on it.
     */
    private class LocalSubscribers extends AbstractSubscribers {

        @Subscribe
        public void onSearchSongsApiResponseEvent(SearchApiHelper.SearchApiResponseEvent<SearchSongsApiResponsePojo> event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(SearchSongsActivity.class)) {
                return;
            }

            if (!event.satisfiesContentConstraint(null)) {
                return;
            }

            // first remove the event from the event manager
            EventManager.getInstance().removeEvent(event.getUuid());

            // A null song list skips the UI update, but progress still stops.
            updateUi(event.getObject().getSongs());

            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(SearchSongsActivity.class)) {
                return;
            }

            if (!event.satisfiesContentConstraint(null)) {
                return;
            }

            // first remove the event from the event manager
            EventManager.getInstance().removeEvent(event.getUuid());

            // When the error comes before any rows are shown, an empty update makes the list
            // visible and turns paging off; once rows exist, the list is left as it is.
            if (((SearchSongsAdapter) rvSongsList.getAdapter()).getDataList().size() == 0) {
                updateUi(new ArrayList<SongModel>());
            }

            Timber.i(event.getObject().toString());

            stopProgress();

            // The dialog's message is the error body passed through checkString, with the
            // service-unavailable text as the default.
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null,
                    getString(R.string.error), true,
                    CommonUtils.checkString(event.getObject().getErrorBody(),
                            getString(R.string.service_unavailable)));
        }
    }

    /**
     * Carries one search's arguments to a background thread that waits for the latch, then posts
     * the request back to the UI thread, because searchSongs touches views.
     */
    private class SearchSongsThread extends Thread {
        private String searchQuery;
        private String sortType;
        private String orderType;
        private Integer limit;
        private Integer offset;

        public SearchSongsThread(String searchQuery, String sortType, String orderType, Integer limit, Integer offset) {
            this.searchQuery = searchQuery;
            this.sortType = sortType;
            this.orderType = orderType;
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        public void run() {
            try {
                // Blocks until the first onResume counts the latch down; if the thread is
                // interrupted, the error is logged and this search is never sent.
                searchSongsLatch.await();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchSongs(searchQuery, sortType, orderType, limit, offset);
                    }
                });
            } catch (InterruptedException ex) {
                Timber.e(ex, null);
            }
        }
    }
}
