/*
 * Shows an expandable list of genres with their styles or, when a genre extra is passed in, only
 * that genre and its styles, always expanded. onCreate sets up the toolbar and an empty adapter,
 * then starts a background thread that blocks on a one-count latch. onResume registers the Otto
 * subscribers first and only then releases the latch, so the API request posted back to the UI
 * thread cannot answer before anyone listens. Response handlers check that the event is meant for
 * this activity, remove it from EventManager, append the data through updateUi and stop the
 * progress indicator; the error handler also shows an alert.
 */
package com.lanvonix.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.adapters.GenresExpandableAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.models.GenreModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.interfaces.ToolbarTitleFormatter;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.GenresApiHelper;
import com.lanvonix.rest.helpers.StylesByGenreApiHelper;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.ImplementedMapEntry;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class GenresActivity extends BaseActivity implements ToolbarTitleFormatter {
    public static final int REQUEST_CODE = 108;

    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.exlvGenres) ExpandableListView exlvGenres;

    /**
     * Registered in onResume and unregistered in onPause, so its handlers only run while the
     * activity is resumed.
     */
    private LocalSubscribers localSubscribers;
    /**
     * Created with a count of one; only the first onResume counts it down, later resumes see zero
     * and skip it.
     */
    private CountDownLatch getGenresLatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genres);
        // Must follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);

        localSubscribers = new LocalSubscribers();

        // Holds GetGenresThread back until onResume() has registered the subscribers.
        getGenresLatch = new CountDownLatch(1);

        if (toolbar != null) {
            // The genre extra picks the mode: null means the full genre list, non-null means the
            // styles of that one genre; getGenres, getGAScreenName and the adapter's
            // always-expanded flag repeat the same check.
            GenreModel genreModel = getIntent().getParcelableExtra(
                    "com.lanvonix.INTENT_EXTRA_GENRE");
            toolbar.setTitle(
                    formatToolbarTitle(getString(genreModel == null ? R.string.title_genres :
                            R.string.title_styles)));
            setSupportActionBar(toolbar);

            toolbar.setNavigationIcon(
                    ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_gray1a));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Below Lollipop, where ViewCompat.setElevation has no visible effect, a background
            // with a bottom stroke is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setBackground(
                        ContextCompat.getDrawable(this, R.drawable.bg_white_bottom_stroke_graycc));
            }

            // 4dp is converted to pixels for this display by CommonUtils.dpToPx before being
            // applied.
            ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(this, 4.0F));
        }

        exlvGenres.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                // Always return true to prevent click event do anything
                // (this is handled on adapter's indicator).
                return true;
            }
        });

        // A child row opens the albums screen with both the parent genre and the tapped style as
        // extras; returning true marks the click consumed.
        exlvGenres.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                Intent intent = new Intent(GenresActivity.this,
                        AlbumsByGenreAndOrStyleActivity.class);
                intent.putExtra("com.lanvonix.INTENT_EXTRA_GENRE", (Parcelable) (GenreModel)
                        ((GenresExpandableAdapter) parent.getExpandableListAdapter())
                                .getGroup(groupPosition));
                intent.putExtra("com.lanvonix.INTENT_EXTRA_STYLE", (GenreModel.StyleModel)
                        ((GenresExpandableAdapter) parent.getExpandableListAdapter())
                                .getChild(groupPosition, childPosition));
                startActivityForResult(intent, AlbumsByGenreAndOrStyleActivity.REQUEST_CODE);
                return true;
            }
        });

        // The adapter starts empty and is filled later by updateUi. Because the list's own group
        // listener swallows every group click, the adapter's callbacks do the work: a group click
        // opens the albums screen with the genre alone, and the indicator toggles expansion.
        GenresExpandableAdapter adapter =
                new GenresExpandableAdapter(this, new ArrayList<GenreModel>()) {
                    @Override
                    public void onGroupClick(Object groupObject) {
                        Intent intent = new Intent(GenresActivity.this,
                                AlbumsByGenreAndOrStyleActivity.class);
                        intent.putExtra("com.lanvonix.INTENT_EXTRA_GENRE",
                                (Parcelable) ((GenreModel) groupObject));
                        startActivityForResult(intent, AlbumsByGenreAndOrStyleActivity.REQUEST_CODE);
                    }

                    @Override
                    public void onGroupIndicatorClicked(ExpandableListView parent, int groupPosition,
                                                        boolean isGroupExpanded) {
                        // isGroupExpanded is the state before the tap, so an expanded group
                        // collapses and a collapsed one expands.
                        if (isGroupExpanded) {
                            parent.collapseGroup(groupPosition);
                        } else {
                            parent.expandGroup(groupPosition);
                        }
                    }
                };

        // If GenreModel extra is not null, then we have to show only styles.
        adapter.setAlwaysExpanded(getIntent().getParcelableExtra(
                    "com.lanvonix.INTENT_EXTRA_GENRE") != null);

        exlvGenres.setAdapter(adapter);

        // Until we load data from server.
        exlvGenres.setVisibility(View.GONE);

        // Load data once the activity has resumed.
        GetGenresThread getGenresThread = new GetGenresThread();
        // Started in onCreate rather than onResume, so each activity instance sends at most one
        // request; resuming again does not reload.
        getGenresThread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(localSubscribers);
        // Must be executed after registering to Otto, because subscribers may receive data
        // from EventManager and to handle the data, they must to be subscribed to Otto.
        if (getGenresLatch.getCount() > 0)  getGenresLatch.countDown();
        // Asks EventManager to produce events it holds for this class to the subscribers just
        // registered; each handler removes an event by its UUID once handled so it is not
        // delivered twice.
        EventManager.getInstance().produceEvents(GenresActivity.class);
    }

    @Override
    public void onPause() {
        // Unregistering here stops the handlers from updating views while the activity is paused.
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    @Override
    public String getGAScreenName() {
        // The screen name reported here follows the same genre extra: one name for the styles
        // view, another for the full list.
        GenreModel genreModel = getIntent().getParcelableExtra(
                "com.lanvonix.INTENT_EXTRA_GENRE");
        return genreModel != null ? "Gen - stiluri" :
                "Lista genuri";
    }

    // ______________________________________
    //        ToolbarTitleFormatter

    @Override
    public SpannableString formatToolbarTitle(String title) {
        // The title goes through CommonUtils.checkString with an empty default before its length
        // is used for the span ranges.
        title = CommonUtils.checkString(title, "");
        try {
            ArrayList<ImplementedMapEntry> fontFormattingDetailsList = new ArrayList<>();
            // Both spans cover the whole title, from 0 to its length; a six-letter title gives the
            // range {0, 6} for the font and for the color.
            Integer[] fontRange = new Integer[]{0, title.length()};
            ImplementedMapEntry fontFormattingDetails =
                    new ImplementedMapEntry(fontRange, "Roboto/Roboto-Regular.ttf");
            fontFormattingDetailsList.add(fontFormattingDetails);

            ArrayList<ImplementedMapEntry> foregroundColorFormattingDetailsList = new ArrayList<>();
            Integer[] foregroundColorRange = new Integer[]{0, title.length()};
            ImplementedMapEntry foregroundColorFormattingDetails =
                    new ImplementedMapEntry(foregroundColorRange,
                            Integer.valueOf(getFormattedToolbarTitleColor()));
            foregroundColorFormattingDetailsList.add(foregroundColorFormattingDetails);

            return FontUtils.styleStringWithFontsAndForegroundColors(this, title,
                    fontFormattingDetailsList, foregroundColorFormattingDetailsList);
        } catch (Exception exc) {
            // Any failure while building the spans is logged and null is returned, which onCreate
            // then passes to the toolbar as its title.
            Timber.e(exc, null);
            return null;
        }
    }

    @Override
    public int getFormattedToolbarTitleColor() {
        return ContextCompat.getColor(this, R.color.gray1A);
    }

    // ______________________________________
    //               Helpers

    private void updateUi(List<GenreModel> dataList) {
        // A null list leaves the list hidden; an empty list still makes it visible.
        if (dataList == null)   return;

        GenresExpandableAdapter adapter =
                (GenresExpandableAdapter) exlvGenres.getExpandableListAdapter();
        if (adapter != null) {
            // Items are added to whatever the adapter already holds rather than replacing it.
            adapter.addItems(dataList);
            adapter.notifyDataSetChanged();
        }

        exlvGenres.setVisibility(View.VISIBLE);
    }

    private void getGenres() {
        // The progress indicator started here is stopped by whichever subscriber handles the
        // matching response or error.
        startProgress();
        GenreModel genreModel = getIntent().getParcelableExtra(
                "com.lanvonix.INTENT_EXTRA_GENRE");
        if (genreModel == null) {
            // The Class array names this activity as the receiver, which the subscribers later
            // check through canBeProcessed.
            GenresApiHelper.getGenres(this, new GenresApiHelper.GenresApiRequestEvent(
                    new Class[]{ GenresActivity.class }, null, null));
        } else {
            StylesByGenreApiHelper.getStyles(this,
                    new StylesByGenreApiHelper.StylesByGenreApiRequestEvent(
                            new Class[]{ GenresActivity.class }, null, genreModel.getId()));
        }
    }

    // ______________________________________
    //          MediaController

    @Override
    public boolean shouldDisplayPlaybackControls() {
        return true;
    }

    @Override
    public boolean shouldConnectToMediaSession() {
        return true;
    }

    // ______________________________________
    //            BaseActivity

    @Override
    protected boolean useExitMechanism() {
        // Returns false, so BaseActivity's exit mechanism is not used on this screen.
        return false;
    }

    // ______________________________________
    //              Threads

    private class GetGenresThread extends Thread {

        @Override
        public void run() {
            try {
                getGenresLatch.await(); // Wait for latch to be counted down from onResume().
                // getGenres reads the intent and starts progress UI, so it is posted to the UI
                // thread instead of running on this background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getGenres();
                    }
                });
            } catch (InterruptedException exc) {
                // If interrupted while waiting, no request is ever made and the list stays hidden.
                Timber.e(exc, null);
            }
        }

    }

    // ______________________________________
    //            Subscribers

    private class LocalSubscribers extends AbstractSubscribers {

        @Subscribe
        public void onGetGenresApiResponseEvent(GenresApiHelper.GenresApiResponseEvent event) {
            // Null events, events meant for another activity and events failing the content
            // constraint are ignored; only an event passing all three checks is removed from
            // EventManager.
            if (event == null || event.getObject() == null) return;

            if (!event.canBeProcessed(GenresActivity.class))    return;
            if (!event.satisfiesContentConstraint(null))    return;

            // Don't produce the same event again.
            EventManager.getInstance().removeEvent(event.getUuid());

            updateUi(event.getObject().getGenres());

            stopProgress();
        }

        @Subscribe
        public void onGetStylesByGenreApiResponseEvent(
                StylesByGenreApiHelper.StylesByGenreApiResponseEvent event) {
            if (event == null || event.getObject() == null) return;

            if (!event.canBeProcessed(GenresActivity.class))    return;
            if (!event.satisfiesContentConstraint(null))    return;

            // Don't produce the same event again.
            EventManager.getInstance().removeEvent(event.getUuid());

            // The styles response holds a single genre whose styles become its children, so it is
            // wrapped in a one-element list for updateUi.
            List<GenreModel> dataList = new ArrayList<>(1);
            dataList.add(event.getObject().getGenre());

            updateUi(dataList);

            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {
            if (event == null || event.getObject() == null) return;

            if (!event.canBeProcessed(GenresActivity.class))    return;
            if (!event.satisfiesContentConstraint(null))    return;

            // Don't produce the same event again.
            EventManager.getInstance().removeEvent(event.getUuid());

            // On error the list is shown empty only if nothing was loaded before, so earlier data
            // stays on screen.
            if (((GenresExpandableAdapter) exlvGenres.getExpandableListAdapter()).getDataList()
                    .size() == 0) {
                updateUi(new ArrayList<GenreModel>());
            }

            Timber.i(event.getObject().toString());

            stopProgress();

            // The alert text is the error body passed through CommonUtils.checkString, with the
            // service-unavailable string as its default.
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null,
                    getString(R.string.error), true,
                    CommonUtils.checkString(event.getObject().getErrorBody(),
                            getString(R.string.service_unavailable)));
        }

    }

}
