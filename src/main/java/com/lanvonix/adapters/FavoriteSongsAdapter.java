/*
 * Feeds a RecyclerView with the user's favorite songs. The rows are an optional header with a song
 * count and sort spinner, one row per song, and an optional footer, or a single empty-state row
 * when the list is empty. Adapter positions map to list indexes by subtracting one while the
 * header is shown, and getItemViewType, getItemCount, onBindViewHolder, removeItem and
 * updateItemFavoriteStatus all depend on that offset. Row taps, menu choices, removals and sort
 * picks are passed on to a Callbacks object, which may be null. setDataList, addItems and
 * clearDataList change the list without notifying the view, unlike removeItem and
 * updateItemFavoriteStatus.
 */
package com.lanvonix.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.utils.CheckBoxInteractionListener;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.SpinnerInteractionListener;
import com.lanvonix.utils.Utils;
import com.lanvonix.views.ReselectableAppCompatSpinner;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class FavoriteSongsAdapter extends RecyclerView.Adapter<FavoriteSongsAdapter.ViewHolder>
{
	public static final boolean USE_EMPTY_VIEW = true;

	/**
	 * Maps each row kind to the int RecyclerView uses as its view type. EMPTY_VIEW is -1, so it
	 * cannot clash with the other ids, which are 0 and up.
	 */
	private enum ViewType
	{
		EMPTY_VIEW(-1), ITEM_VIEW(0), HEADER_VIEW(1), FOOTER_VIEW(2);
		private int id;

		ViewType(int id)
		{
			this.id = id;
		}

		public int getId()
		{
			return id;
		}
	}

	private Context context;
	private ArrayList<SongModel> dataList;
	private Callbacks callbacks;
	/**
	 * These hold the positions last returned by SongHelper for the current song and the playing
	 * song, and each is -1 until a call sets it. Every call passes the old value back in.
	 */
	private int positionForPlayingSong = -1;
	private int positionForCurrentSong = -1;
	private boolean headerIgnored;
	private boolean footerIgnored;
	private boolean emptyIconUsed;
	/**
	 * Set when the user picks a sort entry. While it is null, getCurrentFilter builds an A-to-Z
	 * default.
	 */
	private SortFilterSpinnerAdapter.Filter currentFilter;
	/**
	 * The header shows this count, which the caller sets apart from dataList.size(). removeItem
	 * lowers it but never below zero.
	 */
	private int songCount;
	/**
	 * When true, song rows paint their own white or rounded background. When false, rows are
	 * transparent.
	 */
	private boolean itemViewBackgroundProvider;
	/**
	 * Optional drawable for the empty row; null falls back to plain white.
	 */
	@DrawableRes
	private Integer emptyViewBackground;

	/**
	 * dataList must not be null, since setDataList hands it to the ArrayList copy constructor.
	 * Header and footer start shown, rows paint their own backgrounds, and the empty row shows no
	 * icon.
	 */
	public FavoriteSongsAdapter(Context context, ArrayList<SongModel> dataList, Callbacks callbacks)
	{
		setContext(context);
		setDataList(dataList);
		setCallbacks(callbacks);
		setHeaderIgnored(false);
		setFooterIgnored(false);
		setItemViewBackgroundProvider(true);
		setEmptyIconUsed(false);
	}

	/**
	 * With three songs and both extras shown, position 0 is the header, 1 to 3 are songs, and 4 (3
	 * + 1) is the footer. If the header is ignored, the footer moves to position 3.
	 */
	@Override
	public int getItemViewType(int position)
	{
		// if the data list is empty then return the empty list view type
		if (getDataList().size() == 0)
		{
			// The empty row replaces the header and footer too, whatever the ignore flags say.
			return ViewType.EMPTY_VIEW.getId();
		}
		// when using the empty view we ignore the header and the item view

		// if header view is not ignored and position of item is 0 then we return the header view id
		// otherwise continue check existing id's
		return (!isHeaderIgnored() && position == 0) ? ViewType.HEADER_VIEW.getId() : // if footer view is not ignored and position of current item is the last one then return footer view id
				(!isFooterIgnored() && position == getDataList().size() + (!isHeaderIgnored() ? 1 : 0)) ?
						ViewType.FOOTER_VIEW.getId() :
						ViewType.ITEM_VIEW.getId();
	}

	/**
	 * Three songs with header and footer shown give 3 + 1 + 1 = 5 rows. An empty list gives 1, for
	 * the empty row.
	 */
	@Override
	public int getItemCount()
	{
		try
		{
			// Starts at 1 so an empty list still has room for the empty-state row.
			int count = 1;

			if (getDataList().size() > 0)
			{
				// if we have data in dataList we take it into consideration
				count = getDataList().size() + (!isHeaderIgnored() ? 1 : 0) + (!isFooterIgnored() ? 1 : 0);
			}

			return count;
		}
		catch (Exception e)
		{
		}

		return 1;
	}

	/**
	 * Each layout is inflated without attaching it to the parent, because RecyclerView adds the
	 * row view itself.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// We need to create a different ViewHolder for each view type
		if (viewType == ViewType.EMPTY_VIEW.getId())
		{
			return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_available, parent, false));
		}
		else if (viewType == ViewType.HEADER_VIEW.getId())
		{
			return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_songs_header_view, parent, false));
		}
		else if (viewType == ViewType.ITEM_VIEW.getId())
		{
			return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_song_item_view, parent, false));
		}
		else if (viewType == ViewType.FOOTER_VIEW.getId())
		{
			return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_rounded_corners_footer_view, parent, false));
		}

		return null;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position)
	{
		if (viewHolder == null)
		{
			return;
		}

		if (viewHolder instanceof EmptyViewHolder)
		{
			final EmptyViewHolder vh = (EmptyViewHolder) viewHolder;

			// The text is always the no-favorite-songs message and never comes from data.
			vh.tvDescription.setText(context.getString(R.string.no_favorite_songs));

			// If the empty view will have icon specified by design and not by data then add it
			if (isEmptyIconUsed())
			{
				// Only the left slot is replaced. The top, right and bottom drawables already on
				// the text view are passed back unchanged.
				Drawable[] compoundDrawables = vh.tvDescription.getCompoundDrawables();
				Drawable leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);
				vh.tvDescription.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
				vh.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10.0F));
			}

			// A caller-supplied drawable wins; without one the row falls back to plain white.
			if (getEmptyViewBackground() != null)
			{
				vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), getEmptyViewBackground()));
			}
			else
			{
				vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
			}
		}
		// initialize header data and listeners
		else if (viewHolder instanceof HeaderViewHolder)
		{
			final HeaderViewHolder vh = (HeaderViewHolder) viewHolder;

			// display the number of songs to the user
			String songs = String.format(Locale.US, "%d %s", getSongCount(), getContext().getResources().getQuantityString(R.plurals.songs, getSongCount()));
			// The number is formatted with Locale.US and followed by the plural form the resources
			// give for that same count.
			vh.tvSongsCount.setText(songs);

			// The spinner adapter is built only once per holder. Later binds of the same holder
			// reuse it and so keep the user's current selection.
			if (vh.sortFilterSpinnerAdapter == null)
			{
				// Keys 0 to 3 are the spinner positions. Each filter pairs a column and a
				// direction with an upper-cased label.
				SparseArray<SortFilterSpinnerAdapter.Filter> filtersData = new SparseArray<>();
				filtersData.put(0, (new SortFilterSpinnerAdapter.Filter("name", "asc", getContext().getString(R.string.a_to_z).toUpperCase(Locale.US))));
				filtersData.put(1, (new SortFilterSpinnerAdapter.Filter("name", "desc", getContext().getString(R.string.z_to_a).toUpperCase(Locale.US))));
				filtersData.put(2, (new SortFilterSpinnerAdapter.Filter("created_at", "asc", getContext().getString(R.string.chronological).toUpperCase(Locale.US))));
				filtersData.put(3, (new SortFilterSpinnerAdapter.Filter("created_at", "desc", getContext().getString(R.string.reverse_chronological).toUpperCase(Locale.US))));

				// create a custom spinner adapter to display dropdown items
				vh.sortFilterSpinnerAdapter = new SortFilterSpinnerAdapter(getContext(), filtersData, R.layout.sort_filter_spinner_item);
				vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
				// Position 0 is A to Z, the same default that getCurrentFilter returns while no
				// filter has been picked.
				vh.sSort.setSelection(0);
			}

			// in case a linked spinner is detached from view, we need to reconnect it on view changes
			if (vh.sSort.getAdapter() == null)
			{
				vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
			}

			if (vh.spinnerInteractionListener == null)
			{
				vh.spinnerInteractionListener = new SpinnerInteractionListener()
				{
					// Starts at 0 to match setSelection(0), so choosing A to Z as the first pick
					// is ignored as no change.
					private int currentSelectedPosition;

					@Override
					public void onUserItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						// Choosing the entry that is already selected returns early, so onSort
						// fires only when the choice really changes.
						if (currentSelectedPosition == position)
						{
							return;
						}

						currentSelectedPosition = position;

						// The filter is stored on the adapter and not on the holder, so
						// getCurrentFilter can report it to callers.
						currentFilter = (SortFilterSpinnerAdapter.Filter) parent.getAdapter().getItem(position);

						if (getCallbacks() != null)
						{
							getCallbacks().onSort(currentFilter);
						}
					}

					@Override
					public void onUserNothingSelected(AdapterView<?> parent)
					{

					}
				};
			}

			// The same listener object serves both as touch and as selection listener, and it is
			// set again on every bind of this holder.
			vh.sSort.setOnTouchListener(vh.spinnerInteractionListener);
			vh.sSort.setOnItemSelectedListener(vh.spinnerInteractionListener);
		}
		// the footer has nothing to initialize
		else if (viewHolder instanceof FooterViewHolder)
		{
		}
		// initialize item data and listeners
		else
		{
			// Subtracting the header offset turns the adapter position into a list index. With the
			// header shown, position 1 reads index 0.
			final SongModel item = getDataList().get(position - (!isHeaderIgnored() ? 1 : 0));

			if (viewHolder instanceof ItemViewHolder)
			{
				final ItemViewHolder vh = (ItemViewHolder) viewHolder;

				// since favorite songs have the favorite status only check box and the items has been filtered it will be checked until removed from list
				vh.cbToggleFavorite.setButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_fav_checkbox));
				vh.cbToggleFavorite.setChecked(true);

				// Built at each bind, so a recycled row acts on the song it now shows.
				vh.checkBoxInteractionListener = new CheckBoxInteractionListener()
				{
					@Override
					public void onUserCheckedChanged(CompoundButton compoundButton, boolean isChecked)
					{
						if (getCallbacks() != null)
						{
							getCallbacks().onRemoveFromFavorites(item);
						}
					}
				};

				vh.cbToggleFavorite.setOnTouchListener(vh.checkBoxInteractionListener);
				vh.cbToggleFavorite.setOnCheckedChangeListener(vh.checkBoxInteractionListener);

				try
				{
					// try to load the image normal
					Picasso.with(getContext()).load(CommonUtils.adjustPictureUrl(item.getImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE)).placeholder(R.drawable.placeholder_song).error(R.drawable.placeholder_song).into(vh.ivPhoto);
				}
				catch (IllegalArgumentException e)
				{
					Timber.e(e, null);

					// if not successful just display the placeholder
					vh.ivPhoto.setImageResource(R.drawable.placeholder_song);
				}

				vh.tvSongName.setText(item.getName());

				// check if the song being bound is the one currently in the player to display its state as such
				SongHelper.currentPlayingSongAnimation(context, item, vh.rlAnimationContainer, vh.ivAnimation, vh.tvSongName);

				vh.tvArtistName.setText(item.getArtist());

				//re-format seconds to be in the 03:14 format
				vh.tvDuration.setText(Utils.formatSeconds(Locale.US, item.getDuration()));

				vh.ivMore.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// A new popup is built on each tap and anchored to the overflow icon of
						// this row.
						PopupMenu popupMenu = new PopupMenu(getContext(), vh.ivMore);

						popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());

						MenuItem miAddToPlaylist = popupMenu.getMenu().findItem(R.id.addToPlaylist);

						// Each item is looked up by id and skipped if menu_more does not contain
						// it, so the menu may leave out any of the three.
						if (miAddToPlaylist != null)
						{
							// show the item and style its title
							miAddToPlaylist.setVisible(true);
							miAddToPlaylist.setTitle(FontUtils.styleStringWithFont(getContext(), miAddToPlaylist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
						}

						MenuItem miSeeAlbum = popupMenu.getMenu().findItem(R.id.seeAlbum);

						if (miSeeAlbum != null)
						{
							// show the item and style its title
							miSeeAlbum.setVisible(true);
							miSeeAlbum.setTitle(FontUtils.styleStringWithFont(getContext(), miSeeAlbum.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
						}

						MenuItem miSeeArtist = popupMenu.getMenu().findItem(R.id.seeArtist);

						if (miSeeArtist != null)
						{
							// show the item and style its title
							miSeeArtist.setVisible(true);
							miSeeArtist.setTitle(FontUtils.styleStringWithFont(getContext(), miSeeArtist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
						}

						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
						{
							@Override
							public boolean onMenuItemClick(MenuItem menuItem)
							{
								// An item id with no case here still falls through to return true.
								switch (menuItem.getItemId())
								{
									case R.id.addToPlaylist:
									{
										if (getCallbacks() != null)
										{
											getCallbacks().onAddToPlaylist(item);
										}
										break;
									}
									case R.id.seeAlbum:
									{
										if (getCallbacks() != null)
										{
											getCallbacks().onSeeAlbum(item);
										}

										break;
									}
									case R.id.seeArtist:
									{
										if (getCallbacks() != null)
										{
											getCallbacks().onSeeArtist(item);
										}

										break;
									}
								}

								// indicate that the event has been consumed
								return true;
							}
						});

						// Every listener captures the song bound at this bind, so a recycled row
						// acts on the song it now shows.
						popupMenu.show();
					}
				});

				// With the footer hidden, the last song row draws the rounded bottom itself.
				// Example: three songs with the header shown make getItemCount 4, so position 3
				// gets the rounded drawable.
				if (isItemViewBackgroundProvider())
				{
					// if the last element is to be placed add bottom corners to the main container
					if (isFooterIgnored() && position == getItemCount() - 1)
					{
						vh.llMainContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_white_bottom_rounded_corners));
					}
					else
					{
						vh.llMainContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
					}
				}
				else
				{
					// A transparent row lets whatever lies behind the list supply the background.
					vh.llMainContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
				}

				vh.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (getCallbacks() != null)
						{
							getCallbacks().onItemClicked(item);
						}
					}
				});
			}
		}
	}

	/**
	 * Hands the previous position to SongHelper and keeps the position it returns.
	 * setCurrentSongPlaying reads that stored value, so this should run first when the current
	 * song changes.
	 */
	public void setCurrentSong(String mediaId)
	{
		positionForCurrentSong = SongHelper.setAndDisplayCurrentSong(context, this, mediaId, getDataList(), positionForCurrentSong, isHeaderIgnored());
	}

	/**
	 * Works from the position stored by the last setCurrentSong call, which is -1 before any such
	 * call.
	 */
	public void setCurrentSongPlaying(boolean isPlaying)
	{
		positionForPlayingSong = SongHelper.setAndDisplayPlayingSong(context, this, getDataList(), positionForCurrentSong, positionForPlayingSong, isPlaying, isHeaderIgnored());
	}

	private Context getContext()
	{
		return context;
	}

	private void setContext(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns the adapter's own list, not a copy, so changes made through it reach the adapter
	 * without any notification.
	 */
	public ArrayList<SongModel> getDataList()
	{
		return dataList;
	}

	/**
	 * Stores a copy and sends no notification, so the RecyclerView shows the change only after the
	 * caller refreshes it.
	 */
	public void setDataList(ArrayList<SongModel> dataList)
	{
		this.dataList = new ArrayList<>(dataList);
	}

	/**
	 * Appends new songs after the existing ones and drops any equal to a song already present, by
	 * SongModel's equals and hashCode, keeping first-seen order. Example: [a, b] plus [b, c] gives
	 * [a, b, c]. Null input is ignored, and no notification is sent.
	 */
	public void addItems(List<SongModel> dataList)
	{
		if (dataList == null)
		{
			return;
		}

		LinkedHashSet<SongModel> dataSet = new LinkedHashSet<>(getDataList());
		dataSet.addAll(dataList);
		setDataList(new ArrayList<>(dataSet));
	}

	/**
	 * Empties the list in place. After a refresh, the adapter shows the single empty row.
	 */
	public void clearDataList()
	{
		getDataList().clear();
	}

	public Callbacks getCallbacks()
	{
		return callbacks;
	}

	public void setCallbacks(Callbacks callbacks)
	{
		this.callbacks = callbacks;
	}

	private boolean isHeaderIgnored()
	{
		return headerIgnored;
	}

	public void setHeaderIgnored(boolean headerIgnored)
	{
		this.headerIgnored = headerIgnored;
	}

	private boolean isFooterIgnored()
	{
		return footerIgnored;
	}

	public void setFooterIgnored(boolean footerIgnored)
	{
		this.footerIgnored = footerIgnored;
	}

	private Integer getEmptyViewBackground()
	{
		return emptyViewBackground;
	}

	public void setEmptyViewBackground(@DrawableRes Integer emptyViewBackground)
	{
		this.emptyViewBackground = emptyViewBackground;
	}

	public boolean isEmptyIconUsed()
	{
		return emptyIconUsed;
	}

	public void setEmptyIconUsed(boolean emptyIconUsed)
	{
		this.emptyIconUsed = emptyIconUsed;
	}

	/**
	 * Before the user picks anything, each call returns a new A-to-Z filter whose label is not
	 * upper-cased, unlike the spinner entries.
	 */
	public SortFilterSpinnerAdapter.Filter getCurrentFilter()
	{
		if (currentFilter == null)
		{
			return new SortFilterSpinnerAdapter.Filter("name", "asc", getContext().getString(R.string.a_to_z));
		}

		return currentFilter;
	}

	public int getSongCount()
	{
		return songCount;
	}

	public void setSongCount(int songCount)
	{
		this.songCount = songCount;
	}

	public boolean isItemViewBackgroundProvider()
	{
		return itemViewBackgroundProvider;
	}

	public void setItemViewBackgroundProvider(boolean itemViewBackgroundProvider)
	{
		this.itemViewBackgroundProvider = itemViewBackgroundProvider;
	}

	/**
	 * Walks the list while counting adapter positions, starting at 1 when the header is shown.
	 * Only the first song with a matching id is removed, and only its row is notified. Example:
	 * with the header shown and the id at index 2, row 3 is removed. An id that is not found
	 * changes nothing.
	 */
	public void removeItem(int songId)
	{
		int position = !isHeaderIgnored() ? 1 : 0;
		Iterator<SongModel> iterator = getDataList().iterator();

		while (iterator.hasNext())
		{
			SongModel song = iterator.next();

			if (song != null && song.getId() == songId)
			{
				iterator.remove();
				notifyItemRemoved(position);

				if (!isHeaderIgnored())
				{
					// The count is lowered but kept at zero or above. It is refreshed only when
					// the header is shown, since the header is where it appears.
					setSongCount(getSongCount() - 1 >= 0 ? getSongCount() - 1 : 0);
					notifyItemChanged(0); // update header view with the new song count
				}

				break;
			}

			position++;
		}
	}

	/**
	 * Stores the flag as 1 or 0 on the first song with a matching id and refreshes its row at the
	 * index plus one for the header.
	 */
	public void updateItemFavoriteStatus(int songId, boolean isFavorite)
	{
		SongModel item;

		for (int i = 0; i < getDataList().size(); i++)
		{
			item = getDataList().get(i);

			if (item != null && item.getId() == songId)
			{
				item.setIsFavorite(isFavorite ? 1 : 0);
				notifyItemChanged(i + (!isHeaderIgnored() ? 1 : 0));
				break;
			}
		}
	}

	public abstract static class ViewHolder extends RecyclerView.ViewHolder
	{
		public ViewHolder(View itemView)
		{
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}

	public static class EmptyViewHolder extends ViewHolder
	{
		@Bind(R.id.llContainer)
		LinearLayout llContainer;

		@Bind(R.id.tvDescription)
		TextView tvDescription;

		public EmptyViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	public static class ItemViewHolder extends ViewHolder
	{
		@Bind(R.id.llMainContainer)
		LinearLayout llMainContainer;

		@Bind(R.id.cbToggleFavorite)
		AppCompatCheckBox cbToggleFavorite;

		@Bind(R.id.rlAnimationContainer)
		RelativeLayout rlAnimationContainer;

		@Bind(R.id.ivAnimation)
		ImageView ivAnimation;

		@Bind(R.id.ivPhoto)
		ImageView ivPhoto;

		@Bind(R.id.tvSongName)
		TextView tvSongName;

		@Bind(R.id.tvArtistName)
		TextView tvArtistName;

		@Bind(R.id.tvDuration)
		TextView tvDuration;

		@Bind(R.id.ivMore)
		ImageView ivMore;

		public CheckBoxInteractionListener checkBoxInteractionListener;

		public ItemViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	public static class HeaderViewHolder extends ViewHolder
	{
		@Bind(R.id.tvSongsCount)
		TextView tvSongsCount;
		@Bind(R.id.sSort)
		ReselectableAppCompatSpinner sSort;

		/**
		 * Both are created once per holder in onBindViewHolder and reused each time the header is
		 * bound again.
		 */
		public SpinnerInteractionListener spinnerInteractionListener;
		public SortFilterSpinnerAdapter sortFilterSpinnerAdapter;

		public HeaderViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	/**
	 * Has no bound fields; it only shows its inflated layout.
	 */
	public static class FooterViewHolder extends ViewHolder
	{
		public FooterViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	/**
	 * Receives every user action from the rows and the header. The adapter checks for null before
	 * each call, so setting callbacks is optional.
	 */
	public interface Callbacks
	{
		void onItemClicked(SongModel item);

		void onAddToPlaylist(SongModel item);

		void onSort(SortFilterSpinnerAdapter.Filter filter);

		void onSeeAlbum(SongModel item);

		void onSeeArtist(SongModel item);

		void onRemoveFromFavorites(SongModel item);
	}

}
