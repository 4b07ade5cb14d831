/*
 * Shows a paged list of top songs fetched from the API and marks the song currently loaded in the
 * media session. The first request waits on a CountDownLatch that onResume releases after it
 * registers the bus subscribers. Later pages are requested by the endless scroll listener with an
 * offset of page times LIMIT. Responses and API errors arrive through LocalSubscribers, which call
 * updateUi to append songs, stop paging when a short page comes back, and refresh the playing-song
 * marker. Tapping a song makes the loaded list the MusicProvider playlist before playback starts.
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
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.adapters.SongsAdapter;
import com.lanvonix.base.BaseActivity;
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
import com.lanvonix.rest.helpers.TopApiHelper;
import com.lanvonix.rest.pojos.TopApiRequestPojo;
import com.lanvonix.rest.pojos.TopSongsApiResponsePojo;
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

/**
 * Acts as its own toolbar title formatter and as the callback target SongsAdapter reports row
 * actions to; the adapter is built with this as its callbacks.
 */
public class TopSongsActivity extends BaseActivity implements ToolbarTitleFormatter
        ,SongsAdapter.Callbacks
{
    public static final int REQUEST_CODE = 104;

    /**
     * Page size for every top-songs request; updateUi also treats any page with fewer than LIMIT
     * songs as the last one.
     */
    private static final int LIMIT = 50;

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.rvSongsList)
    RecyclerView rvSongsList;

    /**
     * Requests every page after the first; updateUi switches it off when a page comes back short.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Single-count gate holding the first GetTopSongsThread until onResume has registered
     * localSubscribers; onResume counts it down only on the first pass, while getCount() is still
     * 1.
     */
    private CountDownLatch getTopSongsLatch;

    private LocalSubscribers localSubscribers;
    private SongsAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_top_songs);
        ButterKnife.bind(this);

        localSubscribers = new LocalSubscribers();
        getTopSongsLatch = new CountDownLatch(1);


        // init toolbar
        if (toolbar != null)
        {
            // formatToolbarTitle returns null if styling throws, so the toolbar can end up with a
            // null title here.
            toolbar.setTitle( formatToolbarTitle( getString(R.string.title_top_songs) ) );
            ( this ).setSupportActionBar( toolbar );
            toolbar.setNavigationIcon( ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_gray1a) );
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopSongsActivity.this.onBackPressed();
                }
            });
            // Before Lollipop, where elevation draws no shadow, the toolbar gets a background with
            // a bottom stroke instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                toolbar.setBackground( ContextCompat.getDrawable( this, R.drawable.bg_white_bottom_stroke_graycc) );
            }
            ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(this, 4));
        }

        // set up songs recycler view
        adapter = new SongsAdapter( this, new ArrayList<SongModel>(), this);
        adapter.setFooterIgnored(true);
        rvSongsList.setAdapter(adapter);
        rvSongsList.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager( this );
        linearLayoutManager.setOrientation( LinearLayoutManager.VERTICAL );
        rvSongsList.setLayoutManager( linearLayoutManager );
        endlessRecyclerOnScrollListener =
                new EndlessRecyclerOnScrollListener( linearLayoutManager )
                {
                    @Override
                    public void onLoadMore( int currentPage )
                    {
                        // With LIMIT 50, page 1 asks for offset 50 and page 2 for offset 100, so
                        // each page continues where the previous one ended.
                        getTopSongs( LIMIT, currentPage * LIMIT );
                    }
                };
        rvSongsList.addOnScrollListener( endlessRecyclerOnScrollListener );
        // With no item animator, notifyDataSetChanged and the current-song updates redraw rows
        // without animation.
        rvSongsList.setItemAnimator(null);
        rvSongsList.addItemDecoration(
                new DividerItemDecoration(
                        ContextCompat.getDrawable(this, R.drawable.divider_item_decoration_1px_graycc),
                        false,
                        false,
                        ContextCompat.getColor(this, R.color.grayCC) ) );
        // Stays hidden until updateUi runs, which happens for a successful response and for API
        // errors.
        rvSongsList.setVisibility(View.GONE);



        // Runs off the main thread only so it can block on getTopSongsLatch; the request itself is
        // posted back to the UI thread.
        new GetTopSongsThread(LIMIT, 0).start();

    }



    @Override
    public void onResume()
    {
        super.onResume();

        BusProvider.getInstance().register( localSubscribers );

        // Registering before releasing the latch means the subscribers are already listening when
        // the first request goes out. Later resumes find the count at 0 and skip this block.
        if (getTopSongsLatch.getCount() > 0)
        {
            getTopSongsLatch.countDown();
            endlessRecyclerOnScrollListener.reset( 0, true );
        }

        // Asks EventManager to produce the events it keeps for TopSongsActivity, now that the
        // subscribers are registered to receive them.
        EventManager.getInstance().produceEvents( TopSongsActivity.class );

        // Reads the current queue item and playback state directly, so the marker is right on
        // return without waiting for a media-session callback.
        setCurrentSong(adapter);
        setCurrentSongState(adapter);

    }

    @Override
    public void onPause()
    {
        // Pairs with the registration in onResume; events posted on the bus while the activity is
        // paused do not reach localSubscribers.
        BusProvider.getInstance().unregister(localSubscribers);

        super.onPause();
    }


    /**
     * Styles the whole title with one font and one color. For a 9-character title, both ranges are
     * {0, 9}. Any exception is logged and yields null instead of a styled string.
     */
    @Override
    public SpannableString formatToolbarTitle(String title)
    {
        title = CommonUtils.checkString(title, "");

        try
        {
            ArrayList<ImplementedMapEntry<Integer[], String>> fontsList = new ArrayList<>();
            Integer[] fontRange = {0, title.length() };
            fontsList.add(new ImplementedMapEntry<>(fontRange, "Roboto/Roboto-Regular.ttf"));

            ArrayList<ImplementedMapEntry<Integer[], Integer>> colorsList = new ArrayList<>();
            Integer[] colorRange = {0, title.length() };
            colorsList.add(new ImplementedMapEntry<>(colorRange, getFormattedToolbarTitleColor()));

            return FontUtils.styleStringWithFontsAndForegroundColors(this, title, fontsList, colorsList);
        }
        catch (Exception e)
        {
            Timber.e(e, null);
            return null;
        }
    }

    @Override
    public int getFormattedToolbarTitleColor()
    {
        return ContextCompat.getColor(this, R.color.gray1A);
    }


    /**
     * Called from onBasePlaybackStateChanged with the state the session reports. Only
     * STATE_PLAYING counts as playing, so paused, buffering and stopped states all pass false to
     * the adapter.
     */
    public void setCurrentSongState(PlaybackStateCompat playbackState)
    {
        if (playbackState == null || adapter == null)
        {
            return;
        }

        boolean isPlaying = playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;
        adapter.setCurrentSongPlaying( isPlaying );
    }

    /**
     * Gets the same flag from the media controller when no callback supplies a state, as in
     * onResume and after each page loads. It does nothing while PlaybackManager has no queue
     * manager or the controller has no playback state.
     */
    private void setCurrentSongState(SongsAdapter adapter)
    {
        if (adapter == null)
        {
            return;
        }

        if ( PlaybackManager.getInstance().getQueueManager() == null)
        {
            return;
        }

        MediaControllerCompat mediaControllerCompat = getMediaControllerCompat();
        if (mediaControllerCompat == null || mediaControllerCompat.getPlaybackState() == null)
        {
            return;
        }

        boolean isPlaying =
                mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING;
        adapter.setCurrentSongPlaying( isPlaying );
    }

    /**
     * Marks the song whose media ID the new metadata carries; used by onBaseMetadataChanged.
     */
    private void setCurrentSong(MediaMetadataCompat metadata)
    {
        if (adapter == null || metadata == null || metadata.getDescription() == null)
        {
            return;
        }

        adapter.setCurrentSong( metadata.getDescription().getMediaId() );
    }

    /**
     * Queue-based counterpart of the metadata version: it marks the queue manager's current item
     * by media ID. It leaves the adapter unchanged when there is no queue manager, no current item
     * or no description.
     */
    private void setCurrentSong(SongsAdapter adapter)
    {
        if (adapter == null)
        {
            return;
        }

        if ( PlaybackManager.getInstance().getQueueManager() == null)
        {
            return;
        }

        MediaSessionCompat.QueueItem queueItem =
                PlaybackManager.getInstance().getQueueManager().getCurrentMusic();
        if (queueItem == null || queueItem.getDescription() == null)
        {
            return;
        }

        adapter.setCurrentSong( queueItem.getDescription().getMediaId() );
    }


    /**
     * Appends a page to the adapter's existing items rather than replacing them, so pages
     * accumulate in request order; a null list changes nothing and leaves the list hidden.
     * Example: a response of 37 songs is appended and switches off further loading because 37 <
     * 50. An empty list does the same and just reveals the list.
     */
    private void updateUi(List<SongModel> topSongs)
    {
        if (topSongs == null)
        {
            return;
        }

        if (topSongs.size() < LIMIT)
        {
            endlessRecyclerOnScrollListener.setShouldLoadMore( false );
        }


        SongsAdapter songsAdapter = (SongsAdapter) rvSongsList.getAdapter();
        songsAdapter.addItems( topSongs );
        songsAdapter.notifyDataSetChanged();

        // Newly added rows may include the current song, so the marker and playing flag are
        // re-applied after each page.
        setCurrentSong(songsAdapter);
        setCurrentSongState(songsAdapter);

        rvSongsList.setVisibility(View.VISIBLE);
    }

    /**
     * Shows progress and sends the request without waiting for a result; the outcome comes back as
     * a bus event handled by LocalSubscribers. The request event is tagged with
     * TopSongsActivity.class, the same class the handlers pass to canBeProcessed. It runs on the
     * UI thread, either from the scroll listener or, for the first page, through runOnUiThread.
     */
    private void getTopSongs(Integer limit, Integer offset)
    {
        startProgress();

        // prepare request
        TopApiRequestPojo requestPojo = new TopApiRequestPojo.Builder()
                .limit(limit)
                .offset(offset)
                .build();
        TopApiHelper.getTop(
                TopApiHelper.Type.SONGS,
                this,
                new TopApiHelper.TopApiRequestEvent(
                        new Class<?>[]{TopSongsActivity.class},
                        null,
                        requestPojo ) );
    }

    //region LocalSubscribers

    private class GetTopSongsThread extends Thread
    {
        private Integer limit;
        private Integer offset;

        public GetTopSongsThread(Integer limit, Integer offset) {
            this.limit = limit;
            this.offset = offset;
        }

        /**
         * Blocks until onResume counts down the latch, then hands the request to the UI thread. If
         * interrupted while waiting, it only logs, and the first page is never requested.
         */
        @Override
        public void run()
        {
            try
            {
                getTopSongsLatch.await();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getTopSongs(limit, offset);
                    }
                });
            }
            catch (InterruptedException exception)
            {
                Timber.e(exception, null);
            }
        }
    }


    /**
     * Otto subscriber object registered in onResume and unregistered in onPause. Its handlers
     * receive every matching event type on the bus, so each first filters out events without a
     * payload or not meant for this activity.
     */
    private class LocalSubscribers extends AbstractSubscribers
    {
        
        public LocalSubscribers()
        {
            super();
        }

        
        @Subscribe
        public void onGetTopSongsApiResponseEvent(TopApiHelper.TopApiResponseEvent<TopSongsApiResponsePojo> topSongsApiResponsePojoApiResponseEvent)
        {
            // Events rejected here return without being removed from EventManager.
            if ( topSongsApiResponsePojoApiResponseEvent == null ||
                    topSongsApiResponsePojoApiResponseEvent.getObject() == null ||
                    !topSongsApiResponsePojoApiResponseEvent.canBeProcessed( TopSongsActivity.class ) )
            {
                return;
            }

            if ( !topSongsApiResponsePojoApiResponseEvent.satisfiesContentConstraint( null ) )
            {
                return;
            }

            // remove the query update event from the queue
            EventManager.getInstance().removeEvent( topSongsApiResponsePojoApiResponseEvent.getUuid() );

            // and update stuff
            updateUi( topSongsApiResponsePojoApiResponseEvent.getObject().getTopSongs() );

        // Progress also stops when the response carried a null song list, because updateUi simply
        // returns for null.
        stopProgress();
        }

        /**
         * Reveals the list, ends progress and shows an error dialog for API failures addressed to
         * this activity.
         */
        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent apiErrorEvent)
        {
            if (apiErrorEvent == null ||
                    apiErrorEvent.getObject() == null ||
                    !apiErrorEvent.canBeProcessed(TopSongsActivity.class))
            {
                return;
            }

            if ( !apiErrorEvent.satisfiesContentConstraint(null) )
            {
                return;
            }

            // remove the query update event from the queue
            EventManager.getInstance().removeEvent(apiErrorEvent.getUuid());

            if ( ( (SongsAdapter)rvSongsList.getAdapter() ).getDataList().size() == 0)
            {
                // nothing loaded yet, so show the (empty) list anyway
                updateUi( new ArrayList<SongModel>() );
            }

            // log the error
            Timber.i(apiErrorEvent.getObject().toString());

            // a failed top songs request also ends the loading with empty data
            if (apiErrorEvent.getObject().getUrl() != null &&
                    apiErrorEvent.getObject().getUrl().toString().equals(ApiServiceUtils.getTopSongsMethodUrl()))
            {
                // Runs even when songs are already shown, so a failure on a later page also
                // switches off further paging; errors from other URLs leave paging on. When
                // nothing was loaded, updateUi runs here a second time with another empty list.
                updateUi( new ArrayList<SongModel>() );
            }

            // show the error message
            stopProgress();
            // The dialog shows the server's error body, with the service-unavailable text as the
            // alternative passed to checkString.
            String errorBody = CommonUtils.checkString(apiErrorEvent.getObject().getErrorBody(),
                    getString(R.string.service_unavailable) );
            AlertDialogUtils.showAlertDialog(
                    getSupportFragmentManager(),
                    null,
                    getString(R.string.error),
                    true,
                    errorBody);
        }
    
    }
    //endregion LocalSubscribers


    //region Callbacks
    @Override
    public void onItemClicked(SongModel songModel)
    {
        // Without an adapter or with an empty list, there is no list to queue, so only the tapped
        // song is played.
        SongsAdapter songsAdapter = (SongsAdapter) rvSongsList.getAdapter();
        if (songsAdapter == null)
        {
            SongHelper.playOnlyThisSong( songModel, getMediaControllerCompat() );
            return;
        }

        ArrayList<SongModel> songsList = songsAdapter.getDataList();
        if (songsList == null || songsList.isEmpty())
        {
            SongHelper.playOnlyThisSong( songModel, getMediaControllerCompat() );
            return;
        }

        // Reference comparison: the playlist is replaced unless MusicProvider already holds this
        // exact list object, even if the contents are equal.
        if (songsList != MusicProvider.getInstance().getSongPlaylistShuffledOrNot())
        {
            MusicProvider.getInstance().setSongPlaylist( songsList );
        }

        // Plays the tapped song from the playlist that now holds the adapter's list.
        SongHelper.playThisSong( songModel, getMediaControllerCompat() );
    }

    @Override
    public void onAddToPlaylist(SongModel songModel)
    {
        if (songModel == null)
        {
            return;
        }

        // create an intent and pass the song data
        Intent intent = new Intent( this, AddToPlaylistActivity.class );
        intent.putExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", songModel.getId() );
        // The song ID travels as an extra, and the result comes back under AddToPlaylistActivity's
        // request code.
        startActivityForResult(intent, AddToPlaylistActivity.REQUEST_CODE);
        overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
    }

    @Override
    public void onSeeAlbum(SongModel songModel)
    {
        if (songModel == null || songModel.getAlbumId() == null)
        {
            return;
        }

        Intent intent = new Intent( this, AlbumDetailsActivity.class );
        // With FLAG_ACTIVITY_CLEAR_TOP, an AlbumDetailsActivity already in the task is brought
        // forward with the activities above it cleared, instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", songModel.getAlbumId());
        startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onSeeArtist(SongModel songModel)
    {
        if (songModel == null || songModel.getArtistId() == null)
        {
            return;
        }

        Intent intent = new Intent( this, ArtistDetailsActivity.class );
        // Same clear-top handling as onSeeAlbum, keyed by the song's artist ID.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", songModel.getArtistId());
        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onViewMore(Class<?> clazz)
    {
        // for the moment, do nothing
    }

    //endregion Callbacks


    //region BaseActivity
    @Override
    public void onBasePlaybackStateChanged(PlaybackStateCompat state)
    {
        setCurrentSongState(state);
    }

    @Override
    public void onBaseMetadataChanged(MediaMetadataCompat metadata)
    {
        setCurrentSong(metadata);
    }

    @Override
    public void updateSongFavoriteStatus(int id, boolean isFavorite)
    {
        // BaseActivity handles the change first, then the matching row is updated. A missing or
        // differently typed adapter ends in the catch, which only logs.
        super.updateSongFavoriteStatus(id, isFavorite);

        // update the song in the list
        try
        {
            ((SongsAdapter)rvSongsList.getAdapter()).updateItemFavoriteStatus(id, isFavorite);
        }
        catch (Exception e)
        {
            Timber.e(e, null);
        }
    }
    //endregion BaseActivity


    @Override
    protected boolean useExitMechanism()
    {
        return false;
    }
    
    
    @Override
    public boolean shouldConnectToMediaSession()
    {
        return true;
    }

    @Override
    public boolean shouldDisplayPlaybackControls()
    {
        return true;
    }
    
    @Override
    public String getGAScreenName()
    {
        return "Top melodii";
    }
}
