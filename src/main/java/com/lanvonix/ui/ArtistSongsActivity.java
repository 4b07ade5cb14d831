/*
 * Shows every song of one artist, received as an intent extra, as a paged list under a blurred
 * toolbar, and plays a song when it is tapped. The first request waits on a latch that the first
 * onResume releases, so results arrive only while the event-bus subscribers are registered. Every
 * request goes out through getArtistSongs, and its reply comes back as a bus event: the response
 * handler appends songs through updateUi, and the error handler shows a dialog. The endless-scroll
 * listener and onSort call the same method to fetch later pages or to restart from offset 0 with a
 * new sort. Playback callbacks and onResume keep the adapter's highlighted song and playing state
 * in step with the media controller.
 */
package com.lanvonix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.adapters.ArtistSongsAdapter;
import com.lanvonix.adapters.SortFilterSpinnerAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.models.ArtistModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.interfaces.ToolbarTitleFormatter;
import com.lanvonix.player.MusicProvider;
import com.lanvonix.player.playback.PlaybackManager;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.SongsOrAlbumsByArtistApiHelper;
import com.lanvonix.rest.pojos.SongsByArtistApiResponsePojo;
import com.lanvonix.rest.pojos.SongsOrAlbumsByArtistApiRequestPojo;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.CustomRenderScriptBlur;
import com.lanvonix.utils.EndlessRecyclerOnScrollListener;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.ImplementedMapEntry;
import com.lanvonix.views.DividerItemDecoration;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import timber.log.Timber;

public class ArtistSongsActivity extends BaseActivity implements ToolbarTitleFormatter, ArtistSongsAdapter.Callbacks {

    public static final int REQUEST_CODE = 111;
    /**
     * Page size, used both as the request limit and as the threshold in updateUi for deciding that
     * the last page has arrived.
     */
    private static final int LIMIT = 50;

    /**
     * Views
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.blurView)
    BlurView blurView;
    @Bind(R.id.ivPhoto)
    ImageView ivPhoto;
    @Bind(R.id.tvName)
    TextView tvName;
    @Bind(R.id.rvSongsList)
    RecyclerView rvSongsList;

    /**
     * Adapter which handles the data
     */
    private ArtistSongsAdapter adapter;

    /**
     * Local subscribers registrar
     */
    private LocalSubscribers localSubscribers;

    /**
     * ArtistModel object passed as an intent extra
     */
    private ArtistModel artist;

    /**
     * Listener for infinite scrolling
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    /**
     * Latch which delays the first songs request until the screen is resumed
     */
    private CountDownLatch getArtistSongsLatch;


    // ================================ LIFECYCLE =============================================== //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_songs);

        // Must run before any bound view is used below.
        ButterKnife.bind(this);

        artist = getIntent().getParcelableExtra("com.lanvonix.INTENT_EXTRA_ARTIST");

        // With no artist there is nothing to request, so the screen closes at once; the early
        // return leaves the latch, adapter and listeners unset.
        if (artist == null) {
            Toast.makeText(ArtistSongsActivity.this, getString(R.string.service_unavailable),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // only for bus registrar
        localSubscribers = new LocalSubscribers();

        // Count 1: a single countDown in onResume releases the waiting GetArtistSongsThread.
        getArtistSongsLatch = new CountDownLatch(1);

        // make a reference to the root drawing view
        final View rootView = getWindow().getDecorView();
        // setup the blur view
        blurView.setupWith(rootView.findViewById(android.R.id.content))
                .windowBackground(rootView.getBackground())
                .blurAlgorithm(new CustomRenderScriptBlur(this, true))
                .blurRadius(16F);
        // disable blurring until the list is scrolled
        blurView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs on the UI thread after the view is attached, leaving the blur
                // off while the top of the list is showing.
                blurView.setWillNotDraw(true);
                blurView.invalidate();
            }
        });

        // The title is blanked and the navigation icon routes back presses through onBackPressed.
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(this, 4));
        }

        // A null or empty name is shown as an empty string.
        tvName.setText(!TextUtils.isEmpty(artist.getName()) ?
                artist.getName() : "");

        // The image URL is resized to 150x150 and cropped to a circle; any
        // IllegalArgumentException thrown while building the request falls back to the placeholder
        // instead of crashing.
        try {
            Picasso.with(ArtistSongsActivity.this)
                    .load(CommonUtils.adjustPictureUrl(artist.getImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE))
                    .transform(new CropCircleTransformation())
                    .placeholder(R.drawable.placeholder_artist_rounded)
                    .error(R.drawable.placeholder_artist_rounded)
                    .into(ivPhoto);
        } catch (IllegalArgumentException iae) {
            // set empty image and don't crash
            ivPhoto.setImageDrawable(
                    ContextCompat.getDrawable(this, R.drawable.placeholder_artist_rounded));
        }

        rvSongsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) rvSongsList.getLayoutManager();
                // The blur and a gray toolbar background are on whenever item 0 is not fully
                // visible, including the -1 case where no item is fully visible; they go back to
                // transparent once item 0 is fully shown.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                    // if the first item is not visible, enable blurring
                    if (toolbar != null) {
                        blurView.setOverlayColor(ContextCompat.getColor(ArtistSongsActivity.this,
                                R.color.gray_40_opacity));
                        blurView.setWillNotDraw(false);
                        blurView.invalidate();
                        toolbar.setBackgroundColor(
                                ContextCompat.getColor(ArtistSongsActivity.this,
                                        R.color.gray_40_opacity));
                    }
                } else {
                    // if the first item is visible, disable blurring
                    if (toolbar != null) {
                        blurView.setOverlayColor(ContextCompat.getColor(ArtistSongsActivity.this,
                                android.R.color.transparent));
                        blurView.setWillNotDraw(true);
                        blurView.invalidate();
                        toolbar.setBackgroundColor(
                                ContextCompat.getColor(ArtistSongsActivity.this,
                                        android.R.color.transparent));
                    }
                }
            }
        });
        // The adapter starts empty, and updateUi appends each page to it.
        adapter = new ArtistSongsAdapter(this, artist, new ArrayList<SongModel>(), this);
        adapter.setFooterIgnored(true);
        adapter.setSeeArtistShown(true);
        rvSongsList.setAdapter(adapter);
        rvSongsList.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSongsList.setLayoutManager(layoutManager);
        // onLoadMore falls back to the name/asc filter when the adapter has none, the same default
        // used for the first page and in onSort.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                SortFilterSpinnerAdapter.Filter filter =
                        ((ArtistSongsAdapter) rvSongsList.getAdapter()).getCurrentFilter();
                if (filter == null) {
                    filter = new SortFilterSpinnerAdapter.Filter(
                            "name",
                            "asc",
                            getString(R.string.a_to_z));
                }
                // The offset is page times LIMIT, so page 2 requests songs 100 to 149.
                getArtistSongs(artist.getId(), filter.getSortType(), filter.getOrderType(), LIMIT,
                        currentPage * LIMIT);
            }
        };
        rvSongsList.addOnScrollListener(endlessRecyclerOnScrollListener);
        // With no item animator, the full notifyDataSetChanged in updateUi redraws without
        // animating items.
        rvSongsList.setItemAnimator(null);
        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(
                        ContextCompat.getDrawable(this, R.drawable.divider_item_decoration_1px_white),
                        false, false,
                        ContextCompat.getColor(this, R.color.grayCC));
        itemDecoration.setPadding(CommonUtils.dpToPx(this, 10),
                ContextCompat.getColor(this, android.R.color.white));
        rvSongsList.addItemDecoration(itemDecoration);
        // Kept hidden until updateUi receives the first reply, whether that reply holds songs or
        // comes from the error path.
        rvSongsList.setVisibility(View.GONE);
        SortFilterSpinnerAdapter.Filter filter =
                ((ArtistSongsAdapter) rvSongsList.getAdapter()).getCurrentFilter();
        if (filter == null) {
            filter = new SortFilterSpinnerAdapter.Filter(
                    "name",
                    "asc",
                    getString(R.string.a_to_z));
        }
        // The first page is requested from a background thread so that it can block on the latch
        // without blocking onCreate.
        new GetArtistSongsThread(artist.getId(), filter.getSortType(), filter.getOrderType(), LIMIT,
                0).start();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (artist == null) {
            Toast.makeText(ArtistSongsActivity.this, getString(R.string.service_unavailable),
                    Toast.LENGTH_SHORT).show();
            finish();
        }

        // Registered here and unregistered in onPause, so API replies are handled only while the
        // screen is in the foreground.
        BusProvider.getInstance().register(localSubscribers);

        // On the first resume only: this releases the pending first request and resets the scroll
        // listener to page 0, and later resumes skip it.
        if (getArtistSongsLatch.getCount() > 0) {
            getArtistSongsLatch.countDown();
            endlessRecyclerOnScrollListener.reset(0, true);
        }
        // Called after registering, so anything it posts for this class reaches the subscribers
        // just registered.
        EventManager.getInstance().produceEvents(ArtistSongsActivity.class);

        // Resyncs the highlighted song and its playing state, which may have changed while the
        // screen was paused.
        setCurrentSong(adapter);
        setCurrentSongState(adapter);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }


    // ================================ CALLBACKS =============================================== //

    @Override
    public SpannableString formatToolbarTitle(String text) {
        // A null text becomes an empty string, and both spans cover [0, length), so for "Abc" the
        // font and the color apply to indices 0 to 3.
        String constrainedText = CommonUtils.checkString(text, "");
        try {
            ArrayList<Map.Entry<Integer[], String>> fontsList = new ArrayList<>();
            fontsList.add(new ImplementedMapEntry<>(new Integer[] {0, constrainedText.length()},
                    "Roboto/Roboto-Regular.ttf"));

            ArrayList<Map.Entry<Integer[], Integer>> colorsList = new ArrayList<>();
            colorsList.add(new ImplementedMapEntry<>(new Integer[]{0, constrainedText.length()},
                    getFormattedToolbarTitleColor()));

            return FontUtils.styleStringWithFontsAndForegroundColors(this, constrainedText,
                    fontsList, colorsList);
        } catch (Exception e) {
            Timber.e(e, null);
        }
        // Reached only when styling throws; the exception is logged and the caller receives null.
        return null;
    }

    @Override
    public int getFormattedToolbarTitleColor() {
        return ContextCompat.getColor(this, R.color.gray1A);
    }


    // ================================ UPDATE SONG STATE ======================================= //

    public void setCurrentSongState(PlaybackStateCompat state) {
        // Playing counts only for STATE_PLAYING; paused, buffering and every other state mark the
        // current song as not playing.
        if (state != null && adapter != null) {
            adapter.setCurrentSongPlaying((state.getState() == PlaybackStateCompat.STATE_PLAYING));
        }
    }

    private void setCurrentSongState(ArtistSongsAdapter adapter) {
        if (adapter == null) return;
        // Reads the state straight from the media controller rather than waiting for a callback,
        // and does nothing until the playback manager has a queue manager.
        if (PlaybackManager.getInstance().getQueueManager() == null) return;
        MediaControllerCompat mediaController = getMediaControllerCompat();
        if (mediaController != null && mediaController.getPlaybackState() != null) {
            adapter.setCurrentSongPlaying(
                    (mediaController.getPlaybackState().getState()) == PlaybackStateCompat.STATE_PLAYING);
        }
    }

    /**
     * Highlights the song whose media id is in the new metadata; null metadata or a null
     * description leaves the highlight unchanged.
     */
    private void setCurrentSong(MediaMetadataCompat mediaMetadataCompat) {
        if (adapter != null && mediaMetadataCompat != null &&
                mediaMetadataCompat.getDescription() != null) {
            adapter.setCurrentSong(mediaMetadataCompat.getDescription().getMediaId());
        }
    }

    /**
     * Takes the current song from the queue manager instead of from metadata, so the highlight can
     * be set before any metadata callback arrives.
     */
    private void setCurrentSong(ArtistSongsAdapter adapter) {
        if (adapter == null) return;
        if (PlaybackManager.getInstance().getQueueManager() == null) return;
        MediaSessionCompat.QueueItem currentMusic = PlaybackManager.getInstance().getQueueManager()
                .getCurrentMusic();
        if (currentMusic != null && currentMusic.getDescription() != null) {
            adapter.setCurrentSong(currentMusic.getDescription().getMediaId());
        }
    }


    // ================================ INTERNAL METHODS ======================================== //

    private void updateUi(List<SongModel> songsList) {
        if (songsList == null) return;
        // A page shorter than LIMIT means there are no more songs: 37 songs stop further loading,
        // while exactly 50 allow one more request.
        if (songsList.size() < LIMIT) endlessRecyclerOnScrollListener.setShouldLoadMore(false);
        ArtistSongsAdapter adapter = (ArtistSongsAdapter) rvSongsList.getAdapter();
        adapter.addItems(songsList);
        // After new rows are added, the current song and its state are applied again so that newly
        // bound rows show the highlight.
        adapter.notifyDataSetChanged();
        setCurrentSong(adapter);
        setCurrentSongState(adapter);
        rvSongsList.setVisibility(View.VISIBLE);
    }

    private void getArtistSongs(int artistId, String sortType, String orderType, Integer limit,
            Integer offset) {
        // Progress started here is stopped by one of the two subscriber handlers when the reply or
        // the error arrives.
        startProgress();
        SongsOrAlbumsByArtistApiRequestPojo requestPojo =
                new SongsOrAlbumsByArtistApiRequestPojo.Builder()
                        .artistId(artistId)
                        .sortType(SongsOrAlbumsByArtistApiRequestPojo.Type.SONGS, sortType)
                        .orderType(orderType)
                        .limit(limit)
                        .offset(offset)
                        .build();
        // The request event lists this class as its receiver, the same class that both subscribers
        // check with canBeProcessed.
        SongsOrAlbumsByArtistApiHelper.request(
                SongsOrAlbumsByArtistApiHelper.Type.SONGS,
                this, new SongsOrAlbumsByArtistApiHelper.SongsOrAlbumsByArtistApiRequestEvent(
                        new Class[]{ArtistSongsActivity.class}, null, requestPojo));
    }


    // ================================ INFRA CALLBACKS ========================================= //

    @Override
    public void onItemClicked(SongModel songModel) {
        // Without an adapter or loaded songs only the tapped song is played; otherwise the loaded
        // list becomes the playlist.
        ArtistSongsAdapter adapter = (ArtistSongsAdapter) rvSongsList.getAdapter();
        if (adapter == null) {
            SongHelper.playOnlyThisSong(songModel, getMediaControllerCompat());
            return;
        }
        ArrayList<SongModel> songsList = adapter.getDataList();
        if (songsList == null || songsList.isEmpty()) {
            SongHelper.playOnlyThisSong(songModel, getMediaControllerCompat());
            return;
        }
        // This is a reference comparison: the playlist is replaced only when the provider holds a
        // different list object from this adapter's list.
        if (songsList != MusicProvider.getInstance().getSongPlaylistShuffledOrNot())
            MusicProvider.getInstance().setSongPlaylist(songsList);
        SongHelper.playThisSong(songModel, getMediaControllerCompat());
    }


    // ================================ ADAPTER CALLBACKS ======================================= //

    @Override
    public void onAddToPlaylist(SongModel songModel) {
        if (songModel == null) return;
        Intent intent = new Intent(this, AddToPlaylistActivity.class);
        // Passes the song id to the playlist picker and slides it in from the right.
        intent.putExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", songModel.getId());
        startActivityForResult(intent, AddToPlaylistActivity.REQUEST_CODE);
        overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
    }

    @Override
    public void onSeeAlbum(SongModel songModel) {
        // Nothing opens when the song has no album id; CLEAR_TOP makes Android remove any
        // activities above an album screen already in the task and return to that screen.
        if (songModel == null || songModel.getAlbumId() == null) return;
        Intent intent = new Intent(ArtistSongsActivity.this, AlbumDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", songModel.getAlbumId());
        startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onSeeArtist(SongModel songModel) {
        // Nothing opens when the song has no artist id; the intent is built the same way as in
        // onSeeAlbum.
        if (songModel == null || songModel.getArtistId() == null) return;
        Intent intent = new Intent(ArtistSongsActivity.this, ArtistDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", songModel.getArtistId());
        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    /**
     * Left empty, so a view-more action does nothing on this screen.
     */
    @Override
    public void onViewMore(Class<?> senderClass, ArtistModel artistModel) { }

    @Override
    public void onSort(SortFilterSpinnerAdapter.Filter filter) {
        // Starting over with a new sort means emptying the list, resetting paging to page 0 and
        // requesting the first page again; the list stays hidden until updateUi shows it.
        if (filter == null) {
            filter = new SortFilterSpinnerAdapter.Filter(
                    "name",
                    "asc",
                    getString(R.string.a_to_z));
        }
        ((ArtistSongsAdapter) rvSongsList.getAdapter()).clearDataList();
        // Unlike the reset in onResume, this overload takes a third argument, here 0.
        endlessRecyclerOnScrollListener.reset(0, true, 0);
        getArtistSongs(artist.getId(), filter.getSortType(), filter.getOrderType(), LIMIT, 0);
        rvSongsList.setVisibility(View.GONE);
    }

    @Override
    public void onBasePlaybackStateChanged(PlaybackStateCompat state) {
        setCurrentSongState(state);
    }

    @Override
    public void onBaseMetadataChanged(MediaMetadataCompat metadata) {
        setCurrentSong(metadata);
    }


    // ================================ OVERRIDDEN ============================================== //

    @Override
    public void updateSongFavoriteStatus(int songId, boolean isFavorite) {
        // The base class is updated first; a failure while updating the adapter, such as a missing
        // adapter, is logged instead of propagated.
        super.updateSongFavoriteStatus(songId, isFavorite);
        try {
            ArtistSongsAdapter adapter = (ArtistSongsAdapter) rvSongsList.getAdapter();
            adapter.updateItemFavoriteStatus(songId, isFavorite);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    /**
     * These flags tell BaseActivity to turn off its exit mechanism, show playback controls and
     * connect to the media session.
     */
    @Override
    protected boolean useExitMechanism() {
        return false;
    }

    @Override
    public boolean shouldDisplayPlaybackControls() {
        return true;
    }

    @Override
    public boolean shouldConnectToMediaSession() {
        return true;
    }

    @Override
    public String getGAScreenName() {
        return "Artist - mai multe melodii";
    }


    // ================================ SUBSCRIBERS DEFINITIONS ================================= //

    private class LocalSubscribers extends AbstractSubscribers {

        @Subscribe
        public void onGetArtistSongsApiResponseEvent(
                SongsOrAlbumsByArtistApiHelper.SongsOrAlbumsByArtistApiResponseEvent<SongsByArtistApiResponsePojo> event) {
            // The handler ignores null events, null payloads, events not addressed to this class
            // and events that fail the null content constraint.
            if (event == null || event.getObject() == null ||
                    event.canBeProcessed(ArtistSongsActivity.class) == false ||
                    event.satisfiesContentConstraint(null) == false) {
                return;
            }
            // The event is removed from EventManager by its uuid before the songs are applied.
            EventManager.getInstance().removeEvent(event.getUuid());
            updateUi(event.getObject().getSongs());
            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {
            // The same filter as the response handler, so errors from requests made for other
            // screens are ignored.
            if (event == null || event.getObject() == null ||
                    event.canBeProcessed(ArtistSongsActivity.class) == false ||
                    event.satisfiesContentConstraint(null) == false) {
                return;
            }
            EventManager.getInstance().removeEvent(event.getUuid());
            // An empty list still runs updateUi, so the list becomes visible and paging stops
            // because 0 is less than LIMIT.
            if (((ArtistSongsAdapter) rvSongsList.getAdapter()).getDataList().size() == 0)
                updateUi(new ArrayList<SongModel>());
            Timber.i(event.getObject().toString());
            // An error from the songs-by-artist URL runs the same empty update, even when songs
            // are already shown.
            if (event.getObject().getUrl() != null) {
                if (event.getObject().getUrl().toString().equals(
                        ApiServiceUtils.getSongsByArtistMethodUrl())) {
                    updateUi(new ArrayList<SongModel>());
                }
            }

            stopProgress();
            // The dialog shows the error body, or the service-unavailable text when checkString
            // finds nothing usable.
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null,
                    getString(R.string.error),
                    true, CommonUtils.checkString(event.getObject().getErrorBody(),
                            getString(R.string.service_unavailable)));
        }
    }


    // ================================ INNER-CLASSES =========================================== //

    private class GetArtistSongsThread extends Thread {

        /**
         * Request parameters are captured when the thread is built, since the request itself runs
         * later once the latch opens.
         */
        private int artistId;
        private String sortType;
        private String orderType;
        private Integer limit;
        private Integer offset;

        public GetArtistSongsThread(int artistId, String sortType, String orderType, Integer limit,
                Integer offset) {
            this.artistId = artistId;
            this.sortType = sortType;
            this.orderType = orderType;
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        public void run() {
            try {
                // Blocks this background thread until onResume counts the latch down, then hands
                // the request to the UI thread.
                getArtistSongsLatch.await();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getArtistSongs(artistId, sortType, orderType, limit, offset);
                    }
                });
            } catch (InterruptedException e) {
                // If interrupted while waiting, the thread only logs, so the first page is never
                // requested.
                Timber.e(e, null);
            }
        }
    }

}
