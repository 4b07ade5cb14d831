/*
 * Shows the user's favorite songs as a paged RecyclerView list whose pages come from the favorites
 * API. onViewCreated builds an empty adapter and starts GetFavoriteSongsThread, which waits on a
 * latch that the first onResume releases and then asks for the first page on the UI thread.
 * Responses and errors come back over the Otto bus to LocalSubscribers, which is registered only
 * between onResume and onPause. updateUi appends each page, and scrolling near the end requests
 * the next one. Removing a favorite sends an API request, and its response drops the row and
 * clears the favorite flag on any local downloaded copy.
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.adapters.FavoriteSongsAdapter;
import com.lanvonix.adapters.SortFilterSpinnerAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.DatabaseHelper;
import com.lanvonix.db.DatabaseManager;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedSongModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.player.playback.PlaybackManager;
import com.lanvonix.player.playback.QueueManager;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.AddRemoveFavoritesApiHelper;
import com.lanvonix.rest.helpers.FavoriteMusicApiHelper;
import com.lanvonix.rest.pojos.AddRemoveFavoritesApiRequestPojo;
import com.lanvonix.rest.pojos.FavoriteMusicApiRequestPojo;
import com.lanvonix.rest.pojos.FavoriteSongsApiResponsePojo;
import com.lanvonix.ui.AddToPlaylistActivity;
import com.lanvonix.ui.AlbumDetailsActivity;
import com.lanvonix.ui.ArtistDetailsActivity;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.EndlessRecyclerOnScrollListener;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.views.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class FavoriteSongsFragment extends TopFragment implements FavoriteSongsAdapter.Callbacks {

	/**
	 * The flag goes into the arguments bundle under the key that skipAutomaticGAHits reads back,
	 * so it survives re-creation of the fragment.
	 */
	public static FavoriteSongsFragment newInstance(boolean skipAutomaticGAHits){
		FavoriteSongsFragment fragment = new FavoriteSongsFragment();
		Bundle args = new Bundle();
		args.putBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", skipAutomaticGAHits);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Page size for every request, and the offset is page times LIMIT. A page with fewer songs
	 * than this is taken as the last one.
	 */
	private static final int LIMIT = 50;

	/**
	 * Otto listener object. It is registered in onResume and unregistered in onPause, so API
	 * responses are handled only while the fragment is resumed.
	 */
	private LocalSubscribers localSubscribers;
	/**
	 * Count of one, created in onCreate and released by the first onResume. It delays the first
	 * request until the bus subscribers are registered, so the response cannot arrive before
	 * anything listens for it.
	 */
	private CountDownLatch getFavoriteSongsCountDownLatch;

	@Bind(R.id.rvSongsList)
	RecyclerView rvSongsList;

	private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
	private FavoriteSongsAdapter adapter;

	/**
	 * Registered again on each updateUi and removed on its own first onChanged. This makes the
	 * parent recompute its height once per data refresh.
	 */
	private FavoriteSongsAdapterDataObserver favoriteSongsAdapterDataObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localSubscribers = new LocalSubscribers();
		getFavoriteSongsCountDownLatch = new CountDownLatch(1);
	}

	@Override
	public void onResume() {
		super.onResume();
		BusProvider.getInstance().register(localSubscribers);

		// Only the first resume after onCreate finds a count above zero. Later resumes leave the
		// already-open latch alone.
		if (getFavoriteSongsCountDownLatch.getCount() > 0){
			getFavoriteSongsCountDownLatch.countDown();
		}

		// This runs after registration, so localSubscribers is already on the bus when
		// EventManager produces events for this class. Each handler removes its event by uuid once
		// it accepts it.
		EventManager.getInstance().produceEvents(FavoriteSongsFragment.class);

		// Playback may have changed while the fragment was paused, so the highlighted song and
		// play state are refreshed here. Both overloads return quietly if the adapter does not
		// exist yet.
		setCurrentSong(adapter);
		setCurrentSongState(adapter);
	}

	@Override
	public void onPause() {
		BusProvider.getInstance().unregister(localSubscribers);
		super.onPause();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host's callbacks may be null, and the null check below allows for that.
		setCallbacks(FragmentUtils.castToCallbackInterface(this, TopFragment.Callbacks.class));

		if (getCallbacks() != null){
			getCallbacks().onFragmentAttached(FavoriteSongsFragment.class);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_favorite_songs, container, false);
		// Fills rvSongsList through the generated binder. onDestroyView unbinds it, which nulls
		// the field again.
		ButterKnife.bind(this, v);

		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter starts with an empty list, and updateUi appends pages to it.
		adapter = new FavoriteSongsAdapter(getContext(), new ArrayList<SongModel>(), this);
		adapter.setItemViewBackgroundProvider(DownloadedMusicFragment.DEFAULT_PAGER_BACKGROUND_SOURCE == DownloadedMusicFragment.PagerBackgroundSource.PAGER_CONTENT);
		adapter.setFooterIgnored(true);
		adapter.setEmptyViewBackground(R.drawable.bg_white_bottom_rounded_corners);

		favoriteSongsAdapterDataObserver = new FavoriteSongsAdapterDataObserver(adapter);

		rvSongsList.setAdapter(adapter);
		rvSongsList.setHasFixedSize(true);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rvSongsList.setLayoutManager(layoutManager);

		// Requests page current_page at offset current_page * LIMIT, so page 1 gives offset 50 and
		// page 2 gives offset 100. The adapter's current sort filter is used, or name ascending if
		// it has none.
		endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int current_page) {
				SortFilterSpinnerAdapter.Filter filter = ((FavoriteSongsAdapter) rvSongsList.getAdapter()).getCurrentFilter();
				if (filter == null){
					filter = new SortFilterSpinnerAdapter.Filter("name", "asc", getContext().getString(R.string.a_to_z));
				}

				getFavoriteSongs(filter.getSortType(), filter.getOrderType(), LIMIT, current_page * LIMIT);
			}
		};

		rvSongsList.addOnScrollListener(endlessRecyclerOnScrollListener);

		rvSongsList.setItemAnimator(null);

		DividerItemDecoration itemDecoration =
				new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider_item_decoration_1px_white), false, false, ContextCompat.getColor(getContext(), R.color.grayCC));
		itemDecoration.setPadding(CommonUtils.dpToPx(getContext(), 10.0F), ContextCompat.getColor(getContext(), android.R.color.white));
		rvSongsList.addItemDecoration(itemDecoration);

		// The list stays hidden until updateUi receives a page, including the empty page shown
		// after a list error.
		rvSongsList.setVisibility(View.GONE);

		// The first page uses the same default filter as onLoadMore. It goes through a thread
		// instead of a direct call so the request waits on the latch until onResume.
		SortFilterSpinnerAdapter.Filter filter = ((FavoriteSongsAdapter) rvSongsList.getAdapter()).getCurrentFilter();
		if (filter == null){
			filter = new SortFilterSpinnerAdapter.Filter("name", "asc", getString(R.string.a_to_z));
		}
		(new GetFavoriteSongsThread(filter.getSortType(), filter.getOrderType(), LIMIT, 0)).start();
	}

	@Override
	public void onDestroyView() {
		ButterKnife.unbind(this);
		super.onDestroyView();
	}

	/**
	 * Marks the current song as playing only when the state is STATE_PLAYING; any other state
	 * counts as not playing. Null input, or no adapter yet, does nothing.
	 */
	public void setCurrentSongState(PlaybackStateCompat playbackStateCompat){
		if (playbackStateCompat == null || adapter == null){
			return;
		}

		adapter.setCurrentSongPlaying(playbackStateCompat.getState() == PlaybackStateCompat.STATE_PLAYING);
	}

	/**
	 * Reads the play state from the hosting BaseActivity's media controller. It returns without
	 * changes at the first missing piece: adapter, queue manager, activity, controller or playback
	 * state.
	 */
	private void setCurrentSongState(FavoriteSongsAdapter adapter){
		if (adapter == null){
			return;
		}

		QueueManager queueManager = PlaybackManager.getInstance().getQueueManager();
		if (queueManager == null){
			return;
		}

		BaseActivity baseActivity = (BaseActivity) getActivity();
		if (baseActivity == null){
			return;
		}

		MediaControllerCompat mediaControllerCompat = baseActivity.getMediaControllerCompat();
		if (mediaControllerCompat == null || mediaControllerCompat.getPlaybackState() == null){
			return;
		}

		adapter.setCurrentSongPlaying(mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
	}

	/**
	 * Highlights the song whose media id is in the metadata description. It is ignored when the
	 * adapter or the description is missing.
	 */
	public void setCurrentSong(MediaMetadataCompat metadataCompat){
		if (adapter == null || metadataCompat == null || metadataCompat.getDescription() == null){
			return;
		}

		adapter.setCurrentSong(metadataCompat.getDescription().getMediaId());
	}

	/**
	 * Takes the media id of the queue's current item. It returns early if there is no queue
	 * manager, no current item or no description.
	 */
	private void setCurrentSong(FavoriteSongsAdapter adapter){
		if (adapter == null){
			return;
		}

		QueueManager queueManager = PlaybackManager.getInstance().getQueueManager();
		if (queueManager == null){
			return;
		}

		MediaSessionCompat.QueueItem currentQueueItem = PlaybackManager.getInstance().getQueueManager().getCurrentMusic();
		if (currentQueueItem == null || currentQueueItem.getDescription() == null){
			return;
		}

		adapter.setCurrentSong(currentQueueItem.getDescription().getMediaId());
	}

	/**
	 * Appends one page, and a page shorter than LIMIT stops further loading. For example, 120
	 * favorites arrive as pages of 50, 50 and 20, and the 20 ends paging. A null list is ignored
	 * and leaves the list hidden.
	 */
	private void updateUi(int count, List<SongModel> songModelList){
		if (songModelList == null){
			return;
		}

		if (songModelList.size() < LIMIT){
			endlessRecyclerOnScrollListener.setShouldLoadMore(false);
		}

		FavoriteSongsAdapter favoriteSongsAdapter = (FavoriteSongsAdapter) rvSongsList.getAdapter();
		favoriteSongsAdapter.setSongCount(count);
		favoriteSongsAdapter.addItems(songModelList);
		// The observer must be registered before notifyDataSetChanged so its onChanged fires.
		// Because it unregisters itself there, the next call can register it again without a
		// duplicate-registration error.
		favoriteSongsAdapter.registerAdapterDataObserver(favoriteSongsAdapterDataObserver);
		favoriteSongsAdapter.notifyDataSetChanged();

		setCurrentSong(favoriteSongsAdapter);
		setCurrentSongState(favoriteSongsAdapter);

		rvSongsList.setVisibility(View.VISIBLE);
	}

	@Override
	public String getGAScreenName() {
		return "Melodii favorite";
	}

	@Override
	public boolean skipAutomaticGAHits() {
		// Automatic hits are skipped when the fragment has no arguments or the flag is absent.
		return getArguments() == null || getArguments().getBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", true);
	}

	/**
	 * A new sort drops the loaded songs and resets the scroll listener before requesting offset 0.
	 * The request is direct, not through the thread, because the fragment is already running. The
	 * list is hidden until the new first page arrives.
	 */
	@Override
	public void onSort(SortFilterSpinnerAdapter.Filter filter){
		if (filter == null){
			filter = new SortFilterSpinnerAdapter.Filter("name", "asc", getContext().getString(R.string.a_to_z));
		}
		((FavoriteSongsAdapter) rvSongsList.getAdapter()).clearDataList();
		endlessRecyclerOnScrollListener.reset(0, true, 0);

		getFavoriteSongs(filter.getSortType(), filter.getOrderType(), LIMIT, 0);
		rvSongsList.setVisibility(View.GONE);
	}

	/**
	 * Plays only this song through the activity's media controller. It does so only while attached
	 * to a BaseActivity.
	 */
	@Override
	public void onItemClicked(SongModel object) {
		if (object == null){
			return;
		}

		if (isAdded() && getActivity() instanceof BaseActivity){
			BaseActivity mainActivity = (BaseActivity) getActivity();
			SongHelper.playOnlyThisSong(object, mainActivity.getMediaControllerCompat());
		}
	}

	@Override
	public void onAddToPlaylist(SongModel object) {
		if (object == null){
			return;
		}

		Intent intent = new Intent(getContext(), AddToPlaylistActivity.class);
		intent.putExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", object.getId());
		startActivityForResult(intent, AddToPlaylistActivity.REQUEST_CODE);
		// getActivity can be null when the fragment is not added, so the transition is set only in
		// that case.
		if (isAdded()){
			getActivity().overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
		}
	}

	@Override
	public void onRemoveFromFavorites(SongModel object) {
		if (object == null){
			return;
		}

		// Progress stops when LocalSubscribers handles the remove response or an API error.
		startProgress();

		AddRemoveFavoritesApiRequestPojo desiredDataObject = new AddRemoveFavoritesApiRequestPojo.Builder()
				.id(object.getId())
				.build();
		// The event names FavoriteSongsFragment as its target, so the response passes
		// canBeProcessed only for this fragment's subscribers.
		AddRemoveFavoritesApiHelper.request(AddRemoveFavoritesApiHelper.Type.SONG, AddRemoveFavoritesApiHelper.Action.REMOVE, getContext(),
				new AddRemoveFavoritesApiHelper.AddRemoveFavoritesApiRequestEvent(new Class[]{FavoriteSongsFragment.class}, null, desiredDataObject));
	}

	@Override
	public void onSeeAlbum(SongModel object) {
		if (object == null || object.getAlbumId() == null){
			return;
		}

		Intent intent = new Intent(getContext(), AlbumDetailsActivity.class);
		// CLEAR_TOP brings back an existing AlbumDetailsActivity in the task instead of stacking a
		// new one above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", object.getAlbumId());
		startActivityForResult(intent, AlbumDetailsActivity.REQUEST_CODE);
	}

	@Override
	public void onSeeArtist(SongModel object) {
		if (object == null || object.getArtistId() == null){
			return;
		}

		Intent intent = new Intent(getContext(), ArtistDetailsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", object.getArtistId());
		startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
	}

	/**
	 * Removes the row by song id, then asks a FavoriteMusicFragment parent to recompute its
	 * height, since the list is now shorter.
	 */
	public void removeFavoriteItem(int id){
		((FavoriteSongsAdapter) rvSongsList.getAdapter()).removeItem(id);
		rvSongsList.requestLayout();

		if (isAdded() && getParentFragment() instanceof FavoriteMusicFragment){
			((FavoriteMusicFragment) getParentFragment()).requestHeightOnNewThread();
		}
	}

	/**
	 * Must run on the UI thread; it is called from onLoadMore and onSort, or posted by
	 * GetFavoriteSongsThread. The result arrives later as a bus event handled by LocalSubscribers.
	 */
	private void getFavoriteSongs(String sortType, String sortByOrder, Integer limit, Integer offset){
		startProgress();

		FavoriteMusicApiRequestPojo desiredDataObject = new FavoriteMusicApiRequestPojo.Builder()
				.offset(offset)
				.limit(limit)
				.sortType(sortType)
				.orderType(sortByOrder)
				.build();
		FavoriteMusicApiHelper.request(FavoriteMusicApiHelper.Type.SONGS, getActivity(), new FavoriteMusicApiHelper.FavoriteMusicApiRequestEvent(new Class[]{FavoriteSongsFragment.class}, null, desiredDataObject));
	}

	// Waits until the fragment has been resumed before requesting the first page.
	private class GetFavoriteSongsThread extends Thread {

		private String sortType;
		private String orderType;
		private Integer limit;
		private Integer offset;

		public GetFavoriteSongsThread(String sortType, String orderType, Integer limit, Integer offset) {
			this.sortType = sortType;
			this.orderType = orderType;
			this.limit = limit;
			this.offset = offset;
		}

		@Override
		public void run() {
			try {
				// Blocks this background thread until onResume counts the latch down.
				getFavoriteSongsCountDownLatch.await();

				// The fragment may have been detached while waiting, and getActivity would then be
				// null, so the request is made only when it is still added.
				if (isAdded()){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getFavoriteSongs(sortType, orderType, limit, offset);
						}
					});
				}
			}
			catch (InterruptedException exc){
				// If interrupted, the thread only logs. The first page is then never requested and
				// the list stays hidden.
				Timber.e(exc, null);
			}
		}
	}

	/**
	 * Each handler ignores events that are null, empty or not addressed to this fragment class. It
	 * then removes the accepted event from EventManager by uuid before acting on it.
	 */
	private class LocalSubscribers extends AbstractSubscribers {

		public LocalSubscribers() {}

		@Subscribe
		public void onFavoriteSongsApiResponseEvent(FavoriteMusicApiHelper.FavoriteMusicApiResponseEvent<FavoriteSongsApiResponsePojo> event){
			if (event == null || event.getObject() == null || !event.canBeProcessed(FavoriteSongsFragment.class) || !event.satisfiesContentConstraint(null)){
				return;
			}

			EventManager.getInstance().removeEvent(event.getUuid());

			// Passes the response's total count and this page's songs to updateUi.
			updateUi(event.getObject().getData().getCount(), event.getObject().getData().getSongs());
			stopProgress();
		}

		@Subscribe
		public void onAddRemoveFavoriteSongApiResponseEvent(AddRemoveFavoritesApiHelper.AddRemoveFavoritesApiResponseEvent<SongModel> event){
			if (event == null || event.getObject() == null || !event.canBeProcessed(FavoriteSongsFragment.class) || !event.satisfiesContentConstraint(null)){
				return;
			}

			EventManager.getInstance().removeEvent(event.getUuid());

			// After the row is removed, any locally downloaded copy of the song has its favorite
			// flag set to 0 through the DAO. Songs without a downloaded copy skip the database
			// step.
			removeFavoriteItem(event.getObject().getId());

			DatabaseHelper databaseHelper = DatabaseManager.getInstance(getContext()).getHelper();
			DownloadedSongModel userDownloadedSongModel = DatabaseUtils.getUserDownloadedSongBySongId(getContext(), event.getObject().getId());
			if (userDownloadedSongModel != null){
				userDownloadedSongModel.setIsFavorite(0);
				databaseHelper.getDownloadedSongDao().update(userDownloadedSongModel);
			}

			stopProgress();
		}

		@Subscribe
		public void onApiErrorEvent(ApiErrorEvent event) {
			if (event == null || event.getObject() == null || !event.canBeProcessed(FavoriteSongsFragment.class) || !event.satisfiesContentConstraint(null)) {
				return;
			}

			EventManager.getInstance().removeEvent(event.getUuid());

			Timber.i(event.getObject().toString());

			// Only a failure of the favorites-list URL turns into an empty page. Its size of 0 is
			// below LIMIT, so paging stops and the list is shown. Errors from other calls, such as
			// removal, leave the list untouched.
			if (event.getObject().getUrl() != null && event.getObject().getUrl().toString().equals(ApiServiceUtils.getFavoriteSongsMethodUrl())) {
				updateUi(0, new ArrayList<SongModel>());
			}

			stopProgress();
			// The dialog shows the error body, with service_unavailable passed to
			// CommonUtils.checkString as the fallback.
			AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.error), true, CommonUtils.checkString(event.getObject().getErrorBody(), FavoriteSongsFragment.this.getString(R.string.service_unavailable)));
		}
	}

	/**
	 * Holds the adapter it watches so it can unregister itself from that same adapter after one
	 * change.
	 */
	private class FavoriteSongsAdapterDataObserver extends RecyclerView.AdapterDataObserver {

		private RecyclerView.Adapter adapter;

		public FavoriteSongsAdapterDataObserver(RecyclerView.Adapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onChanged() {
			super.onChanged();
			// Asks the parent FavoriteMusicFragment to recompute its height. It then stops
			// observing until updateUi registers it again.
			if (isAdded() && getParentFragment() instanceof FavoriteMusicFragment){
				((FavoriteMusicFragment) getParentFragment()).requestHeightOnNewThread();
			}

			if (adapter != null) {
				adapter.unregisterAdapterDataObserver(this);
			}
		}
	}
}
