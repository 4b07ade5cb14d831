/*
 * Backs a RecyclerView of playlist entries with an optional header row holding a sort spinner, an
 * optional footer row, and a single placeholder row when the list is empty. Adapter positions are
 * shifted by one when the header is shown. getItemViewType, getItemCount, onBindViewHolder, remove
 * and updateItemFavoriteStatus all apply that same shift to map rows to dataList indexes. Item
 * taps and sort choices go out through Callbacks, and the chosen filter is kept in currentFilter
 * for getCurrentFilter. The setters for the flags and the list change row positions but issue no
 * notify call.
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
import com.lanvonix.db.models.PlaylistModel;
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

public class RadioListAdapter extends RecyclerView.Adapter<RadioListAdapter.ViewHolder> {

    /**
     * Checked together with the empty view type when the placeholder row is created and bound.
     */
    public static final boolean USE_EMPTY_VIEW = true;
    /**
     * Holds a new list made by setDataList, so later changes to the caller's list don't show here,
     * though the entries themselves are shared.
     */
    private ArrayList<PlaylistModel> dataList;
    private Callbacks callbacks;

    /**
     * Read only by getType; no binding step depends on it.
     */
    private PlaylistModel.Type type;

    /**
     * When false, the header takes position 0 and shifts every entry down by one; starts false.
     */
    private boolean headerIgnored;
    /**
     * When false, the footer takes the row after the last entry; when true, the last item row gets
     * rounded corners instead.
     */
    private boolean footerIgnored;
    /**
     * When true, the empty-state text gets a missing-data icon on its left.
     */
    private boolean emptyIconUsed;
    private Context context;
    /**
     * Last sort the user picked in the header spinner; it stays null until then, and
     * getCurrentFilter builds an A-to-Z default in that case.
     */
    private SortFilterSpinnerAdapter.Filter currentFilter;

    /*Resources*/
    @DrawableRes private Integer emptyViewBackground;

    /**
     * Leaves the header and footer shown and the empty icon off. The list is copied through
     * setDataList, so passing null throws a NullPointerException.
     */
    public RadioListAdapter(Context context, ArrayList<PlaylistModel> dataList, Callbacks callbacks) {
        setContext(context);
        setDataList(dataList);
        setType(type);
        setCallbacks(callbacks);
        setHeaderIgnored(false);
        setFooterIgnored(false);
        setEmptyIconUsed(false);
    }

    /* Override */
    @Override
    public int getItemViewType(int position) {
        // An empty list gives the placeholder type at every position, which matches the single row
        // that getItemCount reports.
        if (getDataList().size() == 0) {
            return ViewType.EMPTY_VIEW.getId();
        } else if (!isHeaderIgnored() && position == 0) {
            return ViewType.HEADER_VIEW.getId();
        } else if (!isFooterIgnored() && position == getDataList().size() + (!isHeaderIgnored() ? 1 : 0)) {
            return ViewType.FOOTER_VIEW.getId();
        } else {
            return ViewType.ITEM_VIEW.getId();
        }
    }

    @Override
    public int getItemCount() {
        try {
            // An empty list still counts one row for the placeholder. Otherwise the count is the
            // entries plus one for each shown header and footer, so 3 entries with both shown give
            // 5.
            int count = 1;
            if (getDataList().size() > 0) {
                count = getDataList().size();
                count += !isHeaderIgnored() ? 1 : 0;
                count += isFooterIgnored() ? 0 : 1;
            }
            return count;
        } catch (Exception e) {
            return 1;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates its own layout without attaching it to the parent. An
        // unrecognised type returns null, which onBindViewHolder skips.
        if (viewType == ViewType.EMPTY_VIEW.getId() && RadioListAdapter.USE_EMPTY_VIEW) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.no_data_available, parent, false));
        } else if (viewType == ViewType.HEADER_VIEW.getId()) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.radiolist_header_view, parent, false));
        } else if (viewType == ViewType.ITEM_VIEW.getId()) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.radiolist_item_view, parent, false));
        } else if (viewType == ViewType.FOOTER_VIEW.getId()) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bottom_rounded_corners_footer_view, parent, false));
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Skips the null holder that onCreateViewHolder returns for an unknown type.
        if (holder == null) {
            return;
        }

        if (holder instanceof EmptyViewHolder && RadioListAdapter.USE_EMPTY_VIEW) {
            EmptyViewHolder vh = (EmptyViewHolder) holder;
            vh.tvDescription.setText(context.getString(R.string.no_radios_available));

            if (isEmptyIconUsed()) {
                // Keeps the existing top, right and bottom drawables (indexes 1 to 3) and replaces
                // only the left one with the icon.
                Drawable[] compoundDrawables = vh.tvDescription.getCompoundDrawables();
                Drawable left = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);

                vh.tvDescription.setCompoundDrawablesWithIntrinsicBounds(left, compoundDrawables[1],
                        compoundDrawables[2], compoundDrawables[3]);
                // Converts a 10dp gap between icon and text into pixels for this screen.
                vh.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10f));
            }

            // A configured drawable resource overrides the plain white background.
            if (getEmptyViewBackground() != null) {
                vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), getEmptyViewBackground()));
            } else {
                vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }

        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            // The spinner adapter is built only on the first bind of each holder, so a recycled
            // header keeps its filter list and selection. The two filters sort by name ascending
            // and descending, and their labels are upper-cased in Locale.US so the result doesn't
            // change with the device language.
            if (vh.sortFilterSpinnerAdapter == null) {
                SparseArray<SortFilterSpinnerAdapter.Filter> filtersData = new SparseArray<>();
                filtersData.put(1,
                        new SortFilterSpinnerAdapter.Filter("name", "asc",
                                getContext().getString(R.string.a_to_z).toUpperCase(Locale.US)));
                filtersData.put(2,
                        new SortFilterSpinnerAdapter.Filter("name", "desc",
                                getContext().getString(R.string.z_to_a).toUpperCase(Locale.US)));

                vh.sortFilterSpinnerAdapter = new SortFilterSpinnerAdapter(getContext(), filtersData,
                        R.layout.sort_filter_spinner_item_top_rounded_corners);

                vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
                vh.sSort.setSelection(0);
            }
            // Reattaches the adapter stored on the holder whenever the spinner currently has none.
            if (vh.sSort.getAdapter() == null) {
                vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
            }

            // One listener per holder, created once and reattached on every bind as both the touch
            // and the selection listener.
            if (vh.spinnerInteractionListener == null) {
                vh.spinnerInteractionListener = new SpinnerInteractionListener() {
                    private int currentSelectedPosition;
                    @Override
                    public void onUserItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // currentSelectedPosition starts at 0, so selecting position 0, whether as
                        // the first choice or again, sends no onSort; only a change of position is
                        // reported.
                        if (currentSelectedPosition == position) {
                            return;
                        }
                        currentSelectedPosition = position;
                        // The chosen Filter is stored on the adapter rather than the holder, so
                        // getCurrentFilter still returns it after the header row is recycled or
                        // rebuilt.
                        currentFilter = (SortFilterSpinnerAdapter.Filter) parent.getAdapter().getItem(position);

                        if (getCallbacks() != null) {
                            getCallbacks().onSort(currentFilter);
                        }
                    }

                    @Override
                    public void onUserNothingSelected(AdapterView<?> parent) {
                    }
                };
            }
            vh.sSort.setOnTouchListener(vh.spinnerInteractionListener);
            vh.sSort.setOnItemSelectedListener(vh.spinnerInteractionListener);

        } else if (holder instanceof FooterViewHolder) {
            // The footer has nothing to bind
        } else {
            // Maps the adapter position back to a list index by removing the header row; with the
            // header shown, position 3 is entry 2.
            final PlaylistModel item = getDataList().get(position - (!isHeaderIgnored() ? 1 : 0));

            if (holder instanceof ItemViewHolder) {
                final ItemViewHolder vh = (ItemViewHolder) holder;

                try {
                    // Asks for a 150 by 150 version of the picture through adjustPictureUrl. The
                    // placeholder shows while loading and again if loading fails.
                    Picasso.with(getContext()).load(CommonUtils.adjustPictureUrl(item.getImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE))
                            .placeholder(R.drawable.placeholder_song)
                            .error(R.drawable.placeholder_song)
                            .into(vh.ivPhoto);
                } catch (IllegalArgumentException e) {
                    // A request that Picasso rejects with IllegalArgumentException is logged, and
                    // the placeholder is set directly.
                    Timber.e(e, null);
                    vh.ivPhoto.setImageResource(R.drawable.placeholder_song);
                }

                vh.tvPlaylistName.setText(item.getName());

                vh.ivMore.setVisibility(View.GONE);
                vh.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a new popup on each tap, anchored to the more button.
                        PopupMenu popupMenu = new PopupMenu(getContext(), vh.ivMore);
                        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());

                        // Each of the three menu entries is hidden when present, and its title is
                        // restyled in Roboto Regular; the null checks skip entries missing from
                        // the menu.
                        MenuItem miAddToPlaylist = popupMenu.getMenu().findItem(R.id.addToPlaylist);
                        if (miAddToPlaylist != null) {
                            miAddToPlaylist.setVisible(false);
                            miAddToPlaylist.setTitle(FontUtils.styleStringWithFont(getContext(),
                                    miAddToPlaylist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }

                        MenuItem miSeeAlbum = popupMenu.getMenu().findItem(R.id.seeAlbum);
                        if (miSeeAlbum != null) {
                            miSeeAlbum.setVisible(false);
                            miSeeAlbum.setTitle(FontUtils.styleStringWithFont(getContext(),
                                    miSeeAlbum.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }

                        MenuItem miSeeArtist = popupMenu.getMenu().findItem(R.id.seeArtist);
                        if (miSeeArtist != null) {
                            miSeeArtist.setVisible(false);
                            miSeeArtist.setTitle(FontUtils.styleStringWithFont(getContext(),
                                    miSeeArtist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case R.id.addToPlaylist:
                                        break;
                                }
                                return true;
                            }
                        });
                        popupMenu.show();
                    }
                });

                // With the footer hidden, the last item row takes the bottom-rounded-corners
                // drawable in its place. Other rows are set back to white because a recycled
                // holder may still carry the rounded background.
                if (isFooterIgnored() && position == getItemCount() - 1) {
                    vh.llMainContainer.setBackground(ContextCompat.getDrawable(getContext(),
                            R.drawable.bg_white_bottom_rounded_corners));
                } else {
                    vh.llMainContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                }

                // The listener captures the item from this bind, so rebinding a recycled holder
                // replaces it with the new entry.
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

    /* Own */
    public void remove(int id) {
        // A null or empty list makes no changes and sends no notifications.
        if (getDataList() == null || getDataList().isEmpty()) {
            return;
        }

        Iterator<PlaylistModel> iterator = getDataList().iterator();
        // Positions start after the header; a null entry still occupies a row, so it advances the
        // position too.
        int position = !isHeaderIgnored() ? 1 : 0;
        while (iterator.hasNext()) {
            PlaylistModel playlist = iterator.next();
            if (playlist == null) {
                position++;
                continue;
            }

            // Every entry with a matching id is removed, and each is notified at its current
            // adapter position. With the header shown and ids [5, 7, 5], removing 5 notifies
            // position 1, keeps 7 at position 1, then notifies position 2.
            if (playlist.getId() == id) {
                iterator.remove();
                notifyItemRemoved(position);
            } else {
                // A removed entry's row is taken by the next one, so only a kept row advances.
                position++;
            }
        }
    }

    /* Getters And Setters */
    private Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the adapter's own list, so changes made through it alter what is shown without any
     * notify call.
     */
    public ArrayList<PlaylistModel> getDataList() {
        return dataList;
    }

    /**
     * Stores a copy of the given list and sends no notification.
     */
    public void setDataList(ArrayList<PlaylistModel> dataList) {
        this.dataList = new ArrayList<>(dataList);
    }

    /**
     * Appends the new entries after the current ones and drops any that equal an entry already
     * present. A LinkedHashSet keeps first-seen order, and equality follows PlaylistModel.equals:
     * [A, B] plus [B, C] gives [A, B, C]. A null argument changes nothing.
     */
    public void addItems(List<PlaylistModel> dataList) {
        if (dataList == null) {
            return;
        }

        LinkedHashSet<PlaylistModel> dataSet = new LinkedHashSet<>(getDataList());
        dataSet.addAll(dataList);

        setDataList(new ArrayList<>(dataSet));
    }

    /**
     * Empties the list in place without notifying; the next count reports just the placeholder
     * row.
     */
    public void clearDataList() {
        getDataList().clear();
    }

    public PlaylistModel.Type getType() {
        return type;
    }

    public void setType(PlaylistModel.Type type) {
        this.type = type;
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

    /**
     * Without a user choice, this returns a new ascending-by-name filter. Its label is not
     * upper-cased, unlike the spinner's entries.
     */
    public SortFilterSpinnerAdapter.Filter getCurrentFilter() {
        return (currentFilter == null
                ? new SortFilterSpinnerAdapter.Filter("name", "asc",
                        getContext().getString(R.string.a_to_z))
                : currentFilter);
    }

    /**
     * Sets the first entry with the given id to favorite (1) or not (0) and refreshes only that
     * row, at its index plus the header offset. Null entries are skipped, and an unknown id
     * changes nothing.
     */
    public void updateItemFavoriteStatus(int itemId, boolean newStatus) {
        int newFavoriteStatus = newStatus ? 1 : 0;
        for (int i = 0; i < getDataList().size(); i++) {
            PlaylistModel item = getDataList().get(i);
            if (item != null && item.getId() == itemId) {
                item.setIsFavorite(newFavoriteStatus);
                notifyItemChanged((!isHeaderIgnored() ? 1 : 0) + i);
                return;
            }
        }
    }

    /* Inner Classes */
    public static class ItemViewHolder extends ViewHolder {
        /* Bindings */
        @Bind(R.id.llMainContainer)
        LinearLayout llMainContainer;
        @Bind(R.id.ivPhoto)
        ImageView ivPhoto;
        @Bind(R.id.tvPlaylistName)
        TextView tvPlaylistName;
        @Bind(R.id.ivMore)
        ImageView ivMore;

        public ItemViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Keeps the spinner adapter and listener on the holder, so they survive rebinding and are
     * built only once per holder.
     */
    public static class HeaderViewHolder extends ViewHolder {
        /* Bindings */
        @Bind(R.id.sSort)
        ReselectableAppCompatSpinner sSort;

        /* Objects */
        public SortFilterSpinnerAdapter sortFilterSpinnerAdapter;
        public SpinnerInteractionListener spinnerInteractionListener;

        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Row with no bound views; its layout alone draws the footer.
     */
    public static class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View view) {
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

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /* Inner Classes - Interfaces */
    public interface Callbacks {

        /**
         * Called when an item row is tapped, with the entry captured when that row was last bound.
         */
        void onItemClicked(PlaylistModel item);

        /**
         * Called only when the user picks a spinner position that differs from the last one
         * picked.
         */
        void onSort(SortFilterSpinnerAdapter.Filter filter);
    }

    /* Inner Classes - Enums */
    private enum ViewType {
        /**
         * The -1 id keeps the placeholder type apart from the non-negative ids of the other three
         * types.
         */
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
}
