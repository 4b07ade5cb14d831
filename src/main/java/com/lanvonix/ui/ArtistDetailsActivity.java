/*
 * Shows one artist's details: the artist id comes from the launching intent, the details request
 * is sent once the first onResume has run, and the response fills the header, favorite checkbox,
 * HTML bio and a tabbed pager of top songs and top albums. Network replies arrive as bus events
 * handled by LocalSubscribers, which is registered only between onResume and onPause, and each
 * handler removes its event from EventManager and stops the progress indicator.
 * getArtistDetailsLatch holds the request thread until the subscribers are registered, and
 * attachedFragmentsCountDownLatch waits for tab fragments to attach before the selected tab is
 * asked for its height. Favorite toggles, play-all requests and API errors take the same event
 * path, and a favorite change is handed back to the caller through setResult.
 */
package com.lanvonix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvonix.R;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.base.BaseFragment;
import com.lanvonix.db.models.ArtistModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.interfaces.ToolbarTitleFormatter;
import com.lanvonix.player.MusicProvider;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.AddRemoveFavoritesApiHelper;
import com.lanvonix.rest.helpers.ArtistDetailsApiHelper;
import com.lanvonix.rest.helpers.SongsOrAlbumsByArtistApiHelper;
import com.lanvonix.rest.pojos.AddRemoveFavoritesApiRequestPojo;
import com.lanvonix.rest.pojos.ArtistDetailsApiRequestPojo;
import com.lanvonix.rest.pojos.SongsByArtistApiResponsePojo;
import com.lanvonix.rest.pojos.SongsOrAlbumsByArtistApiRequestPojo;
import com.lanvonix.ui.fragments.SearchFragment;
import com.lanvonix.ui.fragments.TopArtistAlbumsFragment;
import com.lanvonix.ui.fragments.TopArtistSongsFragment;
import com.lanvonix.ui.fragments.TopFragment;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CheckBoxInteractionListener;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.CustomRenderScriptBlur;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.utils.ImplementedMapEntry;
import com.lanvonix.views.SwipeableViewPager;
import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import timber.log.Timber;

/**
 * ToolbarTitleFormatter lets the activity style its own title, and TopFragment.Callbacks lets the
 * tab fragments report when they attach and which height they need.
 */
public class ArtistDetailsActivity extends BaseActivity implements ToolbarTitleFormatter, TopFragment.Callbacks {


    public static final int REQUEST_CODE = 110;
    /**
     * Result code set when the favorite status changes; the returned intent carries the artist id
     * and the new favorite flag.
     */
    public static final int RESULT_ARTIST_FAVORITE_STATUS_CHANGED = 10110;

    @Bind(R.id.blurView)
    BlurView blurView;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.rlMainContainer)
    RelativeLayout rlMainContainer;
    @Bind(R.id.nsvScrollContainer)
    NestedScrollView nsvScrollContainer;
    @Bind(R.id.llPhoto)
    LinearLayout llPhoto;
    @Bind(R.id.ivPhoto)
    ImageView ivPhoto;
    @Bind(R.id.tvName)
    TextView tvName;
    @Bind(R.id.tvSongsAndAlbumsCounter)
    TextView tvSongsAndAlbumsCounter;
    @Bind(R.id.cbToggleFavorite)
    CheckBox cbToggleFavorite;
    @Bind(R.id.llTopContainer)
    LinearLayout llTopContainer;
    @Bind(R.id.tabs)
    TabLayout tabLayout;
    @Bind(R.id.tabsPager)
    ViewPager tabsPager;
    @Bind(R.id.llArtistOtherInfoContainer)
    LinearLayout llArtistOtherInfoContainer;
    @Bind(R.id.tvContentHtml)
    TextView tvContentHtml;

    /**
     * Stays null until the details response arrives, which is why every click handler and most
     * subscribers check it before use.
     */
    private ArtistModel artist;
    private LocalSubscribers localSubscribers;
    /**
     * The first latch has a count of one and is released in onResume; the second is rebuilt in
     * each createTabs call with one count per tab added.
     */
    private CountDownLatch getArtistDetailsLatch, attachedFragmentsCountDownLatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_details);
        ButterKnife.bind(this);

        // A missing extra yields -1, and zero or negative ids finish the activity at once, before
        // the subscribers and the latch exist; finishing inside onCreate also skips onStart and
        // onResume.
        final int artistId = getIntent().getIntExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", -1);
        if (artistId <= 0) {
            Toast.makeText(this, getString(R.string.service_unavailable), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        localSubscribers = new LocalSubscribers();
        // A count of one makes the request thread started at the end of onCreate block until
        // onResume counts down, so the details response cannot come back before LocalSubscribers
        // is on the bus.
        getArtistDetailsLatch = new CountDownLatch(1);

        // setup blur effect
        final View decorView = getWindow().getDecorView();
        final View rootView = decorView.findViewById(android.R.id.content);
        final Drawable windowBackground = decorView.getBackground();

        // The blur samples the content root and paints the window background beneath it, with a
        // radius of 16.
        blurView.setupWith(rootView)
                .windowBackground(windowBackground)
                .blurAlgorithm(new CustomRenderScriptBlur(this, true))
                .blurRadius(16.0F);


        // start with the blur not drawn until the content is scrolled
        blurView.post(new Runnable() {
            @Override
            public void run() {
                // Posting delays this until the view is attached and laid out, so the blur starts
                // hidden and appears only once the scroll listener below turns drawing on.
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
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(this, 4.0F));
        }

        // listen for scrolling event
        nsvScrollContainer.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Only the step away from the top and the return to it change anything: scrolling
                // 0 to 40 turns the blur and tinted toolbar on, 40 to 80 changes nothing, and 80
                // to 0 makes both transparent again.
                if (oldScrollY == 0 && scrollY != 0) {

                    if (toolbar != null) {
                        blurView.setOverlayColor(ContextCompat.getColor(ArtistDetailsActivity.this, R.color.gray_40_opacity));
                        blurView.setWillNotDraw(false);
                        blurView.invalidate();
                        toolbar.setBackgroundColor(ContextCompat.getColor(ArtistDetailsActivity.this, R.color.gray_40_opacity));
                    }
                } else if (scrollY == 0) {
                    if (toolbar != null) {
                        blurView.setOverlayColor(ContextCompat.getColor(ArtistDetailsActivity.this, android.R.color.transparent));
                        blurView.setWillNotDraw(true);
                        blurView.invalidate();
                        toolbar.setBackgroundColor(ContextCompat.getColor(ArtistDetailsActivity.this, android.R.color.transparent));
                    }
                }
            }
        });

        // The initial unchecked state is set before the listeners are attached, so this change in
        // code never reaches them and sends no favorite request.
        cbToggleFavorite.setButtonDrawable(ContextCompat.getDrawable(this, R.drawable.bg_fav_checkbox));
        cbToggleFavorite.setChecked(false);
        cbToggleFavorite.setOnTouchListener(favoriteCheckBoxInteractionListener);
        cbToggleFavorite.setOnCheckedChangeListener(favoriteCheckBoxInteractionListener);

        // first hide tops
        showTops(false);

        // hide all content until data loads
        rlMainContainer.setVisibility(View.GONE);

        // The thread starts now but waits on getArtistDetailsLatch, so the actual request is made
        // only after onResume.
        new GetArtistDetailsThread(artistId).start();
    }


    @Override
    public void onResume() {
        super.onResume();

        // The id is checked again here, but once artist is loaded a missing id no longer ends the
        // screen.
        final int artistId = getIntent().getIntExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", -1);
        if (artist == null && artistId <= 0) {
            Toast.makeText(this, getString(R.string.service_unavailable), Toast.LENGTH_LONG).show();
            finish();
        }

        // Registration on every resume pairs with the unregister in onPause, so the handlers run
        // only while the screen is in the foreground.
        BusProvider.getInstance().register(localSubscribers);

        // release the thread waiting to request the artist details
        if (getArtistDetailsLatch.getCount() > 0)
            getArtistDetailsLatch.countDown();


        // Called after registering so that events EventManager produces for this activity reach
        // the handlers now on the bus; each handler then removes its event by uuid.
        EventManager.getInstance().produceEvents(ArtistDetailsActivity.class);
    }

    @Override
    public void onPause() {
        // Unregistering comes before super.onPause, so from this point no bus event reaches the
        // handlers until the next resume.
        BusProvider.getInstance().unregister(localSubscribers);

        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_search_white_24dp));

        // Expanding the search action opens SearchFragment in flSearchContainer and collapsing it
        // pops that fragment again; returning true lets the expand or collapse go ahead.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                openSearchFragment();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                closeSearchFragment();
                return true;
            }
        });

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query goes to the SearchFragment in flSearchContainer with
                // SearchFragment.LIMIT and offset 0; if no such fragment is present the query is
                // dropped, and returning true marks the submit as handled.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flSearchContainer);
                if (fragment instanceof SearchFragment) {
                    ((SearchFragment) fragment).search(true, query, SearchFragment.LIMIT, 0);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the SearchView's default handling, so no
                // search runs while typing.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The fragment is added to the back stack under the name "search_opened", which
     * closeSearchFragment pops by name.
     */
    private void openSearchFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.flSearchContainer, SearchFragment.newInstance(false), SearchFragment.FRAGMENT_TAG)
                .addToBackStack("search_opened");

        // commit would throw IllegalStateException once state is saved, so then the transaction is
        // committed anyway, accepting it may be lost on restore.
        if (fm.isStateSaved()) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
        try {
            // Running pending transactions now puts SearchFragment in place at once, so a query
            // submitted right after expanding finds it; any failure is only logged.
            fm.executePendingTransactions();
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    private void closeSearchFragment() {
        FragmentManager fm = getSupportFragmentManager();

        try {
            // POP_BACK_STACK_INCLUSIVE also removes the "search_opened" entry itself, restoring
            // what was shown before the search; if that name is not on the stack nothing is
            // popped.
            fm.popBackStackImmediate("search_opened", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    @Override
    public SpannableString formatToolbarTitle(String originalTitle) {
        // Both spans cover the range from 0 to the title length, for example {0, 6} for "Artist",
        // so the font and the color apply to the whole title; on any exception the method returns
        // null.
        originalTitle = CommonUtils.checkString(originalTitle, "");
        SpannableString spannableString = null;
        try {
            // first do fonts
            ArrayList fonts = new ArrayList<>();
            fonts.add(new ImplementedMapEntry(new Integer[]{0, originalTitle.length()},
                    "Roboto/Roboto-Regular.ttf"));

            // now do colors
            ArrayList colors = new ArrayList<>();

            colors.add(new ImplementedMapEntry(new Integer[]{0, originalTitle.length()},
                    Integer.valueOf(getFormattedToolbarTitleColor())));

            spannableString = FontUtils.styleStringWithFontsAndForegroundColors(this,
                    originalTitle, fonts, colors);
        } catch (Exception e) {
            Timber.e(e, null);
        }

        return spannableString;
    }

    @Override
    public int getFormattedToolbarTitleColor() {
        // The same white is used for the toolbar title color returned to callers of the formatter.
        return ContextCompat.getColor(this, android.R.color.white);
    }

    @Override
    public String getGAScreenName() {
        return "Detalii artist";
    }

    @Override
    public void onBasePlaybackStateChanged(PlaybackStateCompat state) {
        try {
            // Index 0 holds the songs fragment only when the artist has top songs, so the
            // instanceof check skips the albums-only case; before createTabs sets an adapter the
            // cast fails and the exception is only logged.
            BaseFragment songsFragment = (BaseFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(0);
            if (songsFragment != null && songsFragment.isAdded() && songsFragment.isVisible()) {
                if (songsFragment instanceof TopArtistSongsFragment) {
                    ((TopArtistSongsFragment) songsFragment).setCurrentSongState(state);
                }
            }
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    @Override
    public void onBaseMetadataChanged(MediaMetadataCompat metadata) {
        try {
            // Metadata is forwarded under the same rules as the playback state, reaching the songs
            // tab only when it is added and visible.
            TopFragment songsFragment = (TopFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(0);
            if (songsFragment != null && songsFragment.isAdded() && songsFragment.isVisible()) {
                if (songsFragment instanceof TopArtistSongsFragment) {
                    ((TopArtistSongsFragment) songsFragment).setCurrentSong(metadata);
                }
            }
        } catch (Exception e) {
            Timber.e(e, null);
        }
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
     * Grouping the bus handlers in one object lets onResume and onPause register and unregister
     * them all together.
     */
    private class LocalSubscribers extends AbstractSubscribers {

        public LocalSubscribers() {
        }

        @Subscribe
        public void onArtistDetailsApiResponseEvent(ArtistDetailsApiHelper.ArtistDetailsApiResponseEvent event) {
            // Every handler first drops null events, events without a payload and events not
            // addressed to this activity class.
            if (event == null || event.getObject() == null ||
                    !event.canBeProcessed(ArtistDetailsActivity.class)) {
                return;
            }

            // constraint
            if (!event.satisfiesContentConstraint(null))
                return;

            // The event is removed by uuid once accepted, so EventManager does not hand it out
            // again on a later resume.
            EventManager.getInstance().removeEvent(event.getUuid());

            // The response replaces artist even when it carries none; the content then stays
            // hidden, but the progress indicator still stops.
            artist = event.getObject().getArtist();

            if (artist != null) {
                updateArtistDetailsUi();
                // Tabs are built from the same artist after the header, and the main container is
                // shown only afterwards.
                createTabs(artist);

                rlMainContainer.setVisibility(View.VISIBLE);
            }

            stopProgress();
        }

        @Subscribe
        public void onAddRemoveFavoriteArtistApiResponseEvent(AddRemoveFavoritesApiHelper.AddRemoveFavoritesApiResponseEvent<ArtistModel> event) {
            if (event == null || event.getObject() == null ||
                    !event.canBeProcessed(ArtistDetailsActivity.class)) {
                return;
            }

            // constraint
            if (artist == null || !event.satisfiesContentConstraint(artist.getId()))
                return;

            EventManager.getInstance().removeEvent(event.getUuid());

            // make UI updates
            artist.setIsFavorite(!artist.isFavorite() ? 1 : 0);
            // The local flag is flipped only when the call succeeds, for example true becomes 0;
            // the box was already toggled by the user, so setChecked normally leaves it as it is.
            cbToggleFavorite.setChecked(artist.isFavorite());

            // return the new favorite status to the caller
            Intent returnIntent = new Intent();
            returnIntent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", artist.getId());
            returnIntent.putExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", artist.getIsFavorite());
            // The result is delivered to the caller when this activity finishes, and only the most
            // recent setResult call counts.
            setResult(RESULT_ARTIST_FAVORITE_STATUS_CHANGED, returnIntent);

            stopProgress();
        }

        @Subscribe
        public void onGetArtistSongsApiResponseEvent(SongsOrAlbumsByArtistApiHelper.SongsOrAlbumsByArtistApiResponseEvent<SongsByArtistApiResponsePojo> event) {
            if (event == null || event.getObject() == null ||
                    !event.canBeProcessed(ArtistDetailsActivity.class)) {
                return;
            }

            // constraint
            if (artist == null || !event.satisfiesContentConstraint(artist.getId()))
                return;

            EventManager.getInstance().removeEvent(event.getUuid());

            // A non-empty song list becomes a copy set as the current playlist, and its first song
            // starts playing while playback history is reset; without a media controller the
            // playlist is set but nothing plays.
            if (event.getObject().getSongs() != null && !event.getObject().getSongs().isEmpty()) {
                // set these songs as the current playlist
                MusicProvider.getInstance().setSongPlaylist(new ArrayList<>(event.getObject().getSongs()));

                if (getMediaControllerCompat() != null) {
                    SongHelper.playThisSongAndResetHistory(event.getObject().getSongs().get(0), getMediaControllerCompat());
                }
            } else {
                // A missing or empty song list is shown as a short service-unavailable toast.
                Toast.makeText(ArtistDetailsActivity.this,
                        getString(R.string.service_unavailable), Toast.LENGTH_SHORT).show();
            }


            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {
            if (event == null || event.getObject() == null ||
                    !event.canBeProcessed(ArtistDetailsActivity.class)) {
                return;
            }

            // constraint
            if (event.getObject().getUrl() != null
                    && (event.getObject().getUrl().toString().equals(ApiServiceUtils.getAddFavoriteArtistMethodUrl())
                    || event.getObject().getUrl().toString().equals(ApiServiceUtils.getRemoveFavoriteArtistMethodUrl())
                    || event.getObject().getUrl().toString().equals(ApiServiceUtils.getSongsByArtistMethodUrl()))) {
                // Errors from the favorite and songs-by-artist calls must match the current
                // artist's id, because those requests were tagged with it; all other errors must
                // meet the null constraint used by the details request.
                if (artist == null || !event.satisfiesContentConstraint(artist.getId()))
                    return;
            } else if (!event.satisfiesContentConstraint(null)) {
                return;
            }


            EventManager.getInstance().removeEvent(event.getUuid());
            // The error payload is logged at info level before the UI is updated.
            Timber.i(event.getObject().toString());

            if (event.getObject().getUrl() != null
                    && (event.getObject().getUrl().toString().equals(ApiServiceUtils.getAddFavoriteArtistMethodUrl())
                    || event.getObject().getUrl().toString().equals(ApiServiceUtils.getRemoveFavoriteArtistMethodUrl()))) {
                // make UI updates
                artist.setIsFavorite(artist.isFavorite() ? 1 : 0);
                // The stored flag flips only on success, so after a failed favorite call the box
                // is set back to the stored value, undoing the user's toggle.
                cbToggleFavorite.setChecked(artist.isFavorite());

                Intent returnIntent = new Intent();
                returnIntent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", artist.getId());
                returnIntent.putExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", artist.getIsFavorite());
            }

            stopProgress();

            // The dialog shows the server's error body, or the service-unavailable text when
            // checkString falls back to it.
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(),
                    null, getString(R.string.error),
                    true,
                    CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.service_unavailable))
            );

        }
    }

    private void updateArtistDetailsUi() {
        if (artist == null) return;

        tvName.setText(artist.getName());
        // Each counter reads as number and plural, for example 3 plus the quantity string for 3
        // albums; Locale.US keeps the digits ASCII, and the songs text comes first in
        // text_dot_text.
        String roundedCounterForAlbumsText =
                String.format(Locale.US, "%d %s", artist.getAlbumCount(),
                        getResources().getQuantityString(R.plurals.albums, artist.getAlbumCount()));
        String roundedCounterForSongsText =
                String.format(Locale.US, "%d %s", artist.getSongCount(),
                        getResources().getQuantityString(R.plurals.songs, artist.getSongCount()));
        tvSongsAndAlbumsCounter.setText(getString(R.string.text_dot_text,
                roundedCounterForSongsText,
                roundedCounterForAlbumsText));

        try {
            // The image URL is adjusted to 600 by 600 with the default crop mode and cropped to a
            // circle, and the rounded placeholder is used both while loading and on error.
            Picasso.with(this)
                    .load(CommonUtils.adjustPictureUrl(artist.getImageUrl(), 600, 600, Constants.DEFAULT_CROP_MODE))
                    .transform(new CropCircleTransformation())
                    .placeholder(R.drawable.placeholder_artist_rounded)
                    .error(R.drawable.placeholder_artist_rounded)
                    .into(ivPhoto);
        } catch (IllegalArgumentException iae) {
            // Picasso throws IllegalArgumentException for an empty path, so in that case the
            // placeholder is set directly on the image view.
            ivPhoto.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.placeholder_artist_rounded));
        }
        tvName.setText(artist.getName());

        cbToggleFavorite.setChecked(artist.isFavorite());

        // The bio container and text appear only when the artist has HTML content; otherwise the
        // text is also cleared to null.
        llArtistOtherInfoContainer.setVisibility(artist.hasContentHtml() ?
                View.VISIBLE : View.GONE);
        tvContentHtml.setVisibility(artist.hasContentHtml() ? View.VISIBLE : View.GONE);
        tvContentHtml.setText(artist.hasContentHtml() ?
                Html.fromHtml(artist.getContentHtml()) : null);
    }

    private void createTabs(ArtistModel artist) {
        // Null or missing tops return early and leave the tabs hidden, as set by showTops(false)
        // in onCreate.
        if (artist == null) return;

        // check to see which tops we have
        List topSongs = artist.getTopSongs();
        List topAlbums = artist.getTopAlbums();

        if ((topSongs == null || topSongs.isEmpty()) && (topAlbums == null || topAlbums.isEmpty())) {
            return; // no tabs to be added, so we can leave
        }

        // One count per non-empty list, so songs alone give 1 and songs plus albums give 2;
        // onFragmentAttached counts it down.
        attachedFragmentsCountDownLatch = new CountDownLatch(
                (topSongs == null || topSongs.isEmpty() ? 0 : 1) + (topAlbums == null || topAlbums.isEmpty() ? 0 : 1)
        );

        // Old tab fragments left in the fragment manager would be reattached in place of the new
        // ones, so the current adapter is dropped and those fragments are removed first.
        tabsPager.setAdapter(null);
        FragmentUtils.removeFragments(getSupportFragmentManager(), TopFragment.class);

        // now setup our tabs
        final SectionsPagerAdapter sectionsPagerAdapter =
                new SectionsPagerAdapter(getSupportFragmentManager(), this);


        // Songs are added before albums, so index 0 is the songs tab whenever top songs exist,
        // which the playback and favorite forwarders rely on.
        if (topSongs != null && !topSongs.isEmpty()) {
            sectionsPagerAdapter.addFragment(
                    TopArtistSongsFragment.newInstance(true, artist, new ArrayList<>(topSongs))
            );
        }

        if (topAlbums != null && !topAlbums.isEmpty()) {
            sectionsPagerAdapter.addFragment(
                    TopArtistAlbumsFragment.newInstance(true, artist, new ArrayList<>(topAlbums))
            );
        }

        // Set up the ViewPager with the sections adapter.
        tabsPager.setAdapter(sectionsPagerAdapter);
        // With at most two pages, an offscreen limit of 1 keeps both tab fragments attached at
        // once.
        tabsPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(tabsPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection reports the tab's screen name, bolds its title and asks its
                // fragment to report a height, which reaches the pager through onHeightRequested.
                tabsPager.setCurrentItem(tab.getPosition());
                sendGAHit(((BaseFragment) sectionsPagerAdapter.getItem(tab.getPosition())).getGAScreenName());
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView tvTabTitle = ButterKnife.findById(tabView, R.id.tvTabTitle);
                    tvTabTitle.setTypeface(Typeface.createFromAsset(getAssets(),
                            String.format("fonts/%s", "Roboto/Roboto-Bold.ttf")));
                }

                // refresh height
                ((TopFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(tab.getPosition())).requestHeight();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab != null ? tab.getCustomView() : null;
                if (tabView != null) {
                    TextView tvTabTitle = ButterKnife.findById(tabView, R.id.tvTabTitle);
                    tvTabTitle.setTypeface(Typeface.createFromAsset(getAssets(),
                            String.format("fonts/%s", "Roboto/Roboto-Light.ttf")));
                }
            }

            // Only the first reselection of tab 0 refreshes the height; selecting the already
            // selected first tab during setup below is one such reselection, and later ones are
            // ignored.
            private boolean firstItemAlreadyReselected = false;

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0 && !firstItemAlreadyReselected) {
                    // refresh height
                    ((TopFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(tab.getPosition())).requestHeight();
                    firstItemAlreadyReselected = true;
                }
            }
        });

        // apply custom styling
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final int pos = i;
            TabLayout.Tab tab = tabLayout.getTabAt(pos);
            if (tab != null)
                tab.setCustomView(createTabView(i, sectionsPagerAdapter.getPageTitle(i).toString()));
        }

        // now process default selection
        TabLayout.Tab initialTab = tabLayout.getTabAt(0);
        if (initialTab != null) {
            // Calling select on the first tab fires the listener above, while the screen name and
            // bold font are also applied directly here.
            initialTab.select();
            sendGAHit(((BaseFragment) sectionsPagerAdapter.getItem(initialTab.getPosition())).getGAScreenName());

            View tabView = initialTab != null ? initialTab.getCustomView() : null;
            if (tabView != null) {
                TextView tvTabTitle = ButterKnife.findById(tabView, R.id.tvTabTitle);
                tvTabTitle.setTypeface(Typeface.createFromAsset(getAssets(),
                        String.format("fonts/%s", "Roboto/Roboto-Bold.ttf")));
            }
        }

        // we have things to display
        showTops((topSongs != null && !topSongs.isEmpty())
                || (topAlbums != null && !topAlbums.isEmpty()));

        // The background thread waits at most 1000 ms for the tab fragments to attach, then asks
        // the selected fragment for its height on the UI thread; with two tabs and only one
        // attached, the request still goes out after the timeout.
        new Thread() {
            @Override
            public void run() {
                if (attachedFragmentsCountDownLatch != null) {
                    try {
                        attachedFragmentsCountDownLatch.await(1000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException ie) {
                        Timber.e(ie, null);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TopFragment) ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(tabLayout.getSelectedTabPosition())).requestHeight();
                    }
                });
            }
        }.start();
    }

    /**
     * The tab view is inflated without a parent; when called on the UI thread, runOnUiThread runs
     * the title update at once, so the title is set before the view is returned.
     */
    private View createTabView(int position, final String tabTitle) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.home_top_list_tab_view, null);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvTabTitle = ButterKnife.findById(v, R.id.tvTabTitle);
                tvTabTitle.setText(tabTitle);
            }
        });
        return v;
    }

    /**
     * Holds the tab fragments in the order they were added and returns those same instances from
     * getItem; titles come from a map keyed by fragment class.
     */
    private static class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final List<BaseFragment> mFragmentList = new ArrayList<>();
        private Context context;

        public SectionsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title map is rebuilt on every call, and both titles are upper-cased in the
            // default locale.
            return getTabTitles().get(getItem(position).getClass());
        }

        public void addFragment(BaseFragment fragment) {
            mFragmentList.add(fragment);
        }

        public Map<Class<?>, String> getTabTitles() {
            Map<Class<?>, String> tabTitles = new HashMap<>();
            tabTitles.put(TopArtistSongsFragment.class, getContext().getString(R.string.top_songs).toUpperCase());
            tabTitles.put(TopArtistAlbumsFragment.class, getContext().getString(R.string.top_albums).toUpperCase());

            return tabTitles;
        }
    }

    /**
     * The top container, the tab strip and the pager are always shown or hidden together.
     */
    private void showTops(boolean show) {
        llTopContainer.setVisibility(show ? View.VISIBLE : View.GONE);

        tabLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        tabsPager.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.ivPlayAllSongs)
    public void playAllSongs() {
        // Playback does not start here: the full song list is requested first, and
        // onGetArtistSongsApiResponseEvent starts playing when it arrives.
        if (artist == null) return;

        // first we need to request all the songs by this artist
        getArtistSongs(artist.getId());
    }

    @OnClick(R.id.ivAddToPlaylist)
    public void addToPlaylist() {
        if (artist == null) return;

        // The picker activity gets only the artist id, and its result comes back under
        // AddToPlaylistActivity.REQUEST_CODE.
        Intent myIntent = new Intent(ArtistDetailsActivity.this, AddToPlaylistActivity.class);
        myIntent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", artist.getId());
        startActivityForResult(myIntent, AddToPlaylistActivity.REQUEST_CODE);
        overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
    }

    @OnClick(R.id.ivShare)
    public void share() {
        // Sharing needs non-empty share data from the artist; otherwise the tap does nothing.
        if (artist == null || TextUtils.isEmpty(artist.getShareData()))
            return;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        // FLAG_ACTIVITY_NEW_DOCUMENT and FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET share the same flag
        // bit, so each branch sets the same flag under the name its API level provides.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, artist.getShareData());
        sendIntent.setType("text/plain");

        // The chooser lets the user pick the target app, titled with txt_share_via.
        Intent shareIntent = Intent.createChooser(sendIntent, getResources().getText(R.string.txt_share_via));

        startActivity(shareIntent);
    }

    private void getArtistDetails(int artistId) {
        // Progress starts here and stops in the details handler or the error handler once a reply
        // arrives.
        startProgress();

        ArtistDetailsApiRequestPojo requestData = new ArtistDetailsApiRequestPojo.Builder()
                .id(artistId)
                .build();

        // The request is addressed to this activity class with a null content constraint, which
        // the details handler checks with satisfiesContentConstraint(null).
        ArtistDetailsApiHelper.getArtistDetails(this, new ArtistDetailsApiHelper
                .ArtistDetailsApiRequestEvent(new Class[]{ArtistDetailsActivity.class},
                null, requestData));
    }

    private void getArtistSongs(int artistId) {
        startProgress();

        SongsOrAlbumsByArtistApiRequestPojo requestData = new SongsOrAlbumsByArtistApiRequestPojo.Builder()
                .artistId(artistId)
                .build();

        // The artist id is attached as the content constraint, so the songs and error handlers
        // accept only replies for the artist currently shown.
        SongsOrAlbumsByArtistApiHelper.request(SongsOrAlbumsByArtistApiHelper.Type.SONGS, this,
                new SongsOrAlbumsByArtistApiHelper
                        .SongsOrAlbumsByArtistApiRequestEvent(new Class[]{ArtistDetailsActivity.class},
                        new Integer[]{artistId}, requestData));
    }

    private class GetArtistDetailsThread extends Thread {
        private int id;

        public GetArtistDetailsThread(int artistId) {
            this.id = artistId;
        }

        @Override
        public void run() {
            try {
                // The wait has no timeout and ends when onResume counts down; if the thread is
                // interrupted, the interruption is logged and no request is sent.
                getArtistDetailsLatch.await();

                // The request is sent from the UI thread because getArtistDetails starts the
                // progress indicator.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getArtistDetails(id);
                    }
                });
            } catch (InterruptedException e) {
                Timber.e(e, null);
            }
        }
    }

    /**
     * Shared by the touch and checked-change listeners of the favorite box; onUserCheckedChanged
     * turns a change into an add or remove request for the current artist.
     */
    private CheckBoxInteractionListener favoriteCheckBoxInteractionListener = new CheckBoxInteractionListener() {
        @Override
        public void onUserCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // With no artist loaded no request is sent, and the box keeps its toggled state.
            if (artist == null) return;
            // let's send a message for adding / removing this as a favorite artist

            startProgress();

            AddRemoveFavoritesApiRequestPojo requestData = new AddRemoveFavoritesApiRequestPojo.Builder()
                    .id(artist.getId())
                    .build();

            AddRemoveFavoritesApiHelper.Type callType = AddRemoveFavoritesApiHelper.Type.ARTIST;
            // A checked box sends ADD and an unchecked box sends REMOVE, both tagged with the
            // artist id that the response and error handlers check.
            AddRemoveFavoritesApiHelper.Action actionToPerform = isChecked ? AddRemoveFavoritesApiHelper.Action.ADD : AddRemoveFavoritesApiHelper.Action.REMOVE;
            AddRemoveFavoritesApiHelper.request(callType, actionToPerform, ArtistDetailsActivity.this,
                    new AddRemoveFavoritesApiHelper
                            .AddRemoveFavoritesApiRequestEvent(new Class[]{ArtistDetailsActivity.class},
                            new Integer[]{artist.getId()}, requestData));
        }
    };

    @Override
    public void onFragmentAttached(Class<?> clazz) {
        // The count never goes below zero here, and calls made before createTabs has built a latch
        // are ignored.
        if (attachedFragmentsCountDownLatch != null && attachedFragmentsCountDownLatch.getCount() > 0)
            attachedFragmentsCountDownLatch.countDown();
    }

    @Override
    public void onHeightRequested(int height) {
        // tabsPager must be a SwipeableViewPager in the layout; otherwise the cast fails, the
        // error is logged and the height is dropped.
        try {
            ((SwipeableViewPager) tabsPager).setHeight(height);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    @Override
    public void updateSongFavoriteStatus(int songId, boolean isFavorite) {
        // The base class handles the change first, and then the songs tab is updated when it
        // exists and is added.
        super.updateSongFavoriteStatus(songId, isFavorite);

        try {
            Fragment songFragment = ((SectionsPagerAdapter) tabsPager.getAdapter()).getItem(0);
            if (songFragment instanceof TopArtistSongsFragment) {
                if (songFragment.isAdded()) {
                    ((TopArtistSongsFragment) songFragment).updateSongFavoriteStatus(songId, isFavorite);
                }
            }
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    @Override
    protected boolean useExitMechanism() {
        return false;
    }
}
