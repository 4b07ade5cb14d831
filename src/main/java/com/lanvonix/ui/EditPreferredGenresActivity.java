/*
 * Shows the genres returned by the genre-names API as toggleable chips in a flow layout and sends
 * the chosen ids back through the set-favorite-genres API. onCreate styles the screen, seeds the
 * working selection from the logged user or an empty set, and starts a thread that waits on a
 * latch. onResume registers the bus subscribers and then opens the latch, so the request posted
 * back on the UI thread is answered while subscribers listen. Replies arrive through
 * LocalSubscribers: the genre list fills the chips, the save reply updates the stored user and
 * closes the screen, and errors show a dialog.
 */
package com.lanvonix.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvonix.R;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.GenreModel;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.interfaces.ToolbarTitleFormatter;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.GenreNamesApiHelper;
import com.lanvonix.rest.helpers.SetFavoriteGenresApiHelper;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.ArrayUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.CustomRenderScriptBlur;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.ImplementedMapEntry;
import com.squareup.otto.Subscribe;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.apmem.tools.layouts.FlowLayout;

import timber.log.Timber;

public class EditPreferredGenresActivity extends BaseActivity implements ToolbarTitleFormatter {
    public static final int REQUEST_CODE = 120;

    @Bind(R.id.blurView) BlurView blurView;
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.rlMainContainer) RelativeLayout rlMainContainer;
    @Bind(R.id.nsvScrollContainer) NestedScrollView nsvScrollContainer;
    @Bind(R.id.llGenresContainer) LinearLayout llGenresContainer;
    @Bind(R.id.flGenresContainer) FlowLayout flGenresContainer;
    /**
     * Activity that opened this screen, read from the intent extra; it is only used to choose
     * between the plain and the blurred setup.
     */
    private Class<?> navParent = null;
    private LocalSubscribers localSubscribers = null;
    /**
     * Working selection: chip clicks add and remove entries and saveFavoriteGenres sends it. For a
     * logged user it is the set returned by getLoggedUser, not a new set.
     */
    private Set<GenreModel> favoriteGenres = null;

    // Released in onResume so the genre names request starts once the bus is registered
    private CountDownLatch getGenreNamesLatch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_preferred_genres);
        ButterKnife.bind(this);
        navParent = (Class) getIntent().getSerializableExtra("com.lanvonix.INTENT_EXTRA_NAVPARENT");
        localSubscribers = new LocalSubscribers();
        getGenreNamesLatch = new CountDownLatch(1);
        // When opened from login or register, the blur and toolbar setup are skipped and the genre
        // list only gets a 10dp top padding; from anywhere else the blurred toolbar and the scroll
        // listener are configured below.
        if (ArrayUtils.inArray(navParent, new Class[] {LoginActivity.class, RegisterActivity.class})) {
            blurView.setVisibility(View.GONE);
            llGenresContainer.setPadding(
                    llGenresContainer.getPaddingLeft(), CommonUtils.dpToPx(this, 10),
                    llGenresContainer.getPaddingRight(), llGenresContainer.getPaddingBottom());
        } else {
            blurView.setVisibility(View.VISIBLE);
            View decorView = getWindow().getDecorView();
            ViewGroup rootView = decorView.findViewById(android.R.id.content);
            Drawable windowBackground = decorView.getBackground();
            blurView.setupWith(rootView)
                    .windowBackground(windowBackground)
                    .blurAlgorithm(new CustomRenderScriptBlur(this, true))
                    .blurRadius(16);
            // Posted so it runs after the first layout pass; the blur starts hidden and is only
            // drawn once the content scrolls away from the top.
            blurView.post(new Runnable() {
                @Override
                public void run() {
                    blurView.setWillNotDraw(true);
                    blurView.invalidate();
                }
            });
            // The title is blanked before the toolbar becomes the action bar, and the navigation
            // arrow simply acts as back.
            if (toolbar != null) {
                toolbar.setTitle("");
                setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white));
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(this, 4));
            }
            nsvScrollContainer.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Reacts only to crossing the top edge. A scroll from 0 to 12 tints the
                    // toolbar and starts drawing the blur, 12 to 30 changes nothing, and 30 back
                    // to 0 clears the tint and stops drawing the blur.
                    if (oldScrollY == 0 && scrollY != 0) {
                        if (toolbar != null) {
                            blurView.setOverlayColor(ContextCompat.getColor(EditPreferredGenresActivity.this,
                                    R.color.gray_40_opacity));
                            blurView.setWillNotDraw(false);
                            blurView.invalidate();
                            toolbar.setBackgroundColor(ContextCompat.getColor(EditPreferredGenresActivity.this,
                                    R.color.gray_40_opacity));
                        }
                    } else if (scrollY == 0) {
                        if (toolbar != null) {
                            blurView.setOverlayColor(ContextCompat.getColor(EditPreferredGenresActivity.this,
                                    android.R.color.transparent));
                            blurView.setWillNotDraw(true);
                            blurView.invalidate();
                            toolbar.setBackgroundColor(ContextCompat.getColor(EditPreferredGenresActivity.this,
                                    android.R.color.transparent));
                        }
                    }
                }
            });
        }
        // Without a logged user the selection is empty, so every chip starts unselected.
        if (UserHelper.getInstance(this).userIsLogged())
            favoriteGenres = UserHelper.getInstance(this).getLoggedUser().getFavoriteGenres();
        else
            favoriteGenres = new HashSet<>();
        // Content stays hidden until updateUi receives a non-empty genre list.
        rlMainContainer.setVisibility(View.GONE);
        // The thread blocks until onResume counts the latch down, then hands getGenreNames to the
        // UI thread.
        new GetGenreNamesThread().start();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(localSubscribers);
        // Only the first resume opens the latch; on later resumes the count is already zero and
        // the step is skipped.
        if (getGenreNamesLatch.getCount() > 0)
            getGenreNamesLatch.countDown();
        // Asks EventManager to produce events for this activity class only after the subscribers
        // are registered to receive them.
        EventManager.getInstance().produceEvents(EditPreferredGenresActivity.class);
    }

    @Override
    public void onPause() {
        // While the screen is paused, replies are not handled by these subscribers.
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    @Override
    public SpannableString formatToolbarTitle(String title) {
        title = CommonUtils.checkString(title, "");
        try {
            ArrayList fontsRanges = new ArrayList<>(),
                    colorsRanges = new ArrayList<>();
            // Both ranges span the whole title, [0, length): for "Genres" that is {0, 6}, set in
            // Roboto Regular and in the color from getFormattedToolbarTitleColor.
            fontsRanges.add(new ImplementedMapEntry(new Integer[] {0, title.length()}, "Roboto/Roboto-Regular.ttf"));
            colorsRanges.add(new ImplementedMapEntry(new Integer[] {0, title.length()}, Integer.valueOf(getFormattedToolbarTitleColor())));
            return FontUtils.styleStringWithFontsAndForegroundColors(this, title, fontsRanges, colorsRanges);
        } catch (Exception ex) {
            // Any styling failure is logged, and null is returned instead of a styled title.
            Timber.e(ex, null);
            return null;
        }
    }

    @Override
    public int getFormattedToolbarTitleColor() {
        return ContextCompat.getColor(this, android.R.color.white);
    }

    private void updateUi(List<GenreModel> genres) {
        // A null or empty list returns before the chips are cleared or the content is shown, so
        // the error path that passes an empty list leaves the screen hidden.
        if (genres == null || genres.isEmpty())
            return;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clearing first keeps a second call from duplicating chips.
        flGenresContainer.removeAllViews();
        for (GenreModel genre : genres) {
            if (genre == null)
                continue;
            final View genreView = layoutInflater.inflate(R.layout.favorite_genre_item_view,
                    flGenresContainer, false);
            TextView tvName = (TextView) genreView.findViewById(R.id.tvName);
            tvName.setText(genre.getName());
            // The genre is stored as the view tag so the click handler can read it back from the
            // view.
            genreView.setTag(genre);
            // The initial selection comes from checking whether the working set contains the
            // genre.
            genreView.setSelected(favoriteGenres.contains(genre));
            genreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        GenreModel genre = (GenreModel) genreView.getTag();
                        if (genre != null) {
                            // Membership is changed according to the current selected state before
                            // that state flips, which keeps the set and the chip in step: a
                            // selected chip is removed from the set, then deselected.
                            if (genreView.isSelected())
                                favoriteGenres.remove(genre);
                            else
                                favoriteGenres.add(genre);
                            genreView.setSelected(!genreView.isSelected());
                        }
                    } catch (Exception ex) {
                        Timber.e(ex, null);
                    }
                }
            });
            flGenresContainer.addView(genreView);
        }
        rlMainContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public String getGAScreenName() {
        return "Genuri favorite";
    }

    /**
     * Otto subscribers for this screen's API replies. Each handler ignores null events, events not
     * meant for this activity class and events that fail the content check, and it removes an
     * accepted event from EventManager by its uuid before acting on it.
     */
    private class LocalSubscribers extends AbstractSubscribers {
        @Subscribe
        public void onGenreNamesApiResponseEvent(GenreNamesApiHelper.GenreNamesApiResponseEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(EditPreferredGenresActivity.class)
                    || !event.satisfiesContentConstraint(null))
                return;
            EventManager.getInstance().removeEvent(event.getUuid());
            updateUi(event.getObject().getGenres());
            stopProgress();
        }

        @Subscribe
        public void onSetFavoriteGenresApiResponseEvent(SetFavoriteGenresApiHelper.SetFavoriteGenresApiResponseEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(EditPreferredGenresActivity.class)
                    || !event.satisfiesContentConstraint(null))
                return;
            EventManager.getInstance().removeEvent(event.getUuid());
            if (UserHelper.getInstance(EditPreferredGenresActivity.this).userIsLogged()) {
                UserModel user = UserHelper.getInstance(EditPreferredGenresActivity.this).getLoggedUser();
                // The stored set is rebuilt from the genres in the reply, not from favoriteGenres.
                // It is written to the database before the user is fetched again with the true
                // flag.
                user.setFavoriteGenres(new HashSet<>(event.getObject().getGenres()));
                DatabaseUtils.saveUser(EditPreferredGenresActivity.this, user);
                UserHelper.getInstance(EditPreferredGenresActivity.this).getLoggedUser(true);
            }
            stopProgress();
            // The screen closes only after a successful save reply; on an error it stays open and
            // shows the dialog.
            finish();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(EditPreferredGenresActivity.class)
                    || !event.satisfiesContentConstraint(null))
                return;
            EventManager.getInstance().removeEvent(event.getUuid());
            Timber.i(event.getObject().toString());
            // A failed genre-names call passes an empty list to updateUi, which leaves the content
            // hidden. Every accepted error then stops the progress and shows a dialog with the
            // error body or the service-unavailable text.
            if (event.getObject().getUrl() != null && event.getObject().getUrl().toString()
                    .equals(ApiServiceUtils.getGenreNamesMethodUrl()))
                updateUi(new ArrayList<GenreModel>());
            else if (event.getObject().getUrl() != null && event.getObject().getUrl().toString()
                    .equals(ApiServiceUtils.getSetFavoriteGenresMethodUrl()))
                ;
            stopProgress();
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null,
                    getString(R.string.error), true, CommonUtils.checkString(event.getObject().getErrorBody(),
                            getString(R.string.service_unavailable)));
        }
    }

    @OnClick(R.id.btnSave)
    public void saveFavoriteGenres() {
        // Progress starts here and is stopped by either the save reply or the error handler.
        startProgress();
        // Ids are sent as one comma-joined string in the set's iteration order: ids 3 and 7 give
        // "3,7", and an empty selection sends "".
        Integer[] ids = new Integer[favoriteGenres.size()];
        int i = 0;
        for (GenreModel genre : favoriteGenres) {
            if (genre == null)
                continue;
            ids[i++] = genre.getId();
        }
        SetFavoriteGenresApiHelper.request(this, new SetFavoriteGenresApiHelper.SetFavoriteGenresApiRequestEvent(
                new Class[] {EditPreferredGenresActivity.class}, null,
                ids.length > 0 ? TextUtils.join(",", ids) : ""));
    }

    private void getGenreNames() {
        // Progress stays on until the genre-names reply or the error handler calls stopProgress.
        startProgress();
        GenreNamesApiHelper.request(this, new GenreNamesApiHelper.GenreNamesApiRequestEvent(
                new Class[] {EditPreferredGenresActivity.class}, null, null));
    }

    /**
     * BaseActivity switches for this screen: the exit mechanism is off, while playback controls
     * and the media session connection are on.
     */
    @Override
    protected boolean useExitMechanism() {
        return false;
    }

    @Override
    public boolean shouldDisplayPlaybackControls() {
        return true;
    }

    @Override
    public boolean shouldConnectToMediaSession() {
        return true;
    }

    private class GetGenreNamesThread extends Thread {
        @Override
        public void run() {
            try {
                // Runs off the UI thread so waiting on the latch never blocks it; the request
                // itself is started back on the UI thread.
                getGenreNamesLatch.await();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getGenreNames();
                    }
                });
            } catch (InterruptedException e) {
                // An interrupt while waiting is only logged, and in that case the genre list is
                // never requested.
                Timber.e(e, null);
            }
        }
    }
}
