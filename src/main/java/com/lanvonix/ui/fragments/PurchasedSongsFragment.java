/*
 * Shows the user's purchased songs in a paged list filled from API responses that arrive as bus
 * events. onViewCreated builds the adapter and the scroll listener, then starts a thread that
 * waits on a latch released in onResume, so the first request goes out only after the bus
 * subscribers are registered. LocalSubscribers passes each response to updateUi, which appends the
 * songs, marks the playing one and shows the list. Scrolling near the end requests the next page,
 * a new sort clears the list and restarts at offset zero, and adapter callbacks start playback or
 * open other screens.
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.adapters.PurchasedSongsAdapter;
import com.lanvonix.adapters.SortFilterSpinnerAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.player.playback.PlaybackManager;
import com.lanvonix.player.playback.QueueManager;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.PurchasedSongsApiHelper;
import com.lanvonix.rest.pojos.PurchasedSongsApiRequestPojo;
import com.lanvonix.ui.AddToPlaylistActivity;
import com.lanvonix.ui.AlbumDetailsActivity;
import com.lanvonix.ui.ArtistDetailsActivity;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.EndlessRecyclerOnScrollListener;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.views.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class PurchasedSongsFragment extends TopFragment implements PurchasedSongsAdapter.Callbacks {

    /**
     * Page size for every request and the step for the offset, so page 2 starts at offset 98; any
     * response holding fewer songs than this turns off endless loading.
     */
    private static final int LIMIT = 49;

    @Bind(R.id.rvSongsList)
    RecyclerView rvSongsList;

    private PurchasedSongsAdapter adapter;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private PurchasedSongsAdapterDataObserver purchasedSongsAdapterDataObserver;
    /**
     * Holds a count of one from onCreate until the first onResume, and the initial-load thread
     * blocks on it until then.
     */
    private CountDownLatch getPurchasedSongsCountDownLatch;
    private LocalSubscribers localSubscribers;
    /**
     * Set in onAttach from FragmentUtils.castToCallbackInterface and only stored and returned by
     * this class.
     */
    private DataLoadedCallbacks dataLoadedCallbacks;

    /**
     * The flag is stored in the arguments and read back by skipAutomaticGAHits.
     */
    public static PurchasedSongsFragment newInstance(boolean skipAutomaticGAHits) {
        PurchasedSongsFragment fragment = new PurchasedSongsFragment();
        Bundle args = new Bundle();
        args.putBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", skipAutomaticGAHits);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localSubscribers = new LocalSubscribers();
        // Each fragment instance gets its own latch, so a re-created fragment waits for its own
        // first resume.
        getPurchasedSongsCountDownLatch = new CountDownLatch(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the latch is released means the response to the first request has a
        // subscriber to receive it; onPause unregisters it again.
        BusProvider.getInstance().register(localSubscribers);

        // Only the first resume releases the latch; on later resumes the count is already zero.
        if (getPurchasedSongsCountDownLatch.getCount() > 0) {
            getPurchasedSongsCountDownLatch.countDown();
        }

        // produce outstanding event
        EventManager.getInstance().produceEvents(PurchasedSongsFragment.class);

        // The playing song may have changed while the fragment was paused, so both markers are
        // read again; each call returns early if the adapter is null.
        setCurrentSong(adapter);
        setCurrentSongState(adapter);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setCallbacks(FragmentUtils.castToCallbackInterface(this, TopFragment.Callbacks.class));
        setDataLoadedCallbacks(FragmentUtils.castToCallbackInterface(this, DataLoadedCallbacks.class));

        // The cast result stored by setCallbacks may be null, so the attach notice is sent only
        // when there is a receiver.
        if (getCallbacks() != null) {
            getCallbacks().onFragmentAttached(PurchasedSongsFragment.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_purchased_songs, container, false);
        // Fills rvSongsList through PurchasedSongsFragment$$ViewBinder; onDestroyView undoes this.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new PurchasedSongsAdapter(getContext(), new ArrayList<SongModel>(), this);
        // True only when the parent pager's default background source is PAGER_CONTENT.
        adapter.setItemViewBackgroundProvider(PurchasedMusicFragment.DEFAULT_PAGER_BACKGROUND_SOURCE
                == PurchasedMusicFragment.PagerBackgroundSource.PAGER_CONTENT);
        adapter.setFooterIgnored(true);
        adapter.setEmptyViewBackground(R.drawable.bg_white_bottom_rounded_corners);

        // Created once per view; updateUi registers it before each notify, and it removes itself
        // after one change.
        purchasedSongsAdapterDataObserver = new PurchasedSongsAdapterDataObserver(adapter);
        rvSongsList.setAdapter(adapter);
        rvSongsList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSongsList.setLayoutManager(linearLayoutManager);
        // Each page request reuses the adapter's current filter, falling back to name ascending,
        // and asks for LIMIT songs at offset currentPage times LIMIT, so currentPage 3 asks for
        // offset 147.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                SortFilterSpinnerAdapter.Filter filter = ((PurchasedSongsAdapter) rvSongsList.getAdapter()).getCurrentFilter();
                if (filter == null) {
                    filter = new SortFilterSpinnerAdapter.Filter("name", "asc", getString(R.string.a_to_z).toUpperCase(Locale.US));
                }

                getPurchasedSongs(filter.getSortType(), filter.getOrderType(), LIMIT, currentPage * LIMIT);
            }
        };
        rvSongsList.addOnScrollListener(endlessRecyclerOnScrollListener);
        rvSongsList.setItemAnimator(null);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                ContextCompat.getDrawable(getContext(), R.drawable.divider_item_decoration_1px_white),
                false,
                false,
                ContextCompat.getColor(getContext(), R.color.grayCC));
        dividerItemDecoration.setPadding(
                CommonUtils.dpToPx(getContext(), 10.0F),
                ContextCompat.getColor(getContext(), android.R.color.white));
        rvSongsList.addItemDecoration(dividerItemDecoration);

        // Stays hidden until updateUi shows it after a response, so an empty list is not shown
        // before the first load.
        rvSongsList.setVisibility(View.GONE);

        SortFilterSpinnerAdapter.Filter filter = ((PurchasedSongsAdapter) rvSongsList.getAdapter()).getCurrentFilter();
        if (filter == null) {
            filter = new SortFilterSpinnerAdapter.Filter("name", "asc", getString(R.string.a_to_z));
        }

        // The first page at offset 0 is requested by a worker thread that waits for the first
        // onResume and then calls getPurchasedSongs on the UI thread.
        Thread getPurchasedSongsThread = new GetPurchasedSongsThread(
                filter.getSortType(),
                filter.getOrderType(),
                LIMIT,
                0
                );
        getPurchasedSongsThread.start();
    }

    /**
     * Starts the progress indicator and sends a request tagged with this fragment's class; the
     * result comes back later as a bus event, and LocalSubscribers stops the progress.
     */
    private void getPurchasedSongs(String sortType, String orderType, int limit, int offset) {
        startProgress();
        PurchasedSongsApiRequestPojo purchasedSongsApiRequestPojo = new PurchasedSongsApiRequestPojo.Builder()
                .offset(offset)
                .limit(limit)
                .sortType(sortType)
                .orderType(orderType)
                .build();
        PurchasedSongsApiHelper.getPurchasedSongs(getActivity(), new PurchasedSongsApiHelper.PurchasedSongsApiRequestEvent(new Class[]{PurchasedSongsFragment.class}, null, purchasedSongsApiRequestPojo));
    }

    @Override
    public void onDestroyView() {
        // Clears rvSongsList through the view binder's unbind, so code that runs after this finds
        // the field null.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Any exception, such as a null rvSongsList after the view is unbound, is logged and not
     * thrown.
     */
    public void updateSongFavoriteStatus(int songId, boolean isOnFavoritesList) {
        try {
            ((PurchasedSongsAdapter) rvSongsList.getAdapter()).updateItemFavoriteStatus(songId, isOnFavoritesList);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    /**
     * Takes a session playback state; the adapter marks the song as playing only for
     * STATE_PLAYING, so paused, stopped or buffering all count as not playing.
     */
    public void setCurrentSongState(PlaybackStateCompat state) {
        if (state == null || adapter == null) {
            return;
        }

        adapter.setCurrentSongPlaying(state.getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Reads the state from the hosting BaseActivity's media controller; a null at any step of that
     * chain leaves the adapter unchanged.
     */
    private void setCurrentSongState(PurchasedSongsAdapter purchasedSongsAdapter) {
        if (purchasedSongsAdapter == null) {
            return;
        }

        QueueManager queueManager = PlaybackManager.getInstance().getQueueManager();
        if (queueManager == null) {
            return;
        }

        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity == null) {
            return;
        }

        MediaControllerCompat mediaControllerCompat = baseActivity.getMediaControllerCompat();
        if (mediaControllerCompat == null || mediaControllerCompat.getPlaybackState() == null) {
            return;
        }

        purchasedSongsAdapter.setCurrentSongPlaying(
                mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Marks the adapter row whose song matches the media id in the metadata's description.
     */
    public void setCurrentSong(MediaMetadataCompat metadata) {
        if (adapter == null || metadata == null || metadata.getDescription() == null) {
            return;
        }

        adapter.setCurrentSong(metadata.getDescription().getMediaId());
    }

    /**
     * Uses the media id of the queue manager's current item; with no queue manager or no current
     * item the adapter is left as it is.
     */
    private void setCurrentSong(PurchasedSongsAdapter purchasedSongsAdapter) {
        if (purchasedSongsAdapter == null) {
            return;
        }

        QueueManager queueManager = PlaybackManager.getInstance().getQueueManager();
        if (queueManager == null) {
            return;
        }

        MediaSessionCompat.QueueItem currentMusic = PlaybackManager.getInstance().getQueueManager().getCurrentMusic();
        if (currentMusic == null || currentMusic.getDescription() == null) {
            return;
        }

        purchasedSongsAdapter.setCurrentSong(currentMusic.getDescription().getMediaId());
    }

    /**
     * These run only between onResume and onPause, so events posted while the fragment is paused
     * are not received here; onResume asks EventManager to produce the outstanding ones.
     */
    private class LocalSubscribers extends AbstractSubscribers {

        @Subscribe
        public void onPurchasedSongsApiResponseEvent(PurchasedSongsApiHelper.PurchasedSongsApiResponseEvent ev) {
            // Skips events that are empty, not meant for this fragment class, or that fail the
            // content check.
            if (ev == null
                    || ev.getObject() == null
                    || !ev.canBeProcessed(PurchasedSongsFragment.class)
                    || !ev.satisfiesContentConstraint(null)) {
                return;
            }

            EventManager.getInstance().removeEvent(ev.getUuid());

            // A response without data counts as an empty page, which stops further loading and
            // still shows the list.
            if (ev.getObject().getData() != null) {
                updateUi(ev.getObject().getData().getSongs());
            } else {
                updateUi(new ArrayList<SongModel>());
            }

            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent ev) {
            if (ev == null
                    || ev.getObject() == null
                    || !ev.canBeProcessed(PurchasedSongsFragment.class)
                    || !ev.satisfiesContentConstraint(null)) {
                return;
            }

            EventManager.getInstance().removeEvent(ev.getUuid());
            Timber.i(ev.getObject().toString());
            // Only an error from the purchased-songs URL closes the load with an empty page; other
            // errors still stop progress and show the dialog.
            if (ev.getObject().getUrl() != null && ev.getObject().getUrl().toString().equals(ApiServiceUtils.getPurchasedSongsMethodUrl())) {
                updateUi(new ArrayList<SongModel>());
            }
            stopProgress();

            // The message is the error body passed through CommonUtils.checkString, with the
            // service-unavailable text as the other argument.
            AlertDialogUtils.showAlertDialog(
                    getChildFragmentManager(),
                    null,
                    getString(R.string.error),
                    true,
                    CommonUtils.checkString(ev.getObject().getErrorBody(), getString(R.string.service_unavailable))
            );

        }

    }

    /**
     * Adds a page to the end of the list and does not replace it; only onSort clears the list. A
     * page of 30 songs is below LIMIT, so no further page is requested.
     */
    private void updateUi(List<SongModel> items) {
        if (items == null) {
            return;
        }

        if (items.size() < LIMIT) {
            endlessRecyclerOnScrollListener.setShouldLoadMore(false);
        }

        PurchasedSongsAdapter purchasedSongsAdapter = (PurchasedSongsAdapter) rvSongsList.getAdapter();
        purchasedSongsAdapter.addItems(items);
        // Registered before notifying so the parent can measure the list again after this change.
        purchasedSongsAdapter.registerAdapterDataObserver(purchasedSongsAdapterDataObserver);
        purchasedSongsAdapter.notifyDataSetChanged();
        // The rows just added may hold the playing song, so both markers are set again.
        setCurrentSong(purchasedSongsAdapter);
        setCurrentSongState(purchasedSongsAdapter);
        rvSongsList.setVisibility(View.VISIBLE);
    }

    /**
     * Fires once: on the next change it asks a parent PurchasedMusicFragment to work out its
     * height again, then removes itself from the adapter.
     */
    private class PurchasedSongsAdapterDataObserver extends RecyclerView.AdapterDataObserver {
        private RecyclerView.Adapter adapter;

        public PurchasedSongsAdapterDataObserver(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            super.onChanged();
            if (isAdded() && getParentFragment() instanceof PurchasedMusicFragment) {
                ((PurchasedMusicFragment) getParentFragment()).requestHeightOnNewThread();
            }

            if (adapter != null) {
                adapter.unregisterAdapterDataObserver(this);
            }
        }
    }

    /**
     * A null filter falls back to name ascending. The list is emptied, the scroll listener is
     * reset so paging starts over, and the first page is requested at offset 0; the list stays
     * hidden until updateUi shows it.
     */
    @Override
    public void onSort(SortFilterSpinnerAdapter.Filter filter) {
        if (filter == null) {
            filter = new SortFilterSpinnerAdapter.Filter("name", "asc", getString(R.string.a_to_z).toUpperCase(Locale.US));
        }

        ((PurchasedSongsAdapter) rvSongsList.getAdapter()).clearDataList();
        endlessRecyclerOnScrollListener.reset(0, true, 0);
        getPurchasedSongs(filter.getSortType(), filter.getOrderType(), LIMIT, 0);
        rvSongsList.setVisibility(View.GONE);
    }

    @Override
    public void onItemClicked(SongModel songModel) {
        if (songModel == null) {
            return;
        }

        // Playback needs the activity's media controller, so it starts only while the fragment is
        // attached to a BaseActivity.
        if (isAdded() && getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            SongHelper.playOnlyThisSong(songModel, baseActivity.getMediaControllerCompat());
        }
    }

    @Override
    public void onAddToPlaylist(SongModel songModel) {
        if (songModel == null) {
            return;
        }

        // Passes the song id to AddToPlaylistActivity; the slide-in animation is applied only
        // while the fragment is attached.
        Intent intent = new Intent(getContext(), AddToPlaylistActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", songModel.getId());
        startActivityForResult(intent, AddToPlaylistActivity.REQUEST_CODE);
        if (isAdded()) {
            getActivity().overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
        }
    }

    @Override
    public void onSeeAlbum(SongModel songModel) {
        if (songModel == null || songModel.getAlbumId() == null) {
            return;
        }

        Intent intent = new Intent(getContext(), AlbumDetailsActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an AlbumDetailsActivity already in
        // the task, so a second copy is not stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", songModel.getAlbumId());
        startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onSeeArtist(SongModel songModel) {
        // Works the same way as onSeeAlbum but uses the artist id and ArtistDetailsActivity.
        if (songModel == null || songModel.getArtistId() == null) {
            return;
        }

        Intent intent = new Intent(getContext(), ArtistDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", songModel.getArtistId());
        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    @Override
    public String getGAScreenName() {
        return "Melodii cumparate";
    }

    @Override
    public boolean skipAutomaticGAHits() {
        // Missing arguments and a missing flag both give true, so automatic hits are skipped
        // unless newInstance was given false.
        Bundle args = getArguments();
        return args == null || args.getBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", true);
    }

    /**
     * Holds one request's parameters, leaves the UI thread only to wait on the latch, then posts
     * getPurchasedSongs back to the UI thread.
     */
    private class GetPurchasedSongsThread extends Thread {
        private String sortType;
        private String orderType;
        private Integer limit;
        private Integer offset;

        public GetPurchasedSongsThread(String sortType, String orderType, Integer limit, Integer offset) {
            this.sortType = sortType;
            this.orderType = orderType;
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        public void run() {
            try {
                getPurchasedSongsCountDownLatch.await();
                // If the fragment was detached while waiting, nothing is sent.
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getPurchasedSongs(
                                    sortType,
                                    orderType,
                                    limit,
                                    offset
                            );
                        }
                    });
                }
            } catch (InterruptedException e) {
                // An interrupt during the wait is logged, and the first page is then never
                // requested by this thread.
                Timber.e(e, null);
            }
        }
    }

    public DataLoadedCallbacks getDataLoadedCallbacks() {
        return dataLoadedCallbacks;
    }

    public void setDataLoadedCallbacks(DataLoadedCallbacks dataLoadedCallbacks) {
        this.dataLoadedCallbacks = dataLoadedCallbacks;
    }

    public interface DataLoadedCallbacks {
        void onDataLoadedCompletely(Class<?> fragmentClass);
    }
}
