/*
 * Shows the user's favorite artists in a paged vertical list, requesting pages through
 * FavoriteMusicApiHelper and receiving the results as bus events in an inner subscriber that is
 * registered only between onResume and onPause. The first page is requested from a background
 * thread that waits on a latch released by the first onResume, so the request is not made before
 * the subscriber is registered. Later pages come from the endless-scroll listener, and a sort
 * choice clears the list and starts again from offset 0. Removing a favorite, either through the
 * API or after the details screen reports a change, drops the row from the adapter and asks a
 * parent FavoriteMusicFragment, if there is one, to recompute its height. An error for the artists
 * URL renders an empty list, and every handled error shows an alert.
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
import com.lanvonix.adapters.FavoriteArtistsAdapter;
import com.lanvonix.adapters.SortFilterSpinnerAdapter;
import com.lanvonix.db.models.ArtistModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.AddRemoveFavoritesApiHelper;
import com.lanvonix.rest.helpers.FavoriteMusicApiHelper;
import com.lanvonix.rest.pojos.AddRemoveFavoritesApiRequestPojo;
import com.lanvonix.rest.pojos.FavoriteArtistsApiResponsePojo;
import com.lanvonix.rest.pojos.FavoriteMusicApiRequestPojo;
import com.lanvonix.ui.AddToPlaylistActivity;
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

public class FavoriteArtistsFragment extends TopFragment implements
        FavoriteArtistsAdapter.Callbacks {

    /**
     * Page size for every artists request; a response with fewer rows than this tells updateUi
     * that there are no more pages.
     */
    private static final int LIMIT = 50;

    @Bind(R.id.rvArtistsList)
    RecyclerView rvArtistsList;
    /**
     * Created in onViewCreated; updateUi and onSort dereference it, so they depend on the view
     * having been created first.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private LocalSubscribers localSubscribers;
    /**
     * A single observer reused for every page: updateUi registers it before notifying, and it
     * unregisters itself after its first onChanged, so each update makes at most one parent height
     * request.
     */
    private FavoriteArtistsAdapterDataObserver favoriteArtistsAdapterDataObserver;
    /**
     * Starts at a count of one and is created once in onCreate; the first onResume opens it, and
     * the initial GetFavoriteArtistsThread blocks on it until then.
     */
    private CountDownLatch getFavoriteArtistsCountDownLatch;

    /**
     * Stores the flag in the arguments Bundle so that it survives fragment recreation;
     * skipAutomaticGAHits reads it back.
     */
    public static FavoriteArtistsFragment newInstance(boolean skipAutomaticGAHits) {

        FavoriteArtistsFragment fragment = new FavoriteArtistsFragment();

        Bundle args = new Bundle();
        args.putBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", skipAutomaticGAHits);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localSubscribers = new LocalSubscribers();
        getFavoriteArtistsCountDownLatch = new CountDownLatch(1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration comes before produceEvents so that any events produced for this fragment
        // find the handlers already registered.
        BusProvider.getInstance().register(localSubscribers);

        // Only the first resume finds a count above zero; later resumes skip this, and the latch
        // stays open.
        if (getFavoriteArtistsCountDownLatch.getCount() > 0) {
            getFavoriteArtistsCountDownLatch.countDown();
        }

        EventManager.getInstance().produceEvents(FavoriteArtistsFragment.class);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(localSubscribers);

        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must expose TopFragment.Callbacks; when no callbacks are obtained, the attach
        // notification is skipped.
        setCallbacks(FragmentUtils.castToCallbackInterface(this, TopFragment.Callbacks.class));

        if (getCallbacks() != null) {
            getCallbacks().onFragmentAttached(FavoriteArtistsFragment.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favorite_artists, container, false);
        // Fills rvArtistsList through the generated ViewBinder; onDestroyView unbinds it, which
        // nulls the field.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Prepare the RecyclerView for artists list.
        FavoriteArtistsAdapter favoriteArtistsAdapter = new FavoriteArtistsAdapter(getContext(),
                new ArrayList<ArtistModel>(), this);
        // Compares two DownloadedMusicFragment constants, so the adapter provides item backgrounds
        // only when the default pager background source is PAGER_CONTENT.
        favoriteArtistsAdapter.setItemViewBackgroundProvider(
                DownloadedMusicFragment.DEFAULT_PAGER_BACKGROUND_SOURCE ==
                DownloadedMusicFragment.PagerBackgroundSource.PAGER_CONTENT);
        // The adapter shows no footer row, and its empty view uses the rounded white background
        // set on the next line.
        favoriteArtistsAdapter.setFooterIgnored(true);
        favoriteArtistsAdapter.setEmptyViewBackground(R.drawable.bg_white_bottom_rounded_corners);
        favoriteArtistsAdapterDataObserver =
                new FavoriteArtistsAdapterDataObserver(favoriteArtistsAdapter);

        rvArtistsList.setAdapter(favoriteArtistsAdapter);
        rvArtistsList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvArtistsList.setLayoutManager(linearLayoutManager);
        // Each load-more turns the page number into an offset of current_page * LIMIT, so page 2
        // requests rows 100 to 149.
        endlessRecyclerOnScrollListener =
                new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int current_page) {

                        // Use the selected sort and order values to make an API request.
                        SortFilterSpinnerAdapter.Filter filter =
                                ((FavoriteArtistsAdapter) rvArtistsList.getAdapter()).getCurrentFilter();
                        // With no filter chosen yet, pages are sorted by name in ascending order.
                        if (filter == null) {
                            filter = new SortFilterSpinnerAdapter.Filter(
                                    "name", "asc", getContext().getString(R.string.a_to_z)
                                    .toUpperCase(Locale.US));
                        }

                        getFavoriteArtists(filter.getSortType(), filter.getOrderType(),
                                LIMIT, current_page * LIMIT);
                    }
                };

        rvArtistsList.addOnScrollListener(endlessRecyclerOnScrollListener);
        rvArtistsList.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                ContextCompat.getDrawable(getContext(),
                        R.drawable.divider_item_decoration_1px_white), false, false,
                ContextCompat.getColor(getContext(), R.color.grayCC));
        dividerItemDecoration.setPadding(
                com.lanvonix.utils.CommonUtils.dpToPx(getContext(), 10.0F),
                ContextCompat.getColor(getContext(), android.R.color.white));
        rvArtistsList.addItemDecoration(dividerItemDecoration);

        // The list stays hidden until updateUi receives the first page, or an error for the
        // artists URL makes it show the empty list.
        rvArtistsList.setVisibility(View.GONE);

        // Use the selected sort and order values to make an API request.
        SortFilterSpinnerAdapter.Filter filter =
                ((FavoriteArtistsAdapter) rvArtistsList.getAdapter()).getCurrentFilter();
        if (filter == null) {
            filter = new SortFilterSpinnerAdapter.Filter(
                    "name", "asc", getString(R.string.a_to_z));
        }
        // The request is deferred to a thread that waits for the first onResume; if the view is
        // recreated after that, the latch is already open and the request goes out at once.
        GetFavoriteArtistsThread getFavoriteArtistsThread = new GetFavoriteArtistsThread(
                filter.getSortType(), filter.getOrderType(), LIMIT, 0);
        getFavoriteArtistsThread.start();
    }

    @Override
    public void onDestroyView() {
        // onPause always runs before this, so the bus handlers that use rvArtistsList are
        // unregistered before the field is nulled.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * A null list leaves the UI untouched. A short page, for example 30 rows against a LIMIT of
     * 50, stops endless loading. The rows are appended to those already loaded, and count is the
     * total reported by the server. The observer is registered before notifyDataSetChanged so that
     * this change triggers the parent height request.
     */
    private void updateUi(int count, List<ArtistModel> data) {

        if (data == null) {
            return;
        }

        if (data.size() < LIMIT) {
            endlessRecyclerOnScrollListener.setShouldLoadMore(false);
        }

        FavoriteArtistsAdapter favoriteArtistsAdapter =
                (FavoriteArtistsAdapter) rvArtistsList.getAdapter();
        favoriteArtistsAdapter.setArtistCount(count);
        favoriteArtistsAdapter.addItems(data);
        favoriteArtistsAdapter.registerAdapterDataObserver(favoriteArtistsAdapterDataObserver);
        favoriteArtistsAdapter.notifyDataSetChanged();

        rvArtistsList.setVisibility(View.VISIBLE);
    }

    // TopFragment methods implementation.
    @Override
    public String getGAScreenName() {
        return "Artisti favoriti";
    }

    // TopFragment methods implementation.
    @Override
    public boolean skipAutomaticGAHits() {
        // Missing arguments and a missing key both default to skipping the automatic hits.
        return getArguments() == null || getArguments().getBoolean(
                "com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", true);
    }

    // FavoriteArtistsAdapter.Callbacks methods
    // implementation.
    @Override
    public void onSort(SortFilterSpinnerAdapter.Filter filter) {

        // Use the selected sort and order values to make an API request.
        if (filter == null) {
            // Same fallback as the initial load: sort by name in ascending order.
            filter = new SortFilterSpinnerAdapter.Filter("name", "asc",
                    getContext().getString(R.string.a_to_z).toUpperCase(Locale.US));
        }

        ((FavoriteArtistsAdapter) rvArtistsList.getAdapter()).clearDataList();
        // Clearing the rows and resetting the scroll listener makes paging restart at offset 0
        // under the new sort.
        endlessRecyclerOnScrollListener.reset(0, true, 0);

        getFavoriteArtists(filter.getSortType(), filter.getOrderType(), LIMIT, 0);

        // Hidden until the response for the new sort reaches updateUi.
        rvArtistsList.setVisibility(View.GONE);
    }

    // FavoriteArtistsAdapter.Callbacks methods
    // implementation.
    @Override
    public void onItemClicked(ArtistModel object) {

        // A null artist is ignored.
        if (object == null) {
            return;
        }

        // Launch the Artist Details screen and wait for results (to remove the artist if it
        // is no longer a favorite).
        Intent intent = new Intent(getContext(), ArtistDetailsActivity.class);
        // Only the artist id is passed; the details screen reports a change of favorite status
        // back through onActivityResult.
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", object.getId());
        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    // FavoriteArtistsAdapter.Callbacks methods
    // implementation.
    @Override
    public void onAddToPlaylist(ArtistModel artistModel) {

        if (artistModel == null) {
            return;
        }

        // Launch the Add to Playlist screen and wait for results.
        Intent intent = new Intent(getContext(), AddToPlaylistActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", artistModel.getId());
        startActivityForResult(intent, AddToPlaylistActivity.REQUEST_CODE);

        // Without the isAdded check, getActivity could be null here.
        if (isAdded()) {
            getActivity().overridePendingTransition(R.anim.animation_in_from_right,
                    R.anim.animation_out_from_right);
        }
    }

    // FavoriteArtistsAdapter.Callbacks methods
    // implementation.
    @Override
    public void onRemoveFromFavorites(ArtistModel artistModel) {

        // A null artist is ignored and no request is sent.
        if (artistModel == null) {
            return;
        }

        // Remove the artist from the Favorites through the API.
        startProgress();
        AddRemoveFavoritesApiRequestPojo addRemoveFavoritesApiRequestPojo =
                new AddRemoveFavoritesApiRequestPojo.Builder()
                        .id(artistModel.getId())
                        .build();
        // The row is removed only after the server confirms, in
        // onAddRemoveFavoriteArtistApiResponseEvent.
        AddRemoveFavoritesApiHelper.request(AddRemoveFavoritesApiHelper.Type.ARTIST,
                AddRemoveFavoritesApiHelper.Action.REMOVE, getContext(),
                new AddRemoveFavoritesApiHelper.AddRemoveFavoritesApiRequestEvent(
                        new Class[]{FavoriteArtistsFragment.class},
                        null, addRemoveFavoritesApiRequestPojo));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ArtistDetailsActivity.REQUEST_CODE) {

            // Other result codes leave the list unchanged.
            if (resultCode == ArtistDetailsActivity.RESULT_ARTIST_FAVORITE_STATUS_CHANGED) {
                int artistId = data.getIntExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", -1);
                // The row is kept only when the extra equals 1; a missing extra reads as -1, so
                // the artist is treated as no longer a favorite and removed.
                boolean isFavorite = (data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1) == 1);
                if (!isFavorite) {
                    removeFavoriteItem(artistId);
                }
            }
        }
    }

    /**
     * Removes the row matching the id, relayouts the list, and lets a FavoriteMusicFragment parent
     * recompute its height for the shorter content.
     */
    private void removeFavoriteItem(int id) {
        ((FavoriteArtistsAdapter) rvArtistsList.getAdapter()).removeItem(id);
        rvArtistsList.requestLayout();

        if (isAdded() && getParentFragment() instanceof FavoriteMusicFragment) {
            ((FavoriteMusicFragment) getParentFragment()).requestHeightOnNewThread();
        }
    }

    /**
     * Progress begins here and ends in either the artists response handler or the error handler.
     */
    private void getFavoriteArtists(String sort, String order, Integer limit, Integer offset) {

        startProgress();

        FavoriteMusicApiRequestPojo favoriteArtistsApiRequestPojo =
                new FavoriteMusicApiRequestPojo.Builder()
                        .offset(offset)
                        .limit(limit)
                        .sortType(sort)
                        .orderType(order)
                        .build();
        // The class array marks this fragment as the target, which is what
        // canBeProcessed(FavoriteArtistsFragment.class) checks in the handlers.
        FavoriteMusicApiHelper.request(FavoriteMusicApiHelper.Type.ARTISTS, getActivity(),
                new FavoriteMusicApiHelper.FavoriteMusicApiRequestEvent(
                        new Class[]{FavoriteArtistsFragment.class},
                        null, favoriteArtistsApiRequestPojo));
    }

    /**
     * Forwards one adapter change to the parent FavoriteMusicFragment as a height request, then
     * detaches itself.
     */
    private class FavoriteArtistsAdapterDataObserver extends RecyclerView.AdapterDataObserver {

        private RecyclerView.Adapter adapter;

        public FavoriteArtistsAdapterDataObserver(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            super.onChanged();

            if (isAdded() && getParentFragment() instanceof FavoriteMusicFragment) {
                ((FavoriteMusicFragment) getParentFragment()).requestHeightOnNewThread();
            }

            // Self-unregistration lets updateUi register the same observer again for the next
            // page.
            if (adapter != null) {
                adapter.unregisterAdapterDataObserver(this);
            }
        }
    }

    private class LocalSubscribers extends AbstractSubscribers {

        @Subscribe
        public void onFavoriteArtistsApiResponseEvent(
                FavoriteMusicApiHelper.FavoriteMusicApiResponseEvent<FavoriteArtistsApiResponsePojo>
                        favoriteArtistsApiResponseEvent) {

            // Events without a payload are ignored.
            if (favoriteArtistsApiResponseEvent == null ||
                    favoriteArtistsApiResponseEvent.getObject() == null) {
                return;
            }

            // Events meant for other fragments are left in place for their own subscribers.
            if (!favoriteArtistsApiResponseEvent.canBeProcessed(FavoriteArtistsFragment.class)) {
                return;
            }

            if (!favoriteArtistsApiResponseEvent.satisfiesContentConstraint(null)) {
                return;
            }

            // Remove the event from the events queue.
            EventManager.getInstance().removeEvent(favoriteArtistsApiResponseEvent.getUuid());

            // Handle the API call results...
            updateUi(favoriteArtistsApiResponseEvent.getObject().getData().getCount(),
                    favoriteArtistsApiResponseEvent.getObject().getData().getArtists());
            stopProgress();
        }

        // AddRemoveFavoritesApiResponseEvent responses for remove from Favorites requests.
        @Subscribe
        public void onAddRemoveFavoriteArtistApiResponseEvent(
                AddRemoveFavoritesApiHelper.AddRemoveFavoritesApiResponseEvent<ArtistModel>
                        addRemoveFavoritesApiResponseEvent) {

            if (addRemoveFavoritesApiResponseEvent == null ||
                    addRemoveFavoritesApiResponseEvent.getObject() == null) {
                return;
            }

            // Responses for other screens are ignored here.
            if (!addRemoveFavoritesApiResponseEvent.canBeProcessed(
                    FavoriteArtistsFragment.class)) {
                return;
            }

            if (!addRemoveFavoritesApiResponseEvent.satisfiesContentConstraint(null)) {
                return;
            }

            // Remove the event from the events queue.
            EventManager.getInstance().removeEvent(addRemoveFavoritesApiResponseEvent.getUuid());

            // Update view.
            removeFavoriteItem(addRemoveFavoritesApiResponseEvent.getObject().getId());
            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent apiErrorEvent) {

            if (apiErrorEvent == null || apiErrorEvent.getObject() == null) {
                return;
            }

            if (!apiErrorEvent.canBeProcessed(FavoriteArtistsFragment.class)) {
                return;
            }

            if (!apiErrorEvent.satisfiesContentConstraint(null)) {
                return;
            }

            // Remove the event from the events queue.
            EventManager.getInstance().removeEvent(apiErrorEvent.getUuid());

            // Print...
            Timber.i(apiErrorEvent.getObject().toString());

            // Update the UI.
            if (apiErrorEvent.getObject().getUrl() != null
                    && apiErrorEvent.getObject().getUrl().toString()
                    .equals(ApiServiceUtils.getFavoriteArtistsMethodUrl())) {
                // An empty page is shorter than LIMIT, so this also stops further load-more
                // requests.
                updateUi(0, new ArrayList<ArtistModel>());
            }

            stopProgress();
            // Shows the server's error body when checkString accepts it, otherwise the service
            // unavailable text.
            AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null,
                    getString(R.string.error), true,
                    CommonUtils.checkString(apiErrorEvent.getObject().getErrorBody(),
                            getString(R.string.service_unavailable)));
        }
    }

    // Waits until the fragment is resumed, then requests the favorite artists on the UI thread.
    private class GetFavoriteArtistsThread extends Thread {

        /**
         * Captured when the thread is created, so the request uses the filter from onViewCreated
         * even if the sort changes meanwhile.
         */
        private String sortType;
        private String orderType;
        private Integer limit;
        private Integer offset;

        public GetFavoriteArtistsThread(String sortType, String orderType, Integer limit,
                                        Integer offset) {
            this.sortType = sortType;
            this.orderType = orderType;
            this.limit = limit;
            this.offset = offset;
        }

        public void run() {
            try {

                // Blocks until the first onResume opens the latch.
                getFavoriteArtistsCountDownLatch.await();

                // The fragment may have been detached while waiting, and then no request is made.
                if (isAdded()) {
                    // Posted to the UI thread so that startProgress and the request run there, not
                    // on this worker thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getFavoriteArtists(sortType, orderType, limit, offset);
                        }
                    });
                }
            } catch (InterruptedException ie) {
                // An interrupted wait is only logged, and the first page is then never requested.
                Timber.e(ie, null);
            }
        }
    }
}
