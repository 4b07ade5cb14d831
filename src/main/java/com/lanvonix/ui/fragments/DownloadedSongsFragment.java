/*
 * Shows the logged-in user's downloaded songs in a list, loads them off the main thread, and
 * handles play, add-to-playlist, delete, album and artist actions for each row. onCreate creates a
 * one-count latch that the first onResume releases, so the loader thread started in onViewCreated
 * waits until the bus subscribers are registered. The thread reads the local database, keeps only
 * songs whose file exists and which the user may play, and posts them in a
 * DownloadedSongsReadyEvent. LocalSubscribers receives that event and fills the adapter through
 * updateUi. A one-shot adapter observer and the two callback interfaces report loads and deletes
 * to a DownloadedMusicFragment parent and to the attached callback holders.
 */
package com.lanvonix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.adapters.DownloadedSongsAdapter;
import com.lanvonix.adapters.SortFilterSpinnerAdapter.Filter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.DatabaseManager;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedAlbumModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedSongModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.eventbus.other.DownloadedSongsReadyEvent;
import com.lanvonix.eventbus.other.ReloadDownloadedSongsEvent;
import com.lanvonix.helpers.SerializableRunnable;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.helpers.filedownloader.FileDownloaderTaskItem;
import com.lanvonix.player.MusicProvider;
import com.lanvonix.player.playback.PlaybackManager;
import com.lanvonix.player.playback.QueueManager;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.ui.AddToPlaylistActivity;
import com.lanvonix.ui.AlbumDetailsActivity;
import com.lanvonix.ui.ArtistDetailsActivity;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.Broadcasters;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.utils.ImplementedMapEntry;
import com.lanvonix.utils.NetworkUtils;
import com.lanvonix.views.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import ro.ixnenia.filedownloader.fileprovider.FileProviderUtils;

import timber.log.Timber;

/**
 * Implements the adapter's row callbacks, so every row action arrives in the onSort,
 * onItemClicked, onAddToPlaylist, onDeleteSong, onSeeAlbum and onSeeArtist methods below.
 */
public class DownloadedSongsFragment extends TopFragment implements DownloadedSongsAdapter.Callbacks {
    //region LOCAL VARIABLES
    private DataLoadedCallbacks dataLoadedCallbacks;
    /**
     * Told after each removal, both when the file was deleted and when it was already missing.
     */
    private DataDeletedCallbacks dataDeletedCallbacks;
    /**
     * Registered with the bus only between onResume and onPause.
     */
    private LocalSubscribers localSubscribers;
    /**
     * Gate for loader threads: its count is 1 after onCreate and drops to 0 on the first onResume.
     * It is never reset, so threads started later pass await at once.
     */
    private CountDownLatch getDownloadedSongsCountDownLatch;
    private DownloadedSongsAdapter adapter;
    /**
     * Registered by updateUi before each notifyDataSetChanged. It unregisters itself after the
     * first change it sees, so each load triggers one height request.
     */
    private DownloadedSongsAdapterDataObserver downloadedSongsAdapterDataObserver;
    //endregion

    //region BINDABLE VIEWS
    @Bind(R.id.rvSongsList)
    RecyclerView rvSongsList;
    //endregion

    //region CONSTRUCTORS
    public DownloadedSongsFragment() {
    }

    /**
     * The flag is stored in the arguments so it survives re-creation; skipAutomaticGAHits reads it
     * back.
     */
    public static DownloadedSongsFragment newInstance(boolean skipAutomaticGAHits) {
        DownloadedSongsFragment fragment = new DownloadedSongsFragment();
        Bundle args = new Bundle();
        args.putBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", skipAutomaticGAHits);
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region LIFECYCLE METHODS
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localSubscribers = new LocalSubscribers();
        // Created per fragment instance, so a re-created fragment waits again for its own first
        // onResume.
        getDownloadedSongsCountDownLatch = new CountDownLatch(1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered before the latch is opened, so the loader's result event finds a subscriber.
        BusProvider.getInstance().register(localSubscribers);

        // Later resumes find the count already at 0 and leave the latch alone.
        if (getDownloadedSongsCountDownLatch.getCount() > 0) {
            getDownloadedSongsCountDownLatch.countDown();
        }

        // Re-syncs the highlighted row and its play state with current playback, which may have
        // changed while paused. Both overloads return early when the adapter is null.
        setCurrentSong(adapter);
        setCurrentSongState(adapter);
    }

    @Override
    public void onPause() {
        // Unregistering here means events posted while the fragment is paused are not received by
        // it.
        BusProvider.getInstance().unregister(localSubscribers);

        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each later use of these callbacks checks for null first.
        setCallbacks(FragmentUtils.castToCallbackInterface(this, TopFragment.Callbacks.class));
        setDataLoadedCallbacks(FragmentUtils.castToCallbackInterface(this, DataLoadedCallbacks.class));
        setDataDeletedCallbacks(FragmentUtils.castToCallbackInterface(this, DataDeletedCallbacks.class));

        if (this.getCallbacks() != null) {
            this.getCallbacks().onFragmentAttached(DownloadedSongsFragment.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloaded_songs, container, false);
        // Fills rvSongsList through the generated ViewBinder.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts empty; songs arrive only through updateUi.
        adapter = new DownloadedSongsAdapter(getContext(), new ArrayList<>(), this);
        adapter.setItemViewBackgroundProvider(DownloadedMusicFragment.DEFAULT_PAGER_BACKGROUND_SOURCE == DownloadedMusicFragment.PagerBackgroundSource.PAGER_CONTENT);
        // The list shows no footer row.
        adapter.setFooterIgnored(true);
        adapter.setEmptyViewBackground(R.drawable.bg_white_bottom_rounded_corners);
        // A new observer is created for each new adapter, so it always watches the adapter shown
        // in this view.
        downloadedSongsAdapterDataObserver = new DownloadedSongsAdapterDataObserver(adapter);
        rvSongsList.setAdapter(adapter);
        rvSongsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvSongsList.setLayoutManager(layoutManager);
        // With no item animator, data swaps and removals redraw without animation.
        rvSongsList.setItemAnimator(null);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider_item_decoration_1px_white), false, false, ContextCompat.getColor(getContext(), R.color.grayCC));
        dividerItemDecoration.setPadding(CommonUtils.dpToPx(getContext(), 10), ContextCompat.getColor(getContext(), android.R.color.white));
        rvSongsList.addItemDecoration(dividerItemDecoration);
        // Stays hidden until updateUi shows it with the first loaded list.
        rvSongsList.setVisibility(View.GONE);

        // Falls back to sorting by name ascending (A to Z) when the adapter has no filter set.
        Filter currentFilter = ((DownloadedSongsAdapter) rvSongsList.getAdapter()).getCurrentFilter();

        if (currentFilter == null) {
            currentFilter = new Filter("name", "asc", getString(R.string.a_to_z));
        }

        // The thread blocks on the latch until onResume, then queries in the background.
        new GetDownloadedSongsThread(currentFilter).start();
    }

    @Override
    public void onDestroyView() {
        // Sets rvSongsList to null; the adapter field is kept.
        ButterKnife.unbind(this);

        super.onDestroyView();
    }
    //endregion

    //region HELPER METHODS
    public void setCurrentSongState(PlaybackStateCompat state) {
        // Only STATE_PLAYING counts as playing, so any other state clears the adapter's playing
        // flag.
        if (state != null && adapter != null) {
            adapter.setCurrentSongPlaying(state.getState() == PlaybackStateCompat.STATE_PLAYING);
        }
    }

    /**
     * Reads the state from the hosting BaseActivity's media controller. A null adapter, queue
     * manager, activity, controller or playback state leaves the adapter unchanged.
     */
    private void setCurrentSongState(DownloadedSongsAdapter adapter) {
        if (adapter == null) {
            return;
        }

        QueueManager queueManager = PlaybackManager.getInstance().getQueueManager();

        if (queueManager == null) {
            return;
        }

        // A null activity passes the cast and is caught by the check below.
        BaseActivity activity = (BaseActivity) getActivity();

        if (activity == null) {
            return;
        }

        MediaControllerCompat controller = activity.getMediaControllerCompat();

        if (controller == null || controller.getPlaybackState() == null) {
            return;
        }

        adapter.setCurrentSongPlaying(controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Highlights the row whose id matches the media id in the new metadata's description.
     */
    public void setCurrentSong(MediaMetadataCompat result) {
        if (adapter != null && result != null && result.getDescription() != null) {
            adapter.setCurrentSong(result.getDescription().getMediaId());
        }
    }

    /**
     * Takes the media id from the queue manager's current item rather than from metadata; it
     * returns early when the queue manager, the item or its description is missing.
     */
    private void setCurrentSong(DownloadedSongsAdapter adapter) {
        if (adapter == null) {
            return;
        }

        QueueManager queueManager = PlaybackManager.getInstance().getQueueManager();

        if (queueManager == null) {
            return;
        }

        MediaSessionCompat.QueueItem queueItem = PlaybackManager.getInstance().getQueueManager().getCurrentMusic();

        if (queueItem == null || queueItem.getDescription() == null) {
            return;
        }

        adapter.setCurrentSong(queueItem.getDescription().getMediaId());
    }

    /**
     * Applies a loaded list. A null list leaves the UI unchanged, while an empty list still makes
     * the list visible. Both callers pass the list's own size as totalSize.
     */
    private void updateUi(Filter filter, int totalSize, final List<SongModel> mList) {
        if (mList == null) {
            return;
        }

        DownloadedSongsAdapter adapter = (DownloadedSongsAdapter) rvSongsList.getAdapter();
        adapter.setSongCount(totalSize);
        adapter.setDataList(mList);
        // The observer is registered before notifyDataSetChanged, so that notification reaches it,
        // asks the parent for a height update and unregisters it.
        adapter.registerAdapterDataObserver(downloadedSongsAdapterDataObserver);
        adapter.notifyDataSetChanged();

        setCurrentSong(adapter);
        setCurrentSongState(adapter);

        rvSongsList.setVisibility(View.VISIBLE);

        // Only the two hide-until mechanisms need this fragment to report a finished load; every
        // other mode skips the callback.
        switch (DownloadedMusicFragment.DEFAULT_CONTENT_DISPLAY_MECHANISM) {
            case HIDE_UNTIL_SONGS_LOADED:
            case HIDE_UNTIL_BOTH_SONGS_AND_ALBUMS_LOADED:
                if (getDataLoadedCallbacks() != null) {
                    getDataLoadedCallbacks().onDataLoadedCompletely(DownloadedSongsFragment.class);
                }
                break;
            default:
                break;
        }
    }
    //endregion

    //region OVERRIDDEN BASE FRAGMENT METHODS
    @Override
    public String getGAScreenName() {
        return "Melodii descarcate";
    }

    @Override
    public boolean skipAutomaticGAHits() {
        Bundle args = getArguments();
        // Missing arguments or a missing key both mean the hits are skipped.
        return args == null || args.getBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", true);
    }
    //endregion

    //region DOWNLOADEDSONGSADAPTER.CALLBACKS IMPLEMENTED METHODS
    @Override
    public void onSort(Filter filter) {
        // A null filter becomes name ascending before sorting.
        filter = filter == null ? new Filter("name", "asc", getContext().getString(R.string.a_to_z)) : filter;
        ((DownloadedSongsAdapter) rvSongsList.getAdapter()).sort(filter);
    }

    @Override
    public void onItemClicked(SongModel object) {
        if (object == null) {
            return;
        }

        // Requires the fragment to be attached to a BaseActivity, because playback goes through
        // that activity's media controller.
        if (!isAdded() || !(getActivity() instanceof BaseActivity)) {
            return;
        }

        BaseActivity activity = (BaseActivity) getActivity();
        DownloadedSongsAdapter adapter = (DownloadedSongsAdapter) rvSongsList.getAdapter();

        // With no adapter, or with an empty list below, the song plays on its own without touching
        // the provider's playlist.
        if (adapter == null) {
            SongHelper.playOnlyThisSong(object, activity.getMediaControllerCompat());
            return;
        }

        ArrayList<SongModel> list = adapter.getDataList();

        if (list == null || list.isEmpty()) {
            SongHelper.playOnlyThisSong(object, activity.getMediaControllerCompat());
            return;
        }

        // Compares references: the playlist is replaced only when the provider does not already
        // hold this exact list object.
        if (list != MusicProvider.getInstance().getSongPlaylistShuffledOrNot()) {
            MusicProvider.getInstance().setSongPlaylist(list);
        }

        SongHelper.playThisSong(object, activity.getMediaControllerCompat());
    }

    @Override
    public void onAddToPlaylist(SongModel song) {
        if (song == null) {
            return;
        }

        // Guards run in a fixed order: a logged-out user triggers a logout broadcast, an unchecked
        // data mode shows the offline warning, and no network shows a toast. Only when all three
        // pass does the activity open.
        if (!UserHelper.getInstance(getContext()).userIsLogged()) {
            Broadcasters.Logout.broadcast(getContext(), false);
            return;
        }

        if (!UserHelper.getInstance(getContext()).getLoggedUser().hasDataChecked()) {
            AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.warning), true,
                    getString(R.string.user_data_mode_is_offline));
            return;
        }

        if (!NetworkUtils.networkIsAvailable(getContext())) {
            Toast.makeText(getContext(), getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(getContext(), AddToPlaylistActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", song.getId());
        // The transition is overridden only while attached, because getActivity can return null
        // otherwise.
        startActivityForResult(intent, AddToPlaylistActivity.REQUEST_CODE);

        if (isAdded()) {
            getActivity().overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
        }
    }

    @Override
    public void onDeleteSong(final SongModel song) {
        if (song == null) {
            return;
        }

        // Deletion runs only if the user confirms; the second runnable does nothing, so cancelling
        // leaves everything as it was.
        AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.warning), false,
                getString(R.string.are_you_sure_to_delete_file), new SerializableRunnable() {
                    @Override
                    public void run() {
                        // Without a task item the file location cannot be resolved, so neither the
                        // row nor the database entry is removed.
                        FileDownloaderTaskItem taskItem = song.toFileDownloaderTaskItem(getContext());

                        if (taskItem == null) {
                            Timber.i("Delete file %d: FAIL", song.getId());
                            Toast.makeText(getContext(), getString(R.string.service_unavailable), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        File fileToDelete = FileProviderUtils.getFile(getContext(), taskItem);

                        // A file that is already missing is treated like a successful delete: the
                        // row and the database entry are still removed and the callback fires.
                        if (fileToDelete != null && fileToDelete.exists()) {
                            boolean deleted = fileToDelete.delete();

                            // A failed delete keeps the row and the database entry, so the user
                            // can try again.
                            if (!deleted) {
                                Timber.i("Delete file %d: FAIL", song.getId());
                                Toast.makeText(getContext(), getString(R.string.service_unavailable), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            Timber.i("Delete file %d: SUCCESS", song.getId());

                            removeItemFromListAndDatabase(song.getId());

                            if (getDataDeletedCallbacks() != null) {
                                getDataDeletedCallbacks().onItemDeleted(DownloadedSongsFragment.class);
                            }
                        } else {
                            Timber.i("Delete file %d: FAIL (file not found)", song.getId());
                            removeItemFromListAndDatabase(song.getId());

                            if (getDataDeletedCallbacks() != null) {
                                getDataDeletedCallbacks().onItemDeleted(DownloadedSongsFragment.class);
                            }
                        }
                    }
                }, new SerializableRunnable() {
                    @Override
                    public void run() {
                    }
                }, true);
    }

    @Override
    public void onSeeAlbum(SongModel song) {
        // A song with no album id cannot open an album, so the call does nothing.
        if (song == null || song.getAlbumId() == null) {
            return;
        }

        // An album that is already downloaded opens without the login, data-mode and network
        // checks. isAlbumDownloaded returns false for a logged-out user, so that user always gets
        // the logout broadcast.
        if (!isAlbumDownloaded(song.getAlbumId())) {
            if (!UserHelper.getInstance(getContext()).userIsLogged()) {
                Broadcasters.Logout.broadcast(getContext(), false);
                return;
            }

            if (!UserHelper.getInstance(getContext()).getLoggedUser().hasDataChecked()) {
                AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.warning), true,
                        getString(R.string.user_data_mode_is_offline));
                return;
            }

            if (!NetworkUtils.networkIsAvailable(getContext())) {
                Toast.makeText(getContext(), getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
                return;
            }
        }

        Intent intent = new Intent(getContext(), AlbumDetailsActivity.class);
        // CLEAR_TOP brings an existing album screen to the top instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", song.getAlbumId());
        startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
    }

    /**
     * Runs on the calling thread. It matches rows on both the album id and the logged user's hash,
     * so an album downloaded by another user on the same device does not count. One or more rows
     * gives true.
     */
    private boolean isAlbumDownloaded(int albumId) {
        if (!UserHelper.getInstance(getContext()).userIsLogged()) {
            return false;
        }

        boolean result;

        // Two entries, one per field in the match.
        Map<String, Object> map = new HashMap<>(2);
        map.put("album_id", albumId);
        map.put("user_hash", UserHelper.getInstance(getContext()).getLoggedUser().getHash());

        List<DownloadedAlbumModel> downloadedAlbums = DatabaseManager.getInstance(getContext()).getHelper().getDownloadedAlbumDao().queryForFieldValues(map);

        if (downloadedAlbums == null || downloadedAlbums.isEmpty()) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onSeeArtist(SongModel song) {
        if (song == null || song.getArtistId() == null) {
            return;
        }

        // Unlike onSeeAlbum, the artist screen always requires login, checked data mode and
        // network.
        if (!UserHelper.getInstance(getContext()).userIsLogged()) {
            Broadcasters.Logout.broadcast(getContext(), false);
            return;
        }

        if (!UserHelper.getInstance(getContext()).getLoggedUser().hasDataChecked()) {
            AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.warning), true,
                    getString(R.string.user_data_mode_is_offline));
            return;
        }

        if (!NetworkUtils.networkIsAvailable(getContext())) {
            Toast.makeText(getContext(), getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(getContext(), ArtistDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", song.getArtistId());
        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }
    //endregion

    //region LIST MANAGING HELPER METHODS
    private void removeItemFromList(int songId) {
        ((DownloadedSongsAdapter) rvSongsList.getAdapter()).removeItem(songId);
        // The row count has changed, so a layout pass is requested and the parent is asked to
        // remeasure its height.
        rvSongsList.requestLayout();

        if (isAdded() && getParentFragment() instanceof DownloadedMusicFragment) {
            ((DownloadedMusicFragment) getParentFragment()).requestHeightOnNewThread();
        }
    }

    /**
     * The row is removed first, then the user's database entry for the song.
     */
    private void removeItemFromListAndDatabase(int songId) {
        removeItemFromList(songId);

        DatabaseUtils.deleteUserDownloadedSongBySongId(getContext(), songId);
    }
    //endregion

    //region PUBLIC RESPONSIBILITIES
    /**
     * Use this method to notify the fragment that a song has been liked/unliked.
     *
     * @param songId               The id of the liked/unliked song
     * @param newFavoriteStatusOfSong The new status of the liked/unliked song
     */
    public void updateSongFavoriteStatus(int songId, boolean newFavoriteStatusOfSong) {
        // Failures are logged, not thrown; for example, once onDestroyView has run, rvSongsList is
        // null and the resulting exception is caught here.
        try {
            ((DownloadedSongsAdapter) rvSongsList.getAdapter()).updateItemFavoriteStatus(songId, newFavoriteStatusOfSong);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }
    //endregion

    //region CALLBACKS
    public DataLoadedCallbacks getDataLoadedCallbacks() {
        return dataLoadedCallbacks;
    }

    public void setDataLoadedCallbacks(DataLoadedCallbacks dataLoadedCallbacks) {
        this.dataLoadedCallbacks = dataLoadedCallbacks;
    }

    public DataDeletedCallbacks getDataDeletedCallbacks() {
        return dataDeletedCallbacks;
    }

    public void setDataDeletedCallbacks(DataDeletedCallbacks dataDeletedCallbacks) {
        this.dataDeletedCallbacks = dataDeletedCallbacks;
    }
    //endregion

    //region FILTER HELPER
    public Filter getCurrentFilter() {
        // Returns name ascending (A to Z) when there is no adapter or it has no filter, so callers
        // never receive null.
        DownloadedSongsAdapter adapter = (DownloadedSongsAdapter) rvSongsList.getAdapter();

        if (adapter == null) {
            return new Filter("name", "asc", getContext().getString(R.string.a_to_z));
        }

        Filter currentFilter = adapter.getCurrentFilter();

        if (currentFilter == null) {
            return new Filter("name", "asc", getContext().getString(R.string.a_to_z));
        }

        return currentFilter;
    }
    //endregion

    //region UTILS
    private void getDownloadedSongs(Filter filter) {
        // Runs on the loader thread. A logged-out user gets an empty list, which is still posted,
        // so the UI shows zero songs rather than staying hidden.
        List<DownloadedSongModel> downloadedSongModels;

        if (UserHelper.getInstance(getContext()).userIsLogged()) {
            downloadedSongModels = DatabaseManager.getInstance(getContext()).getHelper().getDownloadedSongDao()
                    .queryForEq("user_hash", UserHelper.getInstance(getContext()).getLoggedUser().getHash());
        } else {
            downloadedSongModels = new ArrayList<>();
        }

        // Sized to the database rows, as an upper bound, since rows can be filtered out below.
        List<SongModel> resultSongs = new ArrayList<>(downloadedSongModels.size());

        for (DownloadedSongModel model : downloadedSongModels) {
            // Null rows, rows that do not convert to a song, and songs without a task item are
            // skipped silently.
            if (model == null) {
                continue;
            }

            SongModel songModel = model.toSongModel();

            if (songModel == null) {
                continue;
            }

            FileDownloaderTaskItem taskItem = songModel.toFileDownloaderTaskItem(getContext());

            if (taskItem == null) {
                continue;
            }

            // Recomputed for each song. For example, with no authorized subscription, a purchased
            // song whose file exists is kept, while an unpurchased one is dropped even when its
            // file exists.
            boolean userHasActiveSubscriptionVoucher = UserHelper.getInstance(getContext()).userIsLogged()
                    && UserHelper.getInstance(getContext()).getLoggedUser().getSubscription() != null
                    && UserHelper.getInstance(getContext()).getLoggedUser().getSubscription().isAuthorized();

            if (userHasActiveSubscriptionVoucher || songModel.isPurchased()) {
                if (FileProviderUtils.fileExists(getContext(), taskItem)) {
                    resultSongs.add(songModel);
                }
            }
        }

        // The filter is paired with the list as key and value. The target class array names this
        // fragment, which matches the canBeProcessed check in LocalSubscribers.
        BusProvider.getInstance().post(new DownloadedSongsReadyEvent(new Class[]{DownloadedSongsFragment.class}, null,
                new ImplementedMapEntry<>(filter, resultSongs)));
    }
    //endregion

    //region THREADS
    private class GetDownloadedSongsThread extends Thread {
        //region LOCAL VARIABLES
        private Filter filter;
        private boolean skipLatch = false;
        //endregion

        //region CONSTRUCTORS
        public GetDownloadedSongsThread(Filter filter) {
            this(filter, false);
        }

        /**
         * Reload threads pass true for skipLatch; the initial load uses false.
         */
        public GetDownloadedSongsThread(Filter filter, boolean skipLatch) {
            this.filter = filter;
            this.skipLatch = skipLatch;
        }
        //endregion

        //region HELPER METHODS
        @Override
        public void run() {
            try {
                // Waits for the first onResume; once the latch is open this returns at once.
                getDownloadedSongsCountDownLatch.await();

                // If the fragment was detached while waiting, nothing is loaded and no event is
                // posted.
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Progress UI must start on the main thread, while the query stays on
                            // this thread.
                            startProgress();
                        }
                    });

                    try {
                        // Waits 250 ms after scheduling the progress indicator before querying. An
                        // interrupt during this pause is logged and loading still goes ahead.
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        Timber.e(e, null);
                    }

                    getDownloadedSongs(filter);
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting on the latch is logged and skips the load entirely.
                Timber.e(e, null);
            }
        }
        //endregion
    }
    //endregion

    //region INNER CLASSES
    private class LocalSubscribers extends AbstractSubscribers {
        @Subscribe
        public void onDownloadedSongsReadyEvent(final DownloadedSongsReadyEvent event) {
            if (event != null && event.getObject() != null) {
                if (event.canBeProcessed(DownloadedSongsFragment.class)) {
                    // An event that fails the content check returns before removeEvent, so it is
                    // not removed from EventManager.
                    if (!event.satisfiesContentConstraint(null)) {
                        return;
                    }

                    EventManager.getInstance().removeEvent(event.getUuid());

                    // The key is the filter and the value is the song list; its size is used as
                    // the total count.
                    updateUi(event.getObject().getKey(), event.getObject().getValue().size(), event.getObject().getValue());

                    stopProgress();
                }
            }
        }

        @Subscribe
        public void onReloadDownloadedSongsEvent(final ReloadDownloadedSongsEvent event) {
            if (event != null && event.getObject() != null) {
                if (event.canBeProcessed(DownloadedSongsFragment.class)) {
                    if (!event.satisfiesContentConstraint(null)) {
                        return;
                    }

                    EventManager.getInstance().removeEvent(event.getUuid());

                    // Starts a fresh load with the event's filter. The thread starts its own
                    // progress indicator once it runs.
                    new GetDownloadedSongsThread(event.getObject(), true).start();

                    stopProgress();
                }
            }
        }

        @Subscribe
        public void onApiErrorEvent(final ApiErrorEvent event) {
            if (event != null && event.getObject() != null) {
                if (event.canBeProcessed(DownloadedSongsFragment.class)) {
                    if (!event.satisfiesContentConstraint(null)) {
                        return;
                    }

                    EventManager.getInstance().removeEvent(event.getUuid());

                    Timber.i(event.getObject().toString());

                    // An error still reveals the list, empty and with the default filter, so the
                    // screen is not left hidden before the error dialog appears.
                    Filter filter = new Filter("name", "asc", getString(R.string.a_to_z));
                    updateUi(filter, 0, new ArrayList<>());

                    stopProgress();

                    AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.error), true,
                            CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.service_unavailable)));
                }
            }
        }
    }

    /**
     * One-shot observer that tells the parent to remeasure after the adapter's next full data
     * change.
     */
    private class DownloadedSongsAdapterDataObserver extends RecyclerView.AdapterDataObserver {
        private RecyclerView.Adapter adapter;

        public DownloadedSongsAdapterDataObserver(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            super.onChanged();

            // Only a DownloadedMusicFragment parent is asked for a height update; any other parent
            // is skipped.
            if (isAdded() && getParentFragment() instanceof DownloadedMusicFragment) {
                ((DownloadedMusicFragment) getParentFragment()).requestHeightOnNewThread();
            }

            if (adapter != null) {
                // Unregisters itself after the first change, so row updates after a load do not
                // trigger more height requests.
                adapter.unregisterAdapterDataObserver(this);
            }
        }
    }

    /**
     * The fragment passes its own class, so a holder listening to several fragments can see which
     * one finished loading.
     */
    public interface DataLoadedCallbacks {
        void onDataLoadedCompletely(Class<?> fragmentClass);
    }

    /**
     * Called after each row removal, whether the file was deleted or was already missing.
     */
    public interface DataDeletedCallbacks {
        void onItemDeleted(Class<?> fragmentClass);
    }
    //endregion
}
