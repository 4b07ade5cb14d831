/*
 * Feeds a RecyclerView the purchased albums as rows: an optional header with the album count and a
 * sort spinner, one row per album, and an optional footer, or a single empty-state row when the
 * list is empty. getItemCount and getItemViewType derive the same row layout from the list size
 * and the two ignore flags. onCreateViewHolder inflates one layout per type, and onBindViewHolder
 * maps each row position back to a list index. Taps and sort choices are passed to a Callbacks
 * object, and the last chosen sort filter is kept in currentFilter.
 */
package com.lanvonix.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.adapters.SortFilterSpinnerAdapter.Filter;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.SpinnerInteractionListener;
import com.lanvonix.views.ReselectableAppCompatSpinner;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class PurchasedAlbumsAdapter extends RecyclerView.Adapter<PurchasedAlbumsAdapter.ViewHolder> {

	/**
	 * When true, an empty list's single row is typed as the empty-state view; getItemCount yields
	 * one row for an empty list either way.
	 */
	public static final boolean USE_EMPTY_VIEW = true;

	private Context context;
	private List<AlbumModel> dataList;
	private Callbacks callbacks;
	private boolean headerIgnored;
	private boolean footerIgnored;
	/**
	 * Drawable resource for the empty-state container; null falls back to a plain white
	 * background.
	 */
	@DrawableRes
	private Integer emptyViewBackground;
	private boolean emptyIconUsed;
	/**
	 * Filter last picked in the header spinner. It stays null until the user picks an entry other
	 * than the active one, unless set through setCurrentFilter.
	 */
	private Filter currentFilter;
	private int albumCount;
	/**
	 * When true, album rows get a white background, or rounded bottom corners on the last row when
	 * no footer is shown; when false they are transparent.
	 */
	private boolean itemViewBackgroundProvider;

	/**
	 * Defaults are header and footer shown, item backgrounds supplied and no empty-state icon. The
	 * given list is stored by reference.
	 */
	public PurchasedAlbumsAdapter(Context context, ArrayList<AlbumModel> data, Callbacks callbacks) {
		setContext(context);
		setDataList(data);
		setCallbacks(callbacks);
		setHeaderIgnored(false);
		setFooterIgnored(false);
		setItemViewBackgroundProvider(true);
		setEmptyIconUsed(false);
	}

	/**
	 * An empty list makes every position the empty view. Otherwise position 0 is the header unless
	 * it is ignored, and the footer sits right after the last album: with 3 albums and a header
	 * the footer is at 3 + 1 = 4, without a header at 3. All other positions are album rows.
	 */
	@Override
	public int getItemViewType(int position) {
		int viewType;
		if (getDataList().size() == 0 && USE_EMPTY_VIEW) {
			viewType = ViewType.EMPTY_VIEW.getId();
		} else {
			if (!isHeaderIgnored() && position == 0) {
				viewType = ViewType.HEADER_VIEW.getId();
			} else if (!isFooterIgnored() && position == getDataList().size() + (isHeaderIgnored() ? 0 : 1)) {
				viewType = ViewType.FOOTER_VIEW.getId();
			} else {
				viewType = ViewType.ITEM_VIEW.getId();
			}
		}
		return viewType;
	}

	/**
	 * Counts the albums plus one row each for a shown header and footer, so 3 albums with both
	 * give 5. An empty list yields 1 for the empty-state row, and an exception while reading the
	 * list, such as from a null list, also leaves it at 1.
	 */
	@Override
	public int getItemCount() {
		int size = 1;
		try {
			if (getDataList().size() > 0) {
				size = getDataList().size() + (isHeaderIgnored() ? 0 : 1) + (isFooterIgnored() ? 0 : 1);
			}
		} catch (Exception e) {
			// Fall back to a single row
		}
		return size;
	}

	/**
	 * Inflates the layout for each ViewType id without attaching it to the parent, since
	 * RecyclerView attaches the view itself. An id outside ViewType yields null.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == ViewType.EMPTY_VIEW.getId()) {
			return new EmptyViewHolder(
				LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_available, parent, false));
		}

		if (viewType == ViewType.HEADER_VIEW.getId()) {
			return new HeaderViewHolder(
				LayoutInflater.from(parent.getContext()).inflate(R.layout.purchased_albums_header_view, parent, false));
		}

		if (viewType == ViewType.ITEM_VIEW.getId()) {
			return new ItemViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.purchased_album_item_view, parent, false));
		}

		if (viewType == ViewType.FOOTER_VIEW.getId()) {
			return new FooterViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.bottom_rounded_corners_footer_view, parent, false));
		}
		return null;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
		// Skips the null holder that onCreateViewHolder returns for an unknown type.
		if (viewHolder == null) {
			return;
		}
		if (viewHolder instanceof EmptyViewHolder) {
			EmptyViewHolder vh = (EmptyViewHolder) viewHolder;
			vh.tvDescription.setText(context.getString(R.string.no_purchased_albums));
			if (isEmptyIconUsed()) {
				// Puts the missing-data icon in as the left compound drawable and keeps the
				// existing top, right and bottom drawables from indices 1 to 3.
				Drawable[] drawables = vh.tvDescription.getCompoundDrawables();
				Drawable imgEmpty = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);
				vh.tvDescription.setCompoundDrawablesWithIntrinsicBounds(imgEmpty, drawables[1], drawables[2], drawables[3]);
				// The gap between icon and text is 10dp converted to pixels.
				vh.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10.0F));
			}
			if (getEmptyViewBackground() != null) {
				vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), getEmptyViewBackground()));
			} else {
				vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
			}
		} else if (viewHolder instanceof HeaderViewHolder) {
			HeaderViewHolder vh = (HeaderViewHolder) viewHolder;

			// For 3 albums this builds "3 " followed by the purchased_albums plural chosen for a
			// quantity of 3. Locale.US keeps the digits ASCII.
			String albumsCountLabel = String.format(Locale.US,
				"%d %s",
				getDataList().size(),
				getContext().getResources().getQuantityString(R.plurals.purchased_albums, getDataList().size()));

			vh.tvAlbumsCount.setText(albumsCountLabel);

			// The spinner adapter is built once per header holder and cached on it, so a rebind
			// does not reset the selection to entry 0. Entries 0 to 3 are name ascending, name
			// descending, created_at ascending and created_at descending, with upper-cased labels.
			if (vh.sortFilterSpinnerAdapter == null) {
				SparseArray<Filter> filtersData = new SparseArray<>();
				filtersData.put(0,
					new Filter("name", "asc", getContext().getString(R.string.a_to_z).toUpperCase(Locale.US)));
				filtersData.put(1,
					new Filter("name", "desc", getContext().getString(R.string.z_to_a).toUpperCase(Locale.US)));
				filtersData.put(2,
					new Filter("created_at", "asc", getContext().getString(R.string.chronological).toUpperCase(Locale.US)));
				filtersData.put(3,
					new Filter("created_at",
						"desc",
						getContext().getString(R.string.reverse_chronological).toUpperCase(Locale.US)));
				vh.sortFilterSpinnerAdapter = new SortFilterSpinnerAdapter(getContext(),
					filtersData,
					R.layout.sort_filter_spinner_item);
				vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
				vh.sSort.setSelection(0);
			}
			if (vh.sSort.getAdapter() == null) {
				vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
			}
			// The listener is also cached per holder. Its currentSelectedPosition starts at 0,
			// matching the first setSelection(0), so choosing the entry already in use, including
			// entry 0 at the start, never calls onSort.
			if (vh.spinnerInteractionListener == null) {
				vh.spinnerInteractionListener = new SpinnerInteractionListener() {
					private int currentSelectedPosition;

					@Override
					public void onUserItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if (currentSelectedPosition == position) {
							return;
						}
						currentSelectedPosition = position;
						// Stores the filter in the adapter field before notifying, so
						// getCurrentFilter already returns it inside onSort.
						currentFilter = (Filter) parent.getAdapter().getItem(position);
						if (getCallbacks() != null) {
							getCallbacks().onSort(currentFilter);
						}
					}

					@Override
					public void onUserNothingSelected(AdapterView<?> parent) {
					}
				};
			}

			// The same cached object is registered as both touch listener and item-selected
			// listener on every bind.
			vh.sSort.setOnTouchListener(vh.spinnerInteractionListener);
			vh.sSort.setOnItemSelectedListener(vh.spinnerInteractionListener);
		} else if (viewHolder instanceof FooterViewHolder) {
			// Nothing for this moment
		} else {
			// Compute the right position
			final AlbumModel item = getDataList().get(position - (isHeaderIgnored() ? 0 : 1));
			// The album index is the position minus one when a header is shown, so position 1 maps
			// to index 0. The item is final, so the listeners set below act on the album bound
			// here.
			if (viewHolder instanceof ItemViewHolder) {
				final ItemViewHolder vh = (ItemViewHolder) viewHolder;
				try {
					// Requests the cover resized to 150x150 with the default crop mode. The album
					// placeholder shows while loading and after a failed load.
					Picasso.with(getContext())
						.load(CommonUtils.adjustPictureUrl(item.getCoverImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE))
						.placeholder(R.drawable.placeholder_album)
						.error(R.drawable.placeholder_album)
						.into(vh.ivPhoto);
				} catch (
					IllegalArgumentException e) {
					// Picasso rejected the image URL; we just set a placeholder and that's it
					Timber.e(e, null);
					vh.ivPhoto.setImageResource(R.drawable.placeholder_album);
				}

				// GONE rather than INVISIBLE, so an album without the bought flag leaves no gap.
				vh.tvBoughtIndicator.setVisibility(item.isPurchased() ? View.VISIBLE : View.GONE);
				// 8.2dp is converted to pixels and applied as COMPLEX_UNIT_PX, so the text size is
				// not scaled a second time.
				vh.tvBoughtIndicator.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					CommonUtils.dpToPx(getContext(), 8.2F));
				vh.tvAlbumName.setText(item.getName());
				vh.tvArtistName.setText(item.getArtist());
				vh.tvReleaseYear.setText(String.format(Locale.US, "%d", item.getReleaseYear()));

				// Set more icon click listener
				vh.ivMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds a fresh menu on each tap. Add-to-playlist and see-artist are
						// shown, see-album is hidden, and each entry's title is restyled with the
						// Roboto regular font. Entries missing from the menu are skipped.
						PopupMenu popupMenu = new PopupMenu(getContext(), vh.ivMore);
						popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());
						MenuItem miAddToPlaylist = popupMenu.getMenu().findItem(R.id.addToPlaylist);
						if (miAddToPlaylist != null) {
							miAddToPlaylist.setVisible(true);
							miAddToPlaylist.setTitle(
								FontUtils.styleStringWithFont(getContext(), miAddToPlaylist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
						}
						MenuItem miSeeAlbum = popupMenu.getMenu().findItem(R.id.seeAlbum);
						if (miSeeAlbum != null) {
							miSeeAlbum.setVisible(false);
							miSeeAlbum.setTitle(FontUtils.styleStringWithFont(getContext(), miSeeAlbum.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
						}
						MenuItem miSeeArtist = popupMenu.getMenu().findItem(R.id.seeArtist);
						if (miSeeArtist != null) {
							miSeeArtist.setVisible(true);
							miSeeArtist.setTitle(FontUtils.styleStringWithFont(getContext(), miSeeArtist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
						}
						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem menuItem) {
								// Only the two visible actions reach the callbacks. Every click
								// returns true, which marks it as handled.
								switch (menuItem.getItemId()) {
									case R.id.addToPlaylist:
										if (getCallbacks() != null) {
											getCallbacks().onAddToPlaylist(item);
										}
										break;
									case R.id.seeArtist:
										if (getCallbacks() != null) {
											getCallbacks().onSeeArtist(item);
										}
										break;
								}
								return true;
							}
						});
						popupMenu.show();
					}
				});

				// With no footer, the last row closes the card with rounded bottom corners: 3
				// albums plus a header give 4 rows, so position 3 gets the rounded drawable. Other
				// rows are set back to white, so a recycled holder does not keep the rounded
				// background.
				if (isItemViewBackgroundProvider()) {
					if (isFooterIgnored() && position == getItemCount() - 1) {
						vh.llMainContainer.setBackground(
							ContextCompat.getDrawable(getContext(), R.drawable.bg_white_bottom_rounded_corners));
					} else {
						vh.llMainContainer.setBackgroundColor(
							ContextCompat.getColor(getContext(), android.R.color.white));
					}
				} else {
					vh.llMainContainer.setBackgroundColor(
						ContextCompat.getColor(getContext(), android.R.color.transparent));
				}

				// Each bind replaces this listener, so a recycled holder reports the album it
				// currently shows.
				vh.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getCallbacks() != null) {
							getCallbacks().onItemClicked(item);
						}
					}
				});
			}
		}
	}

	/**
	 * Updates the first album whose id matches, skipping null entries, and refreshes only its row.
	 * The row is the index plus one when a header is shown, so index 2 becomes position 3. With no
	 * match nothing changes.
	 */
	public void updateItemFavoriteStatus(int id, boolean isFavorite) {
		for (int i = 0; i < getDataList().size(); i++) {
			AlbumModel item = getDataList().get(i);
			if (item == null) { continue; }
			if (item.getId() == id) {
				item.setIsFavorite(isFavorite ? 1 : 0);
				notifyItemChanged((isHeaderIgnored() ? 0 : 1) + i);
				break;
			}
		}
	}

	/**
	 * Empties the stored list in place, which is the same list object that the constructor or
	 * setDataList received, and sends no change notification.
	 */
	public void clearDataList() {
		getDataList().clear();
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Merges the new albums after the existing ones, dropping duplicates by AlbumModel equality
	 * and keeping first-seen order: A, B plus B, C gives A, B, C. The result is a new list, so the
	 * old stored list is not changed, and no change notification is sent. Null input is ignored.
	 */
	public void addItems(List<AlbumModel> newItems) {
		if (newItems == null) {
			return;
		}
		LinkedHashSet<AlbumModel> hashSet = new LinkedHashSet<>(getDataList());
		hashSet.addAll(newItems);
		setDataList(new ArrayList<>(hashSet));
	}

	public List<AlbumModel> getDataList() {
		return dataList;
	}

	public void setDataList(List<AlbumModel> dataList) {
		this.dataList = dataList;
	}

	public Callbacks getCallbacks() {
		return callbacks;
	}

	public void setCallbacks(Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	public boolean isHeaderIgnored() {
		return headerIgnored;
	}

	public void setHeaderIgnored(boolean headerIgnored) {
		this.headerIgnored = headerIgnored;
	}

	public boolean isFooterIgnored() {
		return footerIgnored;
	}

	public void setFooterIgnored(boolean footerIgnored) {
		this.footerIgnored = footerIgnored;
	}

	public Integer getEmptyViewBackground() {
		return emptyViewBackground;
	}

	public void setEmptyViewBackground(Integer emptyViewBackground) {
		this.emptyViewBackground = emptyViewBackground;
	}

	public boolean isEmptyIconUsed() {
		return emptyIconUsed;
	}

	public void setEmptyIconUsed(boolean emptyIconUsed) {
		this.emptyIconUsed = emptyIconUsed;
	}

	public Filter getCurrentFilter() {
		return currentFilter;
	}

	public void setCurrentFilter(Filter currentFilter) {
		this.currentFilter = currentFilter;
	}

	public boolean isItemViewBackgroundProvider() {
		return itemViewBackgroundProvider;
	}

	public void setItemViewBackgroundProvider(boolean itemViewBackgroundProvider) {
		this.itemViewBackgroundProvider = itemViewBackgroundProvider;
	}

	/**
	 * Type ids handed to RecyclerView; each is distinct, and EMPTY_VIEW uses -1.
	 */
	private enum ViewType {
		EMPTY_VIEW(-1),
		ITEM_VIEW(0),
		HEADER_VIEW(1),
		FOOTER_VIEW(2);

		private int id;

		ViewType(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	/**
	 * Receives the popup's playlist and artist actions, a tap on an album row and a new sort
	 * choice from the header spinner. Each call site skips the call when no callbacks are set.
	 */
	public interface Callbacks {
		void onAddToPlaylist(AlbumModel item);

		void onSeeArtist(AlbumModel item);

		void onItemClicked(AlbumModel item);

		void onSort(Filter filter);
	}

	/**
	 * Besides its views, holds the spinner adapter and listener created on its first bind, which
	 * later binds reuse.
	 */
	public static class HeaderViewHolder extends ViewHolder {
		@Bind(R.id.tvAlbumsCount)
		TextView tvAlbumsCount;
		@Bind(R.id.sSort)
		ReselectableAppCompatSpinner sSort;

		public SortFilterSpinnerAdapter sortFilterSpinnerAdapter;
		public SpinnerInteractionListener spinnerInteractionListener;

		public HeaderViewHolder(View view) {
			super(view);
		}
	}

	public static class EmptyViewHolder extends ViewHolder {
		@Bind(R.id.llContainer)
		LinearLayout llContainer;
		@Bind(R.id.tvDescription)
		TextView tvDescription;

		public EmptyViewHolder(View view) {
			super(view);
		}
	}

	/**
	 * Footer rows inflate a layout with no bound views and are left unchanged on bind.
	 */
	public static class FooterViewHolder extends ViewHolder {

		public FooterViewHolder(View view) {
			super(view);
		}
	}

	public static class ItemViewHolder extends ViewHolder {
		@Bind(R.id.llMainContainer)
		LinearLayout llMainContainer;
		@Bind(R.id.ivPhoto)
		ImageView ivPhoto;
		@Bind(R.id.tvBoughtIndicator)
		TextView tvBoughtIndicator;
		@Bind(R.id.tvAlbumName)
		TextView tvAlbumName;
		@Bind(R.id.tvArtistName)
		TextView tvArtistName;
		@Bind(R.id.tvReleaseYear)
		TextView tvReleaseYear;
		@Bind(R.id.ivMore)
		ImageView ivMore;

		public ItemViewHolder(View view) {
			super(view);
		}
	}

	public static abstract class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}
	}
}
