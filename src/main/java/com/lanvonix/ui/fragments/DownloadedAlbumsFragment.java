/*
 * Lists the logged user's downloaded albums in a RecyclerView. onViewCreated builds an empty
 * adapter and starts a worker thread. That thread waits on a one-shot latch, which the first
 * onResume releases only after the bus subscribers are registered. It then reads albums and songs
 * from the database and keeps each album that has at least one song file on disk, and posts the
 * result on the event bus. LocalSubscribers is registered only between onResume and onPause. It
 * fills the adapter, starts reloads and shows API errors. Deleting an album removes song files and
 * records, and drops the album record only when every song was accounted for.
 */
package com.lanvonix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.adapters.DownloadedAlbumsAdapter;
import com.lanvonix.adapters.SortFilterSpinnerAdapter.Filter;
import com.lanvonix.db.DatabaseManager;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedAlbumModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedSongModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.eventbus.other.DownloadedAlbumsReadyEvent;
import com.lanvonix.eventbus.other.ReloadDownloadedAlbumsEvent;
import com.lanvonix.helpers.SerializableRunnable;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.helpers.filedownloader.FileDownloaderTaskItem;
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

public class DownloadedAlbumsFragment extends TopFragment implements DownloadedAlbumsAdapter.Callbacks {
    /**
     * Both callback fields are set in onAttach and may be null when nothing implements the
     * interface, so every use checks for null.
     */
    private DataLoadedCallbacks    dataLoadedCallbacks;
    private DataDeletedCallbacks   dataDeletedCallbacks;
    private LocalSubscribers       localSubscribers;
    /**
     * Created with a count of one in onCreate and released at the first onResume, so the first
     * load cannot post its result before the subscribers exist. Later onResume calls leave it at
     * zero, so any later waits return at once.
     */
    private CountDownLatch         getDownloadedAlbumsCountDownLatch;
    /**
     * A one-shot observer made for each new adapter: updateUi registers it and it unregisters
     * itself on the first change.
     */
    private DownloadedAlbumsAdapterDataObserver downloadedAlbumsAdapterDataObserver;

    /**
     * Filled by DownloadedAlbumsFragment$$ViewBinder during onCreateView and set to null again in
     * onDestroyView.
     */
    @Bind(R.id.rvAlbumsList) RecyclerView rvAlbumsList;

    /**
     * The flag is stored under the argument key that skipAutomaticGAHits reads back.
     */
    public static DownloadedAlbumsFragment newInstance(final boolean skipAutomaticGAHits) {
        DownloadedAlbumsFragment fragment = new DownloadedAlbumsFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", skipAutomaticGAHits);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localSubscribers = new LocalSubscribers();
        getDownloadedAlbumsCountDownLatch = new CountDownLatch(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register before releasing the latch, so the waiting thread's DownloadedAlbumsReadyEvent
        // finds a subscriber.
        BusProvider.getInstance().register(localSubscribers);
        // Only the first resume has a count to release; after that the count stays at zero.
        if (getDownloadedAlbumsCountDownLatch.getCount() > 0) {
            getDownloadedAlbumsCountDownLatch.countDown();
        }
    }

    @Override
    public void onPause() {
        // Events posted while paused are not received here.
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // castToCallbackInterface may return null for any of these, which is why
        // onFragmentAttached and the other callbacks are guarded.
        setCallbacks(FragmentUtils.castToCallbackInterface(this, TopFragment.Callbacks.class));
        setDataLoadedCallbacks(FragmentUtils.castToCallbackInterface(this, DataLoadedCallbacks.class));
        setDataDeletedCallbacks(FragmentUtils.castToCallbackInterface(this, DataDeletedCallbacks.class));
        if (getCallbacks() != null) {
            getCallbacks().onFragmentAttached(DownloadedAlbumsFragment.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloaded_albums, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts with an empty list; the real data arrives later through updateUi.
        DownloadedAlbumsAdapter adapter = new DownloadedAlbumsAdapter(getContext(), new ArrayList<>(), this);
        adapter.setItemViewBackgroundProvider(DownloadedMusicFragment.DEFAULT_PAGER_BACKGROUND_SOURCE == DownloadedMusicFragment.PagerBackgroundSource.PAGER_CONTENT);
        adapter.setFooterIgnored(true);
        adapter.setEmptyViewBackground(R.drawable.bg_white_bottom_rounded_corners);
        // Bound to this adapter so that onChanged can unregister itself from it.
        downloadedAlbumsAdapterDataObserver = new DownloadedAlbumsAdapterDataObserver(adapter);
        rvAlbumsList.setAdapter(adapter);
        rvAlbumsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAlbumsList.setLayoutManager(layoutManager);
        rvAlbumsList.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration did = new DividerItemDecoration(
                ContextCompat.getDrawable(getContext(), R.drawable.divider_item_decoration_1px_white), false, false,
                ContextCompat.getColor(getContext(), R.color.grayCC));
        did.setPadding(
                CommonUtils.dpToPx(getContext(), 10.0F),
                ContextCompat.getColor(getContext(), android.R.color.white));
        rvAlbumsList.addItemDecoration(did);

        // Stays hidden until updateUi receives a non-null album list.
        rvAlbumsList.setVisibility(View.GONE);

        // When the adapter has no filter yet, the load uses name ascending (A to Z). This thread
        // does not skip the latch, so it waits for onResume.
        Filter filter = ((DownloadedAlbumsAdapter) rvAlbumsList.getAdapter()).getCurrentFilter();
        if (filter == null) {
            filter = new Filter("name", "asc", getString(R.string.a_to_z));
        }
        new GetDownloadedAlbumsThread(filter).start();
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * The filter argument is not read here. A null list returns early and leaves the list hidden.
     */
    private void updateUi(Filter filter, int albumCount, List<AlbumModel> albums) {
        if (albums == null) return;

        DownloadedAlbumsAdapter adapter = (DownloadedAlbumsAdapter) rvAlbumsList.getAdapter();
        adapter.setAlbumCount(albumCount);
        adapter.setDataList(albums);
        // Registered just before notifyDataSetChanged, so the observer's single onChanged fires
        // for this update and asks the parent to recompute its height.
        adapter.registerAdapterDataObserver(downloadedAlbumsAdapterDataObserver);
        adapter.notifyDataSetChanged();
        rvAlbumsList.setVisibility(View.VISIBLE);

        // Only these two display mechanisms report a completed load to the parent.
        switch (DownloadedMusicFragment.DEFAULT_CONTENT_DISPLAY_MECHANISM) {
            case HIDE_UNTIL_ALBUMS_LOADED:
            case HIDE_UNTIL_BOTH_SONGS_AND_ALBUMS_LOADED: {
                if (getDataLoadedCallbacks() != null) {
                    getDataLoadedCallbacks().onDataLoadedCompletely(DownloadedAlbumsFragment.class);
                }
            } break;
            default: break;
        }
    }

    @Override
    public String getGAScreenName() {
        return "Albume descarcate";
    }

    @Override
    public boolean skipAutomaticGAHits() {
        // If arguments or the key are missing, the result is true, so automatic hits are skipped
        // unless newInstance(false) was used.
        return getArguments() == null || getArguments().getBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", true);
    }

    @Override
    public void onSort(Filter filter) {
        // A null filter falls back to the same name-ascending A to Z filter used for loading.
        if (filter == null) {
            filter = new Filter("name", "asc", getContext().getString(R.string.a_to_z));
        }
        ((DownloadedAlbumsAdapter) rvAlbumsList.getAdapter()).sort(filter);
    }

    @Override
    public void onItemClicked(AlbumModel object) {
        if (object == null) return;
        Intent intent = new Intent(getContext(), AlbumDetailsActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", object.getId());
        // The result comes back through onActivityResult under AlbumDetailsActivity.REQUEST_CODE.
        startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onAddToPlaylist(AlbumModel album) {
        if (album == null) return;

        // The gates run in a fixed order. A logged-out user triggers a logout broadcast. Offline
        // data mode shows a warning dialog. Missing network shows a toast. Only when all three
        // pass does the playlist screen open.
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

        Intent i = new Intent(getContext(), AddToPlaylistActivity.class);
        i.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", album.getId());
        startActivityForResult(i, AddToPlaylistActivity.REQUEST_CODE);
        // getActivity() is only used while the fragment is still added.
        if (isAdded()) {
            getActivity().overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a favorite-status change from album details is handled; other results are ignored.
        if (requestCode == AlbumDetailsActivity.REQUEST_CODE &&
                resultCode == AlbumDetailsActivity.RESULT_ALBUM_FAVORITE_STATUS_CHANGED) {
            // Missing extras give albumId -1 and isFavorite false, since the default -1 is not
            // equal to 1.
            int albumId = data.getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1);
            boolean isFavorite = data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1)
                    == 1;
            // Any failure while updating the row is logged and swallowed, so a bad result cannot
            // crash the screen.
            try {
                ((DownloadedAlbumsAdapter) rvAlbumsList.getAdapter()).updateItemFavoriteStatus(albumId, isFavorite);
            } catch (Exception e) { Timber.e(e, null); }
        }
    }

    /**
     * Asks for confirmation; the delete work runs only in the first runnable.
     */
    @Override
    public void onDeleteAlbum(AlbumModel album) {
        if (album == null) return;

        AlertDialogUtils.showAlertDialog(getChildFragmentManager(),
                null,
                getString(R.string.warning),
                false,
                getString(R.string.are_you_sure_to_delete_album),
                new SerializableRunnable() {
                    @Override
                    public void run() {
                        Map<String, Object> fieldValues = new HashMap<>();
                        fieldValues.put("user_hash", UserHelper.getInstance(getContext()).getLoggedUser().getHash());
                        fieldValues.put("album_id", album.getId());
                        List<DownloadedSongModel> albumDownloadedSongs;
                        // When no user is logged in, the song list is empty. Zero deleted then
                        // equals zero expected, so the album is still removed from the list and
                        // the database.
                        if (UserHelper.getInstance(getContext()).userIsLogged()) {
                            albumDownloadedSongs = DatabaseManager.getInstance(getContext()).getHelper().getDownloadedSongDao()
                                    .queryForFieldValues(fieldValues);
                        } else {
                            albumDownloadedSongs = new ArrayList<>();
                        }
                        int albumDownloadedFilesCount = albumDownloadedSongs.size();
                        // Counts songs that are accounted for: null rows, invalid songs (record
                        // removed), files deleted, and files already missing (record removed). A
                        // null task item or a failed file.delete() leaves the song uncounted and
                        // its record kept.
                        int deletedFilesCount = 0;
                        for (DownloadedSongModel downloadedSong : albumDownloadedSongs) {
                            if (downloadedSong == null) {
                                ++deletedFilesCount;
                                continue;
                            }
                            SongModel song = downloadedSong.toSongModel();
                            // A song row that cannot be turned into a SongModel still has its
                            // record removed, and counts as handled.
                            if (song == null) {
                                Timber.i("Delete file %d: FAIL (song not valid)", downloadedSong.getSongId());
                                DatabaseUtils.deleteUserDownloadedSongBySongId(getContext(), downloadedSong.getSongId());
                                if (getDataDeletedCallbacks() != null) {
                                    getDataDeletedCallbacks().onItemDeleted(DownloadedAlbumsFragment.class);
                                }
                                ++deletedFilesCount;
                                continue;
                            }
                            FileDownloaderTaskItem taskItem = song.toFileDownloaderTaskItem(getContext());
                            if (taskItem == null) {
                                Timber.i("Delete file %d: FAIL", song.getId());
                                continue;
                            }
                            File file = FileProviderUtils.getFile(getContext(), taskItem);

                            // The record is removed only after the file is deleted. A failed
                            // delete keeps both the file and its record, so the album cannot be
                            // fully removed.
                            if (file != null && file.exists()) {
                                boolean success = file.delete();
                                if (!success) {
                                    Timber.i("Delete file %d: FAIL", song.getId());
                                    continue;
                                }
                                Timber.i("Delete file %d: SUCCESS", song.getId());
                                ++deletedFilesCount;
                                DatabaseUtils.deleteUserDownloadedSongBySongId(getContext(), song.getId());
                                if (getDataDeletedCallbacks() != null) {
                                    getDataDeletedCallbacks().onItemDeleted(DownloadedAlbumsFragment.class);
                                }
                            } else {
                                Timber.i("Delete file %d: FAIL (file not found)", song.getId());
                                DatabaseUtils.deleteUserDownloadedSongBySongId(getContext(), song.getId());
                                if (getDataDeletedCallbacks() != null) {
                                    getDataDeletedCallbacks().onItemDeleted(DownloadedAlbumsFragment.class);
                                }

                                ++deletedFilesCount;
                            }
                        }
                        // For example, an album with 5 song rows where one delete fails gives 4
                        // versus 5. That shows the partial-delete toast and refreshes the row.
                        // When all 5 succeed, the album is removed, and onItemDeleted fires once
                        // per song plus once more for the album.
                        if (deletedFilesCount == albumDownloadedFilesCount) {
                            removeItemFromListAndDatabase(album.getId());
                            if (getDataDeletedCallbacks() != null) {
                                getDataDeletedCallbacks().onItemDeleted(DownloadedAlbumsFragment.class);
                            }
                        } else {
                            Toast.makeText(getContext(), getString(R.string.not_all_album_files_were_successfuly_deleted), Toast.LENGTH_LONG).show();
                            ((DownloadedAlbumsAdapter) rvAlbumsList.getAdapter()).updateItemView(album.getId());
                        }
                    }

                }, new SerializableRunnable() {
                    // The cancel action does nothing beyond closing the dialog.
                    @Override
                    public void run() {}

                }, true);
    }

    @Override
    public void onSeeArtist(AlbumModel album) {
        // Same three gates as onAddToPlaylist, but here the null album and null artist checks run
        // only after the gates pass.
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

        if (album == null || album.getArtistId() == null) return;

        Intent intent = new Intent(getContext(), ArtistDetailsActivity.class);
        // CLEAR_TOP reuses an ArtistDetailsActivity that is already in the task instead of
        // stacking another on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", album.getArtistId());
        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    /**
     * After removing the row, the list is laid out again and a DownloadedMusicFragment parent is
     * asked to recompute its height.
     */
    private void removeItemFromList(int albumId) {
        ((DownloadedAlbumsAdapter) rvAlbumsList.getAdapter()).removeItem(albumId);
        (rvAlbumsList).requestLayout();

        if (isAdded() && getParentFragment() instanceof DownloadedMusicFragment) {
            ((DownloadedMusicFragment) getParentFragment()).requestHeightOnNewThread();
        }
    }

    /**
     * The row is removed first, then the user's downloaded-album record for that id.
     */
    private void removeItemFromListAndDatabase(int albumId) {
        removeItemFromList(albumId);
        DatabaseUtils.deleteUserDownloadedAlbumByAlbumId(getContext(), albumId);
    }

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

    /**
     * Falls back to name ascending (A to Z) when there is no adapter or the adapter has no filter,
     * so callers never receive null.
     */
    public Filter getCurrentFilter() {
        DownloadedAlbumsAdapter adapter = (DownloadedAlbumsAdapter) rvAlbumsList.getAdapter();
        if (adapter == null) {
            return new Filter("name", "asc", getContext().getString(R.string.a_to_z));
        }
        Filter result = adapter.getCurrentFilter();
        if (result == null) {
            result = new Filter("name", "asc", getContext().getString(R.string.a_to_z));
        }
        return result;
    }

    /**
     * Receives this fragment's class when a load completes under the HIDE_UNTIL_* display
     * mechanisms.
     */
    public interface DataLoadedCallbacks {
        void onDataLoadedCompletely(Class<?> fragmentClass);
    }

    /**
     * Receives this fragment's class once for each removed song record and once more when a whole
     * album is removed.
     */
    public interface DataDeletedCallbacks {
        void onItemDeleted(Class<?> fragmentClass);
    }

    /**
     * Each handler ignores an event that is null, has no payload, is not addressed to this
     * fragment's class, or fails satisfiesContentConstraint(null). Otherwise it removes the event
     * from EventManager by its UUID before acting on it.
     */
    private class LocalSubscribers extends AbstractSubscribers {
        @Subscribe
        public void onDownloadedAlbumsReadyEvent(DownloadedAlbumsReadyEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(DownloadedAlbumsFragment.class)) return;
            if (!event.satisfiesContentConstraint(null)) return;

            EventManager.getInstance().removeEvent(event.getUuid());
            // The payload maps the filter to the album list, and the list size is passed as the
            // album count.
            updateUi(event.getObject().getKey(), event.getObject().getValue().size(), event.getObject().getValue());
            stopProgress();
        }

        @Subscribe
        public void onReloadDownloadedAlbumsEvent(ReloadDownloadedAlbumsEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(DownloadedAlbumsFragment.class)) return;
            if (!event.satisfiesContentConstraint(null)) return;

            EventManager.getInstance().removeEvent(event.getUuid());
            // Bus events arrive only after onResume, so the latch is already open; skipLatch just
            // avoids the await. The thread calls startProgress itself afterwards.
            new GetDownloadedAlbumsThread(event.getObject(), true).start();
            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(DownloadedAlbumsFragment.class)) return;
            if (!event.satisfiesContentConstraint(null)) return;

            EventManager.getInstance().removeEvent(event.getUuid());
            Timber.i(event.getObject().toString());
            // On an API error the list is shown empty with a count of zero, using the default A to
            // Z filter.
            Filter filter = new Filter("name", "asc", getString(R.string.a_to_z));
            updateUi(filter, 0, new ArrayList<>());
            stopProgress();

            // The dialog text is chosen by CommonUtils.checkString from the error body and the
            // service_unavailable string.
            AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.error), true,
                    CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.service_unavailable)));
        }
    }

    private class DownloadedAlbumsAdapterDataObserver extends RecyclerView.AdapterDataObserver {
        private RecyclerView.Adapter adapter;

        public DownloadedAlbumsAdapterDataObserver(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            super.onChanged();

            if (isAdded() && getParentFragment() instanceof DownloadedMusicFragment) {
                ((DownloadedMusicFragment) getParentFragment()).requestHeightOnNewThread();
            }

            // Unregisters itself so that only the first change after each updateUi triggers a
            // height request; the next load registers it again.
            if (adapter != null) adapter.unregisterAdapterDataObserver(this);
        }
    }

    /**
     * Runs on GetDownloadedAlbumsThread and posts its result instead of touching views. With no
     * user logged in the album list is empty, so an empty result is posted.
     */
    private void getDownloadedAlbums(Filter filter) {
        List<DownloadedAlbumModel> downloadedAlbums;
        if (UserHelper.getInstance(getContext()).userIsLogged()) {
            downloadedAlbums = DatabaseManager.getInstance(getContext()).getHelper().getDownloadedAlbumDao().queryForEq("user_hash", UserHelper.getInstance(getContext()).getLoggedUser().getHash());
        } else {
            downloadedAlbums = new ArrayList<>();
        }
        List<AlbumModel> albums = new ArrayList<>(downloadedAlbums.size());
        for (DownloadedAlbumModel downloadedAlbum : downloadedAlbums) {
            if (downloadedAlbum == null) continue;
            AlbumModel album = downloadedAlbum.toAlbumModel();
            if (album == null) continue;

            // Computed once for each album. A logged user with an authorized subscription sees
            // every album; otherwise only purchased albums are kept.
            boolean userHasActiveSubscriptionVoucher = UserHelper.getInstance(getContext()).userIsLogged() &&
                    UserHelper.getInstance(getContext()).getLoggedUser().getSubscription() != null &&
                    UserHelper.getInstance(getContext()).getLoggedUser().getSubscription().isAuthorized();

            if (!userHasActiveSubscriptionVoucher && !album.isPurchased()) continue; // user is visitor or subscription has expired and has not purchased this album

            Map<String, Object> fieldValues = new HashMap<>();
            fieldValues.put("user_hash", UserHelper.getInstance(getContext()).getLoggedUser().getHash());
            fieldValues.put("album_id", album.getId());
            List<DownloadedSongModel> albumDownloadedSongs;
            if (UserHelper.getInstance(getContext()).userIsLogged()) {
                albumDownloadedSongs = DatabaseManager.getInstance(getContext()).getHelper().getDownloadedSongDao()
                        .queryForFieldValues(fieldValues);
            } else {
                albumDownloadedSongs = new ArrayList<>();
            }
            List<SongModel> songs = new ArrayList<>(albumDownloadedSongs.size());
            // A logged user's album with no song rows left has its album record deleted and is
            // skipped.
            if (UserHelper.getInstance(getContext()).userIsLogged() && albumDownloadedSongs.isEmpty()) {
                DatabaseUtils.deleteUserDownloadedAlbumByAlbumId(getContext(), album.getId());
                continue;
            }

            for (DownloadedSongModel downloadedSong : albumDownloadedSongs) {
                if (downloadedSong == null) continue;
                SongModel song = downloadedSong.toSongModel();
                if (song == null) continue;

                FileDownloaderTaskItem taskItem = song.toFileDownloaderTaskItem(getContext());
                // A song is kept only if a download task item can be built for it and its file
                // exists.
                if (taskItem == null || !FileProviderUtils.fileExists(getContext(), taskItem)) continue;

                songs.add(song);
            }

            // For example, 3 song rows with 1 missing file keep 2 songs and the album is shown.
            // With all 3 files missing the album is left out, but its record is not deleted.
            if (!songs.isEmpty()) {
                album.setSongs(songs);
                albums.add(album);
            }
        }
        // Addressed only to DownloadedAlbumsFragment, so
        // LocalSubscribers.onDownloadedAlbumsReadyEvent picks it up.
        BusProvider.getInstance().post(new DownloadedAlbumsReadyEvent(new Class[]{DownloadedAlbumsFragment.class}, null,
                new ImplementedMapEntry<>(filter, albums)));
    }

    /**
     * Loads albums off the UI thread. The initial load waits on the latch; reloads pass skipLatch
     * true.
     */
    private class GetDownloadedAlbumsThread extends Thread {
        private Filter filter;
        private boolean skipLatch = false;

        public GetDownloadedAlbumsThread(Filter filter, boolean skipLatch) {
            this.filter = filter;
            this.skipLatch = skipLatch;
        }
        public GetDownloadedAlbumsThread(Filter filter) { this(filter, false); }

        @Override
        public void run() {
            try {
                if (!skipLatch) getDownloadedAlbumsCountDownLatch.await(); // block until getDownloadedAlbumsCountDownLatch countdown is ready
                // If the fragment is detached after the wait, no progress is shown and nothing is
                // loaded.
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startProgress();
                        }
                    });

                    try {
                        // Pauses 250 ms after asking for the progress indicator and before the
                        // database read; an interrupt here is logged and the load still runs.
                        Thread.sleep(250);
                    } catch (InterruptedException e) { Timber.e(e, null); }

                    getDownloadedAlbums(filter);
                }
            } catch (InterruptedException e) {
                Timber.e(e, null);
            }
        }
    }
}
