/*
 * Shows a paged list of artists that match a search query passed in the intent, and opens artist
 * details or the add-to-playlist screen for a chosen item. onCreate sets up the toolbar and list,
 * then starts a thread that blocks on a latch. The first onResume registers the bus subscribers
 * and releases the latch, so the first search request is sent only once responses can be received.
 * The scroll listener requests further pages. Each response or API error arrives through
 * LocalSubscribers, which appends items via updateUi and stops the progress indicator.
 */
package com.lanvonix.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.adapters.SearchArtistsAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.models.ArtistModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.interfaces.ToolbarTitleFormatter;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.SearchApiHelper;
import com.lanvonix.rest.pojos.SearchApiRequestPojo;
import com.lanvonix.rest.pojos.SearchArtistsApiResponsePojo;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.EndlessRecyclerOnScrollListener;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.ImplementedMapEntry;
import com.lanvonix.views.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class SearchArtistsActivity extends BaseActivity implements ToolbarTitleFormatter, SearchArtistsAdapter.Callbacks {

    // events
    public static final int REQUEST_CODE = 119;

    // logic
    private static final int LIMIT = 50;
    /**
     * Bus subscribers for search responses and API errors; they are registered only between
     * onResume and onPause.
     */
    private LocalSubscribers localSubscribers;
    private String searchQuery;
    /**
     * Kept as a field so onResume can reset it and updateUi can switch paging off.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    // views
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.rvArtistsList)
    RecyclerView rvArtistsList;

    // latches
    private CountDownLatch searchArtistsLatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_artists);
        ButterKnife.bind(this);

        // extract data from intent
        searchQuery = getIntent().getStringExtra("com.lanvonix.INTENT_EXTRA_SEARCH_QUERY");
        // With no query there is nothing to search, so the screen shows a notice and closes before
        // any subscribers, latch or views are set up.
        if (TextUtils.isEmpty(searchQuery)) {
            Toast.makeText(this, getString(R.string.service_unavailable), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        localSubscribers = new LocalSubscribers();
        // A count of 1 holds the initial search thread until the first onResume counts it down.
        searchArtistsLatch = new CountDownLatch(1);

        // configure toolbar
        if (toolbar != null) {
            toolbar.setTitle(formatToolbarTitle(searchQuery));
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_gray1a));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Before Lollipop the elevation shadow is not drawn, so a bottom stroke background
            // stands in as the toolbar's separator.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_white_bottom_stroke_graycc));
            }
            ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(this, 4.0F));
        }

        // configure recycler view
        SearchArtistsAdapter rvAdapter = new SearchArtistsAdapter(this, new ArrayList<>(), this);
        // The search query is passed to the adapter along with the data, and the header and footer
        // rows are switched off.
        rvAdapter.setHeaderIgnored(true);
        rvAdapter.setFooterIgnored(true);
        rvAdapter.setSearchQuery(searchQuery);
        rvArtistsList.setAdapter(rvAdapter);
        rvArtistsList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvArtistsList.setLayoutManager(linearLayoutManager);
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Page numbers become offsets in steps of LIMIT, so page 2 asks for items from
                // offset 100 when LIMIT is 50.
                searchArtists(searchQuery, "created_at", "desc", LIMIT, currentPage * LIMIT);
            }
        };
        rvArtistsList.addOnScrollListener(endlessRecyclerOnScrollListener);
        rvArtistsList.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(ContextCompat.getDrawable(this,
                R.drawable.divider_item_decoration_1px_white), false, false, ContextCompat.getColor(this, R.color.grayCC));
        rvArtistsList.addItemDecoration(itemDecoration);
        // The list stays hidden until updateUi receives the first result, which then sends the
        // first page from offset 0 on a thread gated by the latch.
        rvArtistsList.setVisibility(View.GONE);

        // request data
        new SearchArtistsThread(searchQuery, "created_at", "desc", LIMIT, 0).start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeats the onCreate check on the query in case the screen is resumed without one.
        if (TextUtils.isEmpty(searchQuery)) {
            Toast.makeText(this, getString(R.string.service_unavailable), Toast.LENGTH_LONG).show();
            finish();
        }

        // Registering before the latch is released ensures the subscribers already listen when the
        // first response is posted.
        BusProvider.getInstance().register(localSubscribers);

        // handle latches
        if (searchArtistsLatch.getCount() > 0) {
            // Only the first resume finds the count above zero, so the initial request is released
            // once and the scroll listener is reset to page 0 just that time.
            searchArtistsLatch.countDown();
            endlessRecyclerOnScrollListener.reset(0, true);
        }

        // produce events
        EventManager.getInstance().produceEvents(SearchArtistsActivity.class);
    }

    @Override
    public void onPause() {
        // Unregistering while paused keeps handlers from touching the views when the screen is not
        // in the foreground.
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    @Override
    public SpannableString formatToolbarTitle(String toolbarTitle) {
        // A null title is turned into a fallback string, so the length used for the spans below is
        // always defined.
        toolbarTitle = CommonUtils.checkString(toolbarTitle, "");
        SpannableString formattedToolbarTitle;
        try {
            ArrayList<ImplementedMapEntry<Integer[], String>> fontsAttributes = new ArrayList<>();
            // A single font span and a single colour span both cover the whole title; for a
            // 5-character query the range is {0, 5}.
            fontsAttributes.add(new ImplementedMapEntry<>(
                    new Integer[]{0, toolbarTitle.length()}, "Roboto/Roboto-Regular.ttf"));
            ArrayList<ImplementedMapEntry<Integer[], Integer>> colorsAttributes = new ArrayList<>();
            colorsAttributes.add(new ImplementedMapEntry<>(
                    new Integer[]{0, toolbarTitle.length()}, getFormattedToolbarTitleColor()));
            formattedToolbarTitle = FontUtils.styleStringWithFontsAndForegroundColors(this,
                    toolbarTitle, fontsAttributes, colorsAttributes);
        } catch (Exception e) {
            // On any styling failure the method returns null rather than throwing, and the error
            // is logged.
            formattedToolbarTitle = null;
            Timber.e(e, null);
        }
        return formattedToolbarTitle;
    }

    @Override
    public int getFormattedToolbarTitleColor() {
        return ContextCompat.getColor(this, R.color.gray1A);
    }

    private void updateUi(List<ArtistModel> artists) {
        // A null list is ignored and leaves the list's visibility unchanged.
        if (artists == null) {
            return;
        }

        // A short page means the server has no more results; for example, 37 items against a LIMIT
        // of 50 stops further load-more calls.
        if (artists.size() < LIMIT) {
            endlessRecyclerOnScrollListener.setShouldLoadMore(false);
        }

        // New results are appended to what the adapter already holds, so pages build up in request
        // order.
        SearchArtistsAdapter rvAdapter = (SearchArtistsAdapter) rvArtistsList.getAdapter();
        rvAdapter.addItems(artists);
        rvAdapter.notifyDataSetChanged();
        rvArtistsList.setVisibility(View.VISIBLE);
    }

    private void searchArtists(String searchQuery, String sortType, String orderType, Integer limit, Integer offset) {
        // The progress indicator started here is stopped by whichever subscriber handles the
        // response or the error.
        startProgress();

        SearchApiRequestPojo searchApiRequestPojo = new SearchApiRequestPojo
                .Builder()
                .searchQuery(searchQuery)
                .sortType(sortType)
                .orderType(orderType)
                .limit(limit)
                .offset(offset)
                .build();

        // The request event names this activity as its receiver, which is what canBeProcessed
        // checks in the subscribers.
        SearchApiHelper.request(SearchApiHelper.Type.ARTISTS, this,
                new SearchApiHelper.SearchApiRequestEvent(new Class[]{SearchArtistsActivity.class},
                        null, searchApiRequestPojo));
    }

    /* *********************************************************************************************
    *  Callbacks
    ********************************************************************************************* */
    @Override
    public void onItemClicked(ArtistModel artistModel) {
        // The result comes back to onActivityResult, which can update the item's favorite state.
        Intent intent = new Intent(this, ArtistDetailsActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", artistModel.getId());
        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onViewMore(Class<?> clazzDataSource) {
    }

    @Override
    public void onAddToPlaylist(ArtistModel artistModel) {
        // A null item opens nothing.
        if (artistModel == null) {
            return;
        }
        Intent intent = new Intent(this, AddToPlaylistActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", artistModel.getId());
        startActivityForResult(intent, AddToPlaylistActivity.REQUEST_CODE);
        // Slides the playlist screen in from the right.
        overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // artist details screen reports a changed favorite status
        if (requestCode == ArtistDetailsActivity.REQUEST_CODE && resultCode == ArtistDetailsActivity.RESULT_ARTIST_FAVORITE_STATUS_CHANGED) {
            int artistId = data.getIntExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", -1);
            // Only an extra equal to 1 counts as favorite; a missing extra defaults to -1 and is
            // read as not favorite.
            boolean isFavorite = data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1) == 1;
            try {
                // Failures while updating the adapter are logged rather than allowed to crash the
                // screen.
                SearchArtistsAdapter rvAdapter = (SearchArtistsAdapter) rvArtistsList.getAdapter();
                rvAdapter.updateItemFavoriteStatus(artistId, isFavorite);
            } catch (Exception e) {
                Timber.e(e, null);
            }
        }
    }

    /**
     * Fixed flags read by BaseActivity: the exit mechanism is off, while the media session
     * connection and playback controls are on.
     */
    @Override
    protected boolean useExitMechanism() {
        return false;
    }

    @Override
    public boolean shouldConnectToMediaSession() {
        return true;
    }

    @Override
    public boolean shouldDisplayPlaybackControls() {
        return true;
    }

    /**
     * Fixed screen name string that this screen reports.
     */
    @Override
    public String getGAScreenName() {
        return "Cautare - mai multi artisti";
    }

    /**
     * Handlers for events posted to the bus; each one drops events that are null, carry no object
     * or are not addressed to this activity.
     */
    private class LocalSubscribers extends AbstractSubscribers {

        @Subscribe
        public void onSearchArtistsApiResponseEvent(SearchApiHelper.SearchApiResponseEvent<SearchArtistsApiResponsePojo> searchResponseEvent) {
            if (searchResponseEvent == null || searchResponseEvent.getObject() == null || !searchResponseEvent.canBeProcessed(SearchArtistsActivity.class)) {
                return;
            }

            if (!searchResponseEvent.satisfiesContentConstraint(null)) {
                return;
            }

            // The handled event is removed from EventManager by its uuid so it is not handled a
            // second time.
            EventManager.getInstance().removeEvent(searchResponseEvent.getUuid());

            // Results are shown before progress stops; a null artist list leaves the list as it
            // was.
            updateUi(searchResponseEvent.getObject().getArtists());
            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent apiErrorEvent) {
            if (apiErrorEvent == null || apiErrorEvent.getObject() == null || !apiErrorEvent.canBeProcessed(SearchArtistsActivity.class)) {
                return;
            }

            if (!apiErrorEvent.satisfiesContentConstraint(null)) {
                return;
            }

            EventManager.getInstance().removeEvent(apiErrorEvent.getUuid());

            SearchArtistsAdapter rvAdapter = (SearchArtistsAdapter) rvArtistsList.getAdapter();
            // If an error arrives before any data, passing an empty list still reveals the list
            // and, being shorter than LIMIT, stops further paging.
            if (rvAdapter.getDataList().size() == 0) {
                updateUi(new ArrayList<>());
            }
            Timber.i(apiErrorEvent.getObject().toString());
            stopProgress();

            // Shows the server's error body, or the generic service-unavailable text when the body
            // is missing.
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null,
                    getString(R.string.error), true, CommonUtils.checkString(apiErrorEvent.getObject().getErrorBody(), getString(R.string.service_unavailable)));
        }

    }

    /**
     * Carries the request parameters across threads so the first search can wait for the latch
     * without blocking the UI thread.
     */
    private class SearchArtistsThread extends Thread {

        private String searchQuery;
        private String sortType;
        private String orderType;
        private Integer limit;
        private Integer offset;

        public SearchArtistsThread(String searchQuery, String sortType, String orderType, Integer limit, Integer offset) {
            this.searchQuery = searchQuery;
            this.sortType = sortType;
            this.orderType = orderType;
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        public void run() {
            try {
                // Blocks until onResume counts the latch down.
                searchArtistsLatch.await();
                // searchArtists touches views and the progress indicator, so it is posted back to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchArtists(searchQuery, sortType, orderType, limit, offset);
                    }
                });
            } catch (InterruptedException e) {
                Timber.e(e, null);
            }
        }
    }

}
