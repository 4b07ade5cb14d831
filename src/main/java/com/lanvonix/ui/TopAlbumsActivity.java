/*
 * Shows a paged list of top albums. A background thread sends the first request for 50 albums once
 * onResume has registered the bus subscribers, and a scroll listener requests later pages as the
 * list nears its end. Responses and API errors arrive as Otto events in LocalSubscribers, which
 * append albums through updateUi and stop paging when a page comes back short or the request
 * fails. Row callbacks open the album, artist and add-to-playlist screens, and a favorite change
 * reported back by the album screen is applied to the matching row.
 */
package com.lanvonix.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.adapters.AlbumsAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.interfaces.ToolbarTitleFormatter;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.TopApiHelper;
import com.lanvonix.rest.pojos.TopAlbumsApiResponsePojo;
import com.lanvonix.rest.pojos.TopApiRequestPojo;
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

public class TopAlbumsActivity extends BaseActivity implements ToolbarTitleFormatter, AlbumsAdapter.Callbacks {

    /**
     * Page size, sent as the request limit; any page shorter than this is taken as the last one.
     */
    private static final int LIMIT = 50;

    public static final int REQUEST_CODE = 106;

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.rvAlbumsList)
    RecyclerView rvAlbumsList;

    private LocalSubscribers localSubscribers;
    /**
     * Holds the first request until onResume counts it down, so the response cannot be posted
     * before localSubscribers is registered on the bus; a count of 1 means onResume has not run
     * yet.
     */
    private CountDownLatch getTopAlbumsLatch;

    /**
     * Kept as a field so that onResume can reset it and updateUi can turn paging off.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_albums);
        ButterKnife.bind(this);

        localSubscribers = new LocalSubscribers();

        getTopAlbumsLatch = new CountDownLatch(1);

        if (toolbar != null) {
            toolbar.setTitle(formatToolbarTitle(getString(R.string.title_top_albums)));
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_gray1a));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopAlbumsActivity.this.onBackPressed();
                }
            });

            // ViewCompat.setElevation shows no shadow before Lollipop, so older devices get a
            // bottom-stroke background to set the toolbar apart instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_white_bottom_stroke_graycc));

            ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(this, 4.0F));
        }

        AlbumsAdapter albumsAdapter = new AlbumsAdapter(this, new ArrayList<>(), this);
        albumsAdapter.setFooterIgnored(true);

        rvAlbumsList.setAdapter(albumsAdapter);
        rvAlbumsList.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAlbumsList.setLayoutManager(linearLayoutManager);

        // Each page starts at current_page * LIMIT; for example, page 2 asks for the albums at
        // offsets 100 to 149.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                TopAlbumsActivity.this.getTopAlbums(LIMIT, current_page * LIMIT);
            }
        };
        rvAlbumsList.addOnScrollListener(endlessRecyclerOnScrollListener);

        rvAlbumsList.setItemAnimator(new DefaultItemAnimator());
        rvAlbumsList.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.divider_item_decoration_1px_graycc),
                false, false, ContextCompat.getColor(this, R.color.grayCC)));

        // Hidden until the first updateUi, including the empty update after an error, so an empty
        // list is not shown while the first page loads.
        rvAlbumsList.setVisibility(View.GONE);

        // The thread starts now but blocks on getTopAlbumsLatch, so the request for offset 0 goes
        // out only after the first onResume.
        new GetTopAlbumsThread(LIMIT, 0).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribers receive events only between here and onPause.
        BusProvider.getInstance().register(localSubscribers);

        // True only on the first resume: releasing the latch starts the first-page request, and
        // the scroll listener is reset to page 0 at the same moment. Later resumes skip this, so
        // coming back from another screen does not reload the list.
        if (getTopAlbumsLatch.getCount() > 0) {
            getTopAlbumsLatch.countDown();
            endlessRecyclerOnScrollListener.reset(0, true);
        }
        // Lets EventManager produce the events it keeps for this activity class now that the
        // subscribers are registered; the handlers remove each event they use by its uuid.
        EventManager.getInstance().produceEvents(TopAlbumsActivity.class);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, so no event reaches the handlers while the activity
        // is paused.
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    @Override
    public SpannableString formatToolbarTitle(String title) {
        // Stays null, and null is returned, if styling throws.
        SpannableString spannableString = null;
        title = CommonUtils.checkString(title, "");
        try {
            ArrayList<ImplementedMapEntry<Integer[], String>> fontsList = new ArrayList<>();
            // Both spans cover the whole title, one with Roboto Regular and one with the gray1A
            // color; for an 11-character title the indexes are {0, 11}.
            Integer[] indexes = {0, title.length()};
            fontsList.add(new ImplementedMapEntry<Integer[], String>(indexes, "Roboto/Roboto-Regular.ttf"));
            ArrayList<ImplementedMapEntry<Integer[], Integer>> colorsList = new ArrayList<>();
            indexes = new Integer[]{0, title.length()};
            colorsList.add(new ImplementedMapEntry<Integer[], Integer>(indexes, getFormattedToolbarTitleColor()));

            spannableString = FontUtils.styleStringWithFontsAndForegroundColors(this, title, fontsList, colorsList);
        } catch (Exception e) {
            Timber.e(e, null);
        }
        return spannableString;
    }

    @Override
    public int getFormattedToolbarTitleColor() {
        return ContextCompat.getColor(this, R.color.gray1A);
    }

    private void updateUi(List<AlbumModel> albums) {
        // Null means there is nothing to add, and the list and paging stay as they are.
        if (albums == null)
            return;

        // A short page ends paging: 37 albums against LIMIT 50 turns load-more off, and the empty
        // list passed by the error handler does the same.
        if (albums.size() < LIMIT)
            endlessRecyclerOnScrollListener.setShouldLoadMore(false);

        AlbumsAdapter albumsAdapter = (AlbumsAdapter) rvAlbumsList.getAdapter();
        // Items are appended, so pages build up in the order they arrive; the one adapter from
        // onCreate is reused throughout.
        albumsAdapter.addItems(albums);
        albumsAdapter.notifyDataSetChanged();
        rvAlbumsList.setVisibility(View.VISIBLE);
    }

    private void getTopAlbums(Integer limit, Integer offset) {
        // Progress is stopped by whichever LocalSubscribers handler receives the response or the
        // error.
        startProgress();
        TopApiRequestPojo topApiRequestPojo = new TopApiRequestPojo.Builder()
                .limit(limit)
                .offset(offset)
                .build();

        // The class array names this activity; the handlers use only events for which
        // canBeProcessed(TopAlbumsActivity.class) holds.
        TopApiHelper.getTop(TopApiHelper.Type.ALBUMS, this, new TopApiHelper.TopApiRequestEvent(new Class[]{TopAlbumsActivity.class}, null, topApiRequestPojo));
    }

    @Override
    public void onItemClicked(AlbumModel album) {
        Intent intent = new Intent(this, AlbumDetailsActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", album.getId());
        startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onAddToPlaylist(AlbumModel album) {
        if (album == null) {
            return;
        }

        Intent addAlbumToPlaylistIntent = new Intent(this, AddToPlaylistActivity.class);
        addAlbumToPlaylistIntent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", album.getId());
        startActivityForResult(addAlbumToPlaylistIntent, AddToPlaylistActivity.REQUEST_CODE);
        overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
    }

    @Override
    public void onSeeArtist(AlbumModel album) {
        if (album == null || album.getArtistId() == null)
            return;

        Intent intent = new Intent(this, ArtistDetailsActivity.class);
        // If ArtistDetailsActivity is already in the task, the activities above it are finished
        // before it is shown, rather than another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", album.getArtistId());
        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a favorite change reported by the album screen updates a row; all other results are
        // ignored.
        if (requestCode == AlbumDetailsActivity.REQUEST_CODE && resultCode == AlbumDetailsActivity.RESULT_ALBUM_FAVORITE_STATUS_CHANGED) {
            int albumId = data.getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1);
            int isFavorite = data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1);

            // Only 1 means favorite: 0, or -1 when the extra is missing, both clear the flag.
            boolean isSetAsFavorite = isFavorite == 1;

            // A failed update is logged, and the row keeps its old state.
            try {
                ((AlbumsAdapter) rvAlbumsList.getAdapter()).updateItemFavoriteStatus(albumId, isSetAsFavorite);
            } catch (Exception e) {
                Timber.e(e, null);
            }
        }
    }

    @Override
    public String getGAScreenName() {
        return "Top albume";
    }

    @Override
    public void onViewMore(Class<?> extra) {

    }

    @Override
    public boolean shouldConnectToMediaSession() {
        return true;
    }

    @Override
    public boolean shouldDisplayPlaybackControls() {
        return true;
    }

    @Override
    protected boolean useExitMechanism() {
        return false;
    }

    /**
     * Waits on getTopAlbumsLatch off the main thread, then posts the request back to the main
     * thread, so getTopAlbums runs there just like the scroll-triggered requests.
     */
    private class GetTopAlbumsThread extends Thread {

        private Integer limit;
        private Integer offset;

        public GetTopAlbumsThread(Integer limit, Integer offset) {
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        public void run() {
            try {
                getTopAlbumsLatch.await();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TopAlbumsActivity.this.getTopAlbums(limit, offset);
                    }
                });
            } catch (InterruptedException e) {
                // If interrupted, the first page is never requested and the failure is only
                // logged.
                Timber.e(e, null);
            }
        }
    }

    /**
     * Otto handlers for the top-albums request. Each skips null events, events this class cannot
     * process and events that fail the content check, then removes the handled event from
     * EventManager and stops progress.
     */
    private class LocalSubscribers extends AbstractSubscribers {

        public LocalSubscribers() {
        }


        @Subscribe
        public void onGetTopAlbumsApiResponseEvent(TopApiHelper.TopApiResponseEvent<TopAlbumsApiResponsePojo> event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(TopAlbumsActivity.class))
                return;

            if (!event.satisfiesContentConstraint(null))
                return;

            EventManager.getInstance().removeEvent(event.getUuid());
            updateUi(event.getObject().getTopAlbums());
            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(TopAlbumsActivity.class))
                return;

            if (!event.satisfiesContentConstraint(null))
                return;

            EventManager.getInstance().removeEvent(event.getUuid());

            AlbumsAdapter albumsAdapter = (AlbumsAdapter) rvAlbumsList.getAdapter();
            // With nothing loaded yet, an empty update makes the list visible and turns paging
            // off.
            if (albumsAdapter.getDataList().size() == 0)
                updateUi(new ArrayList<AlbumModel>());

            Timber.i(event.getObject().toString());

            if (event.getObject().getUrl() != null && event.getObject().getUrl().toString().equals(ApiServiceUtils.getTopAlbumsMethodUrl())) {
                // the top albums request failed => stop loading more pages
                updateUi(new ArrayList<AlbumModel>());
            }

            stopProgress();

            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.error), true, CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.service_unavailable)));
        }
    }
}
