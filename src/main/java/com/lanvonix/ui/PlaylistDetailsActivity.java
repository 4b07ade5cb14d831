/*
 * Shows one playlist passed in the intent: a header with image, name, song count and a favorite
 * checkbox, plus a list of its songs fetched from the API. onCreate binds the views, sets up the
 * blurred toolbar and starts GetPlaylistSongsThread, which blocks on a latch until onResume has
 * registered the bus subscribers and only then sends the request on the UI thread. Responses and
 * errors arrive on the Otto bus in LocalSubscribers, which filter by target class and playlist id,
 * remove the handled event from EventManager, update the views and stop the progress indicator.
 * Favorite toggles and song removals follow the same request-then-event path. Playback callbacks
 * from the base class mark the current song in the adapter.
 */
package com.lanvonix.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvonix.R;
import com.lanvonix.adapters.PlaylistSongsAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.models.PlaylistModel;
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
import com.lanvonix.rest.helpers.AddRemoveFavoritesApiHelper;
import com.lanvonix.rest.helpers.RemoveSongFromPlaylistApiHelper;
import com.lanvonix.rest.helpers.SongsByPlaylistApiHelper;
import com.lanvonix.rest.pojos.AddRemoveFavoritesApiRequestPojo;
import com.lanvonix.rest.pojos.RemoveSongFromPlaylistApiRequestPojo;
import com.lanvonix.rest.pojos.SongsByPlaylistApiRequestPojo;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CheckBoxInteractionListener;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.CustomRenderScriptBlur;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.ImplementedMapEntry;
import com.lanvonix.views.DividerItemDecoration;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class PlaylistDetailsActivity extends BaseActivity implements ToolbarTitleFormatter, PlaylistSongsAdapter.Callbacks
{
    public static final int REQUEST_CODE = 113;
    /**
     * Result code handed to setResult, together with the playlist id and favorite flag, whenever a
     * favorite request succeeds or fails.
     */
    public static final int RESULT_PLAYLIST_FAVORITE_STATUS_CHANGED = 13113;

    @Bind(R.id.blurView)
    BlurView blurView;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.rlMainContainer)
    RelativeLayout rlMainContainer;
    @Bind(R.id.nsvScrollContainer)
    NestedScrollView nsvScrollContainer;
    @Bind(R.id.ivPhoto)
    ImageView ivPhoto;
    @Bind(R.id.tvName)
    TextView tvName;
    @Bind(R.id.tvSongsCounter)
    TextView tvSongsCounter;
    @Bind(R.id.cbToggleFavorite)
    AppCompatCheckBox cbToggleFavorite;
    @Bind(R.id.llSongsContainer)
    LinearLayout llSongsContainer;
    @Bind(R.id.rvSongsList)
    RecyclerView rvSongsList;

    /**
     * Registered on the bus in onResume and unregistered in onPause, so API responses are handled
     * only while the screen is resumed.
     */
    private LocalSubscribers localSubscribers;
    private PlaylistModel playlist;
    private PlaylistSongsAdapter adapter;
    /**
     * A private copy made in updateSongsList; playPlaylist and onItemClicked compare it by
     * reference with the provider's playlist to decide whether to install it.
     */
    private ArrayList<SongModel> songs;
    /**
     * Count of one, released by the first onResume so the songs request is sent only after the
     * subscribers exist.
     */
    private CountDownLatch getPlaylistSongsLatch;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_details);
        ButterKnife.bind(this);

        // finish does not end onCreate, so the rest of the setup still runs with a null playlist;
        // the later null checks in this class guard that case.
        playlist = getIntent().getParcelableExtra("com.lanvonix.INTENT_EXTRA_PLAYLIST");
        if (playlist == null)
        {
            Toast.makeText(this, getString(R.string.service_unavailable), Toast.LENGTH_LONG).show();
            finish();
        }

        localSubscribers = new LocalSubscribers();
        getPlaylistSongsLatch = new CountDownLatch(1);

        //blurview setup
        final View decorView = getWindow().getDecorView();
        final ViewGroup rootView = (ViewGroup)decorView.findViewById(android.R.id.content);
        final Drawable windowBackground = decorView.getBackground();

        // The blur samples the window's content view behind the toolbar, using the window
        // background for areas with no content, at radius 16.
        blurView.setupWith(rootView)
                .windowBackground(windowBackground)
                .blurAlgorithm(new CustomRenderScriptBlur(PlaylistDetailsActivity.this, true))
                .blurRadius(16f);

        // Posted so it runs after the view is attached and laid out; drawing is turned off so the
        // blur stays hidden while the page is at its top.
        blurView.post(new Runnable()
        {
            @Override
            public void run()
            {
                blurView.setWillNotDraw(true);
                blurView.invalidate();
            }
        });

        if (toolbar != null)
        {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(PlaylistDetailsActivity.this, R.drawable.ic_arrow_back_white));
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });

            ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(this, 4f));
        }

        nsvScrollContainer.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                // The blur and gray tint appear only on the step that leaves the top and disappear
                // on the step that returns to it. For example a scroll from 0 to 12 shows them, 12
                // to 30 changes nothing, and 30 to 0 hides them again.
                if ((oldScrollY == 0) && (scrollY != 0))
                {
                    if (toolbar != null)
                    {
                        blurView.setOverlayColor(ContextCompat.getColor(PlaylistDetailsActivity.this, R.color.gray_40_opacity));
                        blurView.setWillNotDraw(false);
                        blurView.invalidate();

                        toolbar.setBackgroundColor(ContextCompat.getColor(PlaylistDetailsActivity.this, R.color.gray_40_opacity));
                    }
                }
                else if (scrollY == 0)
                {
                    if (toolbar != null)
                    {
                        blurView.setOverlayColor(ContextCompat.getColor(PlaylistDetailsActivity.this, android.R.color.transparent));
                        blurView.setWillNotDraw(true);
                        blurView.invalidate();

                        toolbar.setBackgroundColor(ContextCompat.getColor(PlaylistDetailsActivity.this, android.R.color.transparent));
                    }
                }
            }
        });

        // The checkbox is set unchecked before the listeners are attached, so this first change
        // reaches neither of them; the same listener object receives both touch and check events.
        cbToggleFavorite.setButtonDrawable(ContextCompat.getDrawable(PlaylistDetailsActivity.this, R.drawable.bg_fav_checkbox));
        cbToggleFavorite.setChecked(false);
        cbToggleFavorite.setOnTouchListener(favoriteCheckBoxInteractionListener);
        cbToggleFavorite.setOnCheckedChangeListener(favoriteCheckBoxInteractionListener);

        updateUi();
        initSongsList();

        // The main container stays hidden until the songs response arrives and shows it.
        rlMainContainer.setVisibility(View.GONE);

        if (playlist != null)
        {
            Thread t = new GetPlaylistSongsThread(playlist.getId());
            t.start();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (playlist == null)
        {
            Toast.makeText(this, getString(R.string.service_unavailable), Toast.LENGTH_LONG).show();
            finish();
        }

        BusProvider.getInstance().register(localSubscribers);

        // Only the first resume can release the latch; later resumes find the count already at
        // zero.
        if (getPlaylistSongsLatch.getCount() > 0)
        {
            //notify waiting thread
            getPlaylistSongsLatch.countDown();
        }

        // Runs after registration so any events EventManager produces for this class reach the
        // subscribers.
        EventManager.getInstance().produceEvents(PlaylistDetailsActivity.class);

        // Refreshes the highlighted song from the playback queue and media controller, since the
        // list may have been built or changed while paused.
        setCurrentSong(adapter);
        setCurrentSongState(adapter);
    }

    @Override
    public void onPause()
    {
        BusProvider.getInstance().unregister(localSubscribers);

        super.onPause();
    }

    @Override
    public SpannableString formatToolbarTitle(String title)
    {
        // A null title becomes empty, so both ranges below are {0, 0}; for a title such as "Rock"
        // each range is {0, 4}, covering the whole string with one font and one color.
        title = CommonUtils.checkString(title, "");

        try
        {
            List<Map.Entry<Integer[], Integer>> formattedColors = new ArrayList<>();
            List<Map.Entry<Integer[], String>> formattedFonts = new ArrayList<>();

            Integer[] charFrom = new Integer[] {0, title.length()};
            formattedFonts.add(new ImplementedMapEntry(charFrom, "Roboto/Roboto-Regular.ttf"));

            charFrom = new Integer[] {0, title.length()};
            formattedColors.add(new ImplementedMapEntry(charFrom, getFormattedToolbarTitleColor()));

            return FontUtils.styleStringWithFontsAndForegroundColors(this, title, formattedFonts, formattedColors);
        }
        catch (Exception e)
        {
            // Any styling failure is logged and null is returned instead of a styled title.
            Timber.e(e, null);
            return null;
        }
    }

    @Override
    public int getFormattedToolbarTitleColor()
    {
        return ContextCompat.getColor(this, android.R.color.white);
    }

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

    private void initSongsList()
    {
        if (playlist == null) return;

        // The adapter starts with an empty list; songs are added later by updateSongsList, and the
        // playlist type is passed to it.
        adapter = new PlaylistSongsAdapter(this, new ArrayList<SongModel>(), this, playlist.getType());
        adapter.setEmptyViewBackground(R.drawable.bg_white_rounded_corners);
        rvSongsList.setAdapter(adapter);
        rvSongsList.setHasFixedSize(true);
        // Vertical scrolling is disabled so the list does not scroll by itself and the outer
        // NestedScrollView scrolls the whole page.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this)
        {
            @Override
            public boolean canScrollVertically()
            {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSongsList.setLayoutManager(linearLayoutManager);
        rvSongsList.setItemAnimator(null);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                ContextCompat.getDrawable(this, R.drawable.divider_item_decoration_1px_white),
                false, false, ContextCompat.getColor(this, R.color.grayCC));
        dividerItemDecoration.setPadding(CommonUtils.dpToPx(this, 10F), ContextCompat.getColor(this, android.R.color.white));

        rvSongsList.addItemDecoration(dividerItemDecoration);

        // Kept hidden until a non-empty song list arrives.
        llSongsContainer.setVisibility(View.GONE);
    }

    private void updateSongsList(List<SongModel> songs)
    {
        if (songs == null) return;

        // Reads the adapter from the RecyclerView; this local shadows the field of the same name,
        // and both refer to the adapter set in initSongsList.
        PlaylistSongsAdapter adapter = (PlaylistSongsAdapter)rvSongsList.getAdapter();
        if (adapter != null)
        {
            // The new songs are added to whatever the adapter already holds, then the current song
            // and its play state are applied to the new rows.
            adapter.addItems(songs);
            adapter.notifyDataSetChanged();

            setCurrentSong(adapter);
            setCurrentSongState(adapter);
        }

        // Copied into a new list on every call, so its reference never matches the provider's
        // playlist until playPlaylist or onItemClicked installs this exact object.
        this.songs = new ArrayList<>(songs);

        // An empty list, as set after a failed songs request, keeps the container hidden.
        llSongsContainer.setVisibility(songs.isEmpty()? View.GONE: View.VISIBLE);
    }

    public void setCurrentSongState(PlaybackStateCompat state)
    {
        if ((state == null) || (adapter == null)) return;

        // Only STATE_PLAYING counts as playing; paused, buffering and stopped states all clear the
        // flag.
        adapter.setCurrentSongPlaying(state.getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    private void setCurrentSongState(PlaylistSongsAdapter adapter)
    {
        if (adapter == null) return;

        // Without a queue manager there is no current playback to mirror, so the adapter is left
        // as it is.
        if (PlaybackManager.getInstance().getQueueManager() == null) return;

        MediaControllerCompat mediaController = getMediaControllerCompat();
        if ((mediaController == null) || (mediaController.getPlaybackState() == null)) return;

        adapter.setCurrentSongPlaying(mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    private void setCurrentSong(MediaMetadataCompat metadata)
    {
        if ((adapter == null) || (metadata == null) || (metadata.getDescription() == null)) return;

        // Songs are matched by the media id in the metadata's description.
        adapter.setCurrentSong(metadata.getDescription().getMediaId());
    }

    private void setCurrentSong(PlaylistSongsAdapter adapter)
    {
        if (adapter == null) return;

        if (PlaybackManager.getInstance().getQueueManager() == null) return;

        // Takes the current song from the playback queue instead of from session metadata, for use
        // in onResume and after a list update.
        MediaSessionCompat.QueueItem song = PlaybackManager.getInstance().getQueueManager().getCurrentMusic();
        if ((song == null) || (song.getDescription() == null)) return;

        adapter.setCurrentSong(song.getDescription().getMediaId());
    }

    private void updateUi()
    {
        if (playlist == null) return;

        try
        {
            // The image URL is adjusted for a 600 by 600 image with the default crop mode, and the
            // placeholder is shown while loading and on load errors.
            Picasso.with(this).load(CommonUtils.adjustPictureUrl(playlist.getImageUrl(), 600, 600, Constants.DEFAULT_CROP_MODE))
                    .placeholder(R.drawable.placeholder_song).error(R.drawable.placeholder_song).into(ivPhoto);
        }
        catch (IllegalArgumentException e)
        {
            // Picasso rejects an empty path with IllegalArgumentException, so the placeholder is
            // set directly in that case.
            ivPhoto.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.placeholder_song));
        }

        tvName.setText(playlist.getName());
        // Digits use Locale.US, and the plural resource picks the word form from the same count,
        // so a count of 3 gives "3" followed by the plural for three.
        tvSongsCounter.setText(String.format(Locale.US, "%d %s", playlist.getSongCount(), getResources().getQuantityString(R.plurals.songs, playlist.getSongCount())));

        cbToggleFavorite.setChecked(playlist.isFavorite());
    }

    @OnClick(R.id.ivPlayPlaylist)
    public void playPlaylist()
    {
        // With no loaded songs there is nothing to play.
        if ((songs == null) || (songs.isEmpty())) return;

        // A reference comparison, not a content comparison: the provider gets this list unless it
        // already holds the very same object.
        if (songs != MusicProvider.getInstance().getSongPlaylistShuffledOrNot())
        {
            MusicProvider.getInstance().setSongPlaylist(songs);
        }

        // Starts from the first song and resets the playback history, unlike onItemClicked, which
        // plays the tapped song without resetting it.
        SongHelper.playThisSongAndResetHistory(songs.get(0), getMediaControllerCompat());
    }

    @OnClick(R.id.ivShare)
    public void share()
    {
        // Without share text there is nothing to send, so no chooser is shown.
        if ((playlist == null) || TextUtils.isEmpty(playlist.getShareData())) return;

        android.content.Intent intent = new android.content.Intent();
        intent.setAction(android.content.Intent.ACTION_SEND);
        // The share task gets FLAG_ACTIVITY_NEW_DOCUMENT on API 21 and later, and the older
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET below that.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        else
        {
            //noinspection deprecation
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }

        intent.putExtra(android.content.Intent.EXTRA_TEXT, playlist.getShareData());
        intent.setType("text/plain");

        startActivity(android.content.Intent.createChooser(intent, getResources().getText(R.string.txt_share_via)));
    }

    private void getPlaylistSongs(int playlistId)
    {
        // The progress indicator started here is stopped by either the songs response subscriber
        // or the error subscriber.
        startProgress();

        SongsByPlaylistApiRequestPojo data = new SongsByPlaylistApiRequestPojo.Builder().playlistId(playlistId).build();
        // The event names this class as its receiver and the playlist id as its content
        // constraint, which the subscribers check with canBeProcessed and
        // satisfiesContentConstraint.
        SongsByPlaylistApiHelper.request(this, new SongsByPlaylistApiHelper.SongsByPlaylistApiRequestEvent(new Class[] {PlaylistDetailsActivity.class},
                                                                                                            new Integer[] {playlist.getId()},
                                                                                                            data));
    }

    @Override
    public void onItemClicked(SongModel model)
    {
        // The same reference check as playPlaylist; songs is null before the first response, in
        // which case null is compared and may be passed on to the provider.
        if (songs != MusicProvider.getInstance().getSongPlaylistShuffledOrNot())
        {
            //if this playlist wasn't set as the current playlist, set it as current playlist
            MusicProvider.getInstance().setSongPlaylist(songs);
        }

        SongHelper.playThisSong(model, getMediaControllerCompat());
    }

    @Override
    public void onAddToPlaylist(SongModel model)
    {
        if (model == null) return;

        Intent addToPlaylistIntent = new Intent(this, AddToPlaylistActivity.class);
        // Only the song id is passed; AddToPlaylistActivity handles choosing the target playlist.
        addToPlaylistIntent.putExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", model.getId());

        startActivityForResult(addToPlaylistIntent, AddToPlaylistActivity.REQUEST_CODE);
        overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
    }

    @Override
    public void onRemoveFromPlaylist(SongModel model)
    {
        if ((model == null) || (playlist == null)) return;

        startProgress();

        RemoveSongFromPlaylistApiRequestPojo data = new RemoveSongFromPlaylistApiRequestPojo.Builder()
                                                                        .songId(model.getId())
                                                                        .playlistId(playlist.getId())
                                                                        .build();
        // The constraint here is null, and the removal subscriber checks
        // satisfiesContentConstraint(null) to match it.
        RemoveSongFromPlaylistApiHelper.removeSongFromPlaylist(this, new RemoveSongFromPlaylistApiHelper.RemoveSongFromPlaylistApiRequestEvent(new Class[] {PlaylistDetailsActivity.class},
                                                                                                                                                null,
                                                                                                                                                data));
    }

    @Override
    public void onSeeAlbum(SongModel model)
    {
        if ((model == null) || (model.getAlbumId() == null)) return;

        Intent intent = new Intent(this, AlbumDetailsActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an album screen already lower in the back stack and
        // closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", model.getAlbumId());

        startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onSeeArtist(SongModel model)
    {
        if ((model == null) || (model.getArtistId() == null)) return;

        Intent intent = new Intent(this, ArtistDetailsActivity.class);
        // Same back-stack handling as onSeeAlbum, for the artist screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", model.getArtistId());

        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    @Override
    protected boolean useExitMechanism()
    {
        return false;
    }

    @Override
    public boolean shouldDisplayPlaybackControls()
    {
        return true;
    }

    @Override
    public boolean shouldConnectToMediaSession()
    {
        return true;
    }

    @Override
    public String getGAScreenName()
    {
        return "Detalii playlist";
    }

    /**
     * Every handler first drops events not addressed to this class or not matching the playlist
     * (or the null constraint for removals), then removes the handled event from EventManager by
     * uuid before acting on it.
     */
    private class LocalSubscribers extends AbstractSubscribers
    {
        @Subscribe
        public void onPlaylistSongsApiResponseEvent(SongsByPlaylistApiHelper.SongsByPlaylistApiResponseEvent event)
        {
            if ((event == null) || (event.getObject() == null) || !event.canBeProcessed(PlaylistDetailsActivity.class)) return;

            if ((playlist == null) || !event.satisfiesContentConstraint(playlist.getId())) return;

            EventManager.getInstance().removeEvent(event.getUuid());

            if (playlist != null)
            {
                // The songs are stored on the playlist model and then pushed to the list, and only
                // then is the main container made visible.
                playlist.setSongs(event.getObject().getSongs());
                updateSongsList(playlist.getSongs());

                rlMainContainer.setVisibility(View.VISIBLE);
            }

            stopProgress();
        }

        @Subscribe
        public void onAddRemoveFavoritePlaylistApiResponseEvent(AddRemoveFavoritesApiHelper.AddRemoveFavoritesApiResponseEvent<PlaylistModel> event)
        {
            if ((event == null) || (event.getObject() == null) || !event.canBeProcessed(PlaylistDetailsActivity.class)) return;

            if ((playlist == null) || !event.satisfiesContentConstraint(playlist.getId())) return;

            EventManager.getInstance().removeEvent(event.getUuid());

            // The stored flag is flipped rather than read from the response, passing 1 or 0: a
            // favorite playlist (1) becomes 0 and the other way round.
            playlist.setIsFavorite(playlist.isFavorite()? 0 : 1);
            cbToggleFavorite.setChecked(playlist.isFavorite());

            Intent data = new Intent();
            data.putExtra("com.lanvonix.INTENT_EXTRA_PLAYLIST_ID", playlist.getId());
            data.putExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", playlist.getIsFavorite());
            // The caller receives the playlist id and new flag under this result code so it can
            // update its own copy.
            setResult(RESULT_PLAYLIST_FAVORITE_STATUS_CHANGED, data);

            stopProgress();
        }

        @Subscribe
        public void onRemoveSongFromPlaylistApiResponseEvent(RemoveSongFromPlaylistApiHelper.RemoveSongFromPlaylistApiResponseEvent event)
        {
            if ((event == null) || (event.getObject() == null) || !event.canBeProcessed(PlaylistDetailsActivity.class)) return;

            // Removal requests carry a null constraint, so this is checked against null instead of
            // the playlist id.
            if (!event.satisfiesContentConstraint(null)) return;

            EventManager.getInstance().removeEvent(event.getUuid());

            if (adapter != null)
            {
                // The row is removed by song id.
                adapter.remove(event.getObject().getSongId());

                if (rvSongsList != null)
                {
                    // With setHasFixedSize(true) adapter changes do not relayout the list, so this
                    // request is what lets its height shrink inside the scroll view.
                    rvSongsList.requestLayout();
                }
            }

            if (songs != null)
            {
                // A new copy without the removed song, so the next play sets it on the provider.
                ArrayList<SongModel> keptSongs = new ArrayList<>();
                for (SongModel song : songs)
                {
                    // Songs are compared by id, so every entry with the removed song's id is
                    // dropped.
                    if (song.getId() != event.getObject().getSongId()) keptSongs.add(song);
                }
                songs = keptSongs;
            }

            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event)
        {
            if ((event == null) || (event.getObject() == null) || !event.canBeProcessed(PlaylistDetailsActivity.class)) return;

            if ((playlist == null) || !event.satisfiesContentConstraint(playlist.getId())) return;

            EventManager.getInstance().removeEvent(event.getUuid());

            Timber.i(event.getObject().toString());

            // A failed add or remove favorite request restores the checkbox from the stored flag,
            // which was not changed when the request was sent.
            if ((event.getObject().getUrl() != null) &&(event.getObject().getUrl().toString().equals(ApiServiceUtils.getAddFavoritePlaylistMethodUrl())
                    || (event.getObject().getUrl().toString().equals(ApiServiceUtils.getRemoveFavoritePlaylistMethodUrl()))))
            {
                //keep the stored status and restore the checkbox to it
                playlist.setIsFavorite(playlist.isFavorite()? 1 : 0);
                cbToggleFavorite.setChecked(playlist.isFavorite());

                Intent data = new Intent();
                data.putExtra("com.lanvonix.INTENT_EXTRA_PLAYLIST_ID", playlist.getId());
                data.putExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", playlist.getIsFavorite());
                setResult(RESULT_PLAYLIST_FAVORITE_STATUS_CHANGED, data);
            }

            // A failed songs request is treated as an empty list, which keeps the songs container
            // hidden.
            if ((event.getObject().getUrl() != null) && (event.getObject().getUrl().toString().equals(ApiServiceUtils.getSongsByPlaylistMethodUrl())))
            {
                updateSongsList(new ArrayList<SongModel>());
            }

            stopProgress();
            // The dialog shows the server's error body, or the generic unavailable text when that
            // body is null.
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.error), true, CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.service_unavailable)));
        }
    }

    /**
     * Only user toggles send a request; the stored favorite flag changes later in the response
     * subscriber, or the checkbox is reset by the error subscriber.
     */
    private CheckBoxInteractionListener favoriteCheckBoxInteractionListener = new CheckBoxInteractionListener()
    {
        @Override
        public void onUserCheckedChanged(CompoundButton compoundButton, boolean isChecked)
        {
            if (playlist == null) return;

            startProgress();

            AddRemoveFavoritesApiRequestPojo data = new AddRemoveFavoritesApiRequestPojo.Builder().id(playlist.getId()).build();
            // A checked box sends ADD and an unchecked box sends REMOVE, with the playlist id as
            // the event's content constraint.
            AddRemoveFavoritesApiHelper.request(AddRemoveFavoritesApiHelper.Type.PLAYLIST,
                    isChecked ? AddRemoveFavoritesApiHelper.Action.ADD : AddRemoveFavoritesApiHelper.Action.REMOVE,
                    PlaylistDetailsActivity.this,
                    new AddRemoveFavoritesApiHelper.AddRemoveFavoritesApiRequestEvent(new Class[] {PlaylistDetailsActivity.class},
                            new Integer[] {playlist.getId()},
                            data));
        }
    };

    /**
     * Holds the playlist id only until the latch opens and then hands the request back to the UI
     * thread.
     */
    private class GetPlaylistSongsThread extends Thread
    {
        private int id;

        public GetPlaylistSongsThread(int id)
        {
            this.id = id;
        }

        @Override
        public void run()
        {
            try
            {
                // If the thread is interrupted while waiting, the error is logged and the songs
                // request is never sent.
                getPlaylistSongsLatch.await(); //wait till onResume runs
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getPlaylistSongs(id);
                    }
                });
            }
            catch (InterruptedException e)
            {
                Timber.e(e, null);
            }
        }
    }
}
