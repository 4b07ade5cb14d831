/*
 * Shows album search results for a query passed in the launching intent, loading them page by page
 * into a list. onCreate builds the list and starts a background thread that waits on a one-count
 * latch. onResume registers the bus subscribers and then releases that latch, so the first request
 * is posted on the UI thread only after the subscribers can receive its answer. Later pages are
 * requested by the scroll listener. Responses and API errors arrive as bus events and are either
 * appended to the adapter or shown in an error dialog. Item actions open album, playlist or artist
 * screens, and a favorite change reported back by the album screen is applied to the list.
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
import com.lanvonix.adapters.SearchAlbumsAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.interfaces.ToolbarTitleFormatter;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.SearchApiHelper;
import com.lanvonix.rest.pojos.SearchAlbumsApiResponsePojo;
import com.lanvonix.rest.pojos.SearchApiRequestPojo;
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

/* Album search results screen */
public class SearchAlbumsActivity extends BaseActivity implements ToolbarTitleFormatter, SearchAlbumsAdapter.Callbacks {

    public static final int REQUEST_CODE = 118;

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.rvAlbumsList)
    RecyclerView rvAlbumsList;

    /**
     * Drives paging: its onLoadMore requests the next page, onResume resets it, and updateUi stops
     * it when a short page arrives.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Holds the bus handlers; they are registered in onResume and unregistered in onPause, so
     * responses are handled only while the screen is resumed.
     */
    private LocalSubscribers localSubscribers;
    /**
     * Starts at one and is counted down on the first onResume, which releases the
     * SearchAlbumsThread created in onCreate; later resumes see a zero count and skip that step.
     */
    private CountDownLatch searchAlbumsLatch;

    // Search properties
    private String searchQuery;
    /**
     * Page size: each request asks for 50 albums, and a reply with fewer marks the end of the
     * results.
     */
    private static final int LIMIT = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_albums);
        ButterKnife.bind(this);

        searchQuery = getIntent().getStringExtra("com.lanvonix.INTENT_EXTRA_SEARCH_QUERY");
        // finish() only schedules closing, so onCreate keeps running past this check, and the same
        // check is repeated in onResume.
        if (TextUtils.isEmpty(searchQuery)) {
            Toast.makeText(this, getString(R.string.service_unavailable), Toast.LENGTH_LONG).show();
            finish();
        }

        localSubscribers = new LocalSubscribers();
        searchAlbumsLatch = new CountDownLatch(1);

        // UI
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
            // Below API 21 a drawn bottom stroke acts as the separator, because elevation set
            // through ViewCompat casts a shadow only on API 21 and later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_white_bottom_stroke_graycc));
            }
            ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(this, 4.0F));
        }
        // The adapter starts empty and updateUi appends rows to it as pages arrive; header and
        // footer rows are turned off.
        SearchAlbumsAdapter adapter = new SearchAlbumsAdapter(this, new ArrayList<AlbumModel>(), this);
        adapter.setHeaderIgnored(true);
        adapter.setFooterIgnored(true);
        adapter.setSearchQuery(searchQuery);
        rvAlbumsList.setAdapter(adapter);
        rvAlbumsList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvAlbumsList.setLayoutManager(llm);

        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(llm) {
            @Override
            public void onLoadMore(int current_page) {
                // A page number n maps to offset n × 50, so page 2 requests albums 100 to 149.
                searchAlbums(searchQuery, "created_at", "desc", LIMIT, current_page * LIMIT);
            }
        };
        rvAlbumsList.addOnScrollListener(endlessRecyclerOnScrollListener);
        rvAlbumsList.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                ContextCompat.getDrawable(this, R.drawable.divider_item_decoration_1px_white),
                false,
                false,
                ContextCompat.getColor(this, R.color.grayCC));
        rvAlbumsList.addItemDecoration(dividerItemDecoration);
        // The list stays hidden until updateUi applies the first page, whether that page holds
        // results or is the empty list set after an error.
        rvAlbumsList.setVisibility(View.GONE);

        // Start search once the activity is resumed
        if (!TextUtils.isEmpty(searchQuery)) {
            // The thread blocks on searchAlbumsLatch until onResume counts it down, so this first
            // request at offset 0 is not sent before the subscribers are registered.
            new SearchAlbumsThread(searchQuery, "created_at", "desc", LIMIT, 0).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (TextUtils.isEmpty(searchQuery)) {
            Toast.makeText(this, getString(R.string.service_unavailable), Toast.LENGTH_LONG).show();
            finish();
        }

        // Registration comes before the latch release and before produceEvents, so the first
        // response and any events produced for this class find a subscriber.
        BusProvider.getInstance().register(localSubscribers);

        // Only the first resume has a count above zero: it releases the waiting thread and resets
        // the scroll listener's paging state.
        if (searchAlbumsLatch.getCount() > 0) {
            searchAlbumsLatch.countDown();
            endlessRecyclerOnScrollListener.reset(0, true);
        }

        EventManager.getInstance().produceEvents(SearchAlbumsActivity.class);
    }

    @Override
    public void onPause() {

        // Unregistering before super.onPause means events posted while the screen is paused do not
        // reach these handlers.
        BusProvider.getInstance().unregister(localSubscribers);

        super.onPause();
    }

    // Implementation for the "ToolbarTitleFormatter" interface
    @Override
    public SpannableString formatToolbarTitle(String title) {
        title = CommonUtils.checkString(title, "");
        try {
            // Each list holds one span covering the whole title, [0, length]. For "Queen" that is
            // [0, 5], used once for the Roboto font and once for the title color.
            List<ImplementedMapEntry<Integer[], String>> fontList = new ArrayList<>();
            fontList.add(new ImplementedMapEntry<Integer[], String>(new Integer[]{0, title.length()}, "Roboto/Roboto-Regular.ttf"));
            List<ImplementedMapEntry<Integer[], Integer>> colorList = new ArrayList<>();
            colorList.add(new ImplementedMapEntry<Integer[], Integer>(new Integer[]{0, title.length()}, getFormattedToolbarTitleColor()));
            return FontUtils.styleStringWithFontsAndForegroundColors(this, title, fontList, colorList);
        } catch (Exception e) {
            // A styling failure is logged and null is returned, and onCreate passes that null to
            // toolbar.setTitle.
            Timber.e(e, null);
            return null;
        }
    }

    // Implementation for the "ToolbarTitleFormatter" interface
    @Override
    public int getFormattedToolbarTitleColor() {
        return ContextCompat.getColor(this, R.color.gray1A);
    }

    private void updateUi(List<AlbumModel> albumModels) {
        if (albumModels == null) {
            return;
        }

        // A reply shorter than LIMIT means there are no more results. A 30-album reply stops
        // further onLoadMore calls, while a full 50 keeps paging on.
        if (albumModels.size() < LIMIT) {
            endlessRecyclerOnScrollListener.setShouldLoadMore(false);
        }

        // Items are appended rather than replaced, so pages accumulate; notifyDataSetChanged then
        // redraws the whole list.
        SearchAlbumsAdapter adapter = (SearchAlbumsAdapter) rvAlbumsList.getAdapter();
        adapter.addItems(albumModels);
        adapter.notifyDataSetChanged();

        rvAlbumsList.setVisibility(View.VISIBLE);
    }

    private void searchAlbums(String name, String sortType, String orderType, Integer limit, Integer offset) {
        // Progress is stopped by either bus handler, when the matching response or error arrives.
        startProgress();

        SearchApiRequestPojo pojo = new SearchApiRequestPojo.Builder()
                .searchQuery(name)
                .sortType(sortType)
                .orderType(orderType)
                .limit(limit)
                .offset(offset)
                .build();
        // Nothing is returned here. The result comes back as a bus event carrying
        // SearchAlbumsActivity.class, which the handlers check with canBeProcessed.
        SearchApiHelper.request(
                SearchApiHelper.Type.ALBUMS,
                this,
                new SearchApiHelper.SearchApiRequestEvent(new Class[]{SearchAlbumsActivity.class}, null, pojo));
    }

    @Override
    public void onViewMore(Class<?> type) {

    }

    @Override
    public void onItemClicked(AlbumModel albumModel) {
        Intent intent = new Intent(this, AlbumDetailsActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", albumModel.getId());
        startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onAddToPlaylist(AlbumModel albumModel) {
        if (albumModel == null) {
            return;
        }
        Intent intent = new Intent(this, AddToPlaylistActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", albumModel.getId());
        startActivityForResult(intent, AddToPlaylistActivity.REQUEST_CODE);
        overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
    }

    @Override
    public void onSeeArtist(AlbumModel albumModel) {
        // Without an artist id there is no artist screen to open, so the action is ignored.
        if (albumModel == null || albumModel.getArtistId() == null) {
            return;
        }
        Intent intent = new Intent(this, ArtistDetailsActivity.class);
        // CLEAR_TOP returns to an ArtistDetailsActivity already in the task, closing the
        // activities above it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", albumModel.getArtistId());
        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a favorite change reported by the album screen is handled. Both extras default to
        // -1, so a missing favorite flag reads as not favorite.
        if (requestCode == AlbumDetailsActivity.REQUEST_CODE && resultCode == AlbumDetailsActivity.RESULT_ALBUM_FAVORITE_STATUS_CHANGED) {
            int id = data.getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1);
            boolean isFavorite = data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1) == 1;
            // A failure inside the adapter update is logged instead of being thrown out of
            // onActivityResult.
            try {
                ((SearchAlbumsAdapter) rvAlbumsList.getAdapter()).updateItemFavoriteStatus(id, isFavorite);
            } catch (Exception e) {
                Timber.e(e, null);
            }
        }
    }

    @Override
    public boolean shouldDisplayPlaybackControls() {
        return true;
    }

    @Override
    public boolean shouldConnectToMediaSession() {
        return true;
    }

    @Override
    protected boolean useExitMechanism() {
        return false;
    }

    @Override
    public String getGAScreenName() {
        return "Cautare - mai multe albume";
    }

    private class LocalSubscribers extends AbstractSubscribers {

        public LocalSubscribers() {
        }

        @Subscribe
        public void onSearchAlbumsApiResponseEvent(final SearchApiHelper.SearchApiResponseEvent<SearchAlbumsApiResponsePojo> event) {
            // Events without a payload, events aimed at another screen and events failing the
            // content check are ignored and are not removed from the event manager.
            if (event == null || event.getObject() == null || !event.canBeProcessed(SearchAlbumsActivity.class) ||
                    !event.satisfiesContentConstraint(null)) {
                return;
            }
            EventManager.getInstance().removeEvent(event.getUuid());
            updateUi(event.getObject().getAlbums());
            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(final ApiErrorEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(SearchAlbumsActivity.class) ||
                    !event.satisfiesContentConstraint(null)) {
                return;
            }
            EventManager.getInstance().removeEvent(event.getUuid());
            // If no album has ever been shown, an empty list is applied so that the hidden list
            // becomes visible. Because 0 < LIMIT, this also stops further loading.
            if (((SearchAlbumsAdapter) rvAlbumsList.getAdapter()).getDataList().size() == 0) {
                updateUi(new ArrayList<AlbumModel>());
            }
            Timber.i(event.getObject().toString());
            stopProgress();
            // The server's error body is shown when present, with the service-unavailable text as
            // the fallback.
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null,
                    getString(R.string.error), true,
                    CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.service_unavailable)));
        }
    }

    /**
     * Waits on searchAlbumsLatch off the UI thread, then posts the request back to the UI thread,
     * where searchAlbums touches views.
     */
    private class SearchAlbumsThread extends Thread {

        private String searchQuery;
        private String sortType;
        private String orderType;
        private Integer limit;
        private Integer offset;

        public SearchAlbumsThread(String searchQuery, String sortType, String orderType, Integer limit, Integer offset) {
            this.searchQuery = searchQuery;
            this.sortType = sortType;
            this.orderType = orderType;
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        public void run() {
            try {
                // await returns at once if the latch is already at zero. An interrupt skips the
                // request and is only logged.
                searchAlbumsLatch.await();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchAlbums(searchQuery, sortType, orderType, limit, offset);
                    }
                });
            } catch (InterruptedException e) {
                Timber.e(e, null);
            }
        }
    }

}
