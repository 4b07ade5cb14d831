/*
 * Lets the user pick one of their playlists and adds to it a song, album or artist whose id comes
 * from intent extras. onCreate sets up the list hidden and starts a thread that waits on a
 * one-count latch. onResume registers the event bus subscribers and then releases the latch, so
 * the playlists request goes out only after subscribers are on the bus. Responses arrive in
 * LocalSubscribers: playlist data fills the adapter, an add response closes the screen, a
 * new-playlist response clears and reloads the list, and API errors show an alert. Each handler
 * stops the progress that the request methods start.
 */
package com.lanvonix.ui;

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
import butterknife.OnClick;

import com.lanvonix.R;
import com.lanvonix.adapters.PlaylistsAdapter;
import com.lanvonix.adapters.SortFilterSpinnerAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.models.PlaylistModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.interfaces.ToolbarTitleFormatter;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.AddAlbumToPlaylistApiHelper;
import com.lanvonix.rest.helpers.AddArtistToPlaylistApiHelper;
import com.lanvonix.rest.helpers.AddSongToPlaylistApiHelper;
import com.lanvonix.rest.helpers.AddUserPlaylistApiHelper;
import com.lanvonix.rest.helpers.PlaylistsApiHelper;
import com.lanvonix.rest.pojos.AddAlbumToPlaylistApiRequestPojo;
import com.lanvonix.rest.pojos.AddArtistToPlaylistApiRequestPojo;
import com.lanvonix.rest.pojos.AddSongToPlaylistApiRequestPojo;
import com.lanvonix.rest.pojos.AddUserPlaylistApiRequestPojo;
import com.lanvonix.rest.pojos.PlaylistsApiRequestPojo;
import com.lanvonix.ui.dialogfragments.AddPlaylistDialogFragment;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.utils.ImplementedMapEntry;
import com.lanvonix.views.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

/**
 * Activity used by the user to add a song, an album or an artist into one of his playlists.
 */
public class AddToPlaylistActivity extends BaseActivity implements ToolbarTitleFormatter, PlaylistsAdapter.Callbacks, AddPlaylistDialogFragment.Callbacks {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.rvChoosePlaylist)
    RecyclerView rvChoosePlaylist;

    public static final int REQUEST_CODE = 114;

    //adapter
    private PlaylistsAdapter adapter;

    //api request's pagination
    private static final int LIMIT = 1000;

    //dialog fragments
    private AddPlaylistDialogFragment addPlaylistDialogFragment;

    //local subscribers
    private LocalSubscribers localSubscribers;

    //extras
    private int songId = -1;
    /**
     * -1 means the extra was absent. addToPlaylist checks songId, then albumId, then artistId, and
     * uses only the first one that is set.
     */
    private int albumId = -1;
    private int artistId = -1;


    //thread management
    private CountDownLatch getPlaylistsCountDownLatch;

    /**
     * Click listener for the create playlist button
     */
    @OnClick(R.id.bCreatePlaylist)
    void createPlaylist() {
        // The new dialog is kept in the field so that onAdd can dismiss this same instance after
        // the user submits a name.
        addPlaylistDialogFragment = AddPlaylistDialogFragment.newInstance();
        addPlaylistDialogFragment.show(getSupportFragmentManager(), null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_song_to_playlist);
        // Must follow setContentView so the bound views exist; the adapter setup below
        // dereferences rvChoosePlaylist directly.
        ButterKnife.bind(this);

        //local subscribers
        localSubscribers = new LocalSubscribers();

        // Starts at a count of one, so the playlists thread blocks until the first onResume counts
        // it down. Later fetches reuse this latch, which stays at zero, so they proceed at once.
        getPlaylistsCountDownLatch = new CountDownLatch(1);

        //extract the extras
        if (getIntent() != null && getIntent().hasExtra("com.lanvonix.INTENT_EXTRA_SONG_ID"))
            songId = getIntent().getIntExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", -1);
        // Each id is read independently, so an intent may carry more than one; addToPlaylist
        // decides which of them is used.
        if (getIntent() != null && getIntent().hasExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID"))
            albumId = getIntent().getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1);
        if (getIntent() != null && getIntent().hasExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID"))
            artistId = getIntent().getIntExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", -1);

        if (toolbar != null) {
            // The title is styled by formatToolbarTitle; if styling fails it returns null and the
            // toolbar shows no title.
            toolbar.setTitle(formatToolbarTitle(getString(R.string.title_add_in_playlist)));
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_gray1a));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Before Lollipop, a bottom-stroke drawable marks the toolbar edge; the 4 dp elevation
            // is applied on every version.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_white_bottom_stroke_graycc));

            ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(AddToPlaylistActivity.this, 4.0F));
        }


        //init the adapter
        adapter = new PlaylistsAdapter(this, new ArrayList<PlaylistModel>(), PlaylistModel.Type.USER, this);
        // Header, footer and each row's more spinner are disabled, leaving the adapter with just
        // the playlist rows.
        adapter.setHeaderIgnored(true);
        adapter.setFooterIgnored(true);
        adapter.disableMoreSpinner(true); //disables the more spinner
        rvChoosePlaylist.setAdapter(adapter);
        rvChoosePlaylist.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvChoosePlaylist.setLayoutManager(llm);
        rvChoosePlaylist.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration divider = new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.divider_item_decoration_1px_white), false, false, ContextCompat.getColor(this, R.color.grayCC));
        divider.setPadding(CommonUtils.dpToPx(this, 10.0F), ContextCompat.getColor(this, android.R.color.white));
        rvChoosePlaylist.addItemDecoration(divider);

        //make recycler view hidden until the playlists data comes
        rvChoosePlaylist.setVisibility(View.GONE);

        // The thread starts here but stays blocked on the latch until onResume, after the
        // subscribers are registered.
        getPlaylistOnNewThread();
    }

    /**
     * Reuses the adapter's current sort filter, or name ascending (A to Z) when none is set. It
     * requests a single page of up to LIMIT (1000) playlists from offset 0 on a new thread.
     */
    private void getPlaylistOnNewThread() {
        SortFilterSpinnerAdapter.Filter currentFilter = ((PlaylistsAdapter) rvChoosePlaylist.getAdapter()).getCurrentFilter();
        if (currentFilter == null)
            currentFilter = new SortFilterSpinnerAdapter.Filter("name", "asc", getString(R.string.a_to_z));

        Thread getPlaylistsThread = new GetPlaylistsThread(currentFilter.getSortType(), currentFilter.getOrderType(), LIMIT, 0);
        getPlaylistsThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering before releasing the latch puts the subscribers on the bus before the first
        // playlists request is sent.
        BusProvider.getInstance().register(localSubscribers);

        // The count is only ever 1 or 0, so this countdown happens once, on the first resume.
        if (getPlaylistsCountDownLatch.getCount() > 0)
            getPlaylistsCountDownLatch.countDown();

        // Called after registration so that events EventManager produces for this activity can
        // reach LocalSubscribers.
        EventManager.getInstance().produceEvents(AddToPlaylistActivity.class);
    }


    @Override
    public boolean shouldConnectToMediaSession() {
        return true;
    }

    /**
     * Specify if an activity should display the playback controls or not
     */
    @Override
    public boolean shouldDisplayPlaybackControls() {
        return true;
    }


    @Override
    public void onPause() {
        // While paused the subscribers are off the bus, so responses that arrive then are not
        // handled by this screen.
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the left-side enter and exit animations after the back press; closeActivity uses
        // the same pair.
        overridePendingTransition(R.anim.animation_enter_from_left, R.anim.animation_exit_from_left);
    }

    @Override
    public String getGAScreenName() {
        // Picks the screen name from whichever extra is present, checking song, album and artist
        // in the same order as addToPlaylist; returns null when none is present.
        if (getIntent() != null && getIntent().hasExtra("com.lanvonix.INTENT_EXTRA_SONG_ID"))
            return "Playlisturile mele - adauga melodie";
        else if (getIntent() != null && getIntent().hasExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID"))
            return "Playlisturile mele - adauga album";
        else if (getIntent() != null && getIntent().hasExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID"))
            return "Playlisturile mele - adauga artist";
        return null;
    }

    @Override
    public void onItemClicked(PlaylistModel item) {
        // A null item is ignored; otherwise the playlist id is passed to addToPlaylist through
        // AddToPlaylistThread.
        if (item == null)
            return;

        Thread thread = new AddToPlaylistThread(item.getId());
        thread.run();
    }


    /**
     * Not used here.
     */
    @Override
    public void onItemRemoved(PlaylistModel item) {
        //do nothing
    }

    @Override
    public void onAdd(String name) {

        // Progress starts before the request and is stopped by onAddUserPlaylistApiResponseEvent
        // or onApiErrorEvent.
        startProgress();

        AddUserPlaylistApiRequestPojo pojo = new AddUserPlaylistApiRequestPojo.Builder()
                .name(name)
                .build();

        // The Class array names this activity, which matches the
        // canBeProcessed(AddToPlaylistActivity.class) check made in every response handler.
        AddUserPlaylistApiHelper.addUserPlaylist(AddToPlaylistActivity.this, new AddUserPlaylistApiHelper.AddUserPlaylistApiRequestEvent(new Class[]{AddToPlaylistActivity.class}, null, pojo));

        //dismiss dialog
        FragmentUtils.dismissDialogFragment(addPlaylistDialogFragment);
    }

    /**
     * Adds extra song/album/artist to a playlist
     *
     * @param playlistId
     */
    private void addToPlaylist(int playlistId) {
        // Song takes precedence over album, and album over artist: with songId 5 and albumId 7,
        // only the song request is sent. If all three are -1, nothing is sent and no progress is
        // started.
        if (songId != -1) {
            startProgress();

            AddSongToPlaylistApiRequestPojo pojo = new AddSongToPlaylistApiRequestPojo.Builder()
                    .songId(songId)
                    .playlistId(playlistId)
                    .build();

            AddSongToPlaylistApiHelper.addSongToPlaylist(AddToPlaylistActivity.this, new AddSongToPlaylistApiHelper.AddSongToPlaylistApiRequestEvent(new Class[]{AddToPlaylistActivity.class}, null, pojo));
        } else if (albumId != -1) {
            startProgress();

            AddAlbumToPlaylistApiRequestPojo pojo = new AddAlbumToPlaylistApiRequestPojo.Builder()
                    .albumId(albumId)
                    .playlistId(playlistId)
                    .build();

            AddAlbumToPlaylistApiHelper.addAlbumToPlaylist(AddToPlaylistActivity.this, new AddAlbumToPlaylistApiHelper.AddAlbumToPlaylistApiRequestEvent(new Class[]{AddToPlaylistActivity.class}, null, pojo));
        } else if (artistId != -1) {
            startProgress();

            AddArtistToPlaylistApiRequestPojo pojo = new AddArtistToPlaylistApiRequestPojo.Builder()
                    .artistId(artistId)
                    .playlistId(playlistId)
                    .build();

            AddArtistToPlaylistApiHelper.addArtistToPlaylist(AddToPlaylistActivity.this, new AddArtistToPlaylistApiHelper.AddArtistToPlaylistApiRequestEvent(new Class[]{AddToPlaylistActivity.class}, null, pojo));
        }
    }

    /**
     * On a separate thread
     * Call the API to get the user's playlists.
     *
     * @param sortType   - field used for sorting
     * @param orderType  - can be asc desc
     * @param limit      - number of results from the returned result
     * @param offset     - offset for the returned results
     */
    private void getPlaylists(String sortType, String orderType, Integer limit, Integer offset) {
        // Runs from GetPlaylistsThread once the latch opens; the response is handled by
        // onPlaylistsApiResponseEvent.
        startProgress();

        PlaylistsApiRequestPojo pojo = new PlaylistsApiRequestPojo.Builder()
                .offset(offset)
                .limit(limit)
                .sortType(sortType)
                .orderType(orderType)
                .build();

        // Uses the same PlaylistModel.Type.USER as the adapter created in onCreate.
        PlaylistsApiHelper.getPlaylists(AddToPlaylistActivity.this, new PlaylistsApiHelper.PlaylistsApiRequestEvent(new Class[]{AddToPlaylistActivity.class}, null, pojo), PlaylistModel.Type.USER);
    }

    /**
     * Called when the activity must update it's adapter.
     *
     * @param data - {@link PlaylistModel} data used by the adapter
     */
    private void updateUi(ArrayList<PlaylistModel> data) {
        // Null data leaves the list as it was, hidden if nothing has loaded yet.
        if (data == null)
            return;

        PlaylistsAdapter adapter = (PlaylistsAdapter) rvChoosePlaylist.getAdapter();
        // On a reload, onAddUserPlaylistApiResponseEvent clears the adapter before requesting
        // again, so this call receives an emptied list.
        adapter.addItems(data);
        adapter.notifyDataSetChanged();

        // The list stays GONE from onCreate until the first non-null playlist data arrives.
        rvChoosePlaylist.setVisibility(View.VISIBLE);
    }


    @Override
    public SpannableString formatToolbarTitle(String title) {
        title = CommonUtils.checkString(title, "");

        try {

            // One font span and one colour span both cover the whole title, from index 0 to its
            // length; for a 17-character title, each range is {0, 17}.
            ArrayList<ImplementedMapEntry<Integer[], String>> customItemFont = new ArrayList<>();
            customItemFont.add(new ImplementedMapEntry<>(new Integer[]{0, title.length()}, "Roboto/Roboto-Regular.ttf"));
            ArrayList<ImplementedMapEntry<Integer[], Integer>> customItemForegroundColor = new ArrayList<>();
            customItemForegroundColor.add(new ImplementedMapEntry<>(new Integer[]{0, title.length()}, getFormattedToolbarTitleColor()));
            return FontUtils.styleStringWithFontsAndForegroundColors(AddToPlaylistActivity.this, title, customItemFont, customItemForegroundColor);
        } catch (Exception ex) {
            // Any styling failure is logged and yields null instead of a title.
            Timber.e(ex, null);
            return null;
        }
    }

    @Override
    public int getFormattedToolbarTitleColor() {
        return ContextCompat.getColor(AddToPlaylistActivity.this, R.color.gray1A);
    }

    /**
     * Sort changes are ignored, so getPlaylistOnNewThread keeps using the adapter's current filter
     * or the A-to-Z default.
     */
    @Override
    public void onSort(SortFilterSpinnerAdapter.Filter newFilter) {
        //do nothing
    }

    /**
     * Implementation of {@link AbstractSubscribers}.
     * Will store implementations of subscriber methods useful for this particular activity
     */
    private class LocalSubscribers extends AbstractSubscribers {

        /**
         * Every handler here applies the same three guards: a non-null payload, an event
         * processable by this activity, and a passing content-constraint check with null. Accepted
         * events are then removed from EventManager by their uuid.
         */
        @Subscribe
        public void onPlaylistsApiResponseEvent(PlaylistsApiHelper.PlaylistsApiResponseEvent event) {
            if (event == null || event.getObject() == null) {
                return;
            }
            if (!event.canBeProcessed(AddToPlaylistActivity.class)) {
                return;
            }
            if (!event.satisfiesContentConstraint(null)) {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());


            // getPlaylists may yield null, which updateUi ignores; progress is still stopped
            // below.
            updateUi(event.getObject().getPlaylists());

            stopProgress();
        }

        @Subscribe
        public void onAddSongToPlaylistApiResponseEvent(AddSongToPlaylistApiHelper.AddSongToPlaylistApiResponseEvent event) {
            if (event == null || event.getObject() == null)
                return;
            if (!event.canBeProcessed(AddToPlaylistActivity.class))
                return;
            if (!event.satisfiesContentConstraint(null))
                return;

            EventManager.getInstance().removeEvent(event.getUuid());


            // Closing the screen is the only success feedback for an added song; the album and
            // artist handlers do the same.
            closeActivity();

            stopProgress();
        }

        @Subscribe
        public void onAddAlbumToPlaylistApiResponseEvent(AddAlbumToPlaylistApiHelper.AddAlbumToPlaylistApiResponseEvent event) {
            if (event == null || event.getObject() == null)
                return;
            if (!event.canBeProcessed(AddToPlaylistActivity.class))
                return;
            if (!event.satisfiesContentConstraint(null))
                return;

            EventManager.getInstance().removeEvent(event.getUuid());


            closeActivity();

            stopProgress();
        }

        @Subscribe
        public void onAddArtistToPlaylistApiResponseEvent(AddArtistToPlaylistApiHelper.AddArtistToPlaylistApiResponseEvent event) {
            if (event == null || event.getObject() == null)
                return;
            if (!event.canBeProcessed(AddToPlaylistActivity.class))
                return;
            if (!event.satisfiesContentConstraint(null))
                return;

            EventManager.getInstance().removeEvent(event.getUuid());


            closeActivity();

            stopProgress();
        }

        /**
         * Finishes with the same left-side transition as onBackPressed.
         */
        private void closeActivity() {
            finish();
            AddToPlaylistActivity.this.overridePendingTransition(R.anim.animation_enter_from_left, R.anim.animation_exit_from_left);
        }

        @Subscribe
        public void onAddUserPlaylistApiResponseEvent(AddUserPlaylistApiHelper.AddUserPlaylistApiResponseEvent event) {
            if (event == null || event.getObject() == null)
                return;
            if (!event.canBeProcessed(AddToPlaylistActivity.class))
                return;
            if (!event.satisfiesContentConstraint(null))
                return;

            // A new playlist changes the list, so the adapter is emptied and the playlists are
            // fetched again. The latch is already at zero, so the new thread does not wait.
            EventManager.getInstance().removeEvent(event.getUuid());

            //clear current data
            if (adapter != null)
                adapter.clearDataList();

            //execute a new getPlaylist request so the new playlist is added
            getPlaylistOnNewThread();

            stopProgress();
        }

        /**
         * Triggered if API request fails.
         *
         * @param event
         */
        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {
            // Errors addressed to this activity stop progress and show a dialog with the error
            // body, passing the service_unavailable string to checkString as the fallback.
            if (event == null || event.getObject() == null)
                return;
            if (!event.canBeProcessed(AddToPlaylistActivity.class))
                return;
            if (!event.satisfiesContentConstraint(null))
                return;

            EventManager.getInstance().removeEvent(event.getUuid());

            Timber.i(event.getObject().toString());

            stopProgress();

            AlertDialogUtils.showAlertDialog(AddToPlaylistActivity.this, AddToPlaylistActivity.class, AddToPlaylistActivity.this.getString(R.string.error), true, CommonUtils.checkString(event.getObject().getErrorBody(), AddToPlaylistActivity.this.getString(R.string.service_unavailable)));
        }


    }

    /**
     * Thread used to add the extra song/album/artist to a playlist
     */
    private class AddToPlaylistThread extends Thread {

        /**
         * Id of the playlist chosen in onItemClicked, handed to addToPlaylist in run.
         */
        private int playlistId;

        public AddToPlaylistThread(int playlistId) {
            this.playlistId = playlistId;
        }

        @Override
        public void run() {
            addToPlaylist(playlistId);
        }
    }


    /**
     * Thread used to wait for the activity to be resumed and then get playlists to be displayed in this activity
     */
    private class GetPlaylistsThread extends Thread {
        /**
         * Sort, order, limit and offset are captured at construction, so run sends the request
         * with the filter chosen when the thread was created.
         */
        private String sortType;
        private String orderType;
        private Integer limit;
        private Integer offset;

        public GetPlaylistsThread(String sortType, String orderType, Integer limit, Integer offset) {
            this.sortType = sortType;
            this.orderType = orderType;
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        public void run() {
            try {
                // Blocks until the first onResume releases the latch. An interrupt is logged and
                // no request is sent, which leaves the list hidden.
                getPlaylistsCountDownLatch.await();

                getPlaylists(sortType, orderType, limit, offset);
            } catch (InterruptedException e) {
                Timber.e(e, null);
            }
        }
    }

}
