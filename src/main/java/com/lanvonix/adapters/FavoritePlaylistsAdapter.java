/*
 * Feeds a RecyclerView of favorite playlists from a private copy of a PlaylistModel list. Adapter
 * positions map to an optional header row, then the items, then an optional footer row, or to one
 * empty-state row when the list is empty. The header shows a count that is kept apart from the
 * list, plus a sort spinner whose choice is stored as the current filter and passed to
 * Callbacks.onSort; the adapter never reorders the list itself. Item rows report taps and
 * favorite-checkbox changes back through Callbacks. removeItem and updateItemFavoriteStatus turn
 * list indexes into adapter positions with the same header offset used when binding, so the header
 * flag has to match what is on screen.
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
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.db.models.PlaylistModel;
import com.lanvonix.utils.CheckBoxInteractionListener;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.SpinnerInteractionListener;
import com.lanvonix.views.ReselectableAppCompatSpinner;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class FavoritePlaylistsAdapter extends RecyclerView.Adapter<FavoritePlaylistsAdapter.ViewHolder> {

    public static final boolean USE_EMPTY_VIEW = true;

    private Callbacks callbacks;
    private Context context;
    private ArrayList<PlaylistModel> dataList;
    /**
     * When false, position 0 is the header and every playlist sits one position later;
     * footerIgnored likewise decides whether a row follows the last playlist. The constructor
     * starts with both rows shown.
     */
    private boolean headerIgnored;
    private boolean footerIgnored;
    /**
     * When true, the empty row's description gets a left icon; off by default.
     */
    private boolean emptyIconUsed;
    @DrawableRes
    private Integer emptyViewBackground;
    /**
     * Last sort option the user picked in the header spinner; null until then, and
     * getCurrentFilter substitutes name ascending.
     */
    private SortFilterSpinnerAdapter.Filter currentFilter;
    /**
     * Shown in the header, set by the caller rather than taken from dataList, so it can differ
     * from dataList.size(); removeItem lowers it but not below zero.
     */
    private int playlistCount;
    /**
     * When true, item rows paint their own white background, with rounded bottom corners on the
     * last row when no footer is shown; when false they are transparent.
     */
    private boolean itemViewBackgroundProvider;

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class EmptyViewHolder extends ViewHolder {

        @Bind(R.id.llContainer)
        LinearLayout llContainer;
        @Bind(R.id.tvDescription)
        TextView tvDescription;

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {

        @Bind(R.id.sSort)
        ReselectableAppCompatSpinner sSort;
        @Bind(R.id.tvPlaylistsCount)
        TextView tvPlaylistsCount;
        /**
         * Created on the first bind and then kept, so a recycled header reuses its spinner adapter
         * instead of rebuilding the options.
         */
        public SortFilterSpinnerAdapter sortFilterSpinnerAdapter;
        /**
         * Also created once per holder; its selected position survives rebinding.
         */
        public SpinnerInteractionListener spinnerInteractionListener;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {

        @Bind(R.id.llMainContainer)
        LinearLayout llMainContainer;
        @Bind(R.id.cbToggleFavorite)
        AppCompatCheckBox cbToggleFavorite;
        @Bind(R.id.ivPhoto)
        ImageView ivPhoto;
        @Bind(R.id.tvPlaylistName)
        TextView tvPlaylistName;
        @Bind(R.id.ivMore)
        ImageView ivMore;
        public CheckBoxInteractionListener checkBoxInteractionListener;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds only the footer layout; it has no bound fields and nothing is done for it at bind
     * time.
     */
    public static class FooterViewHolder extends ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives user actions from the rows; every call site checks for null callbacks first, so the
     * adapter works without a listener.
     */
    public interface Callbacks {

        void onItemClicked(final PlaylistModel playlist);
        void onSort(final SortFilterSpinnerAdapter.Filter filter);
        void onRemoveFromFavorites(final PlaylistModel playlist);
    }

    /**
     * Ids returned from getItemViewType and matched in onCreateViewHolder; EMPTY_VIEW uses -1 so
     * it cannot clash with the other three.
     */
    private enum ViewType {

        EMPTY_VIEW(-1),
        ITEM_VIEW(0),
        HEADER_VIEW(1),
        FOOTER_VIEW(2);

        private int id;

        ViewType(final int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * The list must not be null, because setDataList copies it; header, footer and item
     * backgrounds start on and the empty icon off.
     */
    public FavoritePlaylistsAdapter(final Context context, final ArrayList<PlaylistModel> dataList, final Callbacks callbacks) {
        setContext(context);
        setDataList(dataList);
        setCallbacks(callbacks);
        setHeaderIgnored(false);
        setFooterIgnored(false);
        setItemViewBackgroundProvider(true);
        setEmptyIconUsed(false);
    }

    /**
     * An empty list makes every position the empty row. Otherwise, with header and footer shown
     * and three playlists, position 0 is the header, 1 to 3 are items and 4 (size 3 plus header 1)
     * is the footer; with the header ignored, the footer moves to position 3.
     */
    @Override
    public int getItemViewType(final int position) {

        if (getDataList().size() == 0)
            return ViewType.EMPTY_VIEW.getId();
        else if (!isHeaderIgnored() && position == 0)
            return ViewType.HEADER_VIEW.getId();
        else if (!isFooterIgnored() && position == getDataList().size() + (!isHeaderIgnored() ? 1 : 0))
            return ViewType.FOOTER_VIEW.getId();
        else
            return ViewType.ITEM_VIEW.getId();
    }

    /**
     * One row for the empty state when the list is empty; otherwise the playlists plus one for
     * each shown header and footer, so 3 playlists with both shown gives 5. Any exception while
     * counting also yields the single row.
     */
    @Override
    public int getItemCount() {

        try {
            int itemCount = 1;

            if (getDataList().size() > 0) {
                itemCount = getDataList().size();
                itemCount += (!isHeaderIgnored() ? 1 : 0);
                itemCount += (!isFooterIgnored() ? 1 : 0);
            }

            return itemCount;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Inflates the layout for each ViewType id without attaching it to the parent; an unknown type
     * returns null, which onBindViewHolder skips.
     */
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        if (viewType == ViewType.EMPTY_VIEW.getId()) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_available, parent, false));
        } else if (viewType == ViewType.HEADER_VIEW.getId()) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_playlists_header_view, parent, false));
        } else if (viewType == ViewType.ITEM_VIEW.getId()) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_playlist_item_view, parent, false));
        } else if (viewType == ViewType.FOOTER_VIEW.getId()) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_rounded_corners_footer_view, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        if (viewHolder == null) return;

        if (viewHolder instanceof EmptyViewHolder) {

            final EmptyViewHolder vh = (EmptyViewHolder) viewHolder;
            vh.tvDescription.setText(context.getString(R.string.no_favorite_playlists));

            // Puts ic_missing_data at the left of the description and keeps the top, right and
            // bottom drawables already set (indexes 1 to 3), with 10dp of padding.
            if (isEmptyIconUsed()) {
                final Drawable[] compoundDrawables = vh.tvDescription.getCompoundDrawables();
                final Drawable leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);
                vh.tvDescription.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
                vh.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10));
            }

            if (getEmptyViewBackground() != null) {
                vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), getEmptyViewBackground()));
            } else {
                vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }
        } else if (viewHolder instanceof HeaderViewHolder) {

            final HeaderViewHolder vh = (HeaderViewHolder) viewHolder;
            // The number comes from playlistCount, not dataList, and also selects the plural form;
            // Locale.US keeps the digits ASCII.
            final String playlists = String.format(Locale.US, "%d %s", getPlaylistCount(), getContext().getResources().getQuantityString(R.plurals.playlists, getPlaylistCount()));
            vh.tvPlaylistsCount.setText(playlists);

            // Sort options are built once per header holder: positions 0 to 3 are name ascending,
            // name descending, created_at ascending and created_at descending, with upper-cased
            // labels, and the spinner starts at 0.
            if (vh.sortFilterSpinnerAdapter == null) {

                final SparseArray<SortFilterSpinnerAdapter.Filter> filtersData = new SparseArray<SortFilterSpinnerAdapter.Filter>();

                filtersData.put(0, new SortFilterSpinnerAdapter.Filter("name", "asc", getContext().getString(R.string.a_to_z).toUpperCase(Locale.US)));
                filtersData.put(1, new SortFilterSpinnerAdapter.Filter("name", "desc", getContext().getString(R.string.z_to_a).toUpperCase(Locale.US)));
                filtersData.put(2, new SortFilterSpinnerAdapter.Filter("created_at", "asc", getContext().getString(R.string.chronological).toUpperCase(Locale.US)));
                filtersData.put(3, new SortFilterSpinnerAdapter.Filter("created_at", "desc", getContext().getString(R.string.reverse_chronological).toUpperCase(Locale.US)));

                vh.sortFilterSpinnerAdapter = new SortFilterSpinnerAdapter(getContext(), filtersData, R.layout.sort_filter_spinner_item);

                vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
                vh.sSort.setSelection(0);
            }

            // Puts the holder's spinner adapter back if the spinner has none while the holder
            // still keeps its reference.
            if (vh.sSort.getAdapter() == null) {
                vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
            }

            if (vh.spinnerInteractionListener == null) {
                vh.spinnerInteractionListener = new SpinnerInteractionListener() {

                    private int currentSelectedPosition;

                    @Override
                    public void onUserItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

                        // currentSelectedPosition starts at 0, matching the initial
                        // setSelection(0), so choosing the option already shown does not trigger a
                        // sort.
                        if (currentSelectedPosition == position) return;

                        currentSelectedPosition = position;
                        // The filter is read from the spinner's adapter at the chosen position and
                        // kept in the adapter-wide currentFilter, which getCurrentFilter returns.
                        currentFilter = (SortFilterSpinnerAdapter.Filter) parent.getAdapter().getItem(position);

                        if (getCallbacks() != null) {
                            getCallbacks().onSort(currentFilter);
                        }
                    }

                    @Override
                    public void onUserNothingSelected(AdapterView<?> parent) { }
                };
            }

            vh.sSort.setOnTouchListener(vh.spinnerInteractionListener);
            vh.sSort.setOnItemSelectedListener(vh.spinnerInteractionListener);
        } else if (viewHolder instanceof FooterViewHolder) {
            // do nothing
        } else {

            // Turns the adapter position into a list index by removing the header slot, so
            // position 1 with the header shown reads index 0. Only item rows get here, since
            // empty, header and footer holders are handled above.
            final PlaylistModel item = getDataList().get(position - (!isHeaderIgnored() ? 1 : 0));

            if (viewHolder instanceof ItemViewHolder) {

                final ItemViewHolder vh = (ItemViewHolder) viewHolder;

                // Every row in this list is a favorite, so the box always starts checked whatever
                // the model's flag says.
                vh.cbToggleFavorite.setButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_fav_checkbox));
                vh.cbToggleFavorite.setChecked(true);

                // recreated on every bind so a recycled holder refers to its current playlist
                vh.checkBoxInteractionListener = new CheckBoxInteractionListener() {

                    // isChecked is ignored: any user change of the box calls onRemoveFromFavorites
                    // for the playlist captured at this bind. The row stays until removeItem is
                    // called.
                    @Override
                    public void onUserCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {

                        if (getCallbacks() != null) {
                            getCallbacks().onRemoveFromFavorites(item);
                        }
                    }
                };

                vh.cbToggleFavorite.setOnTouchListener(vh.checkBoxInteractionListener);
                vh.cbToggleFavorite.setOnCheckedChangeListener(vh.checkBoxInteractionListener);

                // Asks for a 150x150 version of the cover through adjustPictureUrl, with
                // placeholder_song shown while loading and after a failed load. An
                // IllegalArgumentException while building the request is logged, and the
                // placeholder is set directly.
                try {
                    Picasso.with(getContext())
                            .load(CommonUtils.adjustPictureUrl(item.getImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE))
                            .placeholder(R.drawable.placeholder_song)
                            .error(R.drawable.placeholder_song)
                            .into(vh.ivPhoto);
                } catch (final IllegalArgumentException e) {
                    Timber.e(e, null);
                    vh.ivPhoto.setImageResource(R.drawable.placeholder_song);
                }

                vh.tvPlaylistName.setText(item.getName());
                vh.ivMore.setVisibility(View.GONE);
                vh.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final PopupMenu popupMenu = new PopupMenu(getContext(), vh.ivMore);
                        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());

                        final MenuItem miAddToPlaylist = popupMenu.getMenu().findItem(R.id.addToPlaylist);

                        if (miAddToPlaylist != null) {
                            miAddToPlaylist.setVisible(false);
                            miAddToPlaylist.setTitle(FontUtils.styleStringWithFont(getContext(), miAddToPlaylist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }

                        final MenuItem miSeeAlbum = popupMenu.getMenu().findItem(R.id.seeAlbum);

                        if (miSeeAlbum != null) {
                            miSeeAlbum.setVisible(false);
                            miSeeAlbum.setTitle(FontUtils.styleStringWithFont(getContext(), miSeeAlbum.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }

                        final MenuItem miSeeArtist = popupMenu.getMenu().findItem(R.id.seeArtist);

                        if (miSeeArtist != null) {
                            miSeeArtist.setVisible(false);
                            miSeeArtist.setTitle(FontUtils.styleStringWithFont(getContext(), miSeeArtist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                switch (item.getItemId()) {

                                    case R.id.addToPlaylist:
                                        break;
                                    case R.id.seeAlbum:
                                        break;
                                    case R.id.seeArtist:
                                        break;
                                }

                                return true;
                            }
                        });

                        popupMenu.show();
                    }
                });

                // Without a footer, the last item gets rounded bottom corners to close the list.
                // For example, 3 playlists with the header only give a count of 4, so position 3
                // is rounded and the others are plain white.
                if (isItemViewBackgroundProvider()) {
                    if (isFooterIgnored() && position == getItemCount() - 1)
                        vh.llMainContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_white_bottom_rounded_corners));
                    else
                        vh.llMainContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                } else {
                    vh.llMainContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                }

                // Set again on each bind so a tap reports the playlist now shown in this recycled
                // row.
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

    private Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the live internal list, not a copy; callers that change it must notify the adapter
     * themselves.
     */
    public ArrayList<PlaylistModel> getDataList() {
        return dataList;
    }

    /**
     * Stores a copy, so later changes to the caller's list don't reach the adapter; no change
     * notification is sent, so the caller refreshes the RecyclerView.
     */
    public void setDataList(ArrayList<PlaylistModel> dataList) {
        this.dataList = new ArrayList<PlaylistModel>(dataList);
    }

    /**
     * Appends the new playlists after the existing ones, dropping any that equal one already
     * present and keeping first-seen order. For example, [A, B] plus [B, C] becomes [A, B, C].
     * Null input is ignored, and no notification is sent.
     */
    public void addItems(List<PlaylistModel> dataList) {

        if (dataList == null) return;

        final LinkedHashSet<PlaylistModel> dataSet = new LinkedHashSet<PlaylistModel>(getDataList());
        dataSet.addAll(dataList);
        setDataList(new ArrayList<PlaylistModel>(dataSet));
    }

    /**
     * Empties the list in place without notifying; once it is empty, getItemCount becomes 1 and
     * the empty row shows after the next refresh.
     */
    public void clearDataList() {
        getDataList().clear();
    }

    public Callbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    private boolean isHeaderIgnored() {
        return headerIgnored;
    }

    public void setHeaderIgnored(boolean headerIgnored) {
        this.headerIgnored = headerIgnored;
    }

    private boolean isFooterIgnored() {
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

    public SortFilterSpinnerAdapter.Filter getCurrentFilter() {
        // Falls back to name ascending before any user selection, building a new Filter on each
        // call; its label is not upper-cased, unlike the spinner's.
        return currentFilter == null ? new SortFilterSpinnerAdapter.Filter("name", "asc", getContext().getString(R.string.a_to_z)) : currentFilter;
    }

    public int getPlaylistCount() {
        return playlistCount;
    }

    public void setPlaylistCount(int playlistCount) {
        this.playlistCount = playlistCount;
    }

    public boolean isItemViewBackgroundProvider() {
        return itemViewBackgroundProvider;
    }

    public void setItemViewBackgroundProvider(boolean itemViewBackgroundProvider) {
        this.itemViewBackgroundProvider = itemViewBackgroundProvider;
    }

    /**
     * Walks the list while pos follows the adapter position (list index plus 1 when the header is
     * shown). Only the first playlist whose id matches is removed and its position notified. With
     * the header shown, it also lowers playlistCount, never below zero, and refreshes position 0.
     * Null entries are skipped but still advance pos, and no match leaves everything unchanged.
     */
    public void removeItem(final int playlistId) {

        int pos = 0 + (!isHeaderIgnored() ? 1 : 0);

        for (final Iterator<PlaylistModel> iterator = getDataList().iterator(); iterator.hasNext();) {
            final PlaylistModel item = iterator.next();

            if (item != null && item.getId() == playlistId) {
                iterator.remove();
                notifyItemRemoved(pos);

                if (!isHeaderIgnored()) {
                    setPlaylistCount(getPlaylistCount() - 1 >= 0 ? getPlaylistCount() - 1 : 0);
                    notifyItemChanged(0);
                }

                break;
            }

            pos++;
        }
    }

    /**
     * Sets the favorite flag (1 or 0) on the first playlist with this id and refreshes its row at
     * the index plus the header offset, so index 2 with a header refreshes position 3.
     */
    public void updateItemFavoriteStatus(final int playlistId, final boolean isFavorite) {

        for (int index=0; index<getDataList().size(); index++) {

            final PlaylistModel item = getDataList().get(index);

            if (item != null && item.getId() == playlistId) {
                item.setIsFavorite(isFavorite ? 1 : 0);
                notifyItemChanged(index + (!isHeaderIgnored() ? 1 : 0));
                break;
            }
        }
    }
}
