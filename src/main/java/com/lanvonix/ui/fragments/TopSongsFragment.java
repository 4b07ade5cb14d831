/*
 * Shows a non-scrolling list of songs passed in through fragment arguments and keeps the row of
 * the current song marked as playing or paused. newInstance packs the songs and a skip flag into a
 * Bundle, and onViewCreated unpacks the songs into a SongsAdapter. onViewCreated and onResume read
 * the current queue item and playback state from PlaybackManager and the activity's
 * MediaControllerCompat, and the host can also push both through the public setters. Row actions
 * arrive through SongsAdapter.Callbacks: a tap hands the whole list to MusicProvider and plays the
 * song, and the other actions open playlist, album, artist or top-songs screens for a result.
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
import com.lanvonix.adapters.SongsAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.player.MusicProvider;
import com.lanvonix.player.playback.PlaybackManager;
import com.lanvonix.player.playback.QueueManager;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.ui.AddToPlaylistActivity;
import com.lanvonix.ui.AlbumDetailsActivity;
import com.lanvonix.ui.ArtistDetailsActivity;
import com.lanvonix.ui.TopSongsActivity;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.views.DividerItemDecoration;

import java.util.ArrayList;

import timber.log.Timber;

public class TopSongsFragment extends TopFragment implements SongsAdapter.Callbacks {

    /**
     * Set by the ViewBinder when the view is created and set back to null in onDestroyView, so it
     * can only be used between those two calls.
     */
    @Bind(R.id.rvSongsList)
    RecyclerView rvSongsList;

    /**
     * Created in onViewCreated; until then the public setters return without doing anything.
     */
    private SongsAdapter songsAdapter;

    // FRAGMENT LIFECYCLE

    public static TopSongsFragment newInstance(boolean skipAutomaticGaHits, ArrayList<SongModel> songs) {
        // Both values go into the arguments Bundle so they survive fragment re-creation; the keys
        // must match the ones read in onViewCreated and skipAutomaticGAHits.
        TopSongsFragment fragment = new TopSongsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", skipAutomaticGaHits);
        bundle.putParcelableArrayList("com.lanvonix.FRAGMENT_ARGUMENT_TOP_SONGS", songs);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Resolves a TopFragment.Callbacks implementation through FragmentUtils and passes it to
        // the base class on attach, before any view exists.
        setCallbacks(FragmentUtils.castToCallbackInterface(this, TopFragment.Callbacks.class));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_songs, container, false);
        // Binding here fills rvSongsList before onViewCreated uses it.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Songs are copied one at a time: a null entry is skipped, and an entry that fails the
        // SongModel cast is logged and skipped, so five entries with one null give four rows.
        // Missing arguments or an empty list leave songs empty, and the adapter shows its empty
        // view.
        ArrayList<SongModel> songs = new ArrayList<>();
        ArrayList<Parcelable> parcelableList = null;
        if (getArguments() != null)
            parcelableList = getArguments().getParcelableArrayList("com.lanvonix.FRAGMENT_ARGUMENT_TOP_SONGS");
        if (parcelableList != null && !parcelableList.isEmpty())
            for (Parcelable parcelable : parcelableList) {
                try {
                    SongModel song = (SongModel) parcelable;
                    if (song != null) {
                        songs.add(song);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        // The adapter must be attached before the two highlight calls below, which write into it;
        // both return early while no queue or controller exists yet.
        songsAdapter = new SongsAdapter(getContext(), songs, this);
        songsAdapter.setEmptyViewBackground(R.drawable.bg_white_bottom_rounded_corners);
        rvSongsList.setAdapter(songsAdapter);
        setCurrentSong(songsAdapter);
        setCurrentSongState(songsAdapter);

        rvSongsList.setHasFixedSize(true);
        // The list is shown inside a scrolling parent, so it must not scroll by itself
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSongsList.setLayoutManager(layoutManager);
        rvSongsList.setItemAnimator(null);
        rvSongsList.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider_item_decoration_1px_graycc), false, false, ContextCompat.getColor(getActivity(), R.color.grayCC)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The queue and controller are read again on each resume, so the highlight matches
        // playback that changed while the fragment was hidden.
        setCurrentSong(songsAdapter);
        setCurrentSongState(songsAdapter);
    }

    @Override
    public void onDestroyView() {
        // Unbinding before super sets rvSongsList to null through the ViewBinder.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public boolean skipAutomaticGAHits() {
        // Defaults to true when there are no arguments and when the key is missing; only an
        // explicit false from newInstance turns it off.
        return getArguments() == null || getArguments().getBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", true);
    }

    @Override
    public String getGAScreenName() {
        return null;
    }

    @SuppressWarnings("WeakerAccess")
    public void setCurrentSongState(PlaybackStateCompat state) {
        if (state == null || songsAdapter == null) return;
        // STATE_PLAYING marks the current row as playing; any other state, such as STATE_PAUSED,
        // marks it as not playing.
        songsAdapter.setCurrentSongPlaying(state.getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Reads the state itself instead of receiving it, taking the playing flag from the activity's
     * MediaControllerCompat; a missing queue manager, activity, controller or playback state
     * leaves the adapter unchanged.
     */
    private void setCurrentSongState(SongsAdapter adapter) {
        if (adapter == null) return;
        QueueManager queueManager = PlaybackManager.getInstance().getQueueManager();
        if (queueManager == null) return;
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity == null) return;
        MediaControllerCompat mediaController = baseActivity.getMediaControllerCompat();
        if (mediaController == null || mediaController.getPlaybackState() == null) return;
        adapter.setCurrentSongPlaying(mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    @SuppressWarnings("WeakerAccess")
    public void setCurrentSong(MediaMetadataCompat mediaMetadata) {
        // The current row is matched by the media id in the metadata's description.
        if (songsAdapter == null || mediaMetadata == null || mediaMetadata.getDescription() == null)
            return;
        songsAdapter.setCurrentSong(mediaMetadata.getDescription().getMediaId());
    }

    /**
     * Takes the current queue item from PlaybackManager's QueueManager and passes its media id to
     * the adapter; a null item or description keeps the previous highlight.
     */
    private void setCurrentSong(SongsAdapter adapter) {
        if (adapter == null) return;
        QueueManager queueManager = PlaybackManager.getInstance().getQueueManager();
        if (queueManager == null) return;
        MediaSessionCompat.QueueItem currentMusic = PlaybackManager.getInstance().getQueueManager().getCurrentMusic();
        if (currentMusic == null || currentMusic.getDescription() == null) return;
        adapter.setCurrentSong(currentMusic.getDescription().getMediaId());
    }

    // ADAPTER CALLBACK METHODS

    @Override
    public void onItemClicked(SongModel song) {
        // Nothing happens once the fragment is detached or hosted outside a BaseActivity, because
        // the media controller comes from BaseActivity.
        if (!isAdded() || !(getActivity() instanceof BaseActivity)) return;
        BaseActivity baseActivity = (BaseActivity) getActivity();
        SongsAdapter adapter = (SongsAdapter) rvSongsList.getAdapter();
        // Without an adapter or with an empty list there is no surrounding playlist, so only the
        // tapped song is played.
        if (adapter == null) {
            SongHelper.playOnlyThisSong(song, baseActivity.getMediaControllerCompat());
            return;
        }
        ArrayList<SongModel> songsPlaylist = adapter.getDataList();
        if (songsPlaylist == null || songsPlaylist.isEmpty()) {
            SongHelper.playOnlyThisSong(song, baseActivity.getMediaControllerCompat());
            return;
        }

        // This compares references: the provider's playlist is replaced only when it is a
        // different list object, so a second tap in the same list skips the reassignment.
        if (songsPlaylist != MusicProvider.getInstance().getSongPlaylistShuffledOrNot()) {
            MusicProvider.getInstance().setSongPlaylist(songsPlaylist);
        }
        SongHelper.playThisSong(song, baseActivity.getMediaControllerCompat());
    }

    @Override
    public void onViewMore(Class<?> callLocation) {
        Intent intent = new Intent(getContext(), TopSongsActivity.class);
        startActivityForResult(intent, TopSongsActivity.REQUEST_CODE);
    }

    @Override
    public void onAddToPlaylist(SongModel song) {
        if (song == null) return;
        Intent intent = new Intent(getActivity(), AddToPlaylistActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", song.getId());
        startActivityForResult(intent, AddToPlaylistActivity.REQUEST_CODE);
        // The transition is overridden only while the fragment is attached, because getActivity()
        // returns null otherwise.
        if (isAdded()) {
            getActivity().overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
        }
    }

    @Override
    public void onSeeAlbum(SongModel song) {
        // A song without an album id opens nothing.
        if (song == null || song.getAlbumId() == null) return;
        Intent intent = new Intent(getContext(), AlbumDetailsActivity.class);
        // CLEAR_TOP reuses an AlbumDetailsActivity already in the task and closes the activities
        // above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", song.getAlbumId());
        startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onSeeArtist(SongModel song) {
        // A song without an artist id opens nothing.
        if (song == null || song.getArtistId() == null) return;
        Intent intent = new Intent(getContext(), ArtistDetailsActivity.class);
        // Same reuse of an existing instance as in onSeeAlbum, here for ArtistDetailsActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", song.getArtistId());
        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    public void updateSongFavoriteStatus(int songId, boolean isFavorite) {
        // The adapter finds the row by song id; any failure, such as a null rvSongsList after the
        // view is destroyed, is logged and not thrown.
        try {
            ((SongsAdapter) rvSongsList.getAdapter()).updateItemFavoriteStatus(songId, isFavorite);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

}
