/*
 * Shows the user's favorite playlists in a paged vertical list, requesting pages of 50 through
 * FavoriteMusicApiHelper and receiving the results as bus events. onCreate creates a one-count
 * latch that onResume releases after registering the subscribers, and onViewCreated starts a
 * thread that waits on that latch, so the first request goes out on the UI thread only once the
 * subscribers are registered. Page responses, removal confirmations and API errors arrive in
 * LocalSubscribers, which fill or trim the adapter through updateUi and removeFavoriteItem.
 * Scrolling requests further pages, a new sort clears the list and restarts at offset 0, and
 * removals come either from the adapter's callback or from a PlaylistDetailsActivity result.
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
import com.lanvonix.adapters.FavoritePlaylistsAdapter;
import com.lanvonix.adapters.SortFilterSpinnerAdapter;
import com.lanvonix.db.models.PlaylistModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.AddRemoveFavoritesApiHelper;
import com.lanvonix.rest.helpers.FavoriteMusicApiHelper;
import com.lanvonix.rest.pojos.AddRemoveFavoritesApiRequestPojo;
import com.lanvonix.rest.pojos.FavoriteMusicApiRequestPojo;
import com.lanvonix.rest.pojos.FavoritePlaylistsApiResponsePojo;
import com.lanvonix.ui.PlaylistDetailsActivity;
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
 * Acts as the adapter's Callbacks, so sort changes, item clicks and removal requests made in the
 * list come back to this fragment.
 */
public class FavoritePlaylistsFragment extends TopFragment implements FavoritePlaylistsAdapter.Callbacks {


    //region FIELDS
    private static final int                                LIMIT = 50;

    /**
     * Filled by the generated ViewBinder during onCreateView and set back to null by
     * ButterKnife.unbind in onDestroyView.
     */
    @Bind(R.id.rvPlaylists) RecyclerView                    rvPlaylists;

    /**
     * Registered on the bus in onResume and unregistered in onPause, so its handlers only run
     * while the fragment is resumed.
     */
    private LocalSubscribers                                localSubscribers;

    /**
     * Created with a count of 1 in onCreate and counted down in onResume; the initial load thread
     * blocks on it.
     */
    private CountDownLatch getFavoritePlaylistsCountDownLatch;
    /**
     * Created in onViewCreated; updateUi turns loading off after a short page and onSort resets
     * it.
     */
    private EndlessRecyclerOnScrollListener                 endlessRecyclerOnScrollListener;

    /**
     * Registered in updateUi before each notifyDataSetChanged; it removes itself after its first
     * onChanged, so each call triggers one height request.
     */
    private FavoritePlaylistsAdapterDataObserver favoritePlaylistsAdapterDataObserver;


    //endregion

    //region PRIVATE CLASSES

    private class LocalSubscribers extends AbstractSubscribers {

        /**
         * Every handler here drops events that are null, have no payload, are not addressed to
         * this class or fail the content constraint, then removes the handled event from
         * EventManager, whose produceEvents runs for this class in onResume.
         */
        @Subscribe
        public void onFavoritePlaylistsApiResponseEvent(
                FavoriteMusicApiHelper.FavoriteMusicApiResponseEvent<FavoritePlaylistsApiResponsePojo> event) {

            if (event == null || event.getObject() == null
                    || !event.canBeProcessed(FavoritePlaylistsFragment.class)) {

                return;
            }
            else if (!event.satisfiesContentConstraint(null)) {

                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            // Appends the page to the adapter; the total count comes from the same response.
            updateUi(event.getObject().getData().getCount(), event.getObject().getData().getPlaylists());

            // Ends the progress started in getFavoritePlaylists.
            stopProgress();
        }


        /**
         * The event payload is the playlist whose removal was confirmed, so its id is what gets
         * taken out of the list.
         */
        @Subscribe
        public void onAddRemoveFavoritePlaylistApiResponseEvent(
                AddRemoveFavoritesApiHelper.AddRemoveFavoritesApiResponseEvent<PlaylistModel> event) {

            if (event == null || event.getObject() == null
                    || !event.canBeProcessed(FavoritePlaylistsFragment.class)) {

                return;
            }
            else if (!event.satisfiesContentConstraint(null)) {

                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            removeFavoriteItem(event.getObject().getId());

            // Ends the progress started in onRemoveFromFavorites.
            stopProgress();
        }


        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {

            if (event == null || event.getObject() == null
                    || !event.canBeProcessed(FavoritePlaylistsFragment.class)) {

                return;
            }
            else if (!event.satisfiesContentConstraint(null)) {

                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            Timber.i(event.getObject().toString());

            // Only an error for the favorite playlists URL fills the list, with an empty page;
            // because 0 is below LIMIT this also stops further paging and makes the hidden list
            // visible.
            if (event.getObject().getUrl() != null
                    && event.getObject().getUrl().toString().equals(ApiServiceUtils.getFavoritePlaylistsMethodUrl())) {

                updateUi(0, new ArrayList<PlaylistModel>());
            }

            stopProgress();
            // The message is whatever CommonUtils.checkString returns for the error body and the
            // service_unavailable text.
            AlertDialogUtils.showAlertDialog(getChildFragmentManager(),
                    null,
                    getString(R.string.error),
                    true,
                    CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.service_unavailable)));
        }
    }

    /**
     * Holds the parameters of the first page request until the latch opens, then sends it from the
     * UI thread.
     */
    private class GetFavoritePlaylistsThread extends Thread {

        private String sortType;
        private String orderType;
        private Integer limit;
        private Integer offset;

        public GetFavoritePlaylistsThread(String sortType, String orderType, Integer limit, Integer offset) {

            this.sortType = sortType;
            this.orderType = orderType;
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        public void run() {

            try {
                // Blocks until onResume counts the latch down, after the subscribers are
                // registered.
                getFavoritePlaylistsCountDownLatch.await();

                // The fragment can be detached while waiting, in which case getActivity would be
                // null and no request is sent.
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            getFavoritePlaylists(sortType, orderType, limit, offset);
                        }
                    });
                }
            }
            catch (InterruptedException e) {
                // An interrupted wait sends no request, so the list stays hidden.
                Timber.e(e, null);
            }
        }
    }

    /**
     * One-shot observer: reacts to the next onChanged of the adapter it was built with and then
     * unregisters itself.
     */
    private class FavoritePlaylistsAdapterDataObserver extends RecyclerView.AdapterDataObserver {

        private RecyclerView.Adapter adapter = null;

        public FavoritePlaylistsAdapterDataObserver(RecyclerView.Adapter adapter) {

            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            super.onChanged();

            // A nested list changes the parent's needed height, so FavoriteMusicFragment is asked
            // to measure again.
            if (isAdded() && getParentFragment() instanceof FavoriteMusicFragment) {
                ((FavoriteMusicFragment)getParentFragment()).requestHeightOnNewThread();
            }

            if (adapter != null) {
                // Unregistering here keeps later data changes from repeating the height request
                // until updateUi registers it again.
                adapter.unregisterAdapterDataObserver(this);
            }
        }
    }
    //endregion


    //region PUBLIC STATIC METHODS
    public static FavoritePlaylistsFragment newInstance(boolean skipAutomaticGAHits) {

        Bundle args = new Bundle();
        FavoritePlaylistsFragment fragment = new FavoritePlaylistsFragment();
        // Read back by skipAutomaticGAHits.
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
        // Fresh latch per fragment instance, so the initial load waits for this instance's first
        // onResume.
        getFavoritePlaylistsCountDownLatch = new CountDownLatch(1);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Register first so any event produced below, or any response to the request released
        // below, reaches the handlers.
        BusProvider.getInstance().register(localSubscribers);
        // The count is above zero only on the first resume; later resumes leave the already-open
        // latch alone.
        if (getFavoritePlaylistsCountDownLatch.getCount() > 0) {
            getFavoritePlaylistsCountDownLatch.countDown();
        }
        // Delivers events stored for this class while it was paused.
        EventManager.getInstance().produceEvents(FavoritePlaylistsFragment.class);
    }


    @Override
    public void onPause() {
        // Unregistered before super.onPause so no handler runs after the fragment leaves the
        // resumed state.
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Resolves the TopFragment.Callbacks implementer and announces the attach when one exists.
        setCallbacks(FragmentUtils.castToCallbackInterface(this, TopFragment.Callbacks.class));
        if (getCallbacks() != null) {
            getCallbacks().onFragmentAttached(FavoritePlaylistsFragment.class);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_favorite_playlists, container, false);
        ButterKnife.bind(this, v);

        return v;
    }


    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //ADAPTER
        final FavoritePlaylistsAdapter adapter = new FavoritePlaylistsAdapter(getContext(), new ArrayList<PlaylistModel>(), this);
        // Items get their own background when the pager's default background source is
        // PAGER_CONTENT.
        adapter.setItemViewBackgroundProvider(DownloadedMusicFragment.DEFAULT_PAGER_BACKGROUND_SOURCE
                == DownloadedMusicFragment.PagerBackgroundSource.PAGER_CONTENT);
        adapter.setFooterIgnored(true);
        adapter.setEmptyViewBackground(R.drawable.bg_white_bottom_rounded_corners);
        // Bound to this adapter so it can unregister itself from it.
        favoritePlaylistsAdapterDataObserver = new FavoritePlaylistsAdapterDataObserver(adapter);

        //LAYOUT MANAGER
        rvPlaylists.setAdapter(adapter);
        rvPlaylists.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvPlaylists.setLayoutManager(layoutManager);

        //LOAD MORE LISTENER
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {

            // currentPage comes from the scroll listener and is turned into an offset of
            // currentPage * 50, so page 2 requests items 100 to 149.
            @Override
            public void onLoadMore(int currentPage) {

                SortFilterSpinnerAdapter.Filter filter =
                        ((FavoritePlaylistsAdapter) rvPlaylists.getAdapter()).getCurrentFilter();

                // Without a chosen filter paging uses name ascending, the A to Z order.
                if (filter == null) {
                    filter = new SortFilterSpinnerAdapter.Filter(
                            "name",
                            "asc",
                            getContext().getString(R.string.a_to_z).toUpperCase(Locale.US));
                }

                getFavoritePlaylists(filter.getSortType(), filter.getOrderType(), LIMIT, currentPage * LIMIT);
            }
        };

        rvPlaylists.addOnScrollListener(endlessRecyclerOnScrollListener);

        //ADDITIONAL VIEW SETTINGS
        rvPlaylists.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration divider = new DividerItemDecoration(
                ContextCompat.getDrawable(getContext(), R.drawable.divider_item_decoration_1px_white),
                false,
                false,
                ContextCompat.getColor(getContext(), R.color.grayCC));

        divider.setPadding(CommonUtils.dpToPx(getContext(), 10), ContextCompat.getColor(getContext(), android.R.color.white));

        rvPlaylists.addItemDecoration(divider);

        // Hidden until updateUi receives the first page.
        rvPlaylists.setVisibility(View.GONE);

        SortFilterSpinnerAdapter.Filter filter =
                ((FavoritePlaylistsAdapter) rvPlaylists.getAdapter()).getCurrentFilter();

        // Same name ascending default as onLoadMore and onSort.
        if (filter == null) {
            filter = new SortFilterSpinnerAdapter.Filter(
                    "name",
                    "asc",
                    getString(R.string.a_to_z));
        }

        //FORCE GET FAVORITE PLAYLISTS ON NEW THREAD
        (new GetFavoritePlaylistsThread(filter.getSortType(), filter.getOrderType(), LIMIT, 0)).start();
    }


    @Override
    public void onDestroyView() {
        // Clears rvPlaylists through the generated ViewBinder.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }
    //endregion


    //region PRIVATE METHODS

    private void updateUi(int playlistCount, List<PlaylistModel> items) {

        // A null page changes nothing and leaves the list in its current visibility.
        if (items == null) {
            return;
        }
        else if (items.size() < LIMIT) {
            // A page shorter than LIMIT is treated as the last: 30 items stop paging, while
            // exactly 50 keep it on and the next request may return nothing.
            endlessRecyclerOnScrollListener.setShouldLoadMore(false);
        }

        FavoritePlaylistsAdapter adapter =
                (FavoritePlaylistsAdapter) rvPlaylists.getAdapter();
        adapter.setPlaylistCount(playlistCount);
        adapter.addItems(items);
        // Registered before the notify below so that notify triggers exactly one height request.
        adapter.registerAdapterDataObserver(favoritePlaylistsAdapterDataObserver);
        adapter.notifyDataSetChanged();
        rvPlaylists.setVisibility(View.VISIBLE);
    }
    //endregion


    //region PUBLIC METHODS

    @Override
    public String getGAScreenName() {

        return "Playlisturi favorite";
    }


    @Override
    public boolean skipAutomaticGAHits() {

        // Automatic hits are skipped by default when the arguments or the flag are absent.
        return getArguments() == null
                || getArguments().getBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", true);
    }


    @Override
    public void onSort(SortFilterSpinnerAdapter.Filter filter) {

        // A null filter falls back to name ascending.
        if (filter == null) {
            filter = new SortFilterSpinnerAdapter.Filter(
                    "name",
                    "asc",
                    getContext().getString(R.string.a_to_z).toUpperCase(Locale.US));
        }

        ((FavoritePlaylistsAdapter) rvPlaylists.getAdapter()).clearDataList();
        // Resets paging so scrolling the re-sorted list starts counting pages again.
        endlessRecyclerOnScrollListener.reset(0, true, 0);
        // The first page of the new order is requested at offset 0 and arrives through
        // onFavoritePlaylistsApiResponseEvent.
        getFavoritePlaylists(filter.getSortType(), filter.getOrderType(), LIMIT, 0);
        // Hidden until updateUi shows the newly sorted page.
        rvPlaylists.setVisibility(View.GONE);
    }


    @Override
    public void onItemClicked(PlaylistModel object) {

        if (object == null) {
            return;
        }

        //START PLAYLIST DETAILS ACTIVITY
        Intent intent = new Intent(getContext(), PlaylistDetailsActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_PLAYLIST", object);
        // The activity's result comes back in onActivityResult under the same request code.
        startActivityForResult(intent, PlaylistDetailsActivity.REQUEST_CODE);
    }


    @Override
    public void onRemoveFromFavorites(PlaylistModel playlist) {

        // A null playlist sends no request and starts no progress.
        if (playlist == null) {
            return;
        }

        //SEND REQUEST TO DELETE PLAYLIST FROM FAVORITES
        startProgress();

        AddRemoveFavoritesApiRequestPojo data = (new AddRemoveFavoritesApiRequestPojo.Builder())
                .id(playlist.getId())
                .build();
        // The request event is addressed to this class, so only this fragment's subscribers
        // process the reply.
        AddRemoveFavoritesApiHelper.request(
                AddRemoveFavoritesApiHelper.Type.PLAYLIST,
                AddRemoveFavoritesApiHelper.Action.REMOVE,
                getContext(),
                new AddRemoveFavoritesApiHelper.AddRemoveFavoritesApiRequestEvent(
                        new Class[]{FavoritePlaylistsFragment.class},
                        null,
                        data
                ));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result reporting a changed favorite status is acted on.
        if (requestCode == PlaylistDetailsActivity.REQUEST_CODE
                && resultCode == PlaylistDetailsActivity.RESULT_PLAYLIST_FAVORITE_STATUS_CHANGED) {

            int playlistId = data.getIntExtra("com.lanvonix.INTENT_EXTRA_PLAYLIST_ID", -1);
            // Only an extra equal to 1 counts as favorite; a missing extra reads as -1 and counts
            // as not favorite.
            boolean isFavorite = (data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1) == 1);

            if (!isFavorite) {

                // The playlist was unfavorited in the details screen, so it is dropped here
                // without another API call.
                removeFavoriteItem(playlistId);
            }
            //else nothing to do as playlist is still part of the list
        }
    }
    //endregion


    //region PRIVATE METHODS
    private void removeFavoriteItem(int id) {

        ((FavoritePlaylistsAdapter) rvPlaylists.getAdapter()).removeItem(id);
        // Forces a new layout after the item is removed.
        rvPlaylists.requestLayout();

        //REQUEST HEIGHT
        if (isAdded() && getParentFragment() instanceof FavoriteMusicFragment) {
            ((FavoriteMusicFragment)getParentFragment()).requestHeightOnNewThread();
        }
    }


    /**
     * Shared by the initial load, paging and sorting; progress started here ends in the response
     * or error handler, and results reach this class only while its subscribers are registered.
     */
    private void getFavoritePlaylists(String sortType, String orderType, Integer limit, Integer offset) {

        startProgress();

        FavoriteMusicApiRequestPojo data = (new FavoriteMusicApiRequestPojo.Builder())
                .offset(offset)
                .limit(limit)
                .sortType(sortType)
                .orderType(orderType)
                .build();
        FavoriteMusicApiHelper.request(
                FavoriteMusicApiHelper.Type.PLAYLISTS,
                getActivity(),
                new FavoriteMusicApiHelper.FavoriteMusicApiRequestEvent(
                        new Class[]{FavoritePlaylistsFragment.class},
                        null,
                        data
                ));
    }
    //endregion
}
