/*
 * Shows a paged list of radio playlists in a RecyclerView and plays the one the user picks. The
 * first page is requested from a background thread that waits on a latch opened in onResume, so it
 * goes out only after the bus subscribers are registered. Every request goes through an API helper
 * tagged with RadioFragment.class. Responses and errors come back as bus events to
 * LocalSubscribers, which append rows through updateUi, start playback through playPlaylist, or
 * show an error dialog. Scrolling requests further pages of LIMIT rows, and re-sorting clears the
 * list and starts again at offset 0.
 */
package com.lanvonix.ui.fragments;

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
import com.lanvonix.adapters.RadioListAdapter;
import com.lanvonix.adapters.SortFilterSpinnerAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.base.BaseNavigationViewItemContentFragment;
import com.lanvonix.db.models.PlaylistModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.player.MusicProvider;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.RadioListApiHelper;
import com.lanvonix.rest.helpers.SongsByRadioApiHelper;
import com.lanvonix.rest.pojos.RadioListApiRequestPojo;
import com.lanvonix.rest.pojos.SongsByRadioApiRequestPojo;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.EndlessRecyclerOnScrollListener;
import com.lanvonix.views.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class RadioFragment extends BaseNavigationViewItemContentFragment implements RadioListAdapter.Callbacks {

    /**
     * Page size for every radio-list request. updateUi also uses it as the threshold below which a
     * page counts as the last one.
     */
    private static final int LIMIT = 50;

    @Bind(R.id.rvPlaylist) RecyclerView rvPlaylist;

    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    private LocalSubscribers localSubscribers;
    private RadioListAdapter adapter;
    /**
     * Holds back the first load until the first onResume. It is created with count 1 in onCreate,
     * so it belongs to the fragment instance and not to each view.
     */
    private CountDownLatch getRadioListCountDownLatch;
    private GetRadioListThread getRadioListThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localSubscribers = new LocalSubscribers();
        getRadioListCountDownLatch = new CountDownLatch(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribers are registered before the latch opens and before EventManager produces
        // events for this class, so those events find a registered handler.
        BusProvider.getInstance().register(localSubscribers);
        // Opens the latch only on the first resume. Later resumes find the count already at zero.
        if (getRadioListCountDownLatch.getCount() > 0) {
            getRadioListCountDownLatch.countDown();
        }

        EventManager.getInstance().produceEvents(RadioFragment.class);
    }

    @Override
    public void onPause() {
        // While paused, response and error events are not handled by this fragment.
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts with an empty list. updateUi appends rows page by page.
        adapter = new RadioListAdapter(getContext(), new ArrayList<>(), this);
        adapter.setFooterIgnored(true);
        adapter.setEmptyViewBackground(R.drawable.bg_white_bottom_rounded_corners);
        rvPlaylist.setAdapter(adapter);

        rvPlaylist.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvPlaylist.setLayoutManager(layoutManager);

        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Name ascending is used when no filter has been chosen. The offset is the page
                // times LIMIT, so currentPage 2 requests rows starting at 100.
                SortFilterSpinnerAdapter.Filter filter = ((RadioListAdapter) rvPlaylist.getAdapter()).getCurrentFilter();
                if (filter == null) {
                    filter = new SortFilterSpinnerAdapter.Filter("name", "asc", getContext().getString(R.string.a_to_z).toUpperCase(Locale.US));
                }
                getRadioList(filter.getSortType(), filter.getOrderType(), LIMIT, currentPage * LIMIT);
            }
        };
        rvPlaylist.addOnScrollListener(endlessRecyclerOnScrollListener);
        rvPlaylist.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration did = new DividerItemDecoration(ContextCompat
                .getDrawable(getContext(), R.drawable.divider_item_decoration_1px_white), false, false,
                ContextCompat.getColor(getContext(), R.color.grayCC));
        did.setPadding(CommonUtils.dpToPx(getContext(), 10), ContextCompat.getColor(getContext(), android.R.color.white));
        rvPlaylist.addItemDecoration(did);

        // Stays hidden until updateUi shows it, either after a page arrives or after a radio-list
        // error.
        rvPlaylist.setVisibility(View.GONE);

        SortFilterSpinnerAdapter.Filter filter = ((RadioListAdapter) rvPlaylist.getAdapter()).getCurrentFilter();
        if (filter == null) {
            filter = new SortFilterSpinnerAdapter.Filter("name", "asc", getString(R.string.a_to_z));
        }
        // The first page at offset 0 is not requested here. The thread waits on the latch, so the
        // request goes out only after onResume has registered the subscribers. If the view is
        // recreated after a resume, the latch is already zero and the thread goes ahead at once.
        getRadioListThread = new GetRadioListThread(filter.getSortType(), filter.getOrderType(), LIMIT, 0);
        getRadioListThread.start();
    }

    @Override
    public void onDestroyView() {
        if (getRadioListThread != null) {
            // If the thread is still waiting on the latch, the interrupt makes await throw, so no
            // request is made for a view that is gone.
            getRadioListThread.interrupt();
        }
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * A null list is ignored. Rows are appended, never replaced, so onSort must clear the adapter
     * first. A page shorter than LIMIT stops paging: 37 rows stop it, while exactly 50 rows allow
     * one more request, and an empty page then stops it.
     */
    private void updateUi(ArrayList<PlaylistModel> radioList) {
        if (radioList == null) {
            return;
        }

        if (radioList.size() < LIMIT) {
            endlessRecyclerOnScrollListener.setShouldLoadMore(false);
        }

        RadioListAdapter adapter = (RadioListAdapter) rvPlaylist.getAdapter();
        adapter.addItems(radioList);
        adapter.notifyDataSetChanged();

        rvPlaylist.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing on a null or empty list. Every song is marked as radio and the whole list is
     * set as the player's playlist before the first song starts. When the fragment is not attached
     * to a BaseActivity, the playlist is still set but playback does not start.
     */
    private void playPlaylist(ArrayList<SongModel> songs) {
        if (songs == null || songs.isEmpty()) {
            return;
        }

        for (SongModel song : songs) {
            song.setRadio(true);
        }

        MusicProvider.getInstance().setSongPlaylist(songs);

        // play the first song of the radio
        if (isAdded() && getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            SongHelper.playThisSong(songs.get(0), baseActivity.getMediaControllerCompat());
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.menu_radio);
    }

    @Override
    public String getGAScreenName() {
        return "Radiouri";
    }

    @Override
    public void onSort(SortFilterSpinnerAdapter.Filter filter) {
        // Uses the same name-ascending default as paging.
        if (filter == null) {
            filter = new SortFilterSpinnerAdapter.Filter("name", "asc", getContext().getString(R.string.a_to_z).toUpperCase(Locale.US));
        }

        ((RadioListAdapter) rvPlaylist.getAdapter()).clearDataList();
        // Clearing the adapter and resetting the scroll listener together make the new order start
        // from page zero. Without the clear, updateUi would append the new order after the old
        // rows.
        endlessRecyclerOnScrollListener.reset(0, true, 0);
        getRadioList(filter.getSortType(), filter.getOrderType(), LIMIT, 0);
        // The list stays hidden until the response for the new order reaches updateUi.
        rvPlaylist.setVisibility(View.GONE);
    }

    @Override
    public void onItemClicked(PlaylistModel playlist) {
        // Only RADIO and LIVE_RADIO are handled. Any other type is ignored.
        if (playlist == null || playlist.getType() == null) {
            return;
        }

        switch (playlist.getType()) {
            case RADIO:
                // The songs are fetched first, and playback starts only when the response event
                // arrives.
                getAndPlayPlaylist(playlist);
                break;

            case LIVE_RADIO:
                if (isAdded() && getActivity() instanceof BaseActivity) {
                    // No request is made here. The playlist itself is converted into one song and
                    // played alone.
                    SongModel liveRadio = playlist.toSongModel();

                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    SongHelper.playOnlyThisSong(liveRadio, baseActivity.getMediaControllerCompat());
                }
                break;
        }
    }

    /*
     * Api Calls
     */

    private void getAndPlayPlaylist(PlaylistModel playlist) {
        if (playlist == null) {
            return;
        }

        // The songs response handler or the error handler stops this progress.
        startProgress();
        // Asks for at most 200 songs from offset 0, and no later page is ever requested.
        SongsByRadioApiRequestPojo pojo = new SongsByRadioApiRequestPojo.Builder()
                .playlistId(playlist.getId())
                .offset(0)
                .limit(200)
                .build();
        // RadioFragment.class is the same class the subscribers pass to canBeProcessed.
        SongsByRadioApiHelper.request(getContext(),
                new SongsByRadioApiHelper.SongsByRadioApiRequestEvent(
                        new Class[]{RadioFragment.class},
                        null,
                        pojo));
    }

    private void getRadioList(
            String sortType,
            String orderType,
            Integer limit,
            Integer offset) {

        // The radio-list response handler or the error handler stops this progress.
        startProgress();
        RadioListApiRequestPojo pojo = new RadioListApiRequestPojo.Builder()
                .offset(offset)
                .limit(limit)
                .sortType(sortType)
                .orderType(orderType)
                .build();
        RadioListApiHelper.getRadioList(getActivity(),
                new RadioListApiHelper.RadioListApiRequestEvent(
                        new Class[]{RadioFragment.class},
                        null,
                        pojo));
    }

    /**
     * These handlers run only while registered, from onResume to onPause. Each one drops events
     * that are null, have no payload, or fail canBeProcessed or satisfiesContentConstraint for
     * this fragment. It then removes the event from EventManager by its uuid before acting on it.
     */
    private class LocalSubscribers extends AbstractSubscribers {
        @Subscribe
        public void onRadioListApiResponseEvent(RadioListApiHelper.RadioListApiResponseEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(RadioFragment.class)) {
                return;
            }

            // need to check the conditions defined in "satisfiesContentConstraint" method
            if (!event.satisfiesContentConstraint(null)) {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            // The null check in updateUi covers a response that carries no radio list.
            updateUi(event.getObject().getRadioList());
            stopProgress();
        }

        @Subscribe
        public void onSongsByRadioApiResponseEvent(SongsByRadioApiHelper.SongsByRadioApiResponseEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(RadioFragment.class)) {
                return;
            }

            // need to check the conditions defined in "satisfiesContentConstraint" method
            if (!event.satisfiesContentConstraint(null)) {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            // A null or empty song list starts nothing, but progress is still stopped.
            playPlaylist(event.getObject().getSongs());
            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(RadioFragment.class)) {
                return;
            }

            // need to check the conditions defined in "satisfiesContentConstraint" method
            if (!event.satisfiesContentConstraint(null)) {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            Timber.i("%s", event.getObject());
            // Only a failed radio-list request sends an empty page to updateUi, which stops paging
            // because 0 is less than LIMIT and shows the list again. A failed songs request only
            // stops progress and shows the dialog.
            if (event.getObject().getUrl() != null && event.getObject().getUrl().toString().equals(ApiServiceUtils.getRadioListMethodUrl())) {
                updateUi(new ArrayList<>());
            }
            stopProgress();
            // The dialog text is the error body passed through checkString, with the
            // service-unavailable string as the alternative.
            AlertDialogUtils.showAlertDialog(getChildFragmentManager(),
                    null,
                    getString(R.string.error),
                    true,
                    CommonUtils.checkString(event.getObject().getErrorBody(),
                            getString(R.string.service_unavailable)));
        }
    }

    /**
     * Carries the first page's sort, order, limit and offset until the latch opens.
     */
    private class GetRadioListThread extends Thread {
        private String sortType;
        private String orderType;
        private Integer limit;
        private Integer offset;

        public GetRadioListThread(String sortType, String orderType, Integer limit, Integer offset) {
            this.sortType = sortType;
            this.orderType = orderType;
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        public void run() {
            try {
                // wait until the fragment has been resumed
                getRadioListCountDownLatch.await();
                // If the fragment was detached while waiting, nothing is requested. Otherwise the
                // request is sent from the UI thread.
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getRadioList(sortType, orderType, limit, offset);
                        }
                    });
                }
            } catch (InterruptedException e) {
                // An interrupt, as sent from onDestroyView, is only logged, and no request
                // follows.
                Timber.e(e, null);
            }
        }
    }
}
