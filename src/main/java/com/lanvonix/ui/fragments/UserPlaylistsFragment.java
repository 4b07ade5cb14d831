/*
 * Shows the user's own playlists in a paged RecyclerView, 50 per request, sorted by the adapter's
 * current filter or by name ascending. Requests go out through API helpers, and their response and
 * error events return over the bus to LocalSubscribers, which are registered only between onResume
 * and onPause. The first load runs on a helper thread that waits on a latch released in onResume
 * and then sends the request on the UI thread. Sorting clears the list and restarts paging from
 * offset 0. After each data update, a one-shot observer asks a parent PlaylistsFragment to
 * recompute its height.
 */
package com.lanvonix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.adapters.PlaylistsAdapter;
import com.lanvonix.adapters.SortFilterSpinnerAdapter;
import com.lanvonix.db.models.PlaylistModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.PlaylistsApiHelper;
import com.lanvonix.rest.helpers.RemoveUserPlaylistApiHelper;
import com.lanvonix.rest.pojos.PlaylistsApiRequestPojo;
import com.lanvonix.rest.pojos.RemoveUserPlaylistApiRequestPojo;
import com.lanvonix.ui.PlaylistDetailsActivity;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.EndlessRecyclerOnScrollListener;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.views.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class UserPlaylistsFragment extends TopFragment
		implements PlaylistsAdapter.Callbacks
{
	@Bind(R.id.llContainer)
	LinearLayout llContainer;
	@Bind(R.id.rvPlaylist)
	RecyclerView  rvPlaylist;

	/**
	 * Page size for each request, and the end-of-data test: a page with fewer items than this
	 * stops infinite scrolling.
	 */
	private static final int LIMIT = 50;

	private PlaylistsAdapter adapter;
	private PlaylistAdapterDataObserver playlistAdapterDataObserver;
	private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

	/**
	 * Count of one, created in onCreate, so the first request waits until the fragment has resumed
	 * and its bus subscribers are registered.
	 */
	private CountDownLatch getPlaylistsCountDownLatch;
	private LocalSubscribers localSubscribers;

	/**
	 * The flag goes into the arguments bundle, where skipAutomaticGAHits reads it back.
	 */
	public static UserPlaylistsFragment newInstance(boolean _skipAutomaticGAHits)
	{
		UserPlaylistsFragment fragment = new UserPlaylistsFragment();
		Bundle arguments = new Bundle();
		arguments.putBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", _skipAutomaticGAHits);
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);

		localSubscribers = new LocalSubscribers();
		getPlaylistsCountDownLatch = new CountDownLatch(1);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		BusProvider.getInstance().register(localSubscribers);

		// Releases a waiting GetPlaylistsThread on the first resume. Later resumes find the count
		// already at zero.
		if (getPlaylistsCountDownLatch.getCount() > 0) { getPlaylistsCountDownLatch.countDown(); }
		// Runs after register, so anything EventManager produces for this class can reach
		// localSubscribers.
		EventManager.getInstance().produceEvents(UserPlaylistsFragment.class);
	}

	@Override
	public void onPause()
	{
		BusProvider.getInstance().unregister(localSubscribers);
		super.onPause();
	}

	@Override
	public void onAttach(Context _context)
	{
		super.onAttach(_context);

		setCallbacks(FragmentUtils.castToCallbackInterface(this, TopFragment.Callbacks.class));
		if (getCallbacks() != null) { getCallbacks().onFragmentAttached(UserPlaylistsFragment.class); }
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater _inflater, @Nullable ViewGroup _container, @Nullable Bundle _savedInstanceState)
	{
		View view = _inflater.inflate(R.layout.fragment_tab_playlists, _container, false);
		ButterKnife.bind(this, view);

		return view;
	}

	@Override
	public void onViewCreated(View _view, @Nullable Bundle _savedInstanceState)
	{
		super.onViewCreated(_view, _savedInstanceState);

		playlistAdapterDataObserver = new PlaylistAdapterDataObserver();
		adapter = new PlaylistsAdapter(getContext(), new ArrayList<>(), PlaylistModel.Type.USER, this);
		// True only when the static default background source of DownloadedMusicFragment is
		// PAGER_CONTENT.
		adapter.setItemViewBackgroundProvider(DownloadedMusicFragment.DEFAULT_PAGER_BACKGROUND_SOURCE == DownloadedMusicFragment.PagerBackgroundSource.PAGER_CONTENT);
		adapter.setFooterIgnored(true);
		adapter.setEmptyViewBackground(R.drawable.bg_white_bottom_rounded_corners);

		rvPlaylist.setAdapter(adapter);
		rvPlaylist.setHasFixedSize(true);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rvPlaylist.setLayoutManager(layoutManager);

		// Page number times LIMIT gives the offset: page 2 requests items 100 to 149. With no
		// filter chosen, it falls back to name ascending.
		endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager)
		{
			@Override
			public void onLoadMore(int _currentPage)
			{
				SortFilterSpinnerAdapter.Filter filter = ((PlaylistsAdapter)rvPlaylist.getAdapter()).getCurrentFilter();

				if (filter == null) { filter = new SortFilterSpinnerAdapter.Filter("name", "asc", getString(R.string.a_to_z)); }

				getPlaylists(filter.getSortType(), filter.getOrderType(), LIMIT, _currentPage * LIMIT);
			}
		};

		rvPlaylist.addOnScrollListener(endlessRecyclerOnScrollListener);
		rvPlaylist.setItemAnimator(new DefaultItemAnimator());

		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider_item_decoration_1px_white), false, false, ContextCompat.getColor(getContext(), R.color.grayCC));
		dividerItemDecoration.setPadding(CommonUtils.dpToPx(getContext(), 10), ContextCompat.getColor(getContext(), android.R.color.white));
		rvPlaylist.addItemDecoration(dividerItemDecoration);

		// Stays hidden until the first page arrives; updateUi makes it visible.
		rvPlaylist.setVisibility(View.GONE);
		// onViewCreated runs before onResume, so this fetch is handed to a thread that blocks on
		// the latch rather than requesting directly.
		getPlaylistsOnNewThread();
	}

	@Override
	public void onDestroyView()
	{
		ButterKnife.unbind(this);
		super.onDestroyView();
	}

	/**
	 * Always requests the first page (offset 0). Returns silently when the view is not bound.
	 */
	public void getPlaylistsOnNewThread()
	{
		// views are bound only while the fragment's view exists
		if (rvPlaylist == null) { return; }

		SortFilterSpinnerAdapter.Filter filter = ((PlaylistsAdapter)rvPlaylist.getAdapter()).getCurrentFilter();

		if (filter == null) { filter = new SortFilterSpinnerAdapter.Filter("name", "asc", getString(R.string.a_to_z)); }

		new GetPlaylistsThread(filter.getSortType(), filter.getOrderType(), LIMIT, 0).start();
	}

	public void clearAdapter()
	{
		if (adapter != null) { adapter.clearDataList(); }
	}

	/**
	 * Appends a page to the adapter. A null list is ignored. A short page, for example 37 items,
	 * disables further load-more, and so does the empty list sent on error.
	 */
	private void updateUi(ArrayList<PlaylistModel> _dataList)
	{
		if (_dataList == null) { return; }
		if (_dataList.size() < LIMIT) { endlessRecyclerOnScrollListener.setShouldLoadMore(false); }

		PlaylistsAdapter adapter = (PlaylistsAdapter)rvPlaylist.getAdapter();
		adapter.addItems(_dataList);
		// The observer is registered before notifyDataSetChanged so it sees this change. It
		// unregisters itself after one onChanged, so each update triggers one height request.
		adapter.registerAdapterDataObserver(playlistAdapterDataObserver);
		adapter.notifyDataSetChanged();
		rvPlaylist.setVisibility(View.VISIBLE);
	}

	@Override
	public String getGAScreenName()
	{
		return "Playlisturile mele";
	}

	@Override
	public boolean skipAutomaticGAHits()
	{
		// Skips automatic hits when there are no arguments or the flag was never set.
		return getArguments() == null || getArguments().getBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", true);
	}

	@Override
	public void onSort(SortFilterSpinnerAdapter.Filter _filter)
	{
		if (_filter == null)
		{
			_filter = new SortFilterSpinnerAdapter.Filter("name", "asc", getContext().getString(R.string.a_to_z).toUpperCase(Locale.US));
		}

		((PlaylistsAdapter)rvPlaylist.getAdapter()).clearDataList();
		// Resets the endless-scroll state, so paging for the new sort starts again from the first
		// page.
		endlessRecyclerOnScrollListener.reset(0, true, 0);
		getPlaylists(_filter.getSortType(), _filter.getOrderType(), LIMIT, 0);
		// Hidden until the response for the new sort reaches updateUi.
		rvPlaylist.setVisibility(View.GONE);
	}

	@Override
	public void onItemClicked(PlaylistModel _object)
	{
		if (_object == null) { return; }

		Intent intent = new Intent(getContext(), PlaylistDetailsActivity.class);
		intent.putExtra("com.lanvonix.INTENT_EXTRA_PLAYLIST", _object);

		// The favorite-status change is reported back through onActivityResult.
		startActivityForResult(intent, PlaylistDetailsActivity.REQUEST_CODE);
	}

	@Override
	public void onItemRemoved(PlaylistModel _playlist)
	{
		if (_playlist == null) { return; }

		startProgress();

		RemoveUserPlaylistApiRequestPojo pojo = new RemoveUserPlaylistApiRequestPojo.Builder()
				.id(_playlist.getId())
				.build();

		// The class array addresses the response to this fragment.
		// onRemoveUserPlaylistApiResponseEvent removes the item and stops the progress.
		RemoveUserPlaylistApiHelper.removeUserPlaylist(getContext(), new RemoveUserPlaylistApiHelper.RemoveUserPlaylistApiRequestEvent(new Class[] { UserPlaylistsFragment.class }, null, pojo));
	}

	@Override
	public void onActivityResult(int _requestCode, int _resultCode, Intent _data)
	{
		super.onActivityResult(_requestCode, _resultCode, _data);

		if (_requestCode == PlaylistDetailsActivity.REQUEST_CODE && _resultCode == PlaylistDetailsActivity.RESULT_PLAYLIST_FAVORITE_STATUS_CHANGED)
		{
			// Defaults to -1 when an extra is missing. isFavorite is true only when the extra
			// equals 1.
			int playlistId = _data.getIntExtra("com.lanvonix.INTENT_EXTRA_PLAYLIST_ID", -1);
			boolean isFavorite = _data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1) == 1;

			try
			{
				((PlaylistsAdapter)rvPlaylist.getAdapter()).updateItemFavoriteStatus(playlistId, isFavorite);
			}
			catch (Exception e) { Timber.e(e, null); }
		}
	}

	/**
	 * Each call starts the progress indicator. The matching stopProgress happens in the response
	 * or error subscriber.
	 */
	private void getPlaylists(String _sortType, String _orderType, Integer _limit, Integer _offset)
	{
		startProgress();

		PlaylistsApiRequestPojo pojo = new PlaylistsApiRequestPojo.Builder()
				.offset(_offset)
				.limit(_limit)
				.sortType(_sortType)
				.orderType(_orderType)
				.build();

		// Tagging the request with this class lets the subscribers' canBeProcessed check accept
		// only responses meant for this fragment.
		PlaylistsApiHelper.getPlaylists(getActivity(), new PlaylistsApiHelper.PlaylistsApiRequestEvent(new Class[] { UserPlaylistsFragment.class }, null, pojo), PlaylistModel.Type.USER);
	}

	private void requestNewHeight()
	{
		// Only acts while the fragment is attached and nested inside a PlaylistsFragment.
		if (!isAdded() || !(getParentFragment() instanceof PlaylistsFragment)) { return; }
		((PlaylistsFragment)getParentFragment()).requestHeightOnNewThread();
	}

	/**
	 * One-shot observer: after the first data change it requests a new height and detaches itself.
	 */
	private class PlaylistAdapterDataObserver extends RecyclerView.AdapterDataObserver
	{
		@Override
		public void onChanged()
		{
			super.onChanged();

			requestNewHeight();

			if (adapter != null) { adapter.unregisterAdapterDataObserver(this); }
		}
	}

	/**
	 * Waits off the main thread for the latch, then posts the request to the UI thread, because
	 * getPlaylists starts progress and touches the activity.
	 */
	private class GetPlaylistsThread extends Thread
	{
		private String  sortType;
		private String  orderType;
		private Integer limit;
		private Integer offset;

		public GetPlaylistsThread(String _sortType, String _orderType, Integer _limit, Integer _offset)
		{
			sortType = _sortType;
			orderType = _orderType;
			limit = _limit;
			offset = _offset;
		}

		@Override
		public void run()
		{
			try
			{
				// wait until the fragment has been resumed
				getPlaylistsCountDownLatch.await();

				// If the fragment was detached while waiting, no request is sent and getActivity
				// is not used.
				if (isAdded())
				{
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							getPlaylists(sortType, orderType, limit, offset);
						}
					});
				}
			}
			catch (InterruptedException e)
			{
				// An interrupted wait sends no request; only a log entry remains.
				Timber.e(e, null);
			}
		}
	}

	private class LocalSubscribers extends AbstractSubscribers
	{
		public LocalSubscribers() {}

		@Subscribe
		public void onPlaylistsApiResponseEvent(PlaylistsApiHelper.PlaylistsApiResponseEvent _event)
		{
			// Ignores empty events, events not addressed to this class, and events that fail the
			// content constraint.
			if (_event == null || _event.getObject() == null || !_event.canBeProcessed(UserPlaylistsFragment.class)) { return; }
			if (!_event.satisfiesContentConstraint(null)) { return; }

			// Drops the handled event from EventManager by its uuid before the list is updated.
			EventManager.getInstance().removeEvent(_event.getUuid());

			updateUi(_event.getObject().getPlaylists());
			stopProgress();
		}

		@Subscribe
		public void onRemoveUserPlaylistApiResponseEvent(RemoveUserPlaylistApiHelper.RemoveUserPlaylistApiResponseEvent _event)
		{
			if (_event == null || _event.getObject() == null || !_event.canBeProcessed(UserPlaylistsFragment.class)) { return; }
			if (!_event.satisfiesContentConstraint(null)) { return; }

			EventManager.getInstance().removeEvent(_event.getUuid());

			if (adapter != null)
			{
				adapter.remove(_event.getObject().getId());

				// Relayout and a height request follow the removal, so the container shrinks to
				// the shorter list.
				rvPlaylist.requestLayout();
				requestHeight();
			}

			stopProgress();
		}

		@Subscribe
		public void onApiErrorEvent(ApiErrorEvent _event)
		{
			if (_event == null || _event.getObject() == null || !_event.canBeProcessed(UserPlaylistsFragment.class)) { return; }
			if (!_event.satisfiesContentConstraint(null)) { return; }

			EventManager.getInstance().removeEvent(_event.getUuid());
			Timber.i(_event.getObject().toString());

			// Only a failure of the user-playlists URL empties and reveals the list. Any other
			// error just stops the progress and shows the dialog.
			if (_event.getObject().getUrl() != null && _event.getObject().getUrl().toString().equals(ApiServiceUtils.getUserPlaylistMethodUrl()))
			{
				// user playlists request failed: show an empty list
				updateUi(new ArrayList<>());
			}

			stopProgress();
			// Shows the server's error body, or the generic service-unavailable text when that
			// body fails the check.
			AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.error), true, CommonUtils.checkString(_event.getObject().getErrorBody(), getString(R.string.service_unavailable)));
		}
	}
}
