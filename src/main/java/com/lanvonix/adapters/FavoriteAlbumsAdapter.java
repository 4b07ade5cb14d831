/*
 * Shows favorite albums in a RecyclerView as an optional header with a count and a sort spinner,
 * one row per album, and an optional rounded footer, or a single empty-state row when the list has
 * no albums. getItemViewType, getItemCount and onBindViewHolder share one header offset, so with
 * the header shown adapter position p maps to dataList index p - 1. Row taps, favorite toggles,
 * menu picks and sort changes are not handled here but forwarded to the Callbacks given to the
 * constructor. The adapter keeps its own copy of the album list, and the header's count is held
 * separately in albumCount.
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
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.adapters.SortFilterSpinnerAdapter.Filter;
import com.lanvonix.db.models.AlbumModel;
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

public class FavoriteAlbumsAdapter extends RecyclerView.Adapter<FavoriteAlbumsAdapter.ViewHolder>
{
    @SuppressWarnings("unused")
    public static final boolean USE_EMPTY_VIEW = true;
    /**
     * Drawable resource for the empty-state row's background; null means that row is painted plain
     * white.
     */
    @DrawableRes
    private Integer emptyViewBackground;
    /**
     * The adapter's own list; setDataList always stores a new ArrayList rather than the list it is
     * given.
     */
    private ArrayList<AlbumModel> dataList;
    private Callbacks callbacks;
    private Context context;
    private boolean headerIgnored;
    private boolean footerIgnored;
    /**
     * When true, the empty-state text gets a missing-data icon on its left.
     */
    private boolean emptyIconUsed;
    /**
     * Last filter the user picked in the header spinner; it stays null until a pick differs from
     * the previous one, and getCurrentFilter substitutes A-to-Z while it is null.
     */
    private Filter currentFilter;
    /**
     * Number shown in the header, set by the caller independently of dataList's size; removeItem
     * is the only code here that changes it.
     */
    private int albumCount;
    /**
     * When false, album rows get a transparent background instead of white or the rounded last-row
     * drawable.
     */
    private boolean itemViewBackgroundProvider;

    /**
     * Header and footer start shown, rows supply their own background and the empty row has no
     * icon; the public setters change these.
     */
    public FavoriteAlbumsAdapter(
            @NonNull Context context,
            @NonNull ArrayList<AlbumModel> dataList,
            @NonNull Callbacks callbacks)
    {
        setContext(context);
        setDataList(dataList);
        setCallbacks(callbacks);
        setHeaderIgnored(false);
        setFooterIgnored(false);
        setItemViewBackgroundProvider(true);
        setEmptyIconUsed(false);
    }

    @Override
    public int getItemViewType(int position)
    {
        int viewType;

        // An empty list turns every position into the empty-state row, and getItemCount then
        // reports exactly one position.
        if (getDataList().size() == 0)
        {
            viewType = ViewType.EMPTY_VIEW.getId();
        }
        else if (!isHeaderIgnored() && position == 0)
        {
            viewType = ViewType.HEADER_VIEW.getId();
        }
        else if (!isFooterIgnored() && position == getDataList().size() + (!isHeaderIgnored() ? 1 : 0))
        {
            viewType = ViewType.FOOTER_VIEW.getId();
        }
        else
        {
            viewType = ViewType.ITEM_VIEW.getId();
        }

        return viewType;
    }

    @Override
    public int getItemCount()
    {
        // Starts at 1 so an empty list still shows the single empty-state row.
        int itemCount = 1;

        // Any exception while reading the list leaves the count at 1, which is the empty-state
        // row.
        try
        {
            if (getDataList().size() > 0)
            {
                // Example: 3 albums with header and footer give 3 + 1 + 1 = 5 positions; with the
                // footer ignored, 4.
                itemCount = getDataList().size()
                        + (!isHeaderIgnored() ? 1 : 0)
                        + (!isFooterIgnored() ? 1 : 0);
            }
        }
        catch (Exception ignored)
        {

        }

        return itemCount;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Stays null for an id not in ViewType; onBindViewHolder then returns without binding.
        ViewHolder viewHolder = null;
        View itemView;

        if (viewType == ViewType.EMPTY_VIEW.getId())
        {
            itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.no_data_available, parent, false);
            viewHolder = new EmptyViewHolder(itemView);
        }
        else if (viewType == ViewType.HEADER_VIEW.getId())
        {
            itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.favorite_albums_header_view, parent, false);
            viewHolder = new HeaderViewHolder(itemView);
        }
        else if (viewType == ViewType.ITEM_VIEW.getId())
        {
            itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.favorite_album_item_view, parent, false);
            viewHolder = new ItemViewHolder(itemView);
        }
        else if (viewType == ViewType.FOOTER_VIEW.getId())
        {
            itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.bottom_rounded_corners_footer_view, parent, false);
            viewHolder = new FooterViewHolder(itemView);
        }

        return viewHolder;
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
            EmptyViewHolder vh = (EmptyViewHolder) viewHolder;

            vh.tvDescription.setText(context.getString(R.string.no_favorite_albums));

            // Only the left drawable is replaced; the existing top, right and bottom compound
            // drawables are passed back unchanged, and the icon sits 10 dp from the text.
            if (isEmptyIconUsed())
            {
                Drawable[] compoundDrawables = vh.tvDescription.getCompoundDrawables();
                Drawable leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);

                vh.tvDescription.setCompoundDrawablesWithIntrinsicBounds(
                        leftDrawable,
                        compoundDrawables[1],
                        compoundDrawables[2],
                        compoundDrawables[3]);
                vh.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10.0F));
            }

            if (getEmptyViewBackground() != null)
            {
                vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), getEmptyViewBackground()));
            }
            else
            {
                vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }
        }
        else if (viewHolder instanceof HeaderViewHolder)
        {
            HeaderViewHolder vh = (HeaderViewHolder) viewHolder;

            // Count and plural word come from the same albumCount, so 1 gives "1" followed by the
            // one-quantity form of the albums plural; Locale.US keeps the digits ASCII.
            String albums = String.format(
                    Locale.US,
                    "%d %s",
                    getAlbumCount(),
                    getContext().getResources().getQuantityString(R.plurals.albums, getAlbumCount()));
            vh.tvAlbumsCount.setText(albums);

            // The spinner adapter is created only on this holder's first bind, so a later rebind,
            // such as the one removeItem triggers, does not reset the chosen sort back to position
            // 0.
            if (vh.sortFilterSpinnerAdapter == null)
            {
                SparseArray<Filter> filtersData = new SparseArray<>();
                // The keys 0 to 3 are the spinner positions: name ascending and descending, then
                // created_at ascending and descending, each with an upper-cased title.
                filtersData.put(0, new Filter("name", "asc", getContext().getString(R.string.a_to_z).toUpperCase(Locale.US)));
                filtersData.put(1, new Filter("name", "desc", getContext().getString(R.string.z_to_a).toUpperCase(Locale.US)));
                filtersData.put(2, new Filter("created_at", "asc", getContext().getString(R.string.chronological).toUpperCase(Locale.US)));
                filtersData.put(3, new Filter("created_at", "desc", getContext().getString(R.string.reverse_chronological).toUpperCase(Locale.US)));
                vh.sortFilterSpinnerAdapter = new SortFilterSpinnerAdapter(
                        getContext(),
                        filtersData,
                        R.layout.sort_filter_spinner_item);
                vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
                vh.sSort.setSelection(0);
            }

            // Reattaches the kept adapter when the spinner has none.
            if (vh.sSort.getAdapter() == null)
            {
                vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
            }

            // One listener per holder, so the position it remembers survives rebinds.
            if (vh.spinnerInteractionListener == null)
            {
                vh.spinnerInteractionListener = new SpinnerInteractionListener()
                {
                    // Starts at 0 to match setSelection(0), so picking the first entry again does
                    // not reach onSort.
                    private int currentSelectedPosition;

                    @Override
                    public void onUserItemSelected(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id)
                    {
                        if (currentSelectedPosition == position)
                        {
                            return;
                        }
                        currentSelectedPosition = position;

                        // The filter is stored in the adapter before the callback runs, so
                        // getCurrentFilter already returns it inside onSort.
                        currentFilter = (Filter) parent.getAdapter().getItem(position);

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
            // The same listener object is installed as both the touch and the item-selected
            // listener, and both are set again on every bind.
            vh.sSort.setOnTouchListener(vh.spinnerInteractionListener);
            vh.sSort.setOnItemSelectedListener(vh.spinnerInteractionListener);
        }
        else if (viewHolder instanceof FooterViewHolder)
        {
            // The footer has nothing to bind
        }
        else
        {
            // Removes the header offset: with the header shown, position 1 reads dataList index 0.
            final AlbumModel item = getDataList().get(position - (!isHeaderIgnored() ? 1 : 0));

            if (viewHolder instanceof ItemViewHolder)
            {
                final ItemViewHolder vh = (ItemViewHolder) viewHolder;

                vh.cbToggleFavorite.setButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_fav_checkbox));
                // Set checked on every bind, so a recycled row does not carry over an unchecked
                // state from the album it showed before.
                vh.cbToggleFavorite.setChecked(true);

                // Created on every bind so that a recycled holder refers to its current item
                vh.checkBoxInteractionListener = new CheckBoxInteractionListener()
                {
                    // Any change to the box, checked or unchecked, is reported as removing this
                    // row's album; the new state b is not read.
                    @Override
                    public void onUserCheckedChanged(CompoundButton compoundButton, boolean b)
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
                    // The cover URL is adjusted for a 150 by 150 image in the default crop mode;
                    // the placeholder shows while loading and also replaces a failed load.
                    Picasso
                            .with(getContext())
                            .load(CommonUtils.adjustPictureUrl(item.getCoverImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE))
                            .placeholder(R.drawable.placeholder_album)
                            .error(R.drawable.placeholder_album)
                            .into(vh.ivPhoto);
                }
                catch (IllegalArgumentException e)
                {
                    // An IllegalArgumentException while building the request is logged, and the
                    // row shows the placeholder instead of keeping a previous album's cover.
                    Timber.e(e, null);
                    vh.ivPhoto.setImageResource(R.drawable.placeholder_album);
                }
                vh.tvAlbumName.setText(item.getName());
                vh.tvArtistName.setText(item.getArtist());
                // Locale.US keeps the year in ASCII digits whatever the device locale is.
                vh.tvReleaseYear.setText(String.format(Locale.US, "%d", item.getReleaseYear()));

                /**************************************************************************************
                 * Handle more option
                 *
                 **************************************************************************************/
                vh.ivMore.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // A new menu is built on each tap, anchored to the more icon.
                        PopupMenu popupMenu = new PopupMenu(getContext(), vh.ivMore);
                        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());

                        MenuItem miAddToPlaylist = popupMenu.getMenu().findItem(R.id.addToPlaylist);
                        if (miAddToPlaylist != null)
                        {
                            miAddToPlaylist.setVisible(true);
                            miAddToPlaylist.setTitle(
                                    FontUtils.styleStringWithFont(
                                            getContext(),
                                            miAddToPlaylist.getTitle().toString(),
                                            "Roboto/Roboto-Regular.ttf"));
                        }

                        // See-album is hidden in this list while add-to-playlist and see-artist
                        // are shown; all three titles are restyled with the Roboto regular font.
                        MenuItem miSeeAlbum = popupMenu.getMenu().findItem(R.id.seeAlbum);
                        if (miSeeAlbum != null)
                        {
                            miSeeAlbum.setVisible(false);
                            miSeeAlbum.setTitle(
                                    FontUtils.styleStringWithFont(
                                            getContext(),
                                            miSeeAlbum.getTitle().toString(),
                                            "Roboto/Roboto-Regular.ttf"));
                        }

                        MenuItem miSeeArtist = popupMenu.getMenu().findItem(R.id.seeArtist);
                        if (miSeeArtist != null)
                        {
                            miSeeArtist.setVisible(true);
                            miSeeArtist.setTitle(
                                    FontUtils.styleStringWithFont(
                                            getContext(),
                                            miSeeArtist.getTitle().toString(),
                                            "Roboto/Roboto-Regular.ttf"));
                        }

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                        {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem)
                            {
                                // Only the two visible actions are dispatched; true is returned
                                // for every item, so any other pick is consumed without action.
                                switch (menuItem.getItemId())
                                {
                                    case R.id.addToPlaylist:
                                        if (getCallbacks() != null)
                                        {
                                            getCallbacks().onAddToPlaylist(item);
                                        }
                                        break;

                                    case R.id.seeArtist:
                                        if (getCallbacks() != null)
                                        {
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

                if (isItemViewBackgroundProvider())
                {
                    // Without a footer the last album row closes the list itself. Example: 3
                    // albums, header shown, footer ignored give 4 positions, so position 3 gets
                    // the rounded drawable.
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
                    // Lets the parent's background show through the row.
                    vh.llMainContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                }

                // Recreated on every bind so a tap reports the album this row shows now.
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

    private Context getContext()
    {
        return context;
    }

    private void setContext(Context context)
    {
        this.context = context;
    }

    public ArrayList<AlbumModel> getDataList()
    {
        return dataList;
    }

    public void setDataList(@NonNull ArrayList<AlbumModel> dataList)
    {
        // Copies the given list, so later changes to the caller's list do not reach the adapter;
        // no notify call is made here.
        this.dataList = new ArrayList<>(dataList);
    }

    /**
     * Appends the new albums after the current ones and drops any equal to an album already
     * present by AlbumModel's equals and hashCode, keeping first occurrences in order. Null input
     * is ignored, and no notify call is made.
     */
    public void addItems(List<AlbumModel> dataList)
    {
        if (dataList == null)
        {
            return;
        }
        LinkedHashSet<AlbumModel> dataSet = new LinkedHashSet<>(getDataList());

        dataSet.addAll(dataList);

        setDataList(new ArrayList<>(dataSet));
    }

    @SuppressWarnings("all")
    public void clearDataList()
    {
        // Clears the adapter's own copy; the list passed to the constructor or setDataList is
        // untouched.
        getDataList().clear();
    }

    public Callbacks getCallbacks()
    {
        return callbacks;
    }

    public void setCallbacks(@NonNull Callbacks callbacks)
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

    public void setEmptyViewBackground(Integer emptyViewBackground)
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

    public Filter getCurrentFilter()
    {
        // Before any user pick this returns a new A-to-Z by name Filter on each call, whose title
        // is not upper-cased like the spinner's entries.
        return currentFilter != null ? currentFilter : new Filter("name", "asc", getContext().getString(R.string.a_to_z));
    }

    public int getAlbumCount()
    {
        return albumCount;
    }

    public void setAlbumCount(int albumCount)
    {
        this.albumCount = albumCount;
    }

    public boolean isItemViewBackgroundProvider()
    {
        return itemViewBackgroundProvider;
    }

    public void setItemViewBackgroundProvider(boolean itemViewBackgroundProvider)
    {
        this.itemViewBackgroundProvider = itemViewBackgroundProvider;
    }

    /*
     * Public methods
     */
    public void removeItem(int albumId)
    {
        // Adapter position of the first album: 1 when the header is shown, 0 otherwise.
        int position = 0;
        position += (!isHeaderIgnored() ? 1 : 0);

        // position advances for every element, nulls included, so it always equals the current
        // element's adapter position. Example: header shown and a match at index 2 give position
        // 3.
        for (Iterator<AlbumModel> iterator = getDataList().iterator(); iterator.hasNext(); ++position)
        {
            AlbumModel album = iterator.next();
            if (album == null)
            {
                continue;
            }

            if (album.getId() == albumId)
            {
                iterator.remove();
                notifyItemRemoved(position);
                if (!isHeaderIgnored())
                {
                    // Clamped so the count never goes below 0.
                    setAlbumCount(getAlbumCount() - 1 >= 0 ? getAlbumCount() - 1 : 0);
                    // Rebinds the header so its text shows the lowered count.
                    notifyItemChanged(0);
                }
                // Only the first album with the id is removed.
                break;
            }
        }
    }

    @SuppressWarnings("all")
    public void updateItemFavoriteStatus(int albumId, boolean isFavorite)
    {
        // Only the first album with the id is changed, and the row notified is its index plus the
        // header offset.
        for (int i = 0; i < getDataList().size(); i++)
        {
            AlbumModel item = getDataList().get(i);
            if (item != null && item.getId() == albumId)
            {
                item.setIsFavorite(isFavorite ? 1 : 0);
                notifyItemChanged(i + (!isHeaderIgnored() ? 1 : 0));
                break;
            }
        }
    }

    /*
     * Static classes definitions and its methods
     */
    public interface Callbacks
    {
        void onItemClicked(AlbumModel item);

        /**
         * Called for any user change of a row's favorite checkbox, in either direction.
         */
        void onRemoveFromFavorites(AlbumModel item);

        void onAddToPlaylist(AlbumModel item);

        void onSeeArtist(AlbumModel item);

        /**
         * Receives the Filter picked in the header spinner, only when it differs from the previous
         * pick.
         */
        void onSort(Filter filter);
    }

    // Declare View Types
    private enum ViewType
    {
        /**
         * These ids are what getItemViewType returns and onCreateViewHolder compares against, so
         * they must stay distinct.
         */
        EMPTY_VIEW(-1), ITEM_VIEW(0), HEADER_VIEW(1), FOOTER_VIEW(2);

        private int id;

        ViewType(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return this.id;
        }
    }

    // Declare View Types implementations
    public static class HeaderViewHolder extends ViewHolder
    {
        @Bind(R.id.tvAlbumsCount)
        TextView tvAlbumsCount;

        @Bind(R.id.sSort)
        ReselectableAppCompatSpinner sSort;
        /**
         * Created on this header's first bind and kept with the holder so later binds reuse it.
         */
        public SortFilterSpinnerAdapter sortFilterSpinnerAdapter;
        public SpinnerInteractionListener spinnerInteractionListener;

        public HeaderViewHolder(View itemView)
        {
            super(itemView);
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

    // Declare ViewHolder
    public static class ItemViewHolder extends ViewHolder
    {
        @Bind(R.id.llMainContainer)
        LinearLayout llMainContainer;
        @Bind(R.id.cbToggleFavorite)
        AppCompatCheckBox cbToggleFavorite;
        @Bind(R.id.ivPhoto)
        ImageView ivPhoto;
        @Bind(R.id.tvAlbumName)
        TextView tvAlbumName;
        @Bind(R.id.tvArtistName)
        TextView tvArtistName;
        @Bind(R.id.tvReleaseYear)
        TextView tvReleaseYear;
        @Bind(R.id.ivMore)
        ImageView ivMore;
        /**
         * Replaced on every bind; the checkbox's touch and change listeners are set to the new one
         * each time.
         */
        public CheckBoxInteractionListener checkBoxInteractionListener;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends ViewHolder
    {

        public FooterViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(View itemView)
        {
            super(itemView);
            // Binding here fills each subclass's @Bind fields through ButterKnife as soon as the
            // subclass constructor calls super, so onBindViewHolder can use them directly.
            ButterKnife.bind(this, itemView);
        }
    }
}
