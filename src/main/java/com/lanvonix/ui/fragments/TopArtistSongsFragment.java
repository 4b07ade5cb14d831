/*
 * Shows one artist's top songs in a RecyclerView that never scrolls by itself, filled from the
 * artist and song list that newInstance packs into the fragment arguments. onViewCreated builds
 * the ArtistSongsAdapter, and it and onResume mark the current track and whether it is playing,
 * read from PlaybackManager's queue and the activity's media controller. Two public overloads let
 * callers push new metadata or playback state into the same adapter. Row callbacks either start
 * playback through MusicProvider and SongHelper or open other activities, and onAttach reports the
 * attach through the TopFragment callbacks.
 */
package com.lanvonix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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
import com.lanvonix.player.MusicProvider;
import com.lanvonix.player.playback.PlaybackManager;
import com.lanvonix.player.playback.QueueManager;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.ui.AddToPlaylistActivity;
import com.lanvonix.ui.AlbumDetailsActivity;
import com.lanvonix.ui.ArtistSongsActivity;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.views.DividerItemDecoration;

import java.util.ArrayList;

import timber.log.Timber;

public class TopArtistSongsFragment extends TopFragment implements ArtistSongsAdapter.Callbacks {

    // Bundle keys //

    private static final String BUNDLE_KEY_ARTIST = "com.lanvonix.FRAGMENT_ARGUMENT_ARTIST";
    private static final String BUNDLE_KEY_TOP_SONGS = "com.lanvonix.FRAGMENT_ARGUMENT_TOP_SONGS";


    //-----------------------------------------------------------------------------------------------------------------
    // Factory
    //-----------------------------------------------------------------------------------------------------------------
    public static TopArtistSongsFragment newInstance(boolean skipAutomaticGAHits, ArtistModel artistModel, ArrayList<SongModel> songs) {

        // Create fragment //
        TopArtistSongsFragment fragment = new TopArtistSongsFragment();

        // Build arguments //
        Bundle bundle = new Bundle();
        // The analytics flag is stored under a literal key that skipAutomaticGAHits reads back
        // with the same string, so both must change together.
        bundle.putBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", skipAutomaticGAHits);
        bundle.putParcelable(BUNDLE_KEY_ARTIST, artistModel);
        // The songs are stored as Parcelable items and cast back to SongModel one by one in
        // onViewCreated.
        bundle.putParcelableArrayList(BUNDLE_KEY_TOP_SONGS, songs);

        // Set arguments //
        fragment.setArguments(bundle);

        return fragment;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Factory
    //-----------------------------------------------------------------------------------------------------------------
    // endregion

    // region // Attach

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Callbacks are resolved again on every attach, and the attach notification below fires
        // only when a callbacks object was found, telling it which fragment class attached.
        setCallbacks(FragmentUtils.castToCallbackInterface(this, TopFragment.Callbacks.class));
        if (getCallbacks() != null) {
            getCallbacks().onFragmentAttached(TopArtistSongsFragment.class);
        }
    }

    /**
     * Created in onViewCreated; until then it is null and both public setters return without
     * effect.
     */
    private ArtistSongsAdapter songsAdapter;

    //-----------------------------------------------------------------------------------------------------------------
    // Attach
    //-----------------------------------------------------------------------------------------------------------------
    // endregion

    // region // Views

    @Bind(R.id.rvSongsList)
    RecyclerView rvSongsList;

    //-----------------------------------------------------------------------------------------------------------------
    // Views
    //-----------------------------------------------------------------------------------------------------------------
    // endregion

    // region // Fragment lifecycle

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_top_songs, container, false);

        // Apply binding //
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get artist //
        ArtistModel artist = getArguments() != null ? getArguments().getParcelable(BUNDLE_KEY_ARTIST) : null;

        // Get songs list //
        ArrayList<SongModel> songs = new ArrayList<>();
        // Missing arguments leave the artist null and the song list empty; the adapter is still
        // built, just with no rows.
        ArrayList<Parcelable> parcelableSongs = getArguments() != null ? getArguments().getParcelableArrayList(BUNDLE_KEY_TOP_SONGS) : null;
        if (parcelableSongs != null && !parcelableSongs.isEmpty()) {
            // Each entry is cast on its own: a null entry is skipped, and an entry of another type
            // throws ClassCastException, which is logged and skipped, so [songA, null, songB]
            // yields [songA, songB].
            for (Parcelable parcelable : parcelableSongs) {
                try {
                    SongModel song = (SongModel) parcelable;
                    if (song != null)
                        songs.add(song);
                } catch (Exception e) {
                    Timber.e(e, null);
                }
            }
        }

        // Apply adapter //
        songsAdapter = new ArtistSongsAdapter(getContext(), artist, songs, this);
        songsAdapter.setHeaderIgnored(true);
        songsAdapter.setEmptyViewBackground(R.drawable.bg_white_bottom_rounded_corners);
        songsAdapter.setSeeArtistShown(false);
        // The adapter is attached before the two sync calls, so they mark the current track in the
        // same adapter the list shows; they take the adapter as a parameter rather than re-reading
        // the field.
        rvSongsList.setAdapter(songsAdapter);
        setCurrentSong(songsAdapter);
        setCurrentSongState(songsAdapter);

        // Set list data //
        rvSongsList.setHasFixedSize(true);
        // Set layout manager //
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            // Vertical scrolling is refused, so the RecyclerView never scrolls its own rows.
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSongsList.setLayoutManager(layoutManager);
        // With no item animator, highlight and favorite updates redraw rows at once, without
        // change animations.
        rvSongsList.setItemAnimator(null);
        rvSongsList.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider_item_decoration_1px_graycc), false, false, ContextCompat.getColor(getActivity(), R.color.grayCC)));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set current song playing //
        setCurrentSong(songsAdapter);
        // The track and the playing flag are read again here, in the same order as in
        // onViewCreated, because playback may have changed while the fragment was not resumed.
        setCurrentSongState(songsAdapter);

    }

    @Override
    public void onDestroyView() {
        // Unbinding before super clears rvSongsList; from then until the next onCreateView,
        // updateSongFavoriteStatus meets a null view and its catch block logs the exception.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Fragment lifecycle
    //-----------------------------------------------------------------------------------------------------------------
    // endregion

    // region // Analytics

    @Override
    public boolean skipAutomaticGAHits() {
        // Returns true when there are no arguments or the flag is missing; with arguments from
        // newInstance(false, ...) it returns false.
        return getArguments() == null || getArguments().getBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", true);
    }

    @Override
    public String getGAScreenName() {
        return null;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Analytics
    //-----------------------------------------------------------------------------------------------------------------
    // endregion

    // region // Utils

    /**
     * Set the playback state.
     */
    public void setCurrentSongState(PlaybackStateCompat state) {
        // Only STATE_PLAYING counts as playing, so paused, buffering or stopped states clear the
        // flag; a null state, or a call before onViewCreated created the adapter, changes nothing.
        if (state == null || songsAdapter == null) {
            return;
        }
        songsAdapter.setCurrentSongPlaying(state.getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Reads the state from the activity's MediaControllerCompat instead of a passed object; it
     * also needs a queue manager and an attached activity, and when the controller or its state is
     * missing the adapter keeps its previous flag.
     */
    private void setCurrentSongState(ArtistSongsAdapter adapter) {
        if (adapter == null) return;

        QueueManager queueManager = PlaybackManager.getInstance().getQueueManager();
        if (queueManager == null || getActivity() == null) return;

        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) return;

        MediaControllerCompat mediaControllerCompat = activity.getMediaControllerCompat();
        if (mediaControllerCompat != null && mediaControllerCompat.getPlaybackState() != null)
            adapter.setCurrentSongPlaying(mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Set the current playing song.
     */
    public void setCurrentSong(MediaMetadataCompat metadata) {
        // The adapter marks rows by media id: the id in the metadata's description selects the
        // row, and missing metadata or description leaves the mark unchanged.
        if (songsAdapter == null || metadata == null ||
            metadata.getDescription() == null) {
            return;
        }
        songsAdapter.setCurrentSong(metadata.getDescription().getMediaId());
    }

    /**
     * Takes the media id from the queue manager's current queue item, so the mark follows what
     * PlaybackManager holds even when no metadata has been pushed in.
     */
    private void setCurrentSong(ArtistSongsAdapter adapter) {
        if (adapter == null) return;

        QueueManager queueManager = PlaybackManager.getInstance().getQueueManager();
        if (queueManager == null) return;

        MediaSessionCompat.QueueItem queueItem = PlaybackManager.getInstance().getQueueManager().getCurrentMusic();
        if (queueItem == null || queueItem.getDescription() == null) return;

        adapter.setCurrentSong(queueItem.getDescription().getMediaId());
    }



    //-----------------------------------------------------------------------------------------------------------------
    // Utils
    //-----------------------------------------------------------------------------------------------------------------
    // endregion

    // region // Click callbacks

    /**
     * Item click.
     */
    @Override
    public void onItemClicked(SongModel song) {
        // Returns when the fragment is detached or its activity is not a BaseActivity, since every
        // playback path below goes through that activity's MediaControllerCompat.
        if (!isAdded() || !(getActivity() instanceof BaseActivity)) return;

        BaseActivity baseActivity = (BaseActivity) getActivity();
        ArtistSongsAdapter adapter = ((ArtistSongsAdapter) rvSongsList.getAdapter());
        // With no adapter, or below with an empty list, there is nothing to queue, so only the
        // clicked song is handed to SongHelper.
        if (adapter == null) {
            SongHelper.playOnlyThisSong(song, baseActivity.getMediaControllerCompat());
            return;
        }

        // The adapter's own list is later compared by reference, not equals, with the playlist
        // MusicProvider returns: a list with the same songs in another instance still replaces the
        // playlist, while a click on a second row of a list already installed keeps the existing
        // playlist.
        ArrayList<SongModel> songs = adapter.getDataList();
        if (songs == null || songs.isEmpty()) {
            SongHelper.playOnlyThisSong(song, baseActivity.getMediaControllerCompat());
            return;
        }

        // If this list is not the current playlist, reset the playlist
        if (songs != MusicProvider.getInstance().getSongPlaylistShuffledOrNot())
            MusicProvider.getInstance().setSongPlaylist(songs);

        // Play this song and its playlist
        SongHelper.playThisSong(song, baseActivity.getMediaControllerCompat());
    }

    /**
     * View more.
     */
    @Override
    public void onViewMore(Class<?> callLocation, ArtistModel artist) {
        if (artist == null) return;

        // Remove top songs and albums from the cloned artist //
        ArtistModel clonedArtist = null;
        // A clone with top songs and top albums set to null is sent, keeping those lists out of
        // the intent extra; if cloning throws CloneNotSupportedException, the original artist,
        // lists included, is sent instead.
        try {
            clonedArtist = artist.clone();
            clonedArtist.setTopSongs(null);
            clonedArtist.setTopAlbums(null);
        } catch (CloneNotSupportedException e) {
            Timber.e(e, null);
        }

        // Build the intent //
        Intent intent = new Intent(getContext(), ArtistSongsActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST", clonedArtist != null ? clonedArtist : artist);

        // Start activity //
        startActivityForResult(intent, ArtistSongsActivity.REQUEST_CODE);
    }


    @Override
    public void onSeeArtist(SongModel song) {
        if (song == null) return;

    }

    @Override
    public void onSeeAlbum(SongModel song) {
        // A song without an album id opens nothing.
        if (song == null || song.getAlbumId() == null) return;

        // Build the intent //
        Intent intent = new Intent(getContext(), AlbumDetailsActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if an AlbumDetailsActivity is already in the task, the
        // activities above it are finished rather than another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", song.getAlbumId());
        startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onAddToPlaylist(SongModel song) {
        if (song == null) return;

        Intent i = new Intent(getActivity(), AddToPlaylistActivity.class);
        // Only the song id travels to AddToPlaylistActivity, not the whole SongModel.
        i.putExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", song.getId());
        startActivityForResult(i, AddToPlaylistActivity.REQUEST_CODE);
        // The slide transition is applied only while the fragment is added, because getActivity is
        // not available once it is detached.
        if (isAdded())
            getActivity().overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
    }

    @Override
    public void onSort(SortFilterSpinnerAdapter.Filter filter) {

    }

    //-----------------------------------------------------------------------------------------------------------------
    // Click callbacks
    //-----------------------------------------------------------------------------------------------------------------
    // endregion

    // region // Update data

    /**
     * Update song favorite status.
     */
    public void updateSongFavoriteStatus(int songId, boolean isFavorite) {
        // Any failure here, such as a null RecyclerView after onDestroyView or an adapter of
        // another type, is logged and ignored rather than thrown to the caller.
        try {
            ArtistSongsAdapter adapter = (ArtistSongsAdapter) rvSongsList.getAdapter();
            adapter.updateItemFavoriteStatus(songId, isFavorite);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Update data
    //-----------------------------------------------------------------------------------------------------------------
    // endregion

}
