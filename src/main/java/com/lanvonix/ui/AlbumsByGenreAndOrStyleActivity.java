/*
 * Shows a paged list of albums for the genre passed in the launching intent, narrowed to a style
 * when one is also passed. onCreate sets up the toolbar, the list and the scroll pager, then
 * starts GetAlbumsThread. That thread blocks on a one-count latch until the first onResume has
 * registered LocalSubscribers on the bus and counted the latch down; only then is the first page
 * requested on the UI thread. Later pages are requested by the scroll listener through getAlbums.
 * Responses and API errors arrive through LocalSubscribers, which call updateUi to append albums
 * and to stop paging when a page comes back short.
 */
package com.lanvonix.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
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
import com.lanvonix.adapters.AlbumsAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.db.models.GenreModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.interfaces.ToolbarTitleFormatter;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.AlbumsByGenreAndStyleApiHelper;
import com.lanvonix.rest.helpers.AlbumsByGenreApiHelper;
import com.lanvonix.rest.pojos.AlbumsByGenreAndStyleApiRequestPojo;
import com.lanvonix.rest.pojos.AlbumsByGenreApiRequestPojo;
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

/**
 * Activity which displays a list of albums
 * by genre and or style
 */
public class AlbumsByGenreAndOrStyleActivity extends BaseActivity implements ToolbarTitleFormatter, AlbumsAdapter.Callbacks {

    /**************************************************************************************
     ********************************   CONSTANTS  ****************************************
     **************************************************************************************/

    private static final int LIMIT = 50;
    /**
     * Request code that callers can pass to startActivityForResult when opening this screen;
     * nothing here reads it.
     */
    public static final int REQUEST_CODE = 107;

    /**************************************************************************************
     *********************************   FIELDS  ******************************************
     **************************************************************************************/

    private GenreModel genre;
    /**
     * Optional. When non-null, requests go to the genre-and-style endpoint and the toolbar shows
     * the style name instead of the genre name.
     */
    private GenreModel.StyleModel style;

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.rvAlbumsList)
    RecyclerView rvAlbumsList;

    /**
     * Drives paging: each onLoadMore call requests the next LIMIT albums, and updateUi switches
     * paging off once a page comes back short.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Counted down only in the first onResume. GetAlbumsThread waits on it, so the first request
     * is sent only after localSubscribers is registered on the bus.
     */
    private CountDownLatch getAlbumsLatch;
    /**
     * Holds the bus handlers. They are registered in onResume and unregistered in onPause, so
     * responses are handled only between those two calls.
     */
    private LocalSubscribers localSubscribers;

    /**************************************************************************************
     *********************************   LIFECYCLE   **************************************
     **************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums_by_genre_and_or_style);
        ButterKnife.bind(this);

        // Genre is required. Without it there is nothing to query, so the screen reports the
        // service as unavailable and closes before any view or thread setup.
        genre = getIntent().getParcelableExtra("com.lanvonix.INTENT_EXTRA_GENRE");
        if (genre == null) {
            Toast.makeText(this, getString(R.string.service_unavailable), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        style = getIntent().getParcelableExtra("com.lanvonix.INTENT_EXTRA_STYLE");

        localSubscribers = new LocalSubscribers();
        getAlbumsLatch = new CountDownLatch(1);

        if (toolbar != null) {
            String toolbarTitle;
            if (style != null) {
                // The style name takes precedence; the genre name is used only when no style was
                // passed.
                toolbarTitle = style.getName();
            } else if (genre != null) {
                toolbarTitle = genre.getName();
            } else {
                toolbarTitle = "";
            }
            toolbar.setTitle(formatToolbarTitle(toolbarTitle));
            setSupportActionBar(toolbar);

            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_gray1a));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar arrow behaves the same as the system back button.
                    onBackPressed();
                }
            });

            // Before Lollipop, a bottom-stroke background draws the toolbar edge. The 4dp
            // elevation below is converted to pixels for the current screen density.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_white_bottom_stroke_graycc));
            }
            ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(this, 4));
        }

        AlbumsAdapter albumsAdapter = new AlbumsAdapter(this, new ArrayList<AlbumModel>(), this);
        albumsAdapter.setFooterIgnored(true);
        rvAlbumsList.setAdapter(albumsAdapter);
        rvAlbumsList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAlbumsList.setLayoutManager(linearLayoutManager);

        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The offset is page times LIMIT. For example, page 1 asks for 50 albums starting
                // at offset 50, and page 2 starts at offset 100.
                getAlbums(genre.getId(), style != null ? style.getId() : null, LIMIT, current_page * LIMIT);
            }
        };

        rvAlbumsList.addOnScrollListener(endlessRecyclerOnScrollListener);
        rvAlbumsList.setItemAnimator(new DefaultItemAnimator());
        rvAlbumsList.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.divider_item_decoration_1px_graycc), false, false, ContextCompat.getColor(this, R.color.grayCC)));
        // Hidden until updateUi receives its first list, which includes the empty list that the
        // error handler passes in.
        rvAlbumsList.setVisibility(View.GONE);

        // Offset 0 fetches the first page. The thread blocks until onResume releases
        // getAlbumsLatch.
        GetAlbumsThread getAlbumsThread = new GetAlbumsThread(genre.getId(), style != null ? style.getId() : null, LIMIT, 0);
        getAlbumsThread.start();
    }

    @Override
    protected boolean useExitMechanism() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (genre == null) {
            Toast.makeText(this, getString(R.string.service_unavailable), Toast.LENGTH_LONG).show();
            finish();
        }

        BusProvider.getInstance().register(localSubscribers);
        // Only the first resume counts the latch down and resets the pager to page 0, so a later
        // return to this screen does not request the first page again.
        if (getAlbumsLatch.getCount() > 0) {
            getAlbumsLatch.countDown();
            endlessRecyclerOnScrollListener.reset(0, true);
        }
        // Runs after registration, so any events that EventManager produces for this class can
        // reach localSubscribers.
        EventManager.getInstance().produceEvents(AlbumsByGenreAndOrStyleActivity.class);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, so no bus event reaches the handlers while the
        // activity is pausing.
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    /**************************************************************************************
     *************************   GOOGLE ANALYTICS METHODS   *******************************
     **************************************************************************************/

    @Override
    public String getGAScreenName() {
        // Reads both extras again from the intent. Genre alone maps to one screen name, genre plus
        // style maps to another, and a missing genre returns null.
        genre = getIntent().getParcelableExtra("com.lanvonix.INTENT_EXTRA_GENRE");
        style = getIntent().getParcelableExtra("com.lanvonix.INTENT_EXTRA_STYLE");

        if (genre != null && style == null) {
            return "Gen - albume";
        } else if (genre != null) {
            return "Stil - albume";
        }

        return null;
    }

    /**************************************************************************************
     ***************************   TOOLBAR TITLE FORMATTER   ******************************
     **************************************************************************************/

    @Override
    public SpannableString formatToolbarTitle(String text) {
        // Null text becomes an empty string. Both spans then cover the range from 0 to the text
        // length, for example 0 to 4 for a four-character title.
        text = CommonUtils.checkString(text, "");

        try {
            // Each list pairs a start-end interval with a value: the font asset path for the
            // typeface list, and the color int for the foreground list.
            List listEntriesTypeface = new ArrayList<>();
            Integer[] intervalTypeface = new Integer[]{0, text.length()};
            listEntriesTypeface.add(new ImplementedMapEntry(intervalTypeface, "Roboto/Roboto-Regular.ttf"));

            List listEntriesForegroundColor = new ArrayList<>();
            Integer[] intervalForeColor = new Integer[]{0, text.length()};
            listEntriesForegroundColor.add(new ImplementedMapEntry(intervalForeColor, Integer.valueOf(getFormattedToolbarTitleColor())));

            return FontUtils.styleStringWithFontsAndForegroundColors(this, text, listEntriesTypeface, listEntriesForegroundColor);
        } catch(Exception ex) {
            // On any styling failure the error is logged and null is returned, and onCreate then
            // passes that null to the toolbar as its title.
            Timber.e(ex, null);
        }

        return null;
    }

    @Override
    public int getFormattedToolbarTitleColor() {
        return ContextCompat.getColor(this, R.color.gray1A);
    }

    /**************************************************************************************
     ********************************  PRIVATE METHODS  ***********************************
     **************************************************************************************/

    private void updateUi(List<AlbumModel> albumsList) {
        if (albumsList == null) {
            // if the response object is null we should not process further as there's nothing to do
            return;
        }

        // A page shorter than LIMIT is treated as the last one. For example, 37 albums stop
        // further loading, while exactly 50 keep paging on.
        if (albumsList.size() < LIMIT) {
            endlessRecyclerOnScrollListener.setShouldLoadMore(false);
        }
        AlbumsAdapter albumsAdapter = ((AlbumsAdapter) rvAlbumsList.getAdapter());
        // The page is handed to the adapter through addItems, and then the whole list is redrawn.
        albumsAdapter.addItems(albumsList);
        albumsAdapter.notifyDataSetChanged();

        rvAlbumsList.setVisibility(View.VISIBLE);
    }

    private void getAlbums(int genreId, Integer styleId, Integer limit, Integer offset) {
        // Progress starts here. It is stopped by one of the LocalSubscribers handlers when the
        // response or the error arrives.
        startProgress();

        // A style id selects the genre-and-style endpoint; a null style id uses the genre-only
        // endpoint. Both request events name this class, and the subscribers later check that same
        // class with canBeProcessed.
        if (styleId != null) {
            AlbumsByGenreAndStyleApiRequestPojo albumsByGenreAndStyleApiRequestPojo = new AlbumsByGenreAndStyleApiRequestPojo.Builder().genreId(genreId).styleId(styleId).limit(limit).offset(offset).build();
            AlbumsByGenreAndStyleApiHelper.getAlbums(this, new AlbumsByGenreAndStyleApiHelper.AlbumsByGenreAndStyleApiRequestEvent(new Class[]{AlbumsByGenreAndOrStyleActivity.class}, null, albumsByGenreAndStyleApiRequestPojo));
        } else {
            AlbumsByGenreApiRequestPojo albumsByGenreAndStyleApiRequestPojo = new AlbumsByGenreApiRequestPojo.Builder().id(genreId).limit(limit).offset(offset).build();
            AlbumsByGenreApiHelper.getAlbums(this, new AlbumsByGenreApiHelper.AlbumsByGenreApiRequestEvent(new Class[]{AlbumsByGenreAndOrStyleActivity.class}, null, albumsByGenreAndStyleApiRequestPojo));
        }
    }

    /**************************************************************************************
     *********************************   ALBUMS ADAPTER CALLBACKS   ***********************
     **************************************************************************************/

    @Override
    public void onItemClicked(AlbumModel albumModel) {
        Intent intent = new Intent(this, AlbumDetailsActivity.class);
        // Opened for a result, so a favorite change made on the details screen can be applied to
        // this list in onActivityResult.
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", albumModel.getId());
        startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onViewMore(Class<?> activityToStart) {
    }

    @Override
    public void onAddToPlaylist(AlbumModel albumModel) {
        // A null album opens nothing.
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
        if (albumModel == null || albumModel.getArtistId() == null) {
            // if album model has no artist method call should not take place
            return;
        }

        Intent intent = new Intent(this, ArtistDetailsActivity.class);
        // CLEAR_TOP reuses an ArtistDetailsActivity that is already in the task and closes the
        // screens above it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", albumModel.getArtistId());
        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    /**************************************************************************************
     **********************************  ACTIVITY RESULTS *********************************
     **************************************************************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 109: album details request, 9109: favorite status changed
        if (requestCode == AlbumDetailsActivity.REQUEST_CODE) {
            if (resultCode == AlbumDetailsActivity.RESULT_ALBUM_FAVORITE_STATUS_CHANGED) {
                // Missing extras default to -1. In that case itemId becomes -1, and isFavorite is
                // true only when the extra is exactly 1.
                int itemId = data.getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1);
                boolean isFavorite = data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1) == 1;

                // Any exception from the adapter update is logged, so it does not crash the
                // screen.
                try {
                    AlbumsAdapter albumsAdapter = ((AlbumsAdapter) rvAlbumsList.getAdapter());
                    albumsAdapter.updateItemFavoriteStatus(itemId, isFavorite);
                } catch(Exception ex) {
                    Timber.e(ex, null);
                }
            }
        }
    }

    /**************************************************************************************
     ********************************   GET ALBUMS THREAD   *******************************
     **************************************************************************************/

    /**
     * Encapsulates a thread which waits for the UI to become ready and triggers the API request.
     */
    private class GetAlbumsThread extends Thread {

        /**
         * The arguments are kept until the latch opens, because the request is made later on the
         * UI thread.
         */
        private int genreId;
        private Integer styleId;
        private Integer limit;
        private Integer offset;

        public GetAlbumsThread(int genreId, Integer styleId, Integer limit, Integer offset) {
            this.genreId = genreId;
            this.styleId = styleId;
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        public void run() {
            try {
                // Blocks this background thread, not the UI, until the first onResume. The request
                // itself is then posted to the UI thread through runOnUiThread.
                getAlbumsLatch.await();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAlbums(genreId, styleId, limit, offset);
                    }
                });
            } catch(InterruptedException ex) {
                // If the thread is interrupted while waiting, the error is logged and the first
                // page is never requested.
                Timber.e(ex, null);
            }
        }
    }

    /**************************************************************************************
     *****************************************   EVENTS   *********************************
     **************************************************************************************/

    /**
     * This is the inner private class that contains all the events which need to be handled in this class.
     * Every time an event needs to be handled which is not in the current activity's class, it should
     * be added to this class as a subscriber.
     */
    private class LocalSubscribers extends AbstractSubscribers {

        @Subscribe
        public void onGetAlbumsByGenreAndOrStyleApiResponseEvent(AlbumsByGenreApiHelper.AlbumsByGenreApiResponseEvent albumsByGenreApiResponseEvent) {
            // Events without a payload, or not meant for this class, return early without calling
            // removeEvent.
            if (albumsByGenreApiResponseEvent == null
                    || albumsByGenreApiResponseEvent.getObject() == null
                    || !albumsByGenreApiResponseEvent.canBeProcessed(AlbumsByGenreAndOrStyleActivity.class)
                    || !albumsByGenreApiResponseEvent.satisfiesContentConstraint(null)) {
                return;
            }

            // An accepted event is removed by its uuid before the list is updated.
            EventManager.getInstance().removeEvent(albumsByGenreApiResponseEvent.getUuid());

            updateUi(albumsByGenreApiResponseEvent.getObject().getAlbums());

            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent apiErrorEvent) {
            if (apiErrorEvent == null
                    || apiErrorEvent.getObject() == null
                    || !apiErrorEvent.canBeProcessed(AlbumsByGenreAndOrStyleActivity.class)
                    || !apiErrorEvent.satisfiesContentConstraint(null)) {
                return;
            }

            EventManager.getInstance().removeEvent(apiErrorEvent.getUuid());

            AlbumsAdapter adapter = ((AlbumsAdapter) rvAlbumsList.getAdapter());
            // When nothing is shown yet, an empty update makes the list visible. Because 0 is
            // below LIMIT, it also turns paging off.
            if (adapter.getDataList().size() == 0) {
                // if API returns an error and the adapter is empty then we have to drop the loading indicator
                updateUi(new ArrayList<AlbumModel>());
            }

            Timber.i(apiErrorEvent.getObject().toString());

            // When the failing call was one of the two album endpoints, an empty update switches
            // paging off, so further scrolling requests no more pages.
            if (apiErrorEvent.getObject().getUrl() != null && (apiErrorEvent.getObject().getUrl().toString().equals(ApiServiceUtils.getAlbumsByGenreMethodUrl()) || apiErrorEvent.getObject().getUrl().toString().equals(ApiServiceUtils.getAlbumsByGenreAndStyleMethodUrl()))) {
                updateUi(new ArrayList<AlbumModel>());
            }

            stopProgress();

            // The dialog shows the error body when there is one, and otherwise falls back to the
            // service-unavailable text.
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.error), true, CommonUtils.checkString(apiErrorEvent.getObject().getErrorBody(), getString(R.string.service_unavailable)));
        }
    }
}
