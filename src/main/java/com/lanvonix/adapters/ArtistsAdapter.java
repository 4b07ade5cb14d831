/*
 * Feeds a RecyclerView with artist rows plus a trailing "view more" footer, or with a single
 * placeholder row when the list is empty. getItemCount and getItemViewType together decide each
 * row's kind from the list size and the footer flag; onCreateViewHolder inflates the matching
 * layout and onBindViewHolder fills it. The adapter holds its own copy of the artist list, which
 * addItems replaces and clearDataList empties in place. Clicks on rows, on the footer and on each
 * row's popup menu are forwarded to the Callbacks set on the adapter, and each call is skipped
 * while none is set.
 */
package com.lanvonix.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanvonix.db.models.ArtistModel;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.FontUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import timber.log.Timber;

public class ArtistsAdapter extends RecyclerView.Adapter<ArtistsAdapter.ViewHolder> {

	private Context context;

	//custom adapter interfaces
	private Callbacks callbacks;

	//list of data model
	private ArrayList<ArtistModel> dataList;

	/**
	 * When true, no footer row is counted or typed, so the last row is the final artist.
	 */
	private boolean footerIgnored;
	/**
	 * Read only when binding the empty row; true puts an icon before its description text.
	 */
	private boolean emptyIconUsed;

	/**
	 * Drawable resource id for the empty row's container; null falls back to a plain white
	 * background.
	 */
	@DrawableRes
	private Integer emptyViewBackground;

	/**
	 * The ids returned by getItemViewType are the values onCreateViewHolder compares against;
	 * EMPTY_VIEW uses -1 so it cannot clash with the item and footer ids.
	 */
	private enum ViewType {

		EMPTY_VIEW(-1),
		ITEM_VIEW(0),
		FOOTER_VIEW(1);

		private int id;

		ViewType(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

	}

	public static final boolean USE_EMPTY_VIEW = true;

	/**
	 * A null list fails here with a NullPointerException from the ArrayList copy constructor; the
	 * footer is shown and the empty icon is off by default.
	 */
	public ArtistsAdapter(Context context,
						  ArrayList<ArtistModel> dataList,
						  Callbacks callbacks) {

		//set context
		setContext(context);

		//set data list
		setDataList(dataList);

		//set callbacks
		setCallbacks(callbacks);

		//do not ignore footer view
		setFooterIgnored(false);

		//empty view has no icon
		setEmptyIconUsed(false);

	}

	@Override
	public int getItemViewType(int position) {

		// An empty list yields the placeholder type; getItemCount reports 1 in that case, so only
		// position 0 is asked.
		if (getDataList().size() == 0) {
			return ViewType.EMPTY_VIEW.getId();
		}

		//footer view ignored
		if (isFooterIgnored()) {
			return ViewType.ITEM_VIEW.getId();
		}
		else if (position == getDataList().size()) {
			return ViewType.FOOTER_VIEW.getId();
		}
		else {
			return ViewType.ITEM_VIEW.getId();
		}

	}

	@Override
	public int getItemCount() {
		try {
			// Starts at 1 so that an empty list still shows the placeholder row.
			int count = 1;

			//Display view more footer if we have list items
			if (getDataList().size() > 0) {
				// Adds one slot for the footer unless it is ignored: 5 artists give 6 rows, or 5
				// when the footer is ignored.
				count = getDataList().size() + ( (isFooterIgnored() ? 0 : 1 ) );
			}
			return count;
		}
		catch(Exception e) {
			//return default value 1
			//(NO_DATA_AVAILABLE is useful even if dataList is null)
			return 1;
		}

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Each view type inflates its own layout without attaching it, since RecyclerView adds the
		// row itself.
		if (viewType == ViewType.EMPTY_VIEW.getId()) {

			return new EmptyViewHolder(
					LayoutInflater.from(parent.getContext())
							.inflate(R.layout.no_data_available, parent, false));
		}
		else if (viewType == ViewType.ITEM_VIEW.getId()) {

			return new ItemViewHolder(
					LayoutInflater.from(parent.getContext())
							.inflate(R.layout.artist_item_view, parent, false));
		}
		else if (viewType == ViewType.FOOTER_VIEW.getId()) {

			return new FooterViewHolder(
					LayoutInflater.from(parent.getContext())
							.inflate(R.layout.view_more_footer_view, parent, false));
		}
		else {
			// Any other type id gets no holder, which the null check in onBindViewHolder then
			// skips.
			return null;
		}

	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

		if (viewHolder == null) return;

		if (viewHolder instanceof EmptyViewHolder) {
			final EmptyViewHolder vh = ((EmptyViewHolder) viewHolder);

			vh.tvDescription.setText(
					context.getString(R.string.no_artists_available));

			if (isEmptyIconUsed()) {

				//Set icon to the left in the text view.
				//Add extra padding between the icon and the text.
				Drawable[] oldDrawables = vh.tvDescription.getCompoundDrawables();
				Drawable drawableStart = ContextCompat.getDrawable(getContext(),
						R.drawable.ic_missing_data);

				vh.tvDescription.setCompoundDrawablesWithIntrinsicBounds(
						drawableStart,			//left
						oldDrawables[1], 		//top
						oldDrawables[2],		//right
						oldDrawables[3]);		//bottom
				// 10 dp is converted to pixels for the current screen density before it is used as
				// padding.
				vh.tvDescription.setCompoundDrawablePadding(
						CommonUtils.dpToPx(context, 10.0F));

			}

			if (getEmptyViewBackground() != null) {
				vh.llContainer.setBackground(
						ContextCompat.getDrawable(getContext(),
								getEmptyViewBackground()));
			}
			else {
				vh.llContainer.setBackgroundColor(
						ContextCompat.getColor(getContext(),
								android.R.color.white));
			}

		}
		else if (viewHolder instanceof FooterViewHolder) {
			final FooterViewHolder vh = ((FooterViewHolder) viewHolder);

			vh.tvText.setText(getContext().getString(R.string.more_artists));

			// Passes the adapter class so the receiver can tell which list asked for more items.
			vh.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getCallbacks() != null) {
						getCallbacks().onViewMore(ArtistsAdapter.class);
					}
				}

			});

		}
		else {
			// Reached only for item rows, where position is below the list size, so it indexes the
			// artist list directly; the empty and footer rows are handled above.
			final ArtistModel item = getDataList().get(position);

			if (viewHolder instanceof ItemViewHolder) {
				final ItemViewHolder vh = ((ItemViewHolder) viewHolder);

				try {
					// Requests a 150 by 150 version of the artist image through adjustPictureUrl,
					// crops it to a circle, and shows the rounded placeholder while loading and on
					// error.
					Picasso.with(getContext())
							.load(CommonUtils.adjustPictureUrl(
									item.getImageUrl(),
									150,
									150,
									Constants.DEFAULT_CROP_MODE))
							.transform(new CropCircleTransformation())
							.error(R.drawable.placeholder_artist_rounded)
							.placeholder(R.drawable.placeholder_artist_rounded)
							.into(vh.ivPhoto);
				}
				catch (IllegalArgumentException e) {
					// If the load is rejected with IllegalArgumentException, the error is logged
					// and the placeholder is set directly instead.
					Timber.e(e, null);
					//setToDefaults drawable
					vh.ivPhoto.setImageResource(R.drawable.placeholder_artist_rounded);
				}

				vh.tvArtistName.setText(item.getName());
				// Each counter is the number followed by the plural form that the albums or songs
				// resource gives for that count; Locale.US keeps the digits ASCII. The two parts
				// are then joined as albums | songs.
				String albumsCount = String.format(Locale.US, "%d %s",
						item.getAlbumCount(), getContext().getResources()
								.getQuantityString(
										R.plurals.albums,
										item.getAlbumCount()));
				String songsCount = String.format(Locale.US, "%d %s",
						item.getSongCount(), getContext().getResources()
								.getQuantityString(
										R.plurals.songs,
										item.getSongCount()));

				vh.tvAlbumsAndSongsCounter.setText(String.format("%s | %s",
						albumsCount, songsCount));

				// A new popup is built on every click, so the visibility and font changes below
				// apply to a fresh menu each time.
				vh.ivMore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						PopupMenu popupMenu = new PopupMenu(getContext(), vh.ivMore);
						popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());

						//make add to playlist item visible
						MenuItem miAddToPlaylist = popupMenu.getMenu().findItem(R.id.addToPlaylist);
						// Each item is null-checked because findItem returns null when the menu
						// has no such id.
						if (miAddToPlaylist != null) {
							miAddToPlaylist.setVisible(true);
							//change the font
							miAddToPlaylist.setTitle(
									FontUtils.styleStringWithFont(
											getContext(),
											miAddToPlaylist.getTitle().toString(),
											"Roboto/Roboto-Regular.ttf"));
						}

						//do not show see album option
						MenuItem miSeeAlbum = popupMenu.getMenu().findItem(R.id.seeAlbum);
						if (miSeeAlbum != null) {
							miSeeAlbum.setVisible(false);
							//change the font
							miSeeAlbum.setTitle(
									FontUtils.styleStringWithFont(
											getContext(),
											miSeeAlbum.getTitle().toString(),
											"Roboto/Roboto-Regular.ttf"));
						}

						//do not show see artist option
						MenuItem miSeeArtist = popupMenu.getMenu().findItem(R.id.seeArtist);
						if (miSeeArtist != null) {
							miSeeArtist.setVisible(false);
							//change the font
							miSeeArtist.setTitle(
									FontUtils.styleStringWithFont(
											getContext(),
											miSeeArtist.getTitle().toString(),
											"Roboto/Roboto-Regular.ttf"));
						}

						//set on more menu item callback
						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem menuItem) {

								// Only add-to-playlist is forwarded, with the artist bound to this
								// row.
								switch (menuItem.getItemId()) {
									case R.id.addToPlaylist:
										if (getCallbacks() != null) {
											getCallbacks().onAddToPlaylist(item);
										}
										break;
									default:
										break;
								}

								// Returning true marks every click as handled, including the
								// ignored items.
								return true;
							}
						});

						popupMenu.show();

					}
				});

				// A row click passes this row's artist model to the callbacks.
				vh.itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (getCallbacks() != null) {
							getCallbacks().onItemClicked(item);
						}
					}

				});

			}
		}

	}

	private Context getContext() {
		return context;
	}

	private void setContext(Context context) {
		this.context = context;
	}

	public ArrayList<ArtistModel> getDataList() {
		return dataList;
	}

	/**
	 * Stores a copy, so later changes to the caller's list do not reach the adapter, and the
	 * reverse.
	 */
	public void setDataList(ArrayList<ArtistModel> dataList) {
		this.dataList = new ArrayList<>(dataList);
	}

	/**
	 * Appends new artists after the existing ones in first-seen order, dropping duplicates as
	 * judged by ArtistModel equality. It does not notify the RecyclerView, so the caller must.
	 */
	public void addItems(List<ArtistModel> dataList) {

		// A null list leaves the data untouched.
		if (dataList == null) return;

		LinkedHashSet<ArtistModel> dataSet = new LinkedHashSet<>(getDataList());
		dataSet.addAll(dataList);

		setDataList(new ArrayList<>(dataSet));
	}

	public void clearDataList() {
		// Empties the adapter's own copy in place without notifying; after a refresh, the
		// placeholder row appears.
		getDataList().clear();
	}

	public Callbacks getCallbacks() {
		return callbacks;
	}

	public void setCallbacks(Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	public boolean isFooterIgnored() {
		return footerIgnored;
	}

	public void setFooterIgnored(boolean footerIgnored) {
		this.footerIgnored = footerIgnored;
	}

	private Integer getEmptyViewBackground() {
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

	/**
	 * Scans for the first artist with this id, stores the flag as 1 or 0 and refreshes only that
	 * row; list index i equals the adapter position because items start at position 0. When
	 * nothing matches, nothing changes.
	 */
	public void updateItemFavoriteStatus(int artistId, boolean isFavorite) {
		for (int i = 0; i < getDataList().size(); i ++) {
			ArtistModel item = getDataList().get(i);

			if (item != null && item.getId() == artistId) {
				item.setIsFavorite(isFavorite ? 1 : 0);
				notifyItemChanged(i);

				break;
			}
		}
	}

	/** View holders */
	public static class EmptyViewHolder extends ViewHolder {

		// region Fields

		@Bind(R.id.llContainer)
		LinearLayout llContainer;

		@Bind(R.id.tvDescription)
		TextView tvDescription;

		// endregion Fields

		public EmptyViewHolder(View itemView) {
			super(itemView);
		}

	}

	public static class FooterViewHolder extends ViewHolder {

		// region Fields

		@Bind(R.id.tvText)
		TextView tvText;

		// endregion Fields

		public FooterViewHolder(View itemView) {
			super(itemView);
		}

	}

	public static class ItemViewHolder extends ViewHolder {

		//==========================================================================================
		// BEGIN OF BIND VIEWS
		//==========================================================================================

		@Bind(R.id.ivPhoto)
		ImageView ivPhoto;

		@Bind(R.id.tvArtistName)
		TextView tvArtistName;

		@Bind(R.id.tvAlbumsAndSongsCounter)
		TextView tvAlbumsAndSongsCounter;

		@Bind(R.id.ivMore)
		ImageView ivMore;

		//==========================================================================================
		// END OF BIND VIEWS
		//==========================================================================================

		public ItemViewHolder(View itemView) {
			super(itemView);
		}

	}

	public static abstract class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);

			ButterKnife.bind(this, itemView);

		}

	}

	/**
	 * Implemented by the owner of the list; each method is called only while a Callbacks instance
	 * is set.
	 */
	public interface Callbacks {
		void onItemClicked(ArtistModel data);
		void onAddToPlaylist(ArtistModel data);
		void onViewMore(Class<?> classObject);
	}

}
