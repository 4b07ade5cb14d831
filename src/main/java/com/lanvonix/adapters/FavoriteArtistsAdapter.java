/*
 * Feeds a RecyclerView list of favorite artists. The rows are an optional header, one row per
 * artist and an optional footer, or a single empty-state row when the list holds no artists.
 * getItemCount and getItemViewType share the same position arithmetic, and onBindViewHolder,
 * removeItem and updateItemFavoriteStatus all shift data indexes by one when the header is shown.
 * Row actions and sort changes made in the header spinner go out through Callbacks, and the last
 * chosen filter is kept for getCurrentFilter. The adapter works on its own copy of the artist
 * list, which setDataList and addItems replace.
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
import com.lanvonix.db.models.ArtistModel;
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

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import timber.log.Timber;

public class FavoriteArtistsAdapter extends RecyclerView.Adapter<FavoriteArtistsAdapter.ViewHolder> {
    /**
     * Row kinds. getItemViewType returns these ids and onCreateViewHolder switches on them, so
     * each id must stay distinct.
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
     * Receives row clicks, favorite removals, add-to-playlist choices from the more menu, and sort
     * changes from the header spinner. Every call site checks for null callbacks first.
     */
    public interface Callbacks {
        void onItemClicked(ArtistModel item);
        void onRemoveFromFavorites(ArtistModel item);
        void onAddToPlaylist(ArtistModel item);
        void onSort(SortFilterSpinnerAdapter.Filter filter);
    }

    public static final boolean USE_EMPTY_VIEW = true;

    private Context context;
    private ArrayList<ArtistModel> dataList;
    private Callbacks callbacks;
    /**
     * Count shown in the header. The caller sets it and removeItem decrements it; it is not taken
     * from the list size.
     */
    private int artistCount;
    private boolean headerIgnored;
    private boolean footerIgnored;
    @DrawableRes
    private Integer emptyViewBackground;
    private boolean emptyIconUsed;
    /**
     * Filter last picked in the header spinner. It stays null until the user picks one, and until
     * then getCurrentFilter returns an A-to-Z default.
     */
    private SortFilterSpinnerAdapter.Filter currentFilter;
    /**
     * When false, item rows get a transparent background instead of white or bottom-rounded.
     */
    private boolean itemViewBackgroundProvider;

    /**
     * setDataList copies the given list, so later changes to the caller's list do not reach the
     * adapter. By default item backgrounds are painted and the empty row shows no icon.
     */
    public FavoriteArtistsAdapter(Context context, ArrayList<ArtistModel> dataList, Callbacks callbacks) {
        setContext(context);
        setDataList(dataList);
        setCallbacks(callbacks);
        //by default we will not ignore footer and header
        setHeaderIgnored(false);
        setFooterIgnored(false);
        setItemViewBackgroundProvider(true);
        setEmptyIconUsed(false);
    }

    @Override
    public int getItemViewType(int position) {
        // Example with the header and footer shown and three artists: position 0 is HEADER,
        // positions 1 to 3 are ITEM, and position 4 equals 3 + 1, so it is FOOTER. With the header
        // ignored, the footer test becomes position == 3.
        int viewType = ViewType.ITEM_VIEW.getId();

        // An empty list maps every position to the empty row, which matches the count of one from
        // getItemCount.
        if (getDataList().size() == 0) {
            viewType = ViewType.EMPTY_VIEW.getId();
        } else {
            if (!isHeaderIgnored() && position == 0) {
                viewType = ViewType.HEADER_VIEW.getId();
            } else if (!isFooterIgnored() && position == getDataList().size() + (!isHeaderIgnored() ? 1 : 0)) {
                viewType = ViewType.FOOTER_VIEW.getId();
            }
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        try {
            // One row for the empty state. Otherwise the count is the artists plus one each for
            // the header and footer when shown, so 3 artists with both give 5.
            int itemCount = 1;
            if (getDataList().size() > 0) {
                itemCount = getDataList().size() + (isHeaderIgnored() ? 0 : 1) + (isFooterIgnored() ? 0 : 1);
            }
            return itemCount;
        } catch (Exception ex) {
            // Any failure while counting falls back to the single empty-state row.
            return 1;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //create a new view
        ViewHolder viewHolder = null;

        if (viewType == ViewType.EMPTY_VIEW.getId()) {
            viewHolder = new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_available, parent, false));
        } else if (viewType == ViewType.HEADER_VIEW.getId()) {
            viewHolder = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_artists_header_view, parent, false));
        } else if (viewType == ViewType.ITEM_VIEW.getId()) {
            viewHolder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_artist_item_view, parent, false));
        } else if (viewType == ViewType.FOOTER_VIEW.getId()) {
            viewHolder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_rounded_corners_footer_view, parent, false));
        }
        // Stays null for an id outside ViewType, and onBindViewHolder returns early for a null
        // holder.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            return;
        }

        if (viewHolder instanceof EmptyViewHolder) {
            //EMPTY VIEW CASE
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) viewHolder;
            emptyViewHolder.tvDescription.setText(context.getString(R.string.no_favorite_artists));

            // Replaces only the left compound drawable with the missing-data icon, keeps the top,
            // right and bottom ones as they were, and adds 10 dp between icon and text.
            if (isEmptyIconUsed()) {
                Drawable[] drawables = emptyViewHolder.tvDescription.getCompoundDrawables();
                Drawable firstPositionDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);
                emptyViewHolder.tvDescription.setCompoundDrawablesWithIntrinsicBounds(firstPositionDrawable, drawables[1], drawables[2], drawables[3]);
                emptyViewHolder.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10.0F));
            }

            if (getEmptyViewBackground() != null) {
                emptyViewHolder.llContainer.setBackground(ContextCompat.getDrawable(getContext(), getEmptyViewBackground().intValue()));
            } else {
                emptyViewHolder.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }
        } else if (viewHolder instanceof HeaderViewHolder) {
            //HEADER CASE
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;

            // Locale.US keeps the number in ASCII digits. The plural word is chosen for the same
            // artistCount, not for the list size.
            String countLabel = String.format(Locale.US, "%d %s",
                    getArtistCount(),
                    getContext().getResources().getQuantityString(R.plurals.artists, getArtistCount()));
            headerViewHolder.tvArtistsCount.setText(countLabel);

            //Setup filters
            if (headerViewHolder.sortFilterSpinnerAdapter == null) {
                // Keys 0 to 3 are the spinner positions: name ascending, name descending,
                // created_at ascending and created_at descending, each with an upper-cased label.
                SparseArray<SortFilterSpinnerAdapter.Filter> filtersData = new SparseArray<>();
                filtersData.put(0, new SortFilterSpinnerAdapter.Filter("name", "asc", getContext().getString(R.string.a_to_z).toUpperCase(Locale.US)));
                filtersData.put(1, new SortFilterSpinnerAdapter.Filter("name", "desc", getContext().getString(R.string.z_to_a).toUpperCase(Locale.US)));
                filtersData.put(2, new SortFilterSpinnerAdapter.Filter("created_at", "asc", getContext().getString(R.string.chronological).toUpperCase(Locale.US)));
                filtersData.put(3, new SortFilterSpinnerAdapter.Filter("created_at", "desc", getContext().getString(R.string.reverse_chronological).toUpperCase(Locale.US)));

                headerViewHolder.sortFilterSpinnerAdapter
                        = new SortFilterSpinnerAdapter(
                                getContext(),
                                filtersData,
                                R.layout.sort_filter_spinner_item);
                headerViewHolder.sSort.setAdapter(headerViewHolder.sortFilterSpinnerAdapter);
                headerViewHolder.sSort.setSelection(0);
            }

            // Reattaches the cached adapter if the spinner has none.
            if (headerViewHolder.sSort.getAdapter() == null) {
                headerViewHolder.sSort.setAdapter(headerViewHolder.sortFilterSpinnerAdapter);
            }

            if (headerViewHolder.spinnerInteractionListener == null) {
                headerViewHolder.spinnerInteractionListener = new SpinnerInteractionListener() {
                    // Starts at 0 to match setSelection(0), so picking the first entry while it is
                    // already shown does not start a sort.
                    private int currentSelectedPosition;
                    @Override
                    public void onUserItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Picking the current position again is ignored, so onSort fires only when
                        // the selection changes.
                        if (currentSelectedPosition == position) {
                            return;
                        }
                        currentSelectedPosition = position;
                        // Stored on the adapter, not the holder, so getCurrentFilter still reports
                        // it after the header is recycled.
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

            // The same listener object is set as both the touch listener and the selection
            // listener on every bind.
            headerViewHolder.sSort.setOnTouchListener(headerViewHolder.spinnerInteractionListener);
            headerViewHolder.sSort.setOnItemSelectedListener(headerViewHolder.spinnerInteractionListener);
        } else if (viewHolder instanceof FooterViewHolder) {
            //FOOTER VIEW CASE
        } else {
            //ITEM CASE
            ArtistModel item = getDataList().get(position - (isHeaderIgnored() ? 0 : 1));

            if (viewHolder instanceof ItemViewHolder) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;

                itemViewHolder.cbToggleFavorite.setButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_fav_checkbox));

                // Every row starts checked, and the box is set before the new listener below is
                // attached.
                itemViewHolder.cbToggleFavorite.setChecked(true);
                //recreated on every bind so the listener refers to the currently bound artist
                itemViewHolder.checkBoxInteractionListener = new CheckBoxInteractionListener() {
                    @Override
                    public void onUserCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Any change the listener reports asks to remove the bound artist,
                        // whatever isChecked holds.
                        if (getCallbacks() != null) {
                            getCallbacks().onRemoveFromFavorites(item);
                        }
                    }
                };
                itemViewHolder.cbToggleFavorite.setOnTouchListener(itemViewHolder.checkBoxInteractionListener);
                itemViewHolder.cbToggleFavorite.setOnCheckedChangeListener(itemViewHolder.checkBoxInteractionListener);

                try {
                    // Requests a 150 by 150 picture through adjustPictureUrl and crops it to a
                    // circle. The rounded placeholder shows while loading and on load errors.
                    Picasso.with(getContext())
                            .load(CommonUtils.adjustPictureUrl(item.getImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE))
                            .transform(new CropCircleTransformation())
                            .placeholder(R.drawable.placeholder_artist_rounded)
                            .error(R.drawable.placeholder_artist_rounded)
                            .into(itemViewHolder.ivPhoto);
                } catch (IllegalArgumentException ex) {
                    // If building the load request throws, the error is logged and the placeholder
                    // is set directly.
                    Timber.e(ex, null);
                    itemViewHolder.ivPhoto.setImageResource(R.drawable.placeholder_artist_rounded);
                }

                itemViewHolder.tvArtistName.setText(item.getName());

                // Each counter is formatted like the header label. Counts of 3 albums and 27 songs
                // give 3 with the albums plural word, a bar, then 27 with the songs plural word.
                String albumCountLabel = String.format(Locale.US, "%d %s",
                        item.getAlbumCount(),
                        getContext().getResources().getQuantityString(R.plurals.albums, item.getAlbumCount()));

                String songCountLabel = String.format(Locale.US, "%d %s",
                        item.getSongCount(),
                        getContext().getResources().getQuantityString(R.plurals.songs, item.getSongCount()));

                String countersLabel = String.format("%s | %s",
                        albumCountLabel,
                        songCountLabel);

                itemViewHolder.tvAlbumsAndSongsCounter.setText(countersLabel);

                // A fresh listener and popup are created on each bind so that they capture the
                // artist now bound to this holder.
                itemViewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popupMenu = new PopupMenu(getContext(), itemViewHolder.ivMore);
                        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());

                        // Of the shared menu only add-to-playlist is shown; see-album and
                        // see-artist are hidden. Each item that is present gets its title restyled
                        // with the Roboto regular font.
                        MenuItem mi = popupMenu.getMenu().findItem(R.id.addToPlaylist);
                        if (mi != null) {
                            mi.setVisible(true);
                            mi.setTitle(FontUtils.styleStringWithFont(getContext(), mi.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }

                        mi = popupMenu.getMenu().findItem(R.id.seeAlbum);
                        if (mi != null) {
                            mi.setVisible(false);
                            mi.setTitle(FontUtils.styleStringWithFont(getContext(), mi.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }

                        mi = popupMenu.getMenu().findItem(R.id.seeArtist);
                        if (mi != null) {
                            mi.setVisible(false);
                            mi.setTitle(FontUtils.styleStringWithFont(getContext(), mi.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Only add-to-playlist reaches a callback, and returning true
                                // marks any click as handled.
                                switch (menuItem.getItemId()) {
                                    case R.id.addToPlaylist:
                                        if (getCallbacks() != null) {
                                            getCallbacks().onAddToPlaylist(item);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                return true;
                            }
                        });
                        popupMenu.show();
                    }
                });

                //if background painting is allowed by adapter
                if (isItemViewBackgroundProvider()) {
                    // With the footer ignored, the last item closes the list, so only it takes the
                    // bottom-rounded white drawable. For example, with the header shown and three
                    // artists the count is 4, and position 3 is rounded. With the footer shown,
                    // every item is plain white.
                    if (isFooterIgnored() && position == getItemCount() - 1) {
                        itemViewHolder.llMainContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_white_bottom_rounded_corners));
                    } else {
                        itemViewHolder.llMainContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                    }
                } else {
                    itemViewHolder.llMainContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                }

                // A click anywhere on the row reports the bound artist.
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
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
     * Returns the adapter's own list, so changes made through it alter what is shown without any
     * notify call.
     */
    public ArrayList<ArtistModel> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<ArtistModel> dataList) {
        // Always stores a copy, and a null argument fails here when the copy is made.
        this.dataList = new ArrayList<>(dataList);
    }

    /**
     * Keeps the existing artists first, appends new ones in order, and drops any that compare
     * equal to one already present. The RecyclerView is not notified here.
     */
    public void addItems(List<ArtistModel> items) {
        if (items == null) {
            return;
        }
        //use a linked hash set to remove duplicates
        LinkedHashSet<ArtistModel> dataSet = new LinkedHashSet<>(getDataList());
        dataSet.addAll(items);

        //clear the previous data set
        setDataList(new ArrayList<ArtistModel>(dataSet));
    }

    public void clearDataList() {
        // Empties the list in place without notifying the RecyclerView.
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
        if (currentFilter == null) {
            // The fallback is name ascending with a label that is not upper-cased, unlike the
            // spinner entries.
            return new SortFilterSpinnerAdapter.Filter("name", "asc", getContext().getString(R.string.a_to_z));
        }

        return currentFilter;
    }

    public int getArtistCount() {
        return artistCount;
    }

    public void setArtistCount(int artistCount) {
        this.artistCount = artistCount;
    }

    public boolean isItemViewBackgroundProvider() {
        return itemViewBackgroundProvider;
    }

    public void setItemViewBackgroundProvider(boolean itemViewBackgroundProvider) {
        this.itemViewBackgroundProvider = itemViewBackgroundProvider;
    }

    public void removeItem(int artistId) {
        // dataPosition tracks each element's adapter position and starts at 1 when the header is
        // shown. Only the first artist with the id is removed. The header count drops by one but
        // never below zero, and row 0 is rebound to show the new count.
        int dataPosition = !isHeaderIgnored() ? 1 : 0;
        for (Iterator<ArtistModel> iterator = getDataList().iterator(); iterator.hasNext(); ) {
            ArtistModel element = iterator.next();
            if (element != null && element.getId() == artistId) {
                iterator.remove();
                notifyItemRemoved(dataPosition);

                //update header artist count
                if (!isHeaderIgnored()) {
                    setArtistCount((getArtistCount() - 1) >= 0 ? getArtistCount() - 1 : 0);
                    notifyItemChanged(0);
                }
                return;
            }
            ++dataPosition;
        }
    }

    /**
     * Sets the first matching artist's flag to 1 or 0, then rebinds its row at the data index,
     * plus one when the header is shown.
     */
    public void updateItemFavoriteStatus(int artistId, boolean isFavorite) {
        for (int i = 0; i < getDataList().size(); ++i) {
            ArtistModel element = getDataList().get(i);
            if (element != null && element.getId() == artistId) {
                element.setIsFavorite(isFavorite ? 1 : 0);
                notifyItemChanged(i + (!isHeaderIgnored() ? 1 : 0));
                break;
            }
        }
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class EmptyViewHolder extends ViewHolder {
        @Bind(R.id.llContainer)LinearLayout llContainer;
        @Bind(R.id.tvDescription) TextView tvDescription;

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        @Bind(R.id.tvArtistsCount)TextView tvArtistsCount;
        @Bind(R.id.sSort) ReselectableAppCompatSpinner sSort;

        /**
         * Cached across binds of this holder and created the first time the header is bound.
         */
        public SortFilterSpinnerAdapter sortFilterSpinnerAdapter;
        public SpinnerInteractionListener spinnerInteractionListener;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        @Bind(R.id.llMainContainer) LinearLayout llMainContainer;
        @Bind(R.id.cbToggleFavorite) AppCompatCheckBox cbToggleFavorite;
        @Bind(R.id.ivPhoto) ImageView ivPhoto;
        @Bind(R.id.tvArtistName) TextView tvArtistName;
        @Bind(R.id.tvAlbumsAndSongsCounter) TextView tvAlbumsAndSongsCounter;
        @Bind(R.id.ivMore) ImageView ivMore;

        /**
         * Replaced on every bind and kept on the holder so the checkbox's touch listener and
         * change listener are one instance.
         */
        public CheckBoxInteractionListener checkBoxInteractionListener;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The footer row binds no views, and onBindViewHolder does nothing for it.
     */
    public static class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
