/*
 * Shows albums in a RecyclerView as three row kinds: one empty-state row when there are no albums,
 * one row per album, and an optional trailing footer. getItemViewType and getItemCount derive the
 * rows from the list size and the footerIgnored flag, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it and wires clicks. Row taps, footer taps and popup menu
 * actions report through Callbacks, each skipped when none is set. Only updateItemFavoriteStatus
 * notifies the adapter; the other list mutators leave that to the caller.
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
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.FontUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import timber.log.Timber;

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.ViewHolder> {
	
	/**
	 * Maps each row kind to the int RecyclerView uses for recycling; onCreateViewHolder compares
	 * against these same ids to choose a layout.
	 */
	private enum ViewType {
		
		EMPTY_VIEW(-1), ITEM_VIEW(0), FOOTER_VIEW(1);

		private int id;

		ViewType(int id) {
			
			this.id = id;
		}

		public int getId() {
			
			return this.id;
		}
	}

	public static final boolean USE_EMPTY_VIEW = true;

	private Context context;

	private ArrayList<AlbumModel> dataList;

	private Callbacks callbacks;

	/**
	 * When true, no footer row follows the albums, so getItemCount equals the list size.
	 */
	private boolean footerIgnored;

	/**
	 * Optional drawable resource for the empty-state container; null leaves the container white.
	 */
	@DrawableRes
	private Integer emptyViewBackground;
	
	/**
	 * Controls whether the empty-state text gets the missing-data icon on its left.
	 */
	private boolean emptyIconUsed;

	/**
	 * The footer starts shown and the empty icon off; setDataList copies the given list, so a null
	 * list throws NullPointerException here.
	 */
	public AlbumsAdapter(Context context, ArrayList<AlbumModel> dataList, Callbacks callbacks) {

		setContext(context);
		
		setDataList(dataList);
		
		setCallbacks(callbacks);

		setFooterIgnored(false);
		
		setEmptyIconUsed(false);
	}

	// Return the view type of the item at position for the purposes of view recycling.
	@Override
	public int getItemViewType(int position) {

		// An empty list yields the empty-state type at every position, matching the count of 1
		// from getItemCount.
		if (getDataList().size() == 0) {
			
			return ViewType.EMPTY_VIEW.getId();
		}
		
		// With 3 albums and the footer shown, positions 0 to 2 are items and position 3, equal to
		// the size, is the footer; with the footer ignored every position is an item.
		return (isFooterIgnored() || (position != getDataList().size()) ? ViewType.ITEM_VIEW : ViewType.FOOTER_VIEW).getId();
	}

	@Override
	public int getItemCount() {

		try {
			
			// Three albums give 4 rows with the footer or 3 without; an empty list gives 1 row for
			// the empty state, and any exception also falls back to that single row.
			return (getDataList().size() > 0 ? getDataList().size() + (!isFooterIgnored() ? 1 : 0) : 1);
		} catch (Exception e) {}
		
		return 1;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		if (viewType == ViewType.EMPTY_VIEW.getId()) {

			return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_available, parent, false));
		}
		
		if (viewType == ViewType.ITEM_VIEW.getId()) {
			
			return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item_view, parent, false));
		}

		if (viewType == ViewType.FOOTER_VIEW.getId()) {
			
			return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_more_footer_view, parent, false));
		}
		
		return null;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, int position) {

		if (viewHolder == null) return;
		
		if (viewHolder instanceof EmptyViewHolder) {

			final EmptyViewHolder vh = (EmptyViewHolder) viewHolder;
			vh.tvDescription.setText(context.getString(R.string.no_albums_available));			
			
			if (isEmptyIconUsed()) {
				
				// getCompoundDrawables returns left, top, right and bottom; only the left slot is
				// replaced, so top, right and bottom drawables from the layout stay.
				Drawable[] compoundDrawables = vh.tvDescription.getCompoundDrawables();
				Drawable leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);
				vh.tvDescription.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
				// A 10 dp gap between icon and text, converted to pixels for this screen.
				vh.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10.0F));
			}
			if (getEmptyViewBackground() != null) {
				
				vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), getEmptyViewBackground()));
			}
			else {

				vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
			}
		}
		else if (viewHolder instanceof FooterViewHolder) {

			final FooterViewHolder vh = (FooterViewHolder) viewHolder;
			vh.tvText.setText(getContext().getString(R.string.more_albums));
			
			// add click listeners for the row
			vh.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The footer tap passes AlbumsAdapter.class to onViewMore.
					if (getCallbacks() != null) {
					
						getCallbacks().onViewMore(AlbumsAdapter.class);
					}
				}
			});
		}
		else {
			
			// Position doubles as the list index because the footer, when shown, comes after every
			// album.
			final AlbumModel item = getDataList().get(position);
			
			if (viewHolder instanceof ItemViewHolder) {
				
				final ItemViewHolder vh = (ItemViewHolder) viewHolder;

				// load the image but handle gracefully the case when the url is corrupted
				try {
					
					// The cover URL is adjusted to a 150 by 150 request with the default crop
					// mode; the placeholder shows while loading and again if loading fails.
					Picasso.with(getContext()).load(CommonUtils.adjustPictureUrl(item.getCoverImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE)).placeholder(R.drawable.placeholder_song).error(R.drawable.placeholder_song).into(vh.ivPhoto);
				}
				catch (IllegalArgumentException e) {
					
					// If building the request throws IllegalArgumentException, the error is logged
					// and the placeholder is set directly instead.
					Timber.e(e, null);
					
					vh.ivPhoto.setImageResource(R.drawable.placeholder_song);
				}
				vh.tvAlbumName.setText(item.getName());
				vh.tvArtistName.setText(item.getArtist());
				vh.tvDuration.setText(String.valueOf(item.getReleaseYear()));
				
				vh.ivMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {

						// The menu is built fresh on every tap, anchored to the more icon.
						PopupMenu popupMenu = new PopupMenu(getContext(), vh.ivMore);
						popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());
						MenuItem miAddToPlaylist = popupMenu.getMenu().findItem(R.id.addToPlaylist);
						if (miAddToPlaylist != null) {
							
							miAddToPlaylist.setVisible(true);
							miAddToPlaylist.setTitle(FontUtils.styleStringWithFont(getContext(), miAddToPlaylist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
						}
						MenuItem miSeeAlbum = popupMenu.getMenu().findItem(R.id.seeAlbum);
						if (miSeeAlbum != null) {

							// The see-album entry is hidden in this list, while add-to-playlist
							// and see-artist are shown.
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
								
								// Only the two visible actions are handled; each forwards the
								// album captured for this row.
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
				// add click listeners for the row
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
	 * Every holder binds its annotated view fields in this constructor, so subclasses only declare
	 * fields and call super.
	 */
	public abstract static class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(View itemView) {
			
			super(itemView);

			ButterKnife.bind(this, itemView);
		}

	}
	
	// empty view holder
	public static class EmptyViewHolder extends ViewHolder {

		@Bind(R.id.llContainer)
		LinearLayout llContainer;
		@Bind(R.id.tvDescription)
		TextView tvDescription;

		public EmptyViewHolder(View view) {

			super(view);

		}
	}

	// item view holder
	public static class ItemViewHolder extends ViewHolder {

		@Bind(R.id.ivPhoto)
		ImageView ivPhoto;
		@Bind(R.id.tvAlbumName)
		TextView tvAlbumName;
		@Bind(R.id.tvArtistName)
		TextView tvArtistName;
		@Bind(R.id.tvDuration)
		TextView tvDuration;
		@Bind(R.id.ivMore)
		ImageView ivMore;

		public ItemViewHolder(View itemView) {

			super(itemView);

		}
	}
	
	// footer view holder
	public static class FooterViewHolder extends ViewHolder {

		@Bind(R.id.tvText)
		TextView tvText;
		
		public FooterViewHolder(View itemView) {

			super(itemView);
		}
	}

	private Context getContext() { 

		return context;
	}

	private void setContext(Context context) {
		
		this.context = context;
	}

	public ArrayList<AlbumModel> getDataList() {
		
		return dataList;
	}

	public void setDataList(ArrayList<AlbumModel> dataList) {
		
		// Stores a copy, so later changes to the caller's list do not affect the rows; callers
		// must notify the adapter after replacing the list.
		this.dataList = new ArrayList<AlbumModel>(dataList);
	}

	public void addItems(List<AlbumModel> dataList) {

		if (dataList == null) {
			
			return;
		}

		// Merging through a LinkedHashSet keeps current albums first, appends new ones in order
		// and drops any equal to one already present per AlbumModel's equals and hashCode; for
		// example [A, B] plus [B, C] gives [A, B, C].
		LinkedHashSet<AlbumModel> dataSet = new LinkedHashSet<AlbumModel>(getDataList());
		dataSet.addAll(dataList);
		
		setDataList(new ArrayList<AlbumModel>(dataSet));  
	}

	public void clearDataList() {

		// Empties the stored list in place; once empty, the adapter reports a single empty-state
		// row.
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
	
	public void updateItemFavoriteStatus(int albumId, boolean isFavorite) {
		
		// Scans in list order and updates only the first album with a matching id, storing 1 or 0;
		// its list index is also its adapter position, so only that row is redrawn.
		for (int i = 0; i < getDataList().size(); i++) {
			
			AlbumModel item = getDataList().get(i);
			if ((item != null) && (item.getId() == albumId)) {
				
				item.setIsFavorite(isFavorite ? 1 : 0);
				notifyItemChanged(i);
				
				break;
			}				
		}
	}
	
	/**
	 * Implemented by the host to receive row taps, footer taps and popup menu actions.
	 */
	public interface Callbacks {

		void onItemClicked(AlbumModel album);
		
		void onViewMore(Class<?> cls);
		
		void onSeeArtist(AlbumModel album);
		
		void onAddToPlaylist(AlbumModel album);
	}
}
