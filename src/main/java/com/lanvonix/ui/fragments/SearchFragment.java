/*
 * Shows search results as three stacked lists (artists, songs and albums) and turns user actions
 * on them into playback or navigation. search() checks login, data mode and network, clears the
 * lists on a new query, then posts one request event addressed to this class. The private
 * subscriber object is registered on the bus only between onResume and onPause, and it receives
 * the response or error. It appends items to the adapters, recomputes which lists are visible and
 * shows the no-results placeholder when none are. The songs adapter also tracks the current queue
 * item and playing state, and results from detail screens update favorite flags in the matching
 * list.
 */
package com.lanvonix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.adapters.SearchAlbumsAdapter;
import com.lanvonix.adapters.SearchArtistsAdapter;
import com.lanvonix.adapters.SearchSongsAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.base.BaseFragment;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.db.models.ArtistModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.player.playback.PlaybackManager;
import com.lanvonix.player.playback.QueueManager;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.SearchApiHelper;
import com.lanvonix.rest.pojos.SearchApiRequestPojo;
import com.lanvonix.rest.pojos.SearchApiResponsePojo;
import com.lanvonix.ui.AddToPlaylistActivity;
import com.lanvonix.ui.AlbumDetailsActivity;
import com.lanvonix.ui.ArtistDetailsActivity;
import com.lanvonix.ui.SearchAlbumsActivity;
import com.lanvonix.ui.SearchArtistsActivity;
import com.lanvonix.ui.SearchSongsActivity;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.Broadcasters;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.NetworkUtils;
import com.lanvonix.views.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class SearchFragment extends BaseFragment implements SearchSongsAdapter.Callbacks,
        SearchAlbumsAdapter.Callbacks, SearchArtistsAdapter.Callbacks
{
    /**
     * Name-based UUID built from the class name's bytes, so the tag string is the same on every
     * run and can be used to find this fragment again.
     */
    public static final String FRAGMENT_TAG = UUID.nameUUIDFromBytes(SearchFragment.class.getName().getBytes()).toString();

    public static final String BACK_STACK_STATE = "search_opened";

    public static final int LIMIT = 5;

    /**
     * Created in onCreate, so it exists once per fragment instance and survives view recreation;
     * registered in onResume and unregistered in onPause.
     */
    private LocalSubscribers localSubscribers;

    /**
     * Updated only when search() runs with newSearch true; follow-up pages and the "view more"
     * screens reuse this stored query.
     */
    private String queryText;

    /**
     * The songs adapter, kept in a field so the playback setters can reach it. It stays null until
     * initSongsList runs in onViewCreated, and every setter returns early while it is null.
     */
    private SearchSongsAdapter adapter;

    /**
     * These four views are assigned by ButterKnife in onCreateView and cleared in onDestroyView,
     * so they are only usable while the view exists.
     */
    @Bind(R.id.llContainer)
    LinearLayout noDataContainer;

    @Bind(R.id.rvArtistsList)
    RecyclerView rvArtistsList;

    @Bind(R.id.rvSongsList)
    RecyclerView rvSongsList;

    @Bind(R.id.rvAlbumsList)
    RecyclerView rvAlbumsList;

    //region Lifecycle & initialization methods
    public SearchFragment() {
    }

    /**
     * The flag goes into the arguments bundle rather than a field, so it is kept when the system
     * recreates the fragment, and skipAutomaticGAHits reads it back.
     */
    public static SearchFragment newInstance(boolean skipAutomaticGAHits) {
        SearchFragment fragment = new SearchFragment();

        Bundle args = new Bundle();
        args.putBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", skipAutomaticGAHits);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localSubscribers = new LocalSubscribers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate the layout
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        //initialize controls
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //then do the superclass call
        super.onViewCreated(view, savedInstanceState);

        //setup no data container
        ((TextView) noDataContainer.findViewById(R.id.tvDescription))
                .setText(getString(R.string.no_results_for_search));
        // The placeholder starts hidden and is shown only after a response leaves all three lists
        // hidden.
        noDataContainer.setVisibility(View.GONE);

        /*
         * Initialize lists for all types of data that will be retrieved
         */
        initArtistsList();

        initSongsList();

        initAlbumsList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers before asking EventManager to produce events for this class, so the subscriber
        // is listening when they are delivered.
        BusProvider.getInstance().register(localSubscribers);

        EventManager.getInstance().produceEvents(SearchFragment.class);

        // Playback may have changed while the fragment was paused, so the song highlight and
        // playing state are read again from the queue and the media controller.
        setCurrentSong(adapter);

        setCurrentSongState(adapter);
    }

    @Override
    public void onPause() {
        // Unregistering here means responses that arrive while the fragment is paused do not reach
        // the handlers that touch the views.
        BusProvider.getInstance().unregister(localSubscribers);

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Clears the view fields; onPause has already unregistered the subscriber by the time this
        // runs in the lifecycle.
        ButterKnife.unbind(this);

        super.onDestroyView();
    }

    @Override
    public String getGAScreenName() {
        return "Cautare";
    }

    @Override
    public boolean skipAutomaticGAHits() {
        // Defaults to true both when there are no arguments and when the key is missing, so a
        // fragment built without newInstance skips automatic hits.
        return getArguments() == null ? true : getArguments().getBoolean(
                "com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", true);
    }

    private void initArtistsList() {
        // Starts with an empty list and passes this fragment as the callbacks for clicks, "view
        // more" and the item menu actions.
        SearchArtistsAdapter adapter = new SearchArtistsAdapter(getActivity(), new ArrayList<ArtistModel>(),
                SearchFragment.this);

        rvArtistsList.setAdapter(adapter);

        // Declares that adapter changes do not change the RecyclerView's own size.
        rvArtistsList.setHasFixedSize(true);

        //don't allow being scrolled
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvArtistsList.setLayoutManager(layoutManager);

        rvArtistsList.setItemAnimator(new DefaultItemAnimator());

        //add a divider between this list's items
        DividerItemDecoration did = new DividerItemDecoration(ContextCompat.getDrawable(getContext(),
                R.drawable.divider_item_decoration_1px_white), false, false, ContextCompat.getColor
                (getContext(), R.color.grayCC));
        rvArtistsList.addItemDecoration(did);

        rvArtistsList.setVisibility(View.GONE); //initially hidden
    }

    /**
     * Appends rather than replaces, so a new query relies on search() clearing the adapter first.
     * A null list returns before touching visibility. Visibility comes from the adapter's whole
     * data list, not this batch: with 5 artists from an earlier page and an empty new batch, the
     * list stays visible.
     */
    private void updateArtistsUi(List<ArtistModel> artists) {
        if (artists == null) {
            return;
        }

        //update the adapter
        SearchArtistsAdapter adapter = ((SearchArtistsAdapter) rvArtistsList.getAdapter());
        if (adapter != null) {
            adapter.addItems(artists);

            adapter.notifyDataSetChanged();
        }

        //update list visibility based on current data
        rvArtistsList.setVisibility(adapter != null && adapter.getDataList() != null && !adapter.getDataList()
                .isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void initSongsList() {
        // Assigns the field rather than a local, which is what makes the songs adapter reachable
        // from the playback setters.
        adapter = new SearchSongsAdapter(getActivity(), new ArrayList<SongModel>(),
                SearchFragment.this);

        rvSongsList.setAdapter(adapter);

        rvSongsList.setHasFixedSize(true);

        //don't allow being scrolled
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSongsList.setLayoutManager(layoutManager);

        // With no animator, the row rebinds caused by current-song and playing-state updates are
        // applied without change animations.
        rvSongsList.setItemAnimator(null); //do not use the DefaultItemAnimator

        //add a divider between this list's items
        DividerItemDecoration did = new DividerItemDecoration(ContextCompat.getDrawable(getContext(),
                R.drawable.divider_item_decoration_1px_white), false, false, ContextCompat.getColor
                (getContext(), R.color.grayCC));
        rvSongsList.addItemDecoration(did);

        rvSongsList.setVisibility(View.GONE); //initially hidden
    }

    //region Playback activities
    public void setCurrentSongState(PlaybackStateCompat state) {
        if (state == null || adapter == null) {
            return;
        }

        adapter.setCurrentSongPlaying(state.getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Sets the playing state from the activity's media controller
     */
    private void setCurrentSongState(SearchSongsAdapter adapter) {
        if (adapter == null) {
            return;
        }

        QueueManager queueManager = PlaybackManager.getInstance().getQueueManager();
        if (queueManager == null) {
            return;
        }

        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity == null) {
            return;
        }

        MediaControllerCompat mediaControllerCompat = baseActivity.getMediaControllerCompat();

        if (mediaControllerCompat == null || mediaControllerCompat.getPlaybackState() == null) {
            return;
        }

        adapter.setCurrentSongPlaying(mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat
                .STATE_PLAYING);
    }

    /**
     * Passes the description's media id to the adapter, which uses it to identify the current
     * song.
     */
    public void setCurrentSong(MediaMetadataCompat metadata) {
        if (adapter == null || metadata == null || metadata.getDescription() == null) {
            return;
        }

        adapter.setCurrentSong(metadata.getDescription().getMediaId());
    }

    /**
     * Sets the current song from the playback queue
     */
    private void setCurrentSong(SearchSongsAdapter adapter) {
        if (adapter == null) {
            return;
        }

        QueueManager queueManager = PlaybackManager.getInstance().getQueueManager();
        if (queueManager == null) {
            return;
        }

        MediaSessionCompat.QueueItem queueItem = PlaybackManager.getInstance().getQueueManager().getCurrentMusic();

        if (queueItem == null || queueItem.getDescription() == null) {
            return;
        }

        adapter.setCurrentSong(queueItem.getDescription().getMediaId());
    }

    /**
     * Forwards a playback-state change to the public setter, which ignores it until the songs
     * adapter exists.
     */
    public void onBasePlaybackStateChanged(PlaybackStateCompat state) {
        setCurrentSongState(state);
    }

    /**
     * Forwards a metadata change so the highlighted row follows the current song.
     */
    public void onBaseMetadataChanged(MediaMetadataCompat metadata) {
        setCurrentSong(metadata);
    }
    //endregion
    //endregion

    //region Song activities
    private void updateSongsUi(List<SongModel> songs) {
        if (songs == null) {
            return;
        }

        SearchSongsAdapter adapter = ((SearchSongsAdapter) rvSongsList.getAdapter());
        if (adapter != null) {
            adapter.addItems(songs);

            adapter.notifyDataSetChanged();

            // Rows appended after playback started would otherwise lack the highlight, so current
            // song and playing state are reapplied to the refreshed adapter.
            setCurrentSong(adapter);

            setCurrentSongState(adapter);
        }

        //update list visibility based on current data
        rvSongsList.setVisibility(adapter != null && adapter.getDataList() != null && !adapter.getDataList()
                .isEmpty() ? View.VISIBLE : View.GONE);
    }
    //endregion

    //region Album activities
    private void initAlbumsList() {
        // Built like the artists list but with its own adapter type; it also keeps the default
        // item animator.
        SearchAlbumsAdapter adapter = new SearchAlbumsAdapter(getActivity(), new ArrayList<AlbumModel>(),
                SearchFragment.this);

        rvAlbumsList.setAdapter(adapter);

        rvAlbumsList.setHasFixedSize(true);

        //don't allow being scrolled
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAlbumsList.setLayoutManager(layoutManager);

        rvAlbumsList.setItemAnimator(new DefaultItemAnimator());

        //add a divider between this list's items
        DividerItemDecoration did = new DividerItemDecoration(ContextCompat.getDrawable(getContext(),
                R.drawable.divider_item_decoration_1px_white), false, false, ContextCompat.getColor
                (getContext(), R.color.grayCC));
        rvAlbumsList.addItemDecoration(did);

        rvAlbumsList.setVisibility(View.GONE); //initially hidden
    }

    /**
     * Same append-then-recompute rule as the artists list: visibility depends on all albums held,
     * not just this batch.
     */
    private void updateAlbumsUi(List<AlbumModel> albums) {
        if (albums == null) {
            return;
        }

        SearchAlbumsAdapter adapter = ((SearchAlbumsAdapter) rvAlbumsList.getAdapter());
        if (adapter != null) {
            adapter.addItems(albums);

            adapter.notifyDataSetChanged();
        }

        //update list visibility based on current data
        rvAlbumsList.setVisibility(adapter != null && adapter.getDataList() != null && !adapter.getDataList()
                .isEmpty() ? View.VISIBLE : View.GONE);
    }
    //endregion

    //region callback methods for the sub-lists
    @Override
    public void onItemClicked(AlbumModel object) {
        Intent intent = new Intent(getContext(), AlbumDetailsActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", object.getId());
        // Started for a result so onActivityResult can update the album's favorite flag when the
        // details screen changes it.
        startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onItemClicked(ArtistModel object) {
        Intent intent = new Intent(getContext(), ArtistDetailsActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", object.getId());
        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onItemClicked(SongModel object) {
        // Playback needs the hosting BaseActivity's media controller, so clicks while detached or
        // hosted by another activity type do nothing.
        if (!isAdded() || !(getActivity() instanceof BaseActivity)) {
            return;
        }

        BaseActivity baseActivity = (BaseActivity) getActivity();

        // Hands the single song and the activity's controller to SongHelper.playOnlyThisSong.
        SongHelper.playOnlyThisSong(object, baseActivity.getMediaControllerCompat());
    }

    @Override
    public void onViewMore(Class<?> callLocation) {
        // The adapter identifies itself by its class; a class other than these three opens
        // nothing. Each screen receives the query stored by the last new search.
        if (SearchSongsAdapter.class.equals(callLocation)) {
            Intent intent = new Intent(getContext(), SearchSongsActivity.class);
            intent.putExtra("com.lanvonix.INTENT_EXTRA_SEARCH_QUERY", queryText);
            startActivityForResult(intent, SearchSongsActivity.REQUEST_CODE);
        } else if (SearchAlbumsAdapter.class.equals(callLocation)) {
            Intent intent = new Intent(getContext(), SearchAlbumsActivity.class);
            intent.putExtra("com.lanvonix.INTENT_EXTRA_SEARCH_QUERY", queryText);
            startActivityForResult(intent, SearchAlbumsActivity.REQUEST_CODE);
        } else if (SearchArtistsAdapter.class.equals(callLocation)) {
            Intent intent = new Intent(getContext(), SearchArtistsActivity.class);
            intent.putExtra("com.lanvonix.INTENT_EXTRA_SEARCH_QUERY", queryText);
            startActivityForResult(intent, SearchArtistsActivity.REQUEST_CODE);
        }
    }

    @Override
    public void onAddToPlaylist(SongModel song) {
        if (song == null) {
            return;
        }

        // Only the song id is sent, and the add-to-playlist screen is opened for a result.
        Intent i = new Intent(getContext(), AddToPlaylistActivity.class);
        i.putExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", song.getId());
        startActivityForResult(i, AddToPlaylistActivity.REQUEST_CODE);
        // The transition override needs the hosting activity, so it is skipped when the fragment
        // is detached.
        if (isAdded()) {
            getActivity().overridePendingTransition(R.anim.animation_in_from_right, R.anim
                    .animation_out_from_right);
        }
    }

    @Override
    public void onSeeAlbum(SongModel song) {
        // Returns when the song has no album id, because the details screen needs one.
        if (song == null || song.getAlbumId() == null) {
            return;
        }

        Intent intent = new Intent(getContext(), AlbumDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //clear the activities above an existing instance
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", song.getAlbumId());
        startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onSeeArtist(SongModel song) {
        // Returns when the song has no artist id.
        if (song == null || song.getArtistId() == null) {
            return;
        }

        Intent intent = new Intent(getContext(), ArtistDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //clear the activities above an existing instance
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", song.getArtistId());
        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onAddToPlaylist(AlbumModel album) {
        if (album == null) {
            return;
        }

        Intent i = new Intent(getContext(), AddToPlaylistActivity.class);
        // Same flow as the song variant, but sends the album id under the album key.
        i.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", album.getId());
        startActivityForResult(i, AddToPlaylistActivity.REQUEST_CODE);
        if (isAdded()) {
            getActivity().overridePendingTransition(R.anim.animation_in_from_right, R.anim
                    .animation_out_from_right);
        }
    }

    @Override
    public void onSeeArtist(AlbumModel album) {
        // Returns when the album carries no artist id.
        if (album == null || album.getArtistId() == null) {
            return;
        }

        Intent intent = new Intent(getContext(), ArtistDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //clear the activities above an existing instance
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", album.getArtistId());
        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void onAddToPlaylist(ArtistModel artist) {
        if (artist == null) {
            return;
        }

        Intent i = new Intent(getContext(), AddToPlaylistActivity.class);
        // Same flow again, sending the artist id under the artist key.
        i.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", artist.getId());
        startActivityForResult(i, AddToPlaylistActivity.REQUEST_CODE);
        if (isAdded()) {
            getActivity().overridePendingTransition(R.anim.animation_in_from_right, R.anim
                    .animation_out_from_right);
        }
    }
    //endregion

    //region Network activities
    public void search(boolean newSearch, String queryText, Integer limit, Integer offset) {
        //before everything, check if there is a need to log out (the user should've been logged out already...)
        if (!UserHelper.getInstance(getContext()).userIsLogged()) {
            // A logged-out user is broadcast a logout instead of running a search.
            Broadcasters.Logout.broadcast(getContext(), false); //logout the user
            return;
        }

        //disallow search while offline
        if (!UserHelper.getInstance(getContext()).getLoggedUser().hasDataChecked()) {
            // When the logged user's data flag is off, a warning dialog explains that the user is
            // in offline mode and no request is made.
            AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null,
                    getString(R.string.warning), true, getString(R.string
                            .user_data_mode_is_offline));

            return;
        }

        //before everything, check if there is an internet connection available
        if (!NetworkUtils.networkIsAvailable(getContext())) {
            // Without a network connection, only a toast is shown; the lists keep their current
            // content.
            Toast.makeText(getContext(), getString(R.string.no_network_message),
                    Toast.LENGTH_LONG).show();
            return;
        }

        //if it's a new search, clear all existing data lists and notify the controls
        if (newSearch) {
            // Stores the query only for new searches, so paging calls keep the query that started
            // the search.
            this.queryText = queryText;

            //hide all lists
            rvArtistsList.setVisibility(View.GONE);
            rvSongsList.setVisibility(View.GONE);
            rvAlbumsList.setVisibility(View.GONE);

            //clear all adapter lists
            SearchArtistsAdapter artistsAdapter = (SearchArtistsAdapter) rvArtistsList.getAdapter();
            // Each adapter is cleared, refreshed and given the new query, so appended results
            // never mix with an earlier query's results.
            if (artistsAdapter != null) {
                artistsAdapter.clearDataList();
                artistsAdapter.notifyDataSetChanged();

                //update search query
                artistsAdapter.setSearchQuery(queryText);
            }

            SearchSongsAdapter songAdapter = (SearchSongsAdapter) rvSongsList.getAdapter();
            if (songAdapter != null) {
                songAdapter.clearDataList();
                songAdapter.notifyDataSetChanged();

                //update search query
                songAdapter.setSearchQuery(queryText);
            }

            SearchAlbumsAdapter albumsAdapter = (SearchAlbumsAdapter) rvAlbumsList.getAdapter();
            if (albumsAdapter != null) {
                albumsAdapter.clearDataList();
                albumsAdapter.notifyDataSetChanged();

                //update search query
                albumsAdapter.setSearchQuery(queryText);
            }
        }

        //make a request to fetch the results
        startProgress();

        // The request carries the query, limit and offset exactly as passed in; for paging calls
        // the query is the caller's argument, not the stored field.
        SearchApiRequestPojo data = new SearchApiRequestPojo.Builder()
                .searchQuery(queryText)
                .limit(limit)
                .offset(offset)
                .build();

        // Requests all result types at once. The event names SearchFragment as its receiver, and
        // the handlers below accept only events that can be processed by this class.
        SearchApiHelper.request(SearchApiHelper.Type.ALL, getContext(),
                new SearchApiHelper.SearchApiRequestEvent(new Class[]{SearchFragment.class}, null, data));
    }

    /**
     * An inner class, so the handlers can reach the fragment's lists and adapters directly; it is
     * what gets registered on the bus.
     */
    private class LocalSubscribers extends AbstractSubscribers {
        public LocalSubscribers() {
        }

        @Subscribe
        public void onSearchApiResponseEvent(SearchApiHelper.SearchApiResponseEvent <SearchApiResponsePojo> event) {
            // Ignores empty events and events not meant for this class; such events are also left
            // in EventManager.
            if (event == null || event.getObject() == null || !event.canBeProcessed(SearchFragment.class)
                    || !event.satisfiesContentConstraint(null)) {
                return;
            }

            // A handled event is removed from EventManager by its UUID before the UI is updated.
            EventManager.getInstance().removeEvent(event.getUuid());

            // Missing data skips all three updates, so visibility stays as it was; after a new
            // search that means all lists are hidden.
            if (event.getObject().getData() != null) {
                updateArtistsUi(event.getObject().getData().getArtists());

                updateSongsUi(event.getObject().getData().getSongs());

                updateAlbumsUi(event.getObject().getData().getAlbums());
            }

            // The placeholder is shown only when none of the lists is visible. For example, 0
            // artists, 3 songs and 0 albums leaves songs visible, so the placeholder is hidden.
            noDataContainer.setVisibility(rvArtistsList.getVisibility() != View.VISIBLE &&
                    rvSongsList.getVisibility() != View.VISIBLE && rvAlbumsList.getVisibility() != View.VISIBLE
                    ? View.VISIBLE : View.GONE);

            // Progress stops only after the lists and placeholder are updated.
            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {
            // Same guard as the response handler: only error events for this class are handled.
            if (event == null || event.getObject() == null || !event.canBeProcessed(SearchFragment.class)
                    || !event.satisfiesContentConstraint(null)) {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            //refresh the visibility of an empty list
            if (((SearchArtistsAdapter) rvArtistsList.getAdapter()).getDataList().size() == 0) {
                updateArtistsUi(new ArrayList<ArtistModel>());
            }

            //refresh the visibility of an empty list
            if (((SearchSongsAdapter) rvSongsList.getAdapter()).getDataList().size() == 0) {
                updateSongsUi(new ArrayList<SongModel>());
            }

            //refresh the visibility of an empty list
            if (((SearchAlbumsAdapter) rvAlbumsList.getAdapter()).getDataList().size() == 0) {
                updateAlbumsUi(new ArrayList<AlbumModel>());
            }

            Timber.i(event.getObject().toString());

            // Progress stops before the error dialog is shown.
            stopProgress();

            // The dialog text is the error body passed through CommonUtils.checkString together
            // with the service-unavailable message.
            AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null,
                    getString(R.string.error), true, CommonUtils.checkString(event.getObject().getErrorBody(),
                            getString(R.string.service_unavailable)));
        }
    }
    //endregion

    //region Activity results
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the favorite-changed results from the album and artist details screens are handled;
        // other request codes and result codes are ignored.
        switch (requestCode) {
            case AlbumDetailsActivity.REQUEST_CODE:
                if (resultCode == AlbumDetailsActivity.RESULT_ALBUM_FAVORITE_STATUS_CHANGED) {
                    //update the observed album item's data
                    int albumId = data.getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1);
                    boolean isFavorite = data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1) == 1;

                    // Any exception from the cast or the adapter update is logged and swallowed,
                    // so a bad result never interrupts the fragment.
                    try {
                        ((SearchAlbumsAdapter) rvAlbumsList.getAdapter()).updateItemFavoriteStatus(albumId, isFavorite);
                    } catch (Exception e) {
                        Timber.e(e, null);
                    }
                }
                break;
            case ArtistDetailsActivity.REQUEST_CODE:
                if (resultCode == ArtistDetailsActivity.RESULT_ARTIST_FAVORITE_STATUS_CHANGED) {
                    //update the observed artist item's data
                    int artistId = data.getIntExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", -1);
                    boolean isFavorite = data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1) == 1;

                    try {
                        ((SearchArtistsAdapter) rvArtistsList.getAdapter()).updateItemFavoriteStatus(artistId, isFavorite);
                    } catch (Exception e) {
                        Timber.e(e, null);
                    }
                }
                break;
        }
    }

    /**
     * Lets other code update a song row's favorite flag by id; like the handlers above, failures
     * are only logged.
     */
    public void updateSongFavoriteStatus(int songId, boolean isFavorite) {
        try {
            ((SearchSongsAdapter) rvSongsList.getAdapter()).updateItemFavoriteStatus(songId, isFavorite);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }
    //endregion
}
