/*
 * Shows the user's favorite albums in a paged list, fetching fifty at a time from the favorites
 * API and reacting to sort changes, removals and results from album details. Requests go out
 * through FavoriteMusicApiHelper and AddRemoveFavoritesApiHelper, and the answers come back as
 * Otto events to LocalSubscribers. LocalSubscribers is on the bus only between onResume and
 * onPause. The first page is requested by a background thread that waits on a latch released in
 * the first onResume, so the request goes out once the subscribers are registered. Responses feed
 * updateUi, which appends to the adapter, shows the list and asks a parent FavoriteMusicFragment
 * to recompute its height.
 */
package com.lanvonix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.adapters.FavoriteAlbumsAdapter;
import com.lanvonix.adapters.SortFilterSpinnerAdapter;
import com.lanvonix.db.DatabaseHelper;
import com.lanvonix.db.DatabaseManager;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedAlbumModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.AddRemoveFavoritesApiHelper;
import com.lanvonix.rest.helpers.FavoriteMusicApiHelper;
import com.lanvonix.rest.pojos.AddRemoveFavoritesApiRequestPojo;
import com.lanvonix.rest.pojos.FavoriteAlbumsApiResponsePojo;
import com.lanvonix.rest.pojos.FavoriteMusicApiRequestPojo;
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

/**
 * Acts as the adapter's Callbacks, so row actions and sort changes from FavoriteAlbumsAdapter land
 * in the listener methods below.
 */
public class FavoriteAlbumsFragment extends TopFragment implements FavoriteAlbumsAdapter.Callbacks {

    /**
     * Page size: each request asks for LIMIT albums, page n starts at offset n * LIMIT, and a page
     * shorter than LIMIT ends endless loading.
     */
    private static final int LIMIT = 50;

    /**
     * Package-visible so the generated ViewBinder can assign it directly; it is null again after
     * onDestroyView unbinds.
     */
    @Bind(R.id.rvAlbumsList) RecyclerView rvAlbumsList;

    private LocalSubscribers localSubscribers;
    /**
     * Starts at one in onCreate and drops to zero on the first onResume; later resumes find it
     * already at zero.
     */
    private CountDownLatch getFavoriteAlbumsCountDownLatch;
    /**
     * Built in onViewCreated; updateUi turns its load-more flag off and onSort resets its paging.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Registered again in each updateUi call and removed after its first callback.
     */
    private FavoriteAlbumsAdapterDataObserver favoriteAlbumsAdapterDataObserver;

    // -------------
    // --- OTTO ---
    // -------------

    private class LocalSubscribers extends AbstractSubscribers {

        public LocalSubscribers() {
        }

        @Subscribe
        public void onFavoriteAlbumsApiResponseEvent(FavoriteMusicApiHelper.FavoriteMusicApiResponseEvent<FavoriteAlbumsApiResponsePojo> event) {
            // Only events that carry a body and can be processed by this fragment class are
            // handled; anything else is ignored here.
            if (event != null && event.getObject() != null && event.canBeProcessed(FavoriteAlbumsFragment.class)) {
                if (!event.satisfiesContentConstraint(null)) {
                    return;
                }

                // Handled events are removed from EventManager by uuid before the UI is touched.
                EventManager.getInstance().removeEvent(event.getUuid());

                // The total count and this page's albums go to updateUi, which appends them to
                // what the adapter already holds.
                FavoriteAlbumsFragment.this.updateUi(event.getObject().getData().getCount(), event.getObject().getData().getAlbums());
                FavoriteAlbumsFragment.this.stopProgress();
            }
        }

        @Subscribe
        public void onAddRemoveFavoriteAlbumApiResponseEvent(AddRemoveFavoritesApiHelper.AddRemoveFavoritesApiResponseEvent<AlbumModel> event) {
            if (event != null && event.getObject() != null && event.canBeProcessed(FavoriteAlbumsFragment.class)) {
                if (!event.satisfiesContentConstraint(null)) {
                    return;
                }

                EventManager.getInstance().removeEvent(event.getUuid());

                // The row leaves the list first; then any downloaded copy of the album in the
                // local database gets its favorite flag set to 0.
                FavoriteAlbumsFragment.this.removeFavoriteItem(event.getObject().getId());

                DatabaseHelper dbHelper = DatabaseManager.getInstance(FavoriteAlbumsFragment.this.getContext()).getHelper();
                DownloadedAlbumModel downloadedAlbum = DatabaseUtils.getUserDownloadedAlbumByAlbumId(FavoriteAlbumsFragment.this.getContext(), event.getObject().getId());
                // An album that was never downloaded has no row here, so the database update is
                // skipped.
                if (downloadedAlbum != null) {
                    downloadedAlbum.setIsFavorite(0);

                    dbHelper.getDownloadedAlbumDao().update(downloadedAlbum);
                }

                FavoriteAlbumsFragment.this.stopProgress();
            }
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {
            if (event != null && event.getObject() != null && event.canBeProcessed(FavoriteAlbumsFragment.class)) {
                if (!event.satisfiesContentConstraint(null)) {
                    return;
                }

                EventManager.getInstance().removeEvent(event.getUuid());

                Timber.i(event.getObject().toString());

                // a failed favorite albums request still shows the (empty) list
                if (event.getObject().getUrl() != null && event.getObject().getUrl().toString().equals(ApiServiceUtils.getFavoriteAlbumsMethodUrl())) {
                    // An empty list is shorter than LIMIT, so this also stops further page loads,
                    // and the adapter stores a count of 0.
                    FavoriteAlbumsFragment.this.updateUi(0, new ArrayList<>());
                }

                FavoriteAlbumsFragment.this.stopProgress();

                // The dialog text is chosen by CommonUtils.checkString from the error body and the
                // service_unavailable string.
                AlertDialogUtils.showAlertDialog(FavoriteAlbumsFragment.this.getChildFragmentManager(), null, FavoriteAlbumsFragment.this.getString(R.string.error), true, CommonUtils.checkString(event.getObject().getErrorBody(), FavoriteAlbumsFragment.this.getString(R.string.service_unavailable)));
            }
        }
    }

    // ----------------------
    // --- FRAGMENT STUFF ---
    // ----------------------

    public static FavoriteAlbumsFragment newInstance(boolean skipAutomaticGAHits) {
        // The flag travels in the arguments bundle, which Android keeps across fragment
        // re-creation; skipAutomaticGAHits reads it back.
        FavoriteAlbumsFragment fragment = new FavoriteAlbumsFragment();

        Bundle args = new Bundle();
        args.putBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", skipAutomaticGAHits);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both are created before any view exists, so onViewCreated, onResume and the loading
        // thread all find them set.
        localSubscribers = new LocalSubscribers();
        getFavoriteAlbumsCountDownLatch = new CountDownLatch(1);
    }

    @Override
    public void onResume() {
        // Order matters below: subscribers are registered before the latch is released and before
        // saved events are produced, so the first response and any produced event have a receiver.
        super.onResume();

        // register local event subscribers to bus
        BusProvider.getInstance().register(localSubscribers);

        // release the thread waiting to load the first favorite albums
        if (getFavoriteAlbumsCountDownLatch.getCount() > 0) {
            // Only the first resume finds a count above zero; that releases the thread started in
            // onViewCreated.
            getFavoriteAlbumsCountDownLatch.countDown();
        }

        // produce the saved events for consumption
        EventManager.getInstance().produceEvents(FavoriteAlbumsFragment.class);
    }

    @Override
    public void onPause() {
        // remove the subscribers when the fragment is no longer running
        BusProvider.getInstance().unregister(localSubscribers);

        // Unregistering before super.onPause means events posted while paused do not reach this
        // fragment's handlers.
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The callback interface is obtained through FragmentUtils; when that yields null, the
        // attach notice is skipped.
        setCallbacks(FragmentUtils.castToCallbackInterface(this, TopFragment.Callbacks.class));
        if (getCallbacks() != null) {
            getCallbacks().onFragmentAttached(FavoriteAlbumsFragment.class);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_albums, container, false);
        // Binding here fills rvAlbumsList before onViewCreated configures it.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize the recyclerview
        FavoriteAlbumsAdapter favoriteAlbumsAdapter = new FavoriteAlbumsAdapter(getContext(), new ArrayList<>(), this);
        // True only when DownloadedMusicFragment's default pager background source is
        // PAGER_CONTENT.
        favoriteAlbumsAdapter.setItemViewBackgroundProvider(DownloadedMusicFragment.DEFAULT_PAGER_BACKGROUND_SOURCE == DownloadedMusicFragment.PagerBackgroundSource.PAGER_CONTENT);
        favoriteAlbumsAdapter.setFooterIgnored(true);
        favoriteAlbumsAdapter.setEmptyViewBackground(R.drawable.bg_white_bottom_rounded_corners);

        // The observer keeps this adapter so it can unregister itself from it after one callback.
        favoriteAlbumsAdapterDataObserver = new FavoriteAlbumsAdapterDataObserver(favoriteAlbumsAdapter);

        rvAlbumsList.setAdapter(favoriteAlbumsAdapter);
        rvAlbumsList.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAlbumsList.setLayoutManager(linearLayoutManager);

        // instantiate the endless scroll listener
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Later pages keep the sort the adapter currently shows; with no filter set, name
                // ascending is used.
                SortFilterSpinnerAdapter.Filter filter = ((FavoriteAlbumsAdapter) rvAlbumsList.getAdapter()).getCurrentFilter();
                if (filter == null) {
                    filter = new SortFilterSpinnerAdapter.Filter(
                            "name",
                            "asc",
                            FavoriteAlbumsFragment.this.getContext().getString(R.string.a_to_z).toUpperCase(Locale.US)
                    );
                }

                // The offset is currentPage * LIMIT, so currentPage 1 gives offset 50 and
                // currentPage 3 gives offset 150.
                FavoriteAlbumsFragment.this.getFavoriteAlbums(
                        filter.getSortType(),
                        filter.getOrderType(),
                        LIMIT,
                        currentPage * LIMIT
                );
            }
        };
        rvAlbumsList.addOnScrollListener(endlessRecyclerOnScrollListener);

        rvAlbumsList.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration did = new DividerItemDecoration(
                ContextCompat.getDrawable(getContext(), R.drawable.divider_item_decoration_1px_white),
                false,
                false,
                ContextCompat.getColor(getContext(), R.color.grayCC)
        );
        did.setPadding(
                CommonUtils.dpToPx(getContext(), 10),
                ContextCompat.getColor(getContext(), android.R.color.white)
        );

        rvAlbumsList.addItemDecoration(did);

        // Hidden until updateUi receives the first page.
        rvAlbumsList.setVisibility(View.GONE);

        // When the adapter has no current filter, the first page is sorted by name ascending.
        SortFilterSpinnerAdapter.Filter filter = ((FavoriteAlbumsAdapter) rvAlbumsList.getAdapter()).getCurrentFilter();
        if (filter == null) {
            filter = new SortFilterSpinnerAdapter.Filter("name", "asc", getString(R.string.a_to_z));
        }

        // load the first page of favorite albums
        new GetFavoriteAlbumsThread(
                filter.getSortType(),
                filter.getOrderType(),
                LIMIT,
                0
        ).start();
    }

    @Override
    public void onDestroyView() {
        // Unbinding runs the generated binder's unbind, which sets rvAlbumsList to null.
        ButterKnife.unbind(this);

        super.onDestroyView();
    }

    // ---------------------
    // --- GUI STUFF ---
    // ---------------------

    private void updateUi(final int albumCount, final List<AlbumModel> dataList) {
        // A null list leaves the adapter, paging and visibility untouched.
        if (dataList == null) {
            return;
        }

        // A page of 37 albums means the end was reached, so no further page is requested; a full
        // page of 50 keeps scroll loading on.
        if (dataList.size() < LIMIT) {
            endlessRecyclerOnScrollListener.setShouldLoadMore(false);
        }

        FavoriteAlbumsAdapter favoriteAlbumsAdapter = (FavoriteAlbumsAdapter) rvAlbumsList.getAdapter();
        favoriteAlbumsAdapter.setAlbumCount(albumCount);
        favoriteAlbumsAdapter.addItems(dataList);
        // Registering right before notifyDataSetChanged lets the observer fire for this change and
        // then remove itself, so each load asks the parent for a new height once.
        favoriteAlbumsAdapter.registerAdapterDataObserver(favoriteAlbumsAdapterDataObserver);
        favoriteAlbumsAdapter.notifyDataSetChanged();

        rvAlbumsList.setVisibility(View.VISIBLE);
    }

    // ---------------------
    // --- TOP FRAGMENT LISTENER STUFF ---
    // ---------------------

    @Override
    public String getGAScreenName() {
        return "Albume favorite";
    }

    @Override
    public boolean skipAutomaticGAHits() {
        // Missing arguments or a missing key both count as skipping, so only an explicit false
        // from newInstance enables automatic hits.
        return getArguments() == null || getArguments().getBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", true);
    }

    // ---------------------
    // --- ADAPTER LISTENER STUFF ---
    // ---------------------

    @Override
    public void onSort(SortFilterSpinnerAdapter.Filter selectedFilter) {
        if (selectedFilter == null) {
            selectedFilter = new SortFilterSpinnerAdapter.Filter(
                    "name",
                    "asc",
                    getContext().getString(R.string.a_to_z).toUpperCase(Locale.US)
            );
        }

        ((FavoriteAlbumsAdapter) rvAlbumsList.getAdapter()).clearDataList();
        // The list is cleared and paging reset before the new first page is requested, so the
        // response is appended to an empty adapter.
        endlessRecyclerOnScrollListener.reset(0, true, 0);

        // load the first page of favorite albums
        getFavoriteAlbums(
                selectedFilter.getSortType(),
                selectedFilter.getOrderType(),
                LIMIT,
                0
        );

        // Hidden until updateUi shows the re-sorted first page.
        rvAlbumsList.setVisibility(View.GONE);
    }

    @Override
    public void onItemClicked(AlbumModel object) {
        if (object == null) {
            return;
        }

        // send the album id to the album details activity
        Intent intent = new Intent(getContext(), AlbumDetailsActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", object.getId());
        // AlbumDetailsActivity can report a favorite-status change back through onActivityResult.
        startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onAddToPlaylist(AlbumModel object) {
        if (object == null) {
            return;
        }

        Intent i = new Intent(getContext(), AddToPlaylistActivity.class);
        i.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", object.getId());
        startActivityForResult(i, AddToPlaylistActivity.REQUEST_CODE);

        // The transition is applied only while the fragment is attached, when getActivity is not
        // null.
        if (isAdded()) {
            getActivity().overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
        }
    }

    @Override
    public void onRemoveFromFavorites(AlbumModel object) {
        if (object == null) {
            return;
        }

        // Progress stops in the add/remove response handler or in onApiErrorEvent.
        startProgress();

        AddRemoveFavoritesApiRequestPojo requestData = new AddRemoveFavoritesApiRequestPojo.Builder()
                .id(object.getId())
                .build();

        // The row is not removed here; it goes only when the response event arrives in
        // LocalSubscribers.
        AddRemoveFavoritesApiHelper.request(AddRemoveFavoritesApiHelper.Type.ALBUM, AddRemoveFavoritesApiHelper.Action.REMOVE, getContext(), new AddRemoveFavoritesApiHelper.AddRemoveFavoritesApiRequestEvent(
                new Class[]{FavoriteAlbumsFragment.class},
                null,
                requestData
        ));
    }

    @Override
    public void onSeeArtist(AlbumModel object) {
        // Albums without an artist id open nothing.
        if (object == null || object.getArtistId() == null) {
            return;
        }

        Intent i = new Intent(getContext(), ArtistDetailsActivity.class);
        // CLEAR_TOP brings an existing ArtistDetailsActivity in the task forward by finishing the
        // activities above it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", object.getArtistId());
        startActivityForResult(i, ArtistDetailsActivity.REQUEST_CODE);
    }

    // ----------------------------------
    // ----------------------------------
    // ----------------------------------
    // --- AUXILIARY STUFF ---
    // ----------------------------------
    // ----------------------------------
    // ----------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a favorite-status change reported by album details matters; other results are
        // ignored.
        if (requestCode == AlbumDetailsActivity.REQUEST_CODE && resultCode == AlbumDetailsActivity.RESULT_ALBUM_FAVORITE_STATUS_CHANGED) {
            int albumId = data.getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1);
            // we will enter here if the album's favorite status has been changed
            boolean isFavorite = (data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1) == 1);
            // Only an extra of exactly 1 counts as favorite; 0, or an absent extra read as -1,
            // removes the album from this list.
            if (!isFavorite) {
                removeFavoriteItem(albumId);
            }
        }
    }

    private void removeFavoriteItem(int id) {
        FavoriteAlbumsAdapter favoriteAlbumsAdapter = (FavoriteAlbumsAdapter) rvAlbumsList.getAdapter();
        // The adapter removes the row whose album id matches.
        favoriteAlbumsAdapter.removeItem(id);

        // requestLayout re-measures the shortened list before the parent pager is asked for a new
        // height.
        rvAlbumsList.requestLayout();

        // update the parent viewpager height from another thread
        if (isAdded() && getParentFragment() instanceof FavoriteMusicFragment) {
            ((FavoriteMusicFragment) getParentFragment()).requestHeightOnNewThread();
        }
    }

    private void getFavoriteAlbums(String sortType, String orderType, Integer limit, Integer offset) {
        // Every request shows progress; the response or error handler stops it.
        startProgress();

        FavoriteMusicApiRequestPojo requestData = new FavoriteMusicApiRequestPojo.Builder()
                .offset(offset)
                .limit(limit)
                .sortType(sortType)
                .orderType(orderType)
                .build();

        // The class array lists this fragment, the same class the LocalSubscribers handlers check
        // with canBeProcessed.
        FavoriteMusicApiHelper.request(FavoriteMusicApiHelper.Type.ALBUMS, getActivity(), new FavoriteMusicApiHelper.FavoriteMusicApiRequestEvent(
                new Class[]{FavoriteAlbumsFragment.class},
                null,
                requestData
        ));
    }

    /**
     * One-shot observer: on the first full data change after registration it asks a parent
     * FavoriteMusicFragment to recompute its height, then unregisters itself.
     */
    private class FavoriteAlbumsAdapterDataObserver extends RecyclerView.AdapterDataObserver {

        private RecyclerView.Adapter adapter;

        public FavoriteAlbumsAdapterDataObserver(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            super.onChanged();

            if (isAdded() && getParentFragment() instanceof FavoriteMusicFragment) {
                ((FavoriteMusicFragment) getParentFragment()).requestHeightOnNewThread();
            }

            // only react to the first change after registration
            if (adapter != null) {
                // Without this, every later change would trigger another height request and a
                // second registration would add a duplicate.
                adapter.unregisterAdapterDataObserver(this);
            }
        }
    }

    // -------------------
    // --- AUXILIARY CLASSES ---
    // -------------------

    private class GetFavoriteAlbumsThread extends Thread {

        /**
         * Request parameters captured at construction and passed unchanged to getFavoriteAlbums
         * after the wait.
         */
        private String sortType;
        private String orderType;
        private Integer limit;
        private Integer offset;

        public GetFavoriteAlbumsThread(String sortType, String orderType, Integer limit, Integer offset) {
            this.sortType = sortType;
            this.orderType = orderType;
            this.limit = limit;
            this.offset = offset;
        }

        /**
         * Waiting happens here, off the main thread, so onViewCreated returns at once while the
         * first request waits for onResume.
         */
        @Override
        public void run() {
            try {
                // wait until the fragment has resumed
                getFavoriteAlbumsCountDownLatch.await();

                // The fragment may have been detached during the wait, in which case nothing is
                // sent; the request itself is made on the UI thread.
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FavoriteAlbumsFragment.this.getFavoriteAlbums(
                                    sortType,
                                    orderType,
                                    limit,
                                    offset
                            );
                        }
                    });
                }
            }
            catch (InterruptedException ie) {
                // An interrupted wait is logged and no request is sent.
                Timber.e(ie, null);
            }
        }
    }
}
