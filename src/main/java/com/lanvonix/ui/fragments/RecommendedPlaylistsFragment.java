/*
 * Shows recommended playlists in a vertical list that is loaded page by page from the playlists
 * API. The first request runs on a background thread that waits on a latch until the first
 * onResume has registered the bus subscribers, then hands the call back to the UI thread. Later
 * pages come from the endless scroll listener, and sort changes reload from the start. Responses
 * and API errors arrive through the Otto bus in LocalSubscribers, which pass playlists to updateUi
 * to append them and reveal the list. A one-shot adapter observer then asks a parent
 * PlaylistsFragment to remeasure.
 */
package com.lanvonix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.lanvonix.adapters.PlaylistsAdapter;
import com.lanvonix.adapters.SortFilterSpinnerAdapter;
import com.lanvonix.db.models.PlaylistModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.PlaylistsApiHelper;
import com.lanvonix.rest.pojos.PlaylistsApiRequestPojo;
import com.lanvonix.rest.pojos.PlaylistsApiResponsePojo;
import com.lanvonix.ui.PlaylistDetailsActivity;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.EndlessRecyclerOnScrollListener;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.views.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class RecommendedPlaylistsFragment extends TopFragment implements PlaylistsAdapter.Callbacks {

    /**
     * Page size for every request, and the threshold for the last page: a page with fewer items
     * ends endless loading. Offsets are page index times this value, so page 2 requests offset
     * 100.
     */
    private static final int        LIMIT = 50;

    /**
     * Otto subscribers. They are registered only between onResume and onPause, so responses are
     * handled only while the fragment is resumed.
     */
    private LocalSubscribers            localSubscribers;

    @Bind(R.id.rvPlaylist)
    RecyclerView                        rvPlaylist;

    private PlaylistsAdapter            adapter;

    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Registered again by each updateUi call and unregisters itself on its first onChanged, so it
     * fires once per loaded batch.
     */
    private PlaylistAdapterDataObserver playlistAdapterDataObserver;

    /**
     * Created with a count of 1 in onCreate and released by the first onResume. It holds back the
     * initial request until after the bus registration.
     */
    private CountDownLatch              getPlaylistsCountDownLatch;

    public RecommendedPlaylistsFragment() {
        // Required empty public constructor
    }

    /**
     * The flag is read back by skipAutomaticGAHits.
     */
    public static RecommendedPlaylistsFragment newInstance(boolean skipAutomaticGAHits){
        RecommendedPlaylistsFragment frag = new RecommendedPlaylistsFragment();
        Bundle args = new Bundle();
        args.putBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", skipAutomaticGAHits);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localSubscribers = new LocalSubscribers();
        getPlaylistsCountDownLatch = new CountDownLatch(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(localSubscribers);
        // Only the first resume releases the latch. Later resumes find the count already at 0 and
        // skip this step.
        if (getPlaylistsCountDownLatch.getCount() > 0)
            getPlaylistsCountDownLatch.countDown();
        EventManager.getInstance().produceEvents(RecommendedPlaylistsFragment.class);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Callbacks are resolved through FragmentUtils and may be null, so the attach notification
        // is sent only when a callback exists.
        setCallbacks(FragmentUtils.castToCallbackInterface(this, TopFragment.Callbacks.class));
        if (getCallbacks() != null)
            getCallbacks().onFragmentAttached(RecommendedPlaylistsFragment.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tab_playlists, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        playlistAdapterDataObserver = new PlaylistAdapterDataObserver();
        adapter = new PlaylistsAdapter(getContext(), new ArrayList<>(), PlaylistModel.Type.RECOMMENDED, this);
        // Passes true only when DownloadedMusicFragment's default pager background source is
        // PAGER_CONTENT.
        adapter.setItemViewBackgroundProvider(DownloadedMusicFragment.DEFAULT_PAGER_BACKGROUND_SOURCE == DownloadedMusicFragment.PagerBackgroundSource.PAGER_CONTENT);
        adapter.setFooterIgnored(true);
        adapter.setEmptyViewBackground(R.drawable.bg_white_bottom_rounded_corners);
        rvPlaylist.setAdapter(adapter);
        rvPlaylist.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvPlaylist.setLayoutManager(layoutManager);
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // With no filter on the adapter, the next page falls back to an empty sort type,
                // ascending order, and the upper-cased most-listened label. Page 1 then requests
                // 50 items at offset 50.
                SortFilterSpinnerAdapter.Filter currentFilter = ((PlaylistsAdapter) rvPlaylist.getAdapter()).getCurrentFilter();
                if (currentFilter == null)
                    currentFilter = new SortFilterSpinnerAdapter.Filter("","asc",
                            getContext().getString(R.string.most_listened_to).toUpperCase(Locale.US));
                getPlaylists(currentFilter.getSortType(), currentFilter.getOrderType(), LIMIT, currentPage * LIMIT);
            }
        };
        rvPlaylist.addOnScrollListener(endlessRecyclerOnScrollListener);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        rvPlaylist.setItemAnimator(itemAnimator);
        Drawable drawableDay = ContextCompat.getDrawable(getContext(), R.drawable.divider_item_decoration_1px_white);
        DividerItemDecoration dividerDay = new DividerItemDecoration(drawableDay, false, false, ContextCompat.getColor(getContext(), R.color.grayCC));
        // Converts 10 dp to pixels for the divider padding.
        dividerDay.setPadding(CommonUtils.dpToPx(getContext(), 10), ContextCompat.getColor(getContext(), android.R.color.white));
        rvPlaylist.addItemDecoration(dividerDay);

        // Hidden until the first batch reaches updateUi, which makes it visible.
        rvPlaylist.setVisibility(View.GONE);
        // A freshly created adapter normally has no filter yet, so the first load sorts by name,
        // ascending.
        SortFilterSpinnerAdapter.Filter currentFilter = ((PlaylistsAdapter) rvPlaylist.getAdapter()).getCurrentFilter();
        if (currentFilter == null)
            currentFilter = new SortFilterSpinnerAdapter.Filter("name","asc", getString(R.string.a_to_z));
        // Runs off the UI thread because it blocks on the latch until onResume.
        new GetPlaylistsThread(currentFilter.getSortType(), currentFilter.getOrderType(), LIMIT, 0).start();
    }

    @Override
    public void onDestroyView() {
        // Butter Knife's unbind sets rvPlaylist to null, so the view is not used after this.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    private void updateUi(ArrayList<PlaylistModel> objects){
        // A null list leaves the list and the paging state untouched.
        if (objects == null)
            return;
        // A short page, including the empty list sent after an error, marks the end of the data.
        // For example, 30 results stop further onLoadMore calls.
        if (objects.size() < LIMIT)
            endlessRecyclerOnScrollListener.setShouldLoadMore(false);

        final PlaylistsAdapter adapter = ((PlaylistsAdapter) rvPlaylist.getAdapter());
        adapter.addItems(objects);
        // Registered before the notify call so this batch's change reaches the observer exactly
        // once.
        adapter.registerAdapterDataObserver(playlistAdapterDataObserver);
        adapter.notifyDataSetChanged();

        rvPlaylist.setVisibility(View.VISIBLE);
    }

    @Override
    public String getGAScreenName() {
        return "Playlisturi recomandate";
    }

    @Override
    public boolean skipAutomaticGAHits() {
        // Missing arguments or a missing key both count as true.
        return getArguments() == null || getArguments().getBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", true);
    }

    @Override
    public void onSort(SortFilterSpinnerAdapter.Filter filter) {
        // A null filter falls back to the same default that onLoadMore uses.
        if (filter == null)
            filter = new SortFilterSpinnerAdapter.Filter("","asc",
                    getContext().getString(R.string.most_listened_to).toUpperCase(Locale.US));
        ((PlaylistsAdapter) rvPlaylist.getAdapter()).clearDataList();
        endlessRecyclerOnScrollListener.reset(0, true, 0);
        getPlaylists(filter.getSortType(), filter.getOrderType(), LIMIT, 0);
        // The list stays hidden until the new first page arrives in updateUi.
        rvPlaylist.setVisibility(View.GONE);
    }

    @Override
    public void onItemClicked(PlaylistModel object) {
        if (object == null)
            return;
        Intent intent = new Intent(getContext(), PlaylistDetailsActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_PLAYLIST", object);
        // The request code matches the one checked in onActivityResult. That result is what brings
        // favorite changes back into this list.
        startActivityForResult(intent, PlaylistDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onItemRemoved(PlaylistModel playlist) {
        return;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case PlaylistDetailsActivity.REQUEST_CODE:
                switch (resultCode){
                    case PlaylistDetailsActivity.RESULT_PLAYLIST_FAVORITE_STATUS_CHANGED:
                        // The extras default to -1 when they are missing. The favorite flag is
                        // true only when its extra is exactly 1.
                        int playlistId = data.getIntExtra("com.lanvonix.INTENT_EXTRA_PLAYLIST_ID", -1);
                        boolean isFavorite = data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1) == 1;
                        try {
                            ((PlaylistsAdapter)rvPlaylist.getAdapter()).updateItemFavoriteStatus(playlistId, isFavorite);
                        } catch (Exception e) {
                            // A failed adapter update is logged only, so a bad result cannot crash
                            // the fragment.
                            Timber.e(e, null);
                        }
                        break;
                }
                break;
        }
    }

    private void getPlaylists(String sortType, String orderType, Integer limit, Integer offset){
        startProgress();
        PlaylistsApiRequestPojo pojo = new PlaylistsApiRequestPojo.Builder()
                .offset(offset)
                .limit(limit)
                .sortType(sortType)
                .orderType(orderType)
                .build();
        // Passes this class as the target. The subscribers below use canBeProcessed to accept only
        // events addressed to this fragment.
        PlaylistsApiHelper.getPlaylists(getActivity(), new PlaylistsApiHelper.PlaylistsApiRequestEvent(new Class[]{RecommendedPlaylistsFragment.class}, null, pojo), PlaylistModel.Type.RECOMMENDED);
    }

    private class LocalSubscribers extends AbstractSubscribers {

        @Subscribe
        public void onPlaylistsApiResponseEvent(PlaylistsApiHelper.PlaylistsApiResponseEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(RecommendedPlaylistsFragment.class))
                return;
            if (!event.satisfiesContentConstraint(null))
                return;
            // Removes the consumed event from EventManager, so it is not produced again on a later
            // onResume.
            EventManager.getInstance().removeEvent(event.getUuid());

            PlaylistsApiResponsePojo response = event.getObject();
            updateUi(response.getPlaylists());
            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(RecommendedPlaylistsFragment.class))
                return;
            if (!event.satisfiesContentConstraint(null))
                return;
            EventManager.getInstance().removeEvent(event.getUuid());

            Timber.i(event.getObject().toString());
            // Only a failure of the recommended-playlists call feeds an empty list. Errors from
            // other calls only stop the progress indicator and show the dialog.
            if (event.getObject().getUrl() != null && event.getObject().getUrl().toString().equals(ApiServiceUtils.getRecommendedPlaylistMethodUrl()))
                updateUi(new ArrayList<>());//this so it won't remain stuck on loading screen
            stopProgress();
            // Shows the server error body, or the service-unavailable text in its place, as the
            // message.
            AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.error), true, CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.service_unavailable)));
        }
    }

    private class PlaylistAdapterDataObserver extends RecyclerView.AdapterDataObserver{

        @Override
        public void onChanged() {
            super.onChanged();

            // isAdded guards getParentFragment. The remeasure runs only when the parent is a
            // PlaylistsFragment.
            if (isAdded() && getParentFragment() instanceof PlaylistsFragment)
                ((PlaylistsFragment) getParentFragment()).requestHeightOnNewThread();

            if (adapter != null) {
                // One-shot: it stays unregistered until the next updateUi registers it again.
                adapter.unregisterAdapterDataObserver(this);
            }
        }
    }

    private class GetPlaylistsThread extends Thread{

        private String sortType;
        private String orderType;
        private Integer limit;
        private Integer offset;

        /**
         * Stores the request parameters, which are replayed unchanged on the UI thread once the
         * latch opens.
         */
        public GetPlaylistsThread(String sortType, String orderType, Integer limit, Integer offset) {
            this.sortType = sortType;
            this.orderType = orderType;
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        public void run() {

            try {
                // Blocks until the first onResume has registered the subscribers, so the response
                // cannot arrive before anyone listens.
                getPlaylistsCountDownLatch.await();
                // The fragment may have been detached while waiting. The request is skipped then,
                // because getActivity would not be usable.
                if (isAdded())
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // getPlaylists runs on the UI thread, since it starts progress and
                            // issues the API call from the fragment.
                            getPlaylists(sortType, orderType, limit, offset);
                        }
                    });
            } catch (InterruptedException e) {
                // An interrupted wait is logged and no request is made.
                Timber.e(e, null);
            }
        }
    }
}
