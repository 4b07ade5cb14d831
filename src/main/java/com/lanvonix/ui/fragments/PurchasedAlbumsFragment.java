/*
 * Shows the purchased albums as a paged vertical list, requesting 50 at a time from the API and
 * more when the user scrolls to the end. The first request is sent from a background thread that
 * waits on a latch released in onResume, so it goes out only after the bus subscribers are
 * registered, and is then posted back to the UI thread. Requests go out through
 * PurchasedAlbumsApiHelper, and LocalSubscribers receives the response or error from the bus and
 * passes the albums to updateUi, which appends them, shows the list and asks a
 * PurchasedMusicFragment parent to remeasure. Sorting clears the list and restarts from offset 0.
 * Taps open album, artist or add-to-playlist screens for a result.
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
import com.lanvonix.adapters.PurchasedAlbumsAdapter;
import com.lanvonix.adapters.SortFilterSpinnerAdapter;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.PurchasedAlbumsApiHelper;
import com.lanvonix.rest.pojos.PurchasedAlbumsApiRequestPojo;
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

public class PurchasedAlbumsFragment extends TopFragment implements PurchasedAlbumsAdapter.Callbacks {

    // region Constants
    private static final int LIMIT = 50;
    // endregion Constants


    // region Views
    @Bind(R.id.rvAlbumsList)
    RecyclerView rvAlbumsList;
    // endregion Views


    // region Members
    private LocalSubscribers localSubscribers;
    private PurchasedAlbumsAdapter adapter;
    /**
     * One-shot observer, registered in each updateUi call and removed after its first onChanged,
     * used to make a PurchasedMusicFragment parent recompute its height.
     */
    private PurchasedAlbumsAdapterDataObserver purchasedAlbumsAdapterDataObserver;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private DataLoadedCallbacks dataLoadedCallbacks;
    /**
     * Count of one, released by the first onResume; GetPurchasedAlbumsThread blocks on it before
     * sending the first request.
     */
    private CountDownLatch getPurchasedAlbumsCountDownLatch;
    // endregion Members


    // region Constructors
    public static PurchasedAlbumsFragment newInstance(final boolean skipAutomaticGAHits) {
        PurchasedAlbumsFragment fragment = new PurchasedAlbumsFragment();

        final Bundle b = new Bundle();
        // Read back by skipAutomaticGAHits; newInstance always stores it, so the default there
        // applies only when the arguments are missing.
        b.putBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", skipAutomaticGAHits);
        fragment.setArguments(b);

        return fragment;
    }
    // endregion Constructors


    // region Lifecycle methods
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localSubscribers = new LocalSubscribers();
        // Created once per fragment instance, not per view, so a thread started after the view is
        // recreated finds it already at zero and sends its request straight away.
        getPurchasedAlbumsCountDownLatch = new CountDownLatch(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(localSubscribers);

        // Releasing the latch after the register call means the first request, which the waiting
        // thread posts to the UI thread, is made only while the subscribers can receive its
        // response.
        if (getPurchasedAlbumsCountDownLatch.getCount() > 0) {
            getPurchasedAlbumsCountDownLatch.countDown();
        } // if

        EventManager.getInstance().produceEvents(PurchasedAlbumsFragment.class);
    }

    @Override
    public void onPause() {
        // Mirrors the registration in onResume, so the subscribers are active only while the
        // fragment is resumed.
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Attach the callbacks
        setCallbacks(FragmentUtils.castToCallbackInterface(this, TopFragment.Callbacks.class));
        setDataLoadedCallbacks(FragmentUtils.castToCallbackInterface(this, DataLoadedCallbacks.class));

        // Notify the implementation
        if (getCallbacks() != null) {
            getCallbacks().onFragmentAttached(PurchasedAlbumsFragment.class);
        } // if
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_purchased_albums, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize adapter
        adapter = new PurchasedAlbumsAdapter(getContext(), new ArrayList<AlbumModel>(), this);
        adapter.setItemViewBackgroundProvider(PurchasedMusicFragment.DEFAULT_PAGER_BACKGROUND_SOURCE == PurchasedMusicFragment.PagerBackgroundSource.PAGER_CONTENT);
        adapter.setFooterIgnored(true);
        adapter.setEmptyViewBackground(R.drawable.bg_white_bottom_rounded_corners);
        // The observer is only created here; updateUi attaches it each time data arrives.
        purchasedAlbumsAdapterDataObserver = new PurchasedAlbumsAdapterDataObserver(adapter);

        // Initialize list
        rvAlbumsList.setAdapter(adapter);
        rvAlbumsList.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAlbumsList.setLayoutManager(layoutManager);

        // Load more when the end of the list is reached
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Reads the adapter's current sort so that later pages follow the same order as
                // the first, falling back to name ascending. The offset is page times LIMIT, so
                // page 2 gives offset 100 and asks for items 100 to 149.
                SortFilterSpinnerAdapter.Filter filter = ((PurchasedAlbumsAdapter) rvAlbumsList.getAdapter()).getCurrentFilter();
                if (filter == null) {
                    filter = new SortFilterSpinnerAdapter.Filter("name", "asc", getString(R.string.a_to_z).toUpperCase(Locale.US));
                } // if

                getPurchasedAlbums(filter.getSortType(), filter.getOrderType(), LIMIT, currentPage * LIMIT);
            }
        };
        rvAlbumsList.addOnScrollListener(endlessRecyclerOnScrollListener);

        // Set animator
        rvAlbumsList.setItemAnimator(new DefaultItemAnimator());

        // Add separator
        final DividerItemDecoration did = new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider_item_decoration_1px_white), false, false, ContextCompat.getColor(getContext(), R.color.grayCC));
        did.setPadding(CommonUtils.dpToPx(getContext(), 10.0F), ContextCompat.getColor(getContext(), android.R.color.white));
        rvAlbumsList.addItemDecoration(did);

        // Initially hide the list
        rvAlbumsList.setVisibility(View.GONE);

        // Get purchased albums
        SortFilterSpinnerAdapter.Filter filter = ((PurchasedAlbumsAdapter) rvAlbumsList.getAdapter()).getCurrentFilter();
        if (filter == null) {
            filter = new SortFilterSpinnerAdapter.Filter("name", "asc", getString(R.string.a_to_z));
        } // if
        // Started on a separate thread because it blocks on the latch until onResume; offset 0
        // asks for the first page.
        new GetPurchasedAlbumsThread(filter.getSortType(), filter.getOrderType(), LIMIT, 0).start();
    }

    /**
     * Starts the progress indicator, which LocalSubscribers stops on a response or an error, and
     * sends a request whose class array names this fragment, the same class the subscribers pass
     * to canBeProcessed.
     */
    private void getPurchasedAlbums(final String sortType, final String orderType, final int limit, final int offset) {
        startProgress();

        final PurchasedAlbumsApiRequestPojo pojo = new PurchasedAlbumsApiRequestPojo.Builder()
                .offset(offset)
                .limit(limit)
                .sortType(sortType)
                .orderType(orderType)
                .build();
        PurchasedAlbumsApiHelper.getPurchasedAlbums(getActivity(), new PurchasedAlbumsApiHelper.PurchasedAlbumsApiRequestEvent(new Class[]{PurchasedAlbumsFragment.class}, null, pojo));
    }

    @Override
    public void onDestroyView() {
        // Clears rvAlbumsList through the generated ViewBinder.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AlbumDetailsActivity.REQUEST_CODE &&
                resultCode == AlbumDetailsActivity.RESULT_ALBUM_FAVORITE_STATUS_CHANGED) {
            // Missing extras give id -1 and a favorite value of -1. Only the value 1 counts as
            // favorite, so a missing extra means not favorite.
            final int albumId = data.getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1);
            final boolean isFavorite = data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1) == 1;

            // Errors from the adapter cast or update are logged and not passed on.
            try {
                ((PurchasedAlbumsAdapter) rvAlbumsList.getAdapter()).updateItemFavoriteStatus(albumId, isFavorite);
            } catch (Exception e) {
                Timber.e(e, null);
            } // try-catch
        } // if
    }

    private void updateUi(final List<AlbumModel> albums) {
        // Null leaves the list, paging and visibility unchanged. An empty list still goes through,
        // so paging stops and the list is shown.
        if (albums == null) {
            return;
        } // if

        // Check if all results have been loaded
        if (albums.size() < 50) {
            endlessRecyclerOnScrollListener.setShouldLoadMore(false);
        } // if

        // Update items and show list
        PurchasedAlbumsAdapter adapter = (PurchasedAlbumsAdapter) rvAlbumsList.getAdapter();
        adapter.addItems(albums);
        // Registered just before notifyDataSetChanged, so the observer's single onChanged follows
        // this batch and it then unregisters itself; registering again on every load gives one
        // height request per load.
        adapter.registerAdapterDataObserver(purchasedAlbumsAdapterDataObserver);
        adapter.notifyDataSetChanged();

        rvAlbumsList.setVisibility(View.VISIBLE);

        // Notify that albums have been loaded
        switch (DownloadedMusicFragment.DEFAULT_CONTENT_DISPLAY_MECHANISM) {
            case HIDE_UNTIL_SONGS_LOADED:
            case HIDE_UNTIL_BOTH_SONGS_AND_ALBUMS_LOADED: {
                if (getDataLoadedCallbacks() != null) {
                    getDataLoadedCallbacks().onDataLoadedCompletely(PurchasedAlbumsFragment.class);
                } // if
            } break;
        } // switch
    }
    // endregion Lifecycle methods


    // region Callbacks
    public interface DataLoadedCallbacks {
        void onDataLoadedCompletely(Class<?> clazz);
    }

    @Override
    public void onSort(SortFilterSpinnerAdapter.Filter filter) {
        if (filter == null) {
            filter = new SortFilterSpinnerAdapter.Filter("name", "asc", getString(R.string.a_to_z).toUpperCase(Locale.US));
        } // if

        ((PurchasedAlbumsAdapter) rvAlbumsList.getAdapter()).clearDataList();
        endlessRecyclerOnScrollListener.reset(0, true, 0);
        getPurchasedAlbums(filter.getSortType(), filter.getOrderType(), LIMIT, 0);

        // Hide the list
        rvAlbumsList.setVisibility(View.GONE);
    }

    @Override
    public void onItemClicked(AlbumModel object) {
        if (object == null) {
            return;
        } // if

        final Intent intent = new Intent(getContext(), AlbumDetailsActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", object.getId());
        // Started for a result so that a favorite change made on the details screen comes back
        // through onActivityResult.
        startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onAddToPlaylist(AlbumModel album) {
        if (album == null) {
            return;
        } // if

        Intent i = new Intent(getContext(), AddToPlaylistActivity.class);
        i.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", album.getId());
        startActivityForResult(i, AddToPlaylistActivity.REQUEST_CODE);

        // Applied only while attached, because getActivity returns null once the fragment is
        // detached.
        if (isAdded()) {
            getActivity().overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
        } // if
    }

    @Override
    public void onSeeArtist(AlbumModel album) {
        if (album == null || album.getArtistId() == null) {
            return;
        } // if

        final Intent intent = new Intent(getContext(), ArtistDetailsActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an artist screen already in the task and closes the
        // screens above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", album.getArtistId());
        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    @Override
    public String getGAScreenName() {
        return "Albume cumparate";
    }

    @Override
    public boolean skipAutomaticGAHits() {
        final Bundle args = getArguments();
        // True when there are no arguments or the flag is absent, so automatic hits are skipped by
        // default.
        return args == null || args.getBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", true);
    }
    // endregion Callbacks


    // region Inner classes
    private class LocalSubscribers extends AbstractSubscribers {
        public LocalSubscribers() {}

        @SuppressWarnings("unused")
        @Subscribe
        public void onPurchasedAlbumsApiResponseEvent(PurchasedAlbumsApiHelper.PurchasedAlbumsApiResponseEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(PurchasedAlbumsFragment.class)) {
                return;
            } // if

            if (!event.satisfiesContentConstraint(null)) {
                return;
            } // if

            EventManager.getInstance().removeEvent(event.getUuid());

            // Update UI
            if (event.getObject().getData() != null) {
                updateUi(event.getObject().getData().getAlbums());
            } else {
                updateUi(new ArrayList<AlbumModel>());
            } // if-else

            // Hide progress
            stopProgress();
        }

        @SuppressWarnings("unused")
        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(PurchasedAlbumsFragment.class)) {
                return;
            } // if

            if (!event.satisfiesContentConstraint(null)) {
                return;
            } // if

            EventManager.getInstance().removeEvent(event.getUuid());
            Timber.i(event.getObject().toString());

            // Only failures of the purchased-albums URL become an empty page; other errors that
            // get here just stop progress and show the dialog.
            if (event.getObject().getUrl() != null &&
                    event.getObject().getUrl().toString().equals(ApiServiceUtils.getPurchasedAlbumsMethodUrl())) {
                updateUi(new ArrayList<AlbumModel>());
            } // if

            stopProgress();

            // Show an error message
            AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.error), true, CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.service_unavailable)));
        }
    }

    /**
     * Keeps the request parameters until the latch opens, then posts the request to the UI thread.
     * It skips the request if the fragment is no longer added, since getActivity would be null
     * then.
     */
    private class GetPurchasedAlbumsThread extends Thread {
        private String sortType;
        private String orderType;
        private Integer limit;
        private Integer offset;

        public GetPurchasedAlbumsThread(final String sortType, final String orderType, final Integer limit, final Integer offset) {
            this.sortType = sortType;
            this.orderType = orderType;
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        public void run() {
            // Wait for fragment to be resumed
            try {
                getPurchasedAlbumsCountDownLatch.await();

                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getPurchasedAlbums(sortType, orderType, limit, offset);
                        }
                    });
                } // if
            } catch (InterruptedException e) {
                Timber.e(e, null);
            } // try-catch
        }
    }

    /**
     * Fires once: on the first change notification it asks a PurchasedMusicFragment parent to
     * remeasure, then unregisters itself until updateUi registers it again.
     */
    private class PurchasedAlbumsAdapterDataObserver extends RecyclerView.AdapterDataObserver {
        private RecyclerView.Adapter adapter;

        public PurchasedAlbumsAdapterDataObserver(final RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            super.onChanged();

            if (isAdded() && getParentFragment() instanceof PurchasedMusicFragment) {
                ((PurchasedMusicFragment) getParentFragment()).requestHeightOnNewThread();
            } // if

            if (adapter != null) {
                adapter.unregisterAdapterDataObserver(this);
            } // if
        }
    }
    // endregion Inner classes


    // region Getters & Setters
    public DataLoadedCallbacks getDataLoadedCallbacks() {
        return dataLoadedCallbacks;
    }

    public void setDataLoadedCallbacks(DataLoadedCallbacks dataLoadedCallbacks) {
        this.dataLoadedCallbacks = dataLoadedCallbacks;
    }
    // endregion Getters & Setters
}
