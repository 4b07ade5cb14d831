/*
 * Shows a paged list of one artist's albums under a header with the artist's photo and name, and a
 * toolbar that turns blurred gray once the list leaves its top row. onCreate reads the artist from
 * the intent, builds the header, adapter and scroll listeners, and starts a thread that waits on a
 * latch until the first onResume before sending the first page request on the UI thread. Requests
 * go through SongsOrAlbumsByArtistApiHelper, and the results come back as bus events to
 * LocalSubscribers, which is registered only between onResume and onPause. updateUi appends each
 * page, and a sort choice clears the list and starts again from offset 0.
 */
package com.lanvonix.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.adapters.ArtistAlbumsAdapter;
import com.lanvonix.adapters.SortFilterSpinnerAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.db.models.ArtistModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.interfaces.ToolbarTitleFormatter;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.SongsOrAlbumsByArtistApiHelper;
import com.lanvonix.rest.pojos.AlbumsByArtistApiResponsePojo;
import com.lanvonix.rest.pojos.SongsOrAlbumsByArtistApiRequestPojo;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.CustomRenderScriptBlur;
import com.lanvonix.utils.EndlessRecyclerOnScrollListener;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.ImplementedMapEntry;
import com.lanvonix.views.DividerItemDecoration;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import timber.log.Timber;

public class ArtistAlbumsActivity extends BaseActivity implements ToolbarTitleFormatter,
        ArtistAlbumsAdapter.Callbacks {

    public static final int REQUEST_CODE = 112;

    /**
     * Page size and offset step: page n is requested at offset n * 50, so page 2 starts at 100,
     * and any page shorter than 50 ends paging in updateUi.
     */
    private static final int LIMIT = 50;

    private LocalSubscribers localSubscribers;
    private CountDownLatch getArtistAlbumsLatch;
    /**
     * Shared by paging in onLoadMore, the reset in onResume and onSort, and updateUi, which turns
     * loading off.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    /**
     * Its id is used by every request, and its name and image fill the header.
     */
    private ArtistModel trimmedArtist;

    @Bind(R.id.blurView) BlurView blurView;
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.ivPhoto) ImageView ivPhoto;
    @Bind(R.id.tvName) TextView tvName;
    @Bind(R.id.rvAlbumsList) RecyclerView rvAlbumsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_albums);
        ButterKnife.bind(this);

        trimmedArtist = getIntent().getParcelableExtra("com.lanvonix.INTENT_EXTRA_ARTIST");
        // Without the artist extra no request can be built, so the screen closes; the return keeps
        // the rest of setup from dereferencing null.
        if (null == trimmedArtist) {
            Toast.makeText(this, getString(R.string.service_unavailable), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        localSubscribers = new LocalSubscribers();
        // Released in onResume so the first request is sent only once the activity is visible
        getArtistAlbumsLatch = new CountDownLatch(1);

        final View decorView = getWindow().getDecorView();
        final View rootView = decorView.findViewById(android.R.id.content);
        final Drawable windowBackground = decorView.getBackground();

        // The content root is the view being blurred behind blurView, using the window background
        // and a radius of 16.
        blurView.setupWith(rootView)
                .windowBackground(windowBackground)
                .blurAlgorithm(new CustomRenderScriptBlur(this, true))
                .blurRadius(16.0F);
        // Posted so it runs after the first layout; the blur starts undrawn, which keeps the
        // header clear while the list sits at its top.
        blurView.post(new Runnable() {
            @Override
            public void run() {
                blurView.setWillNotDraw(true);
                blurView.invalidate();
            }
        });

        if (toolbar != null) {
            toolbar.setTitle("");

            setSupportActionBar(toolbar);

            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // A 4dp elevation, converted to pixels for this screen.
            ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(this, 4.0F));
        }

        tvName.setText(trimmedArtist.getName());

        // Asks for a 150x150 picture; if building the load throws IllegalArgumentException, the
        // placeholder is set directly, since Picasso's placeholder and error drawables only apply
        // once a request exists.
        try {
            Picasso.with(this)
                    .load(CommonUtils.adjustPictureUrl(
                            trimmedArtist.getImageUrl(),
                            150, 150,
                            Constants.DEFAULT_CROP_MODE))
                    .transform(new CropCircleTransformation())
                    .placeholder(R.drawable.placeholder_artist_rounded)
                    .error(R.drawable.placeholder_artist_rounded)
                    .into(ivPhoto);
        } catch (IllegalArgumentException e) {
            ivPhoto.setImageDrawable(ContextCompat.getDrawable(this,
                    R.drawable.placeholder_artist_rounded));
        }

        rvAlbumsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast relies on the LinearLayoutManager set below. Any value other than 0
                // means the top row is not fully shown, including -1 when no row is fully visible,
                // and that turns on the gray overlay and blur; at 0 both go transparent again.
                if (((LinearLayoutManager) rvAlbumsList.getLayoutManager()).findFirstCompletelyVisibleItemPosition() != 0) {
                    if (toolbar != null) {
                        blurView.setOverlayColor(ContextCompat.getColor(ArtistAlbumsActivity.this,
                                R.color.gray_40_opacity));

                        blurView.setWillNotDraw(false);
                        blurView.invalidate();

                        toolbar.setBackgroundColor(ContextCompat.getColor(
                                ArtistAlbumsActivity.this,
                                R.color.gray_40_opacity)
                        );
                    }
                } else {
                    if (toolbar != null) {
                        blurView.setOverlayColor(ContextCompat.getColor(ArtistAlbumsActivity.this,
                                android.R.color.transparent));

                        blurView.setWillNotDraw(true);
                        blurView.invalidate();

                        toolbar.setBackgroundColor(ContextCompat.getColor(
                                ArtistAlbumsActivity.this,
                                android.R.color.transparent)
                        );
                    }
                }
            }
        });

        // The adapter starts with an empty list that pages are appended to; this same instance is
        // cast back from rvAlbumsList throughout the class.
        ArtistAlbumsAdapter adapter = new ArtistAlbumsAdapter(
                this,
                trimmedArtist,
                new ArrayList<AlbumModel>(),
                this);
        adapter.setFooterIgnored(true);
        adapter.setEmptyViewBackground(R.drawable.bg_white_bottom_rounded_corners);
        adapter.setSeeArtistShown(true);
        rvAlbumsList.setAdapter(adapter);
        rvAlbumsList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAlbumsList.setLayoutManager(layoutManager);
        endlessRecyclerOnScrollListener =
                new EndlessRecyclerOnScrollListener(layoutManager) {
                    @Override
                    public void onLoadMore(int current_page) {
                        // Later pages keep the adapter's current sort, falling back to release
                        // year ascending when none is chosen; current_page 1 asks for offset 50.
                        SortFilterSpinnerAdapter.Filter filter = ((ArtistAlbumsAdapter) rvAlbumsList.getAdapter()).getCurrentFilter();
                        if (filter == null) {
                            filter = new SortFilterSpinnerAdapter.Filter(
                                    "release_year",
                                    "asc",
                                    getString(R.string.a_to_z)
                            );
                        }

                        getArtistAlbums(
                                trimmedArtist.getId(),
                                filter.getSortType(),
                                filter.getOrderType(),
                                LIMIT,
                                current_page * LIMIT
                        );
                    }
                };
        // This is a second scroll listener next to the toolbar one; both receive every scroll.
        rvAlbumsList.addOnScrollListener(endlessRecyclerOnScrollListener);
        rvAlbumsList.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(
                        ContextCompat.getDrawable(
                                this,
                                R.drawable.divider_item_decoration_1px_white
                        ),
                        false,
                        false,
                        ContextCompat.getColor(
                                this,
                                R.color.grayCC
                        )
                );
        dividerItemDecoration.setPadding(
                CommonUtils.dpToPx(this, 10.0F),
                ContextCompat.getColor(this, android.R.color.white)
        );
        rvAlbumsList.addItemDecoration(dividerItemDecoration);

        // Hidden until updateUi gets the first response, or until an error leads to an empty
        // update.
        rvAlbumsList.setVisibility(View.GONE);

        // Uses the same fallback filter as paging so that the first page and later pages share one
        // sort order.
        SortFilterSpinnerAdapter.Filter filter =
                ((ArtistAlbumsAdapter) rvAlbumsList.getAdapter()).getCurrentFilter();
        if (filter == null) {
            filter = new SortFilterSpinnerAdapter.Filter(
                    "release_year",
                    "asc",
                    getString(R.string.a_to_z)
            );
        }
        // Started at once, but the thread blocks on the latch until onResume counts it down.
        new GetArtistAlbumsThread(
                trimmedArtist.getId(),
                filter.getSortType(),
                filter.getOrderType(),
                LIMIT,
                0
        ).start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeats the onCreate check; finish does not stop the rest of this method from running.
        if (trimmedArtist == null) {
            Toast.makeText(this, getString(R.string.service_unavailable), Toast.LENGTH_SHORT).show();
            finish();
        }

        // Registration lasts only while the screen is resumed, so responses arriving while it is
        // paused do not reach these handlers.
        BusProvider.getInstance().register(localSubscribers);

        // True only on the first resume: the count drops from 1 to 0, which releases the waiting
        // thread and resets the paging listener to page 0, while later resumes skip this.
        if (getArtistAlbumsLatch.getCount() > 0) {
            getArtistAlbumsLatch.countDown();
            endlessRecyclerOnScrollListener.reset(0, true);
        }

        // Called after registering, so any events it produces for this activity reach
        // localSubscribers.
        EventManager.getInstance().produceEvents(ArtistAlbumsActivity.class);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, matching the register in onResume.
        BusProvider.getInstance().unregister(localSubscribers);

        super.onPause();
    }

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

    @Override
    public SpannableString formatToolbarTitle(String title) {
        // The whole title, from 0 to its length, gets Roboto Regular and the gray1A color; any
        // failure while styling is logged and null is returned.
        title = CommonUtils.checkString(title, "");
        try {
            List<ImplementedMapEntry<Integer[], String>> fontList = new ArrayList<>();
            fontList.add(
                    new ImplementedMapEntry<>(new Integer[]{0, title.length()},
                            "Roboto/Roboto-Regular.ttf")
            );

            List<ImplementedMapEntry<Integer[], Integer>> foregroundColorList = new ArrayList<>();
            foregroundColorList.add(
                    new ImplementedMapEntry<>(new Integer[]{0, title.length()},
                            getFormattedToolbarTitleColor())
            );

            return FontUtils.styleStringWithFontsAndForegroundColors(
                    this, title, fontList, foregroundColorList);
        } catch (Exception e) {
            Timber.e(e, null);
        }

        return null;
    }

    @Override
    public int getFormattedToolbarTitleColor() {
        return ContextCompat.getColor(this, R.color.gray1A);
    }

    @Override
    public String getGAScreenName() {
        return "Artist - mai multe albume";
    }

    private void updateUi(List<AlbumModel> albums) {
        // A null list changes nothing. An empty list still makes the list visible, and because 0
        // is below the limit it also stops paging.
        if (albums == null) {
            return;
        }

        // For example 30 albums means no further page exists, so scrolling to the end asks for
        // nothing more.
        if (albums.size() < LIMIT) {
            endlessRecyclerOnScrollListener.setShouldLoadMore(false);
        }

        ((ArtistAlbumsAdapter) rvAlbumsList.getAdapter()).addItems(albums);
        ((ArtistAlbumsAdapter) rvAlbumsList.getAdapter()).notifyDataSetChanged();

        rvAlbumsList.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the UI thread. It starts progress, which only the response or error handler stops,
     * and it targets the request at this class so that canBeProcessed lets only this screen handle
     * the reply.
     */
    private void getArtistAlbums(int artistId, String sortType, String orderType,
                                 Integer limit, Integer offset) {
        startProgress();

        SongsOrAlbumsByArtistApiRequestPojo pojo = new SongsOrAlbumsByArtistApiRequestPojo
                .Builder()
                .artistId(artistId)
                .sortType(SongsOrAlbumsByArtistApiRequestPojo.Type.ALBUMS, sortType)
                .orderType(orderType)
                .limit(limit)
                .offset(offset)
                .build();

        SongsOrAlbumsByArtistApiHelper.request(
                SongsOrAlbumsByArtistApiHelper.Type.ALBUMS,
                this,
                new SongsOrAlbumsByArtistApiHelper.SongsOrAlbumsByArtistApiRequestEvent(
                        new Class[]{ArtistAlbumsActivity.class},
                        null,
                        pojo));
    }

    @Override
    public void onItemClicked(AlbumModel model) {
        Intent intent = new Intent(this, AlbumDetailsActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", model.getId());
        // Opened for result so that a favorite change made there comes back in onActivityResult.
        startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onAddToPlaylist(AlbumModel model) {
        if (model == null) {
            return;
        }

        Intent intent = new Intent(this, AddToPlaylistActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", model.getId());
        startActivityForResult(intent, AddToPlaylistActivity.REQUEST_CODE);
        overridePendingTransition(R.anim.animation_in_from_right,
                R.anim.animation_out_from_right);
    }

    @Override
    public void onSeeArtist(AlbumModel model) {
        // Albums without an artist id cannot open artist details; CLEAR_TOP is added so an
        // existing artist screen lower in the stack is brought back rather than stacked again.
        if (model == null || model.getArtistId() == null) {
            return;
        }

        Intent intent = new Intent(this, ArtistDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", model.getArtistId());
        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onViewMore(Class<?> clazz, ArtistModel model) {
        // no-op
    }

    @Override
    public void onSort(SortFilterSpinnerAdapter.Filter filter) {
        // Same default sort as the first load and paging when no filter is given.
        if (filter == null) {
            filter = new SortFilterSpinnerAdapter.Filter(
                    "release_year",
                    "asc",
                    getString(R.string.a_to_z)
            );
        }

        ((ArtistAlbumsAdapter) rvAlbumsList.getAdapter()).clearDataList();

        // The list is emptied and paging is set back to page 0 before the new first page is
        // requested, so the new results are not appended after the old ones.
        endlessRecyclerOnScrollListener.reset(0, true, 0);

        getArtistAlbums(
                trimmedArtist.getId(),
                filter.getSortType(),
                filter.getOrderType(),
                LIMIT, 0
        );

        // Hidden until the re-sorted first page reaches updateUi.
        rvAlbumsList.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a favorite-status change is handled. A missing album id reads as -1, and the flag
        // is true only when the extra equals 1; any adapter failure is logged and not rethrown.
        if (requestCode == AlbumDetailsActivity.REQUEST_CODE &&
                resultCode == AlbumDetailsActivity.RESULT_ALBUM_FAVORITE_STATUS_CHANGED) {
            int albumId = data.getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1);
            boolean isFavorite = data.getIntExtra(
                    "com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1) == 1;

            try {
                ((ArtistAlbumsAdapter) rvAlbumsList.getAdapter()).updateItemFavoriteStatus(
                        albumId, isFavorite
                );
            } catch (Exception e) {
                Timber.e(e, null);
            }
        }
    }

    /**
     * Bus handlers for this screen; both skip events that are null, carry no object, are not meant
     * for this class, or fail the content check.
     */
    private class LocalSubscribers extends AbstractSubscribers {
        @Subscribe
        public void onGetArtistAlbumsApiResponseEvent(
                @Nullable SongsOrAlbumsByArtistApiHelper.
                        SongsOrAlbumsByArtistApiResponseEvent<AlbumsByArtistApiResponsePojo>
                        songsOrAlbumsByArtistApiResponseEvent) {
            if (songsOrAlbumsByArtistApiResponseEvent == null ||
                    songsOrAlbumsByArtistApiResponseEvent.getObject() == null ||
                    !songsOrAlbumsByArtistApiResponseEvent.canBeProcessed(ArtistAlbumsActivity.class) ||
                    !songsOrAlbumsByArtistApiResponseEvent.satisfiesContentConstraint(null)) {
                return;
            }

            // The accepted event is removed from EventManager by its uuid before it is used.
            EventManager.getInstance().removeEvent(
                    songsOrAlbumsByArtistApiResponseEvent.getUuid());

            // Appends the albums and shows the list; progress is stopped afterwards.
            updateUi(songsOrAlbumsByArtistApiResponseEvent.getObject().getAlbums());

            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(@Nullable ApiErrorEvent apiErrorEvent) {
            if (apiErrorEvent == null ||
                    apiErrorEvent.getObject() == null ||
                    !apiErrorEvent.canBeProcessed(ArtistAlbumsActivity.class) ||
                    !apiErrorEvent.satisfiesContentConstraint(null)) {
                return;
            }

            EventManager.getInstance().removeEvent(apiErrorEvent.getUuid());

            // With nothing loaded yet, an empty update makes the hidden list visible and stops
            // paging.
            if (((ArtistAlbumsAdapter) rvAlbumsList.getAdapter()).getDataList().size() == 0) {
                updateUi(new ArrayList<AlbumModel>());
            }

            Timber.i(apiErrorEvent.getObject().toString());

            if (apiErrorEvent.getObject().getUrl() != null) {
                // A failure of the albums-by-artist call also ends paging, because the empty list
                // is below the limit, even when earlier pages were loaded.
                if (apiErrorEvent.getObject().getUrl().toString()
                        .equals(ApiServiceUtils.getAlbumsByArtistMethodUrl())) {
                    updateUi(new ArrayList<AlbumModel>());
                }
            }

            // Progress stops before the dialog opens; the dialog shows the server's error body, or
            // the service-unavailable text in its place.
            stopProgress();

            AlertDialogUtils.showAlertDialog(
                    getSupportFragmentManager(),
                    null,
                    getString(R.string.error),
                    true,
                    CommonUtils.checkString(
                            apiErrorEvent.getObject().getErrorBody(),
                            getString(R.string.service_unavailable)
                    )
            );
        }
    }

    /**
     * Carries the first request's parameters across the wait, so the request can be built only
     * after the latch opens.
     */
    private class GetArtistAlbumsThread extends Thread {
        private int artistId;
        private String sortType;
        private String orderType;
        private Integer limit;
        private Integer offset;

        public GetArtistAlbumsThread(int artistId, String sortType, String orderType,
                                     Integer limit, Integer offset) {

            this.artistId = artistId;
            this.sortType = sortType;
            this.orderType = orderType;
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        public void run() {
            try {
                // Blocks this background thread, not the UI, until onResume counts the latch down.
                getArtistAlbumsLatch.await();

                // The request itself is sent on the UI thread because getArtistAlbums touches the
                // UI through startProgress.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getArtistAlbums(artistId, sortType, orderType,
                                limit, offset);
                    }
                });
            } catch (InterruptedException e) {
                Timber.e(e, null);
            }
        }
    }

}
