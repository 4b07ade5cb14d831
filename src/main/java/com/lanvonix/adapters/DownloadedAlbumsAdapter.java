/*
 * Feeds a RecyclerView with a list of albums stored on the device: an optional header with a sort
 * spinner and album count, one row per album, and an optional rounded footer, or a single
 * placeholder row when the list is empty. getItemCount and getItemViewType map positions to these
 * slots, onCreateViewHolder inflates each layout, and onBindViewHolder fills it, shifting data
 * indexes by one when the header shows. setDataList and addItems keep the list sorted by the
 * current filter, which the header spinner changes. Row taps, deletes, spinner picks and
 * popup-menu choices go out through Callbacks.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class DownloadedAlbumsAdapter
        extends RecyclerView.Adapter<DownloadedAlbumsAdapter.ViewHolder> {
    /**
     * Because this is true, an empty list is shown as one placeholder slot instead of header, rows
     * and footer.
     */
    public static final boolean USE_EMPTY_VIEW = true;

    private Context context;
    /**
     * The adapter's own copy of the albums; setDataList replaces it and sort reorders it in place.
     */
    private ArrayList<AlbumModel> dataList;
    private Callbacks callbacks;
    /**
     * Last filter picked in the header spinner; it stays null until then, and getCurrentFilter
     * supplies an A to Z default in its place.
     */
    private Filter currentFilter;
    /**
     * When true, no header slot is laid out and data index equals adapter position; otherwise each
     * album sits at its index plus one.
     */
    private boolean headerIgnored;
    /**
     * When true, no footer slot is counted, and the last album row takes rounded bottom corners if
     * rows paint their own background.
     */
    private boolean footerIgnored;
    /**
     * Optional drawable resource for the empty view's container; null means a plain white
     * background.
     */
    @DrawableRes
    private Integer emptyViewBackground;
    /**
     * When true, the missing-data icon is placed left of the empty message; the constructor turns
     * it off.
     */
    private boolean emptyIconUsed;
    /**
     * The number shown in the header; callers set it apart from the list size, and removeItem
     * lowers it.
     */
    private int albumCount;
    /**
     * When true, rows paint a white or rounded-bottom background; when false, they are
     * transparent.
     */
    private boolean itemViewBackgroundProvider;

    /**
     * Numeric ids returned by getItemViewType; EMPTY_VIEW uses -1 so it cannot clash with the 0 to
     * 2 ids of the other slots.
     */
    private enum ViewType {

        EMPTY_VIEW(-1),
        ITEM_VIEW(0), HEADER_VIEW(1), FOOTER_VIEW(2);

        private int id;

        ViewType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * setContext must run before setDataList, because setDataList sorts and the default filter
     * reads a string from the context.
     */
    public DownloadedAlbumsAdapter(Context context, ArrayList<AlbumModel> dataList,
                                   Callbacks callbacks) {
        setContext(context);
        setDataList(dataList);
        setCallbacks(callbacks);

        setHeaderIgnored(false);
        setFooterIgnored(false);
        setItemViewBackgroundProvider(true);
        setEmptyIconUsed(false);
    }

    /**
     * With three albums and both header and footer shown, position 0 is the header, positions 1 to
     * 3 are rows, and position 4 (3 + 1) is the footer. With the header ignored, the footer moves
     * to position 3, the list size itself.
     */
    @Override
    public int getItemViewType(int position) {
        // An empty list turns every position into the placeholder, whatever the header and footer
        // flags say.
        if (USE_EMPTY_VIEW && getDataList().size() == 0) {
            // Show the 'no data available' view
            return ViewType.EMPTY_VIEW.getId();
        }

        // Show the list of albums
        return !isHeaderIgnored() && position == 0 ?
                ViewType.HEADER_VIEW.getId()
                : !isFooterIgnored() && position == (getDataList().size() + (isHeaderIgnored() ?
                0 : 1)) ?
                        ViewType.FOOTER_VIEW.getId() : ViewType.ITEM_VIEW.getId();
    }

    /**
     * Header and footer are counted only when albums exist: three albums with both shown give 3 +
     * 1 + 1 = 5, while an empty list gives 1 for the placeholder.
     */
    @Override
    public int getItemCount() {
        try {
            int count = 1;
            if (getDataList().size() > 0) {
                count = getDataList().size() + (isHeaderIgnored() ? 0 : 1);
                count = count + ((isFooterIgnored()) ? 0 : 1);
            }
            return count;
        } catch (Exception e) {
            // If reading the list throws, the count falls back to the single placeholder slot.
            return 1;
        }
    }

    /**
     * Inflates one layout per view type; the empty check comes first so the placeholder wins, and
     * an unrecognised type yields null.
     */
    @Override
    public DownloadedAlbumsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (USE_EMPTY_VIEW && viewType == ViewType.EMPTY_VIEW.getId()) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.no_data_available, parent, false));
        } else if (!USE_EMPTY_VIEW || viewType == ViewType.HEADER_VIEW.getId()) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.downloaded_albums_header_view, parent, false));
        } else if (viewType == ViewType.ITEM_VIEW.getId()) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.downloaded_album_item_view, parent, false));
        } else if (viewType == ViewType.FOOTER_VIEW.getId()) {
            return new FooterViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_rounded_corners_footer_view,
                            parent, false));
        }
        return null;
    }

    /**
     * Dispatches on the holder's class rather than on the position: the placeholder gets its
     * message and background, the header gets the count and spinner, and album rows read their
     * album from the list. Footer holders are left as inflated.
     */
    @SuppressWarnings({"unchecked", "all"})
    @Override
    public void onBindViewHolder(final DownloadedAlbumsAdapter.ViewHolder viewHolder,
                                 int position) {

        // A null holder, which onCreateViewHolder returns for an unknown type, is skipped.
        if (viewHolder == null) {
            return;
        }

        if (USE_EMPTY_VIEW && viewHolder instanceof EmptyViewHolder) {
            EmptyViewHolder vh = (EmptyViewHolder) viewHolder;

            vh.tvDescription.setText(context.getString(R.string.no_downloaded_albums));

            if (isEmptyIconUsed()) {
                // getCompoundDrawables returns left, top, right and bottom; only the left slot is
                // replaced with the missing-data icon, and the other three are passed back
                // unchanged.
                Drawable[] compoundDrawables = vh.tvDescription.getCompoundDrawables();
                Drawable leftDrawable = ContextCompat.getDrawable(getContext(),
                        R.drawable.ic_missing_data);
                vh.tvDescription.setCompoundDrawablesWithIntrinsicBounds(leftDrawable,
                        compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
                vh.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10f));
            }

            // setEmptyViewBackground takes a drawable resource id; without one the container is
            // painted plain white.
            if (getEmptyViewBackground() != null) {
                vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), getEmptyViewBackground()));
            } else {
                vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }
        } else if (!USE_EMPTY_VIEW || viewHolder instanceof HeaderViewHolder) {
            final HeaderViewHolder vh = (HeaderViewHolder) viewHolder;

            // For an album count of 3 this gives "3 " followed by the plural form the resources
            // define for 3; the number comes from setAlbumCount, not from the list size.
            String albums = String.format(Locale.US, "%d %s", getAlbumCount(),
                    getContext().getResources().getQuantityString(R.plurals.downloaded_albums, getAlbumCount()));
            vh.tvAlbumsCount.setText(albums);

            // initialize the sort spinner adapter
            if (vh.sortFilterSpinnerAdapter == null) {
                // The spinner adapter is built once per header holder and kept on it, so rebinding
                // the same holder neither rebuilds the entries nor resets the user's choice.
                SparseArray<Filter> filtersData = new SparseArray();
                // Keys 0 to 3 are the spinner positions; each entry pairs a sort type and an order
                // with a label, and these strings must match the cases that sort() switches on.
                filtersData.put(0, new Filter("name", "asc",
                        getContext().getString(R.string.a_to_z).toUpperCase(Locale.US)));
                filtersData.put(1, new Filter("name", "desc",
                        getContext().getString(R.string.z_to_a).toUpperCase(Locale.US)));
                filtersData.put(2, new Filter("release_year", "asc",
                        getContext().getString(R.string.chronological).toUpperCase(Locale.US)));
                filtersData.put(3, new Filter("release_year", "desc",
                        getContext().getString(R.string.reverse_chronological).toUpperCase(Locale.US)));

                vh.sortFilterSpinnerAdapter =
                        new SortFilterSpinnerAdapter(getContext(), filtersData,
                                R.layout.sort_filter_spinner_item);
                vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
                // Position 0 (A to Z) matches both the default from getCurrentFilter and the
                // listener's starting position 0, so this first selection never reaches onSort.
                vh.sSort.setSelection(0);
            }

            // Puts the kept adapter back when the spinner has none attached.
            if (vh.sSort.getAdapter() == null) {
                vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
            }

            // One listener per header holder; the position it remembers survives rebinds of that
            // holder.
            if (vh.spinnerInteractionListener == null) {
                vh.spinnerInteractionListener =
                        new SpinnerInteractionListener() {

                            // Starts at 0, the position selected when the spinner adapter is first
                            // attached.
                            private int currentSelectedPosition;

                            @Override
                            public void onUserItemSelected(AdapterView<?> parent, View view,
                                                           int position, long id) {

                                // Picking the entry that is already active is ignored, so the list
                                // is not re-sorted or reported twice.
                                if (currentSelectedPosition == position) {
                                    return;
                                }

                                currentSelectedPosition = position;

                                // Storing the choice on the adapter makes later setDataList and
                                // addItems calls sort with it as well.
                                currentFilter = (Filter) parent.getAdapter().getItem(position);

                                if (getCallbacks() != null) {
                                    getCallbacks().onSort(currentFilter);
                                }
                            }

                            @Override
                            public void onUserNothingSelected(AdapterView<?> parent) { }
                        };
            }

            // The same listener object receives both the spinner's touch events and its
            // item-selection events.
            vh.sSort.setOnTouchListener(vh.spinnerInteractionListener);
            vh.sSort.setOnItemSelectedListener(vh.spinnerInteractionListener);
        } else if (!(viewHolder instanceof FooterViewHolder)) {
            // The data index is the adapter position less one when the header is shown: with the
            // header, position 2 reads album 1.
            final AlbumModel item = getDataList().get(position - (isHeaderIgnored() ? 0 : 1));
            if (viewHolder instanceof ItemViewHolder) {
                final ItemViewHolder vh = (ItemViewHolder) viewHolder;

                // Listeners are recreated on every bind and capture this album, so a recycled
                // holder always reports the album it currently shows.
                vh.llDeleteContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getCallbacks() != null) {
                            getCallbacks().onDeleteAlbum(item);
                        }
                    }
                });

                // getSizeOnDisk is divided by 1024 twice to get the megabyte figure: 5,242,880
                // gives 5.0 before roundWithMaxTwoDecimals formats it.
                vh.tvAlbumSize.setText(String.format(Locale.US, "%s MB",
                        CommonUtils.roundWithMaxTwoDecimals(getContext(),
                                item.getSizeOnDisk(getContext()) / 1024d / 1024d)));

                try {
                    // The cover is requested at 150 by 150 with the default crop mode; the
                    // placeholder shows while it loads and when the load fails.
                    Picasso.with(getContext())
                            .load(CommonUtils.adjustPictureUrl(item.getCoverImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE))
                            .placeholder(R.drawable.placeholder_album)
                            .error(R.drawable.placeholder_album)
                            .into(vh.ivPhoto);
                } catch (IllegalArgumentException e) {
                    // If building the request throws IllegalArgumentException, the error is logged
                    // and the placeholder is set directly instead.
                    Timber.e(e, null);

                    vh.ivPhoto.
                            setImageResource(
                                    R.drawable.placeholder_album);
                }

                // For albums not purchased the bought badge is removed from the layout, not just
                // hidden; its text size is set in pixels from 8.2 dp.
                vh.tvBoughtIndicator.setVisibility(item.isPurchased() ? View.VISIBLE : View.GONE);
                vh.tvBoughtIndicator.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(getContext(), 8.2f));
                vh.tvAlbumName.setText(item.getName());
                vh.tvArtistName.setText(item.getArtist());
                // Formatting with Locale.US keeps the year's digits the same in every device
                // locale.
                vh.tvReleaseYear.setText(String.format(Locale.US, "%d", item.getReleaseYear()));

                vh.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new popup is built on each tap, anchored to the more icon.
                        PopupMenu popupMenu = new PopupMenu(getContext(), vh.ivMore);
                        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());

                        // "Add to Playlist"
                        MenuItem miAddToPlaylist =
                                popupMenu.getMenu().findItem(R.id.addToPlaylist);
                        if (miAddToPlaylist != null) {
                            // Add to Playlist and See Artist are shown while See Album is hidden,
                            // and each found title is restyled with Roboto Regular.
                            miAddToPlaylist.setVisible(true);

                            miAddToPlaylist.setTitle(
                                    FontUtils.styleStringWithFont(getContext(),
                                            miAddToPlaylist.getTitle().toString(),
                                            "Roboto/Roboto-Regular.ttf"));
                        }

                        // "See Album"
                        MenuItem miSeeAlbum =
                                popupMenu.getMenu().findItem(R.id.seeAlbum);
                        if (miSeeAlbum != null) {
                            // See Album stays hidden in this list, so its handler is never needed
                            // below.
                            miSeeAlbum.setVisible(false);

                            miSeeAlbum.setTitle(
                                    FontUtils.styleStringWithFont(getContext(),
                                            miSeeAlbum.getTitle().toString(),
                                            "Roboto/Roboto-Regular.ttf"));
                        }

                        // "See Artist"
                        MenuItem miSeeArtist =
                                popupMenu.getMenu().findItem(R.id.seeArtist);
                        if (miSeeArtist != null) {
                            miSeeArtist.setVisible(true);

                            miSeeArtist.setTitle(
                                    FontUtils.styleStringWithFont(getContext(),
                                            miSeeArtist.getTitle().toString(),
                                            "Roboto/Roboto-Regular.ttf"));
                        }

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Only Add to Playlist and See Artist reach the callbacks; every
                                // menu id, handled or not, returns true so the click counts as
                                // consumed.
                                int itemId = menuItem.getItemId();
                                if (itemId == R.id.addToPlaylist) {
                                    if (getCallbacks() != null) {
                                        getCallbacks().onAddToPlaylist(item);
                                    }
                                    return true;
                                } else if (itemId == R.id.seeArtist) {
                                    if (getCallbacks() != null) {
                                        getCallbacks().onSeeArtist(item);
                                    }
                                    return true;
                                }  return true;
                            }
                        });

                        popupMenu.show();
                    }
                });

                // Only the last row gets rounded bottom corners, and only while the footer is
                // ignored: with three albums, header shown and no footer, the count is 4, so
                // position 3 is rounded.
                if (isItemViewBackgroundProvider()) {
                    // Apply white bottom corners for the last item (ITEM_VIEW) when the footer is ignored.
                    // Otherwise use a plain white background
                    if (isFooterIgnored() && position == getItemCount() - 1) {
                        vh.llMainContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_white_bottom_rounded_corners));
                    } else {
                        vh.llMainContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                    }
                } else {
                    // Transparent rows let the parent's background show through when rows do not
                    // paint their own.
                    vh.llMainContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                }

                // A tap anywhere on the row reports this album through onItemClicked.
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

    public ArrayList<AlbumModel> getDataList() {
        return dataList;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter, then
     * re-sorts by the current filter; sort refreshes the views unless the list is empty or the
     * filter is not recognised.
     */
    public void setDataList(List<AlbumModel> dataList) {
        this.dataList = new ArrayList<>(dataList);

        sort(getCurrentFilter());
    }

    /**
     * A LinkedHashSet keeps the current albums first and drops incoming ones equal to an existing
     * album by AlbumModel's equals and hashCode, then setDataList re-sorts the merged result. A
     * null argument leaves the list unchanged.
     */
    public void addItems(List<AlbumModel> dataList) {
        if (dataList == null) {
            return;
        }

        // Create the merged list
        LinkedHashSet<AlbumModel> dataSet = new LinkedHashSet<>(getDataList());
        dataSet.addAll(dataList);

        // Re-assign the merged list
        setDataList(new ArrayList<>(dataSet));
    }

    /**
     * Empties the held list in place and sends no change notification to the RecyclerView.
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

    /**
     * Without a chosen filter, a new A to Z filter by name is returned on each call; it is not
     * stored.
     */
    public Filter getCurrentFilter() {
        return currentFilter == null ? new Filter("name", "asc",
                getContext().getString(R.string.a_to_z)) : currentFilter;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    /**
     * Only changes the stored number; the header shows it on its next bind.
     */
    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public boolean isItemViewBackgroundProvider() {
        return itemViewBackgroundProvider;
    }

    public void setItemViewBackgroundProvider(boolean itemViewBackgroundProvider) {
        this.itemViewBackgroundProvider = itemViewBackgroundProvider;
    }

    /**
     * Walks the list while counting adapter positions from 1 when the header is shown, so the
     * album at data index 2 is reported removed at position 3. Only the first album with the id is
     * removed, and an id that is absent changes nothing.
     */
    public void removeItem(int albumId) {
        int i = isHeaderIgnored() ? 0 : 1;

        Iterator<AlbumModel> iterator = getDataList().iterator();
        while (iterator.hasNext()) {
            AlbumModel album = iterator.next();
            if (album != null && album.getId() == albumId) {
                iterator.remove();
                notifyItemRemoved(i);

                if (!isHeaderIgnored()) {
                    // Decrease the albums counter and notify the change
                    setAlbumCount(getAlbumCount() - 1 >= 0 ? getAlbumCount() - 1 : 0);
                    notifyItemChanged(0);
                }

                break;
            }

            i++;
        }
    }

    /**
     * Sets the favorite flag to 1 or 0 on the first album with the id and rebinds only that row,
     * at its index plus one when the header is shown.
     */
    public void updateItemFavoriteStatus(int albumId, boolean isFavorite) {
        for (int i = 0; i < getDataList().size(); i++) {
            final AlbumModel item = getDataList().get(i);
            if (item != null && item.getId() == albumId) {
                item.setIsFavorite(isFavorite ? 1 : 0);
                notifyItemChanged((isHeaderIgnored() ? 0 : 1) + i);
                break;
            }
        }
    }

    /**
     * Sorts the list in place by the filter's sort type and order, then refreshes every view. A
     * null filter means A to Z by name; an empty list or an unknown sort or order type leaves the
     * list and the views untouched.
     */
    public void sort(Filter filter) {
        if (getDataList() == null || getDataList().isEmpty()) {
            return;
        }
        if (filter == null) {
            filter = new Filter("name", "asc", getContext().getString(R.string.a_to_z));
        }

        // Check the type of sorting that should be applied
        switch (filter.getSortType()) {
            case "name":
                // Check the order type that should be applied for the 'name' sort type
                switch (filter.getOrderType()) {
                    case "asc":
                        // Sort ascending
                        Collections.sort(getDataList(), new AToZAlbumComparator());

                        notifyDataSetChanged();
                        break;
                    case "desc":
                        // Sort descending
                        Collections.sort(getDataList(), new ZToAAlbumComparator());

                        notifyDataSetChanged();
                        break;
                }
                break;
            case "release_year":
                // Check the order type that should be applied for the 'release year' sort type
                switch (filter.getOrderType()) {
                    case "asc":
                        // Sort ascending
                        Collections.sort(getDataList(), new ChronologicalAlbumComparator());

                        notifyDataSetChanged();
                        break;
                    case "desc":
                        // Sort descending
                        Collections.sort(getDataList(), new ReverseChronologicalAlbumComparator());

                        notifyDataSetChanged();
                        break;
                }
                break;
        }
    }

    /**
     * Rebinds the first row whose album has the given id, at its index plus one when the header is
     * shown, so changes made to that album appear; an absent id does nothing.
     */
    public void updateItemView(int albumId) {
        for (int i = 0; i < getDataList().size(); i++) {
            final AlbumModel item = getDataList().get(i);
            if (item != null && item.getId() == albumId) {
                notifyItemChanged((isHeaderIgnored() ? 0 : 1) + i);
                break;
            }
        }
    }

    /**
     * Receives user actions from the adapter; each call is skipped while no callbacks object is
     * set.
     */
    public interface Callbacks {
        void onItemClicked(AlbumModel item);

        void onDeleteAlbum(AlbumModel item);

        void onSort(Filter sort);

        void onAddToPlaylist(AlbumModel item);

        void onSeeArtist(AlbumModel item);
    }

    /**
     * Binds the annotated fields of each subclass through ButterKnife in the constructor, so they
     * are ready by the time onBindViewHolder runs.
     */
    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    // -------------------------------------------------------------------------------- //
    // ---------------------------------- VIEW HOLDERS -------------------------------- //
    // -------------------------------------------------------------------------------- //

    @SuppressWarnings("WeakerAccess")
    public static class ItemViewHolder extends ViewHolder {
        @Bind(R.id.llMainContainer)
        LinearLayout llMainContainer;
        @Bind(R.id.llDeleteContainer)
        LinearLayout llDeleteContainer;
        @Bind(R.id.tvAlbumSize)
        TextView tvAlbumSize;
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

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static class HeaderViewHolder extends ViewHolder {
        @Bind(R.id.sSort)
        ReselectableAppCompatSpinner sSort;
        @Bind(R.id.tvAlbumsCount)
        TextView tvAlbumsCount;

        /**
         * Kept on the holder so onBindViewHolder reuses them instead of recreating them on each
         * bind.
         */
        public SpinnerInteractionListener spinnerInteractionListener;
        public SortFilterSpinnerAdapter sortFilterSpinnerAdapter;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Has no fields; the footer shows only its inflated layout.
     */
    public static class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class EmptyViewHolder extends ViewHolder {
        @Bind(R.id.llContainer)
        LinearLayout llContainer;
        @Bind(R.id.tvDescription)
        TextView tvDescription;

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    // ------------------------------------------------------------------------------------ //
    // ---------------------------------- SORTING COMPARATORS ----------------------------- //
    // ------------------------------------------------------------------------------------ //

    private class AToZAlbumComparator implements Comparator<AlbumModel> {

        /**
         * Null albums sort after all others; two non-null albums compare by name, ignoring case.
         */
        @Override
        public int compare(AlbumModel lhs, AlbumModel rhs) {
            if (lhs != null && rhs == null) {
                return -1;
            } else if (lhs == null && rhs == null) {
                return 0;
            } else if (lhs == null && rhs != null) {
                return 1;
            } else {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        }
    }

    private class ZToAAlbumComparator implements Comparator<AlbumModel> {

        /**
         * Keeps the same null rule as A to Z, so nulls still sort last; only the name comparison
         * is negated.
         */
        @Override
        public int compare(AlbumModel lhs, AlbumModel rhs) {
            if (lhs != null && rhs == null) {
                return -1;
            } else if (lhs == null && rhs == null) {
                return 0;
            } else if (lhs == null && rhs != null) {
                return 1;
            } else {
                return lhs.getName().compareToIgnoreCase(rhs.getName()) * -1;
            }
        }
    }

    private class ChronologicalAlbumComparator implements Comparator<AlbumModel> {

        /**
         * Orders by release year, oldest first: 1999 sorts before 2005 because 1999 - 2005 is
         * negative; nulls go last.
         */
        @Override
        public int compare(AlbumModel lhs, AlbumModel rhs) {
            if (lhs != null && rhs == null) {
                return -1;
            } else if (lhs == null && rhs == null) {
                return 0;
            } else if (lhs == null && rhs != null) {
                return 1;
            } else {
                return lhs.getReleaseYear() - rhs.getReleaseYear();
            }
        }
    }

    private class ReverseChronologicalAlbumComparator implements Comparator<AlbumModel> {

        /**
         * Negates the year difference so the newest album comes first, while nulls still go last.
         */
        @Override
        public int compare(AlbumModel lhs, AlbumModel rhs) {
            if (lhs != null && rhs == null) {
                return -1;
            } else if (lhs == null && rhs == null) {
                return 0;
            } else if (lhs == null && rhs != null) {
                return 1;
            } else {
                return (lhs.getReleaseYear() - rhs.getReleaseYear()) * -1;
            }
        }
    }
}
