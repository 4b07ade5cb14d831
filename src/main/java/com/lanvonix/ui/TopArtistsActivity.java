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
import com.lanvonix.adapters.ArtistsAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.models.ArtistModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.interfaces.ToolbarTitleFormatter;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.TopApiHelper;
import com.lanvonix.rest.pojos.TopApiRequestPojo;
import com.lanvonix.rest.pojos.TopArtistsApiResponsePojo;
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
 * Screen listing top artists in pages of LIMIT, loading more on scroll and receiving API results
 * through the event bus.
 */
public class TopArtistsActivity extends BaseActivity implements ToolbarTitleFormatter, ArtistsAdapter.Callbacks {
    public static final int REQUEST_CODE = 105;
    /**
     * Page size and end marker: it sets each request's limit and offset, and a page shorter than
     * this stops further loading.
     */
    private static final int LIMIT = 50;

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.rvArtistsList)
    RecyclerView rvArtistsList;

    private LocalSubscribers localSubscribers;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Holds the first request until the first onResume, so the bus subscribers are registered
     * before the request starts.
     */
    private CountDownLatch getTopArtistsLatch;

    @Override
    protected boolean useExitMechanism() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_top_artists);
        ButterKnife.bind(this);

        localSubscribers = new LocalSubscribers();
        getTopArtistsLatch = new CountDownLatch(1);

        if (toolbar != null) {
            toolbar.setTitle(formatToolbarTitle(getString(R.string.title_top_artists)));
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_gray1a));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_white_bottom_stroke_graycc));
            }
            ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(this, 4.0F));
        }

        ArtistsAdapter rvArtistsAdapter = new ArtistsAdapter(this, new ArrayList<ArtistModel>(), this);
        rvArtistsAdapter.setFooterIgnored(true);
        rvArtistsList.setAdapter(rvArtistsAdapter);
        rvArtistsList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvArtistsList.setLayoutManager(linearLayoutManager);
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The offset is the page index times LIMIT, so page 2 asks for items 100 to 149.
                getTopArtists(LIMIT, current_page * LIMIT);
            }
        };
        rvArtistsList.addOnScrollListener(endlessRecyclerOnScrollListener);
        rvArtistsList.setItemAnimator(new DefaultItemAnimator());
        rvArtistsList.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.divider_item_decoration_1px_graycc), false, false, ContextCompat.getColor(this, R.color.grayCC)));
        // Hidden until updateUi first runs, whether with data or after an error.
        rvArtistsList.setVisibility(View.GONE);

        // The first page (offset 0) is requested from a thread that waits on the latch, not
        // directly here.
        new GetTopArtistsThread(LIMIT, 0).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(localSubscribers);

        // The latch starts at 1, so only the first resume releases it; later resumes leave it at
        // 0.
        if (getTopArtistsLatch.getCount() > 0) {
            getTopArtistsLatch.countDown();
            endlessRecyclerOnScrollListener.reset(0, true);
        }

        // Produce any events that occurred while your activity was paused
        EventManager.getInstance().produceEvents(TopArtistsActivity.class);
    }

    @Override
    public void onPause() {
        // Unregisters before the activity pauses, so no handler runs while it is not resumed.
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    /**
     * Funcția suprascrisă pentru a formata titlul care va fi afișat în toolbar în funcție de dorințele utilizatorului.
     *
     * @param title Titlul care urmează să fie afișat în toolbar.
     * @return SpannableString care conține titlul formatat.
     */
    @Override
    public SpannableString formatToolbarTitle(String title) {
        SpannableString spannableString = null;

        title = CommonUtils.checkString(title, "");
        try {
            ArrayList<ImplementedMapEntry<Integer[], Object>> fontsListWithApplicableIntervals = new ArrayList<>();
            // Interval {0, length} spans the whole title, e.g. {0, 11} for an 11-character title.
            Integer[] fontRange = {0, title.length()};
            fontsListWithApplicableIntervals.add(new ImplementedMapEntry<>(fontRange, "Roboto/Roboto-Regular.ttf"));

            ArrayList<ImplementedMapEntry<Integer[], Object>> foregroundColorsWithApplicableIntervals = new ArrayList<>();
            Integer[] colorRange = {0, title.length()};
            foregroundColorsWithApplicableIntervals.add(new ImplementedMapEntry<>(colorRange, getFormattedToolbarTitleColor()));

            spannableString = FontUtils.styleStringWithFontsAndForegroundColors(this, title, fontsListWithApplicableIntervals,
                    foregroundColorsWithApplicableIntervals);
        } catch (Exception e) {
            Timber.e(e, null);
        }

        // Null when styling throws.
        return spannableString;
    }

    /**
     * Funcția definită pentru a returna culoarea textului care va fi afișat în toolbar.
     *
     * @return Culoarea textului care va fi afișat în toolbar.
     */
    @Override
    public int getFormattedToolbarTitleColor() {
        return ContextCompat.getColor(this, R.color.gray1A);
    }

    /**
     * Funcția definită pentru a actualiza interfața cu utilizatorul atunci când au fost
     * returnate date despre top artiști.
     *
     * @param topArtistsList Lista de top artiști.
     */
    private void updateUi(List<ArtistModel> topArtistsList) {
        // A null list changes nothing: the list stays hidden and loading more is not disabled.
        if (topArtistsList == null) {
            return;
        }

        // A short page, for example 37 items, means the last one was reached, so no more pages are
        // requested.
        if (topArtistsList.size() < LIMIT) {
            endlessRecyclerOnScrollListener.setShouldLoadMore(false);
        }

        ArtistsAdapter artistsAdapter = (ArtistsAdapter) rvArtistsList.getAdapter();
        // Items are appended, so each page adds to the ones already shown.
        artistsAdapter.addItems(topArtistsList);
        artistsAdapter.notifyDataSetChanged();
        rvArtistsList.setVisibility(View.VISIBLE);
    }

    /**
     * Funcția definită pentru a efectua request către API pentru a obține top artiști.
     *
     * @param limit  Numărul de top artiști care vor fi returnați.
     * @param offset Indexul de la care se va porni.
     */
    private void getTopArtists(Integer limit, Integer offset) {
        // Paired with stopProgress in both bus handlers.
        startProgress();

        TopApiRequestPojo topApiRequestPojo = new TopApiRequestPojo.Builder().limit(limit).offset(offset).build();
        // Responses are accepted only when canBeProcessed(TopArtistsActivity.class) holds.
        TopApiHelper.getTop(TopApiHelper.Type.ARTISTS, this, new TopApiHelper.TopApiRequestEvent(new Class[]{TopArtistsActivity.class}, null, topApiRequestPojo));
    }

    /**
     * Metodă definită pentru a se ocupa de callback-urile provenite de la înregistrările din RecyclerView.
     *
     * @param artistModel Artistul pe care utilizatorul a dat click pentru a vedea detaliile.
     */
    @Override
    public void onItemClicked(ArtistModel artistModel) {
        Intent artistDetailsIntent = new Intent(this, ArtistDetailsActivity.class);
        artistDetailsIntent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", artistModel.getId());
        // Request code 110 is checked in onActivityResult to update the artist's favorite state.
        startActivityForResult(artistDetailsIntent, ArtistDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onViewMore(Class<?> fromClass) {

    }

    /**
     * Metodă definită pentru a se ocupa de callback-urile provenite de la înregistrările din RecyclerView.
     *
     * @param artistModel Artistul pe care utilizatorul a dat click pentru a-l adăuga la o playlistă.
     */
    @Override
    public void onAddToPlaylist(ArtistModel artistModel) {
        if (artistModel == null) {
            return;
        }

        Intent addToPlaylistIntent = new Intent(this, AddToPlaylistActivity.class);
        addToPlaylistIntent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", artistModel.getId());
        startActivityForResult(addToPlaylistIntent, AddToPlaylistActivity.REQUEST_CODE);
        overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
    }

    /**
     * Funcția definită pentru a procesa rezultatle activității.
     *
     * @param requestCode Codul callback-ului pe care îl trimite activitatea care a fost apelată.
     * @param resultCode  Codul de rezultat pe care îl trimite activitatea apelată.
     * @param data        Intent-ul care conține informații din activitatea apelată (dacă sunt).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For this request and result pair, data is read without a null check.
        if (requestCode == ArtistDetailsActivity.REQUEST_CODE && resultCode == ArtistDetailsActivity.RESULT_ARTIST_FAVORITE_STATUS_CHANGED) {
            // Actualizează starea de favorit a artistului care s-a aflat în detalii și anume: favorit sau nu favorit.
            int artistId = data.getIntExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", -1);
            // True only when the extra is exactly 1; a missing extra (-1) counts as not favorite.
            final boolean isFavorite = (data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1) == 1);

            try {
                ((ArtistsAdapter) rvArtistsList.getAdapter()).updateItemFavoriteStatus(artistId, isFavorite);
            } catch (Exception e) {
                Timber.e(e, null);
            }
        }
    }

    @Override
    public String getGAScreenName() {
        return "Top artisti";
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
     * Clasă definită pentru a primi callback-urile provenite de la EventBus.
     */
    private class LocalSubscribers extends AbstractSubscribers {
        @SuppressWarnings("unused")
        @Subscribe
        public void onGetTopArtistsApiResponseEvent(TopApiHelper.TopApiResponseEvent<TopArtistsApiResponsePojo> topArtistsApiResponseEvent) {
            // Ignores null events, events without a payload and events not meant for this
            // activity.
            if (topArtistsApiResponseEvent == null || topArtistsApiResponseEvent.getObject() == null
                    || !topArtistsApiResponseEvent.canBeProcessed(TopArtistsActivity.class)) {
                return;
            }

            if (!topArtistsApiResponseEvent.satisfiesContentConstraint(null)) {
                return;
            }

            // Removed so that produceEvents on a later resume does not deliver it again.
            EventManager.getInstance().removeEvent(topArtistsApiResponseEvent.getUuid());

            updateUi(topArtistsApiResponseEvent.getObject().getTopArtists());
            stopProgress();
        }

        @SuppressWarnings("unused")
        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent apiErrorEvent) {
            if (apiErrorEvent == null || apiErrorEvent.getObject() == null || !apiErrorEvent.canBeProcessed(TopArtistsActivity.class)) {
                return;
            }

            if (!apiErrorEvent.satisfiesContentConstraint(null)) {
                return;
            }

            EventManager.getInstance().removeEvent(apiErrorEvent.getUuid());
            // With nothing loaded yet, an empty update shows the list and stops paging, because 0
            // is less than LIMIT.
            if (((ArtistsAdapter) rvArtistsList.getAdapter()).getDataList().size() == 0) {
                updateUi(new ArrayList<ArtistModel>());
            }
            Timber.i(apiErrorEvent.getObject().toString());

            // An error from the top artists endpoint also stops paging. The empty update adds no
            // items.
            if (apiErrorEvent.getObject().getUrl() != null && apiErrorEvent.getObject().getUrl().toString().equals(ApiServiceUtils.getTopArtistsMethodUrl())) {
                updateUi(new ArrayList<ArtistModel>());
            }
            stopProgress();

            // Shows the error body, or the "service unavailable" text as a fallback.
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.error),
                    true, CommonUtils.checkString(apiErrorEvent.getObject().getErrorBody(), getString(R.string.service_unavailable)));
        }
    }

    /**
     * Thread care așteaptă primul onResume al activității și apoi cere top artiștii pe thread-ul de UI.
     */
    private class GetTopArtistsThread extends Thread {
        /**
         * Runs once from onCreate with offset 0.
         */
        private Integer limit;
        private Integer offset;

        public GetTopArtistsThread(Integer limit, Integer offset) {
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        public void run() {
            try {
                // Blocks this thread, not the UI thread, until the first onResume counts the latch
                // down.
                getTopArtistsLatch.await();

                // The request is started on the UI thread because it touches the view and progress
                // state.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getTopArtists(limit, offset);
                    }
                });
            } catch (InterruptedException e) {
                Timber.e(e, null);
            }
        }
    }
}
