/*
 * Supplies RecyclerView rows for an artist's albums: an optional header with an album count and a
 * sort spinner, one row per album, and an optional footer, or a single empty-state row when the
 * list is empty. getItemCount and getItemViewType both derive positions from the list size and the
 * header and footer flags, and onBindViewHolder subtracts the header offset to map a position back
 * to a list index. User actions (sort choice, footer tap, row tap, popup menu entries) go to the
 * Callbacks instance, which is checked for null on each action. The adapter holds a copy of the
 * list it is given, and only updateItemFavoriteStatus sends its own change notification.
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
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.db.models.ArtistModel;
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

public class ArtistAlbumsAdapter extends RecyclerView.Adapter<ArtistAlbumsAdapter.ViewHolder> {

    /**
     * Fixed on, so an empty list always yields one empty-state row; the EMPTY_VIEW checks below
     * depend on it.
     */
    public static final boolean USE_EMPTY_VIEW = true;
    /**
     * Last sort the user picked in a header spinner; it stays null until the choice changes, and
     * getCurrentFilter supplies a default until then.
     */
    private SortFilterSpinnerAdapter.Filter currentFilter;
    private ArtistModel artist;
    private ArrayList<AlbumModel> dataList;
    private Callbacks callbacks;
    private Context context;
    private boolean headerIgnored;
    private boolean footerIgnored;
    /**
     * Drawable resource for the empty row's container; null means plain white.
     */
    @DrawableRes
    private Integer emptyViewBackground;
    private boolean emptyIconUsed;
    private boolean seeArtistShown;

    /**
     * Header and footer both start shown, the empty-state icon starts off and the See artist menu
     * entry starts on; dataList must not be null because setDataList copies it.
     */
    public ArtistAlbumsAdapter(Context context, ArtistModel artist, ArrayList<AlbumModel> dataList, Callbacks callbacks) {
        setContext(context);
        setArtist(artist);
        setDataList(dataList);
        setCallbacks(callbacks);
        setHeaderIgnored(false);
        setFooterIgnored(false);
        setEmptyIconUsed(false);
        setSeeArtistShown(true);
    }

    /**
     * An empty list wins over every other case, so with no albums position 0 is the empty row even
     * when the header is on. Otherwise, with 3 albums and the header shown, position 0 is the
     * header, positions 1 to 3 are items and position 4 (3 + 1) is the footer; with the header
     * ignored, the footer sits at position 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (USE_EMPTY_VIEW && getDataList().size() == 0)
            return ViewType.EMPTY_VIEW.getId();
        else if (!isHeaderIgnored() && position == 0)
            return ViewType.HEADER_VIEW.getId();
        else if (!isFooterIgnored() && position == getDataList().size() + (!isHeaderIgnored() ? 1 : 0))
            return ViewType.FOOTER_VIEW.getId();

        return ViewType.ITEM_VIEW.getId();
    }

    /**
     * Counts the albums plus one each for a shown header and footer, so 3 albums with both shown
     * gives 5; an empty list gives the single empty row, and any exception while reading the list
     * leaves the count at 1.
     */
    @Override
    public int getItemCount() {
        int c = 1;
        try {
            if (USE_EMPTY_VIEW && getDataList().size() == 0)
                c = 1;
            else if (getDataList().size() > 0) {
                c = getDataList().size();
                c += !isHeaderIgnored() ? 1 : 0;
                c += !isFooterIgnored() ? 1 : 0;
            }
        } catch (Exception ignored) {
        }

        return c;
    }

    /**
     * Inflates the layout that matches the type from getItemViewType; an unknown type returns
     * null, which onBindViewHolder tolerates.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.EMPTY_VIEW.getId()) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_available_with_transparent_actionbarsize_padding, parent, false));
        } else if (viewType == ViewType.HEADER_VIEW.getId()) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_albums_header_view, parent, false));
        } else if (viewType == ViewType.ITEM_VIEW.getId()) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_album_item_view, parent, false));
        } else if (viewType == ViewType.FOOTER_VIEW.getId()) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_more_footer_view, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (viewHolder == null)
            return;

        else if (viewHolder instanceof ArtistAlbumsAdapter.EmptyViewHolder) {

            final EmptyViewHolder vh = (EmptyViewHolder) viewHolder;

            vh.tvDescription.setText(context.getString(R.string.no_albums_available));

            // Replaces only the left compound drawable, keeps the top, right and bottom drawables
            // the view already has, and spaces the icon 10dp from the text.
            if (isEmptyIconUsed()) {
                Drawable[] drawables = vh.tvDescription.getCompoundDrawables();
                Drawable leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);
                vh.tvDescription.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, drawables[1], drawables[2], drawables[3]);

                vh.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10));
            }

            // Both branches set a background, so a reused holder never keeps an earlier one.
            if (getEmptyViewBackground() != null)
                vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), getEmptyViewBackground()));
            else
                vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));

        } else if (viewHolder instanceof ArtistAlbumsAdapter.HeaderViewHolder) {

            HeaderViewHolder vh = (HeaderViewHolder) viewHolder;

            // The count text uses the artist's album count rather than the list size, with the
            // plural resource chosen for that count; a count of 12 yields "12 " followed by the
            // plural form for 12.
            if (artist != null) {
                String countStr = String.format(Locale.US, "%d %s", artist.getAlbumCount(), getContext().getResources().getQuantityString(R.plurals.albums, artist.getAlbumCount()));
                vh.tvAlbumsCount.setText(countStr);
            } else
                vh.tvAlbumsCount.setText(null);

            //sort
            if (vh.sortFilterSpinnerAdapter == null) {
                // Built once per header holder and kept on it, so rebinding does not reset the
                // spinner's choice; entries 0 to 3 each pair a sort field with a direction, and
                // the selection starts at entry 0, name ascending.
                SparseArray<SortFilterSpinnerAdapter.Filter> filtersData = new SparseArray<>();
                filtersData.put(0, new SortFilterSpinnerAdapter.Filter("name", "asc", getContext().getString(R.string.a_to_z).toUpperCase(Locale.US)));
                filtersData.put(1, new SortFilterSpinnerAdapter.Filter("name", "desc", getContext().getString(R.string.z_to_a).toUpperCase(Locale.US)));
                filtersData.put(2, new SortFilterSpinnerAdapter.Filter("release_year", "asc", getContext().getString(R.string.chronological).toUpperCase(Locale.US)));
                filtersData.put(3, new SortFilterSpinnerAdapter.Filter("release_year", "desc", getContext().getString(R.string.reverse_chronological).toUpperCase(Locale.US)));
                vh.sortFilterSpinnerAdapter = new SortFilterSpinnerAdapter(getContext(), filtersData, R.layout.sort_filter_spinner_item_top_rounded_corners);
                vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
                vh.sSort.setSelection(0);
            }

            // Reattaches the stored adapter if the spinner has lost it since the holder was set
            // up.
            if (vh.sSort.getAdapter() == null)
                vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);

            if (vh.spinnerInteractionListener == null) {
                vh.spinnerInteractionListener = new SpinnerInteractionListener() {
                    // Starts at 0 to match setSelection(0), so picking the entry already shown is
                    // ignored and onSort fires only on a change.
                    private int currentSelectedPosition;

                    @Override
                    public void onUserItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (currentSelectedPosition == position)
                            return;

                        currentSelectedPosition = position;
                        // Stores the choice in the adapter-wide field that getCurrentFilter reads,
                        // before calling the callbacks.
                        currentFilter = (SortFilterSpinnerAdapter.Filter) parent.getAdapter().getItem(position);

                        if (getCallbacks() != null)
                            getCallbacks().onSort(currentFilter);
                    }

                    @Override
                    public void onUserNothingSelected(AdapterView<?> parent) {
                    }
                };
            }

            vh.sSort.setOnTouchListener(vh.spinnerInteractionListener);
            vh.sSort.setOnItemSelectedListener(vh.spinnerInteractionListener);

        } else if (viewHolder instanceof ArtistAlbumsAdapter.FooterViewHolder) {

            FooterViewHolder vh = (FooterViewHolder) viewHolder;

            vh.tvText.setText(getContext().getString(R.string.more_albums));

            // The listener is set again on every bind and reads the adapter's artist at tap time,
            // not at bind time.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getCallbacks() != null)
                        getCallbacks().onViewMore(ArtistAlbumsAdapter.class, artist);

                }
            });

        } else {

            // Shifts the index by one when the header is shown, so position 1 maps to album index
            // 0; with the header ignored, positions map directly.
            final AlbumModel item = getDataList().get(position - (!isHeaderIgnored() ? 1 : 0));

            if (viewHolder instanceof ArtistAlbumsAdapter.ItemViewHolder) {

                final ItemViewHolder vh = (ItemViewHolder) viewHolder;

                // Requests a 150x150 version of the cover with the shared crop mode, and shows the
                // album placeholder while loading and when loading fails.
                try {
                    Picasso.with(getContext()).load(CommonUtils.adjustPictureUrl(item.getCoverImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE)).placeholder(R.drawable.placeholder_album).error(R.drawable.placeholder_album).into(vh.ivPhoto);
                } catch (IllegalArgumentException e) {
                    Timber.e(e, null);
                    vh.ivPhoto.setImageResource(R.drawable.placeholder_album);
                }

                vh.tvName.setText(item.getName());
                vh.tvSongsCount.setText(String.format(Locale.US, "%d %s", item.getSongCount(), getContext().getResources().getQuantityString(R.plurals.songs, item.getSongCount())));
                // tvDuration shows the album's release year.
                vh.tvDuration.setText(String.valueOf(item.getReleaseYear()));

                vh.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The menu is built anew on each tap from menu_more; each known entry is
                        // then shown or hidden and restyled with the Roboto Regular font, and
                        // entries missing from the menu are skipped.
                        PopupMenu popupMenu = new PopupMenu(getContext(), vh.ivMore);
                        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());

                        MenuItem miAddToPlaylist = popupMenu.getMenu().findItem(R.id.addToPlaylist);
                        if (miAddToPlaylist != null) {
                            miAddToPlaylist.setVisible(true);
                            miAddToPlaylist.setTitle(FontUtils.styleStringWithFont(getContext(), miAddToPlaylist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }

                        MenuItem miSeeAlbum = popupMenu.getMenu().findItem(R.id.seeAlbum);
                        if (miSeeAlbum != null) {
                            miSeeAlbum.setVisible(false);
                            miSeeAlbum.setTitle(FontUtils.styleStringWithFont(getContext(), miSeeAlbum.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }

                        MenuItem miSeeArtist = popupMenu.getMenu().findItem(R.id.seeArtist);
                        if (miSeeArtist != null) {
                            miSeeArtist.setVisible(isSeeArtistShown());
                            miSeeArtist.setTitle(FontUtils.styleStringWithFont(getContext(), miSeeArtist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Only the playlist and artist entries reach the callbacks; a
                                // click on any other entry is still reported as handled by
                                // returning true.
                                switch (menuItem.getItemId()) {
                                    case R.id.addToPlaylist:
                                        if (getCallbacks() != null)
                                            getCallbacks().onAddToPlaylist(item);
                                        break;
                                    case R.id.seeArtist:
                                        if (getCallbacks() != null)
                                            getCallbacks().onSeeArtist(item);
                                        break;
                                }

                                return true;
                            }
                        });
                        popupMenu.show();
                    }
                });

                // When no footer follows, the last row (position getItemCount() - 1) gets rounded
                // bottom corners; every other row is reset to plain white, which matters because
                // holders are reused across positions.
                if (isFooterIgnored() && position == getItemCount() - 1)
                    vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_white_bottom_rounded_corners));
                else
                    vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));

                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getCallbacks() != null)
                            getCallbacks().onItemClicked(item);
                    }
                });

                // The same last-row test adds a 10dp bottom margin, and other rows get 0 so a
                // reused holder drops any earlier margin; the item view must already carry
                // RecyclerView layout params.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
                layoutParams.bottomMargin = isFooterIgnored() && position == getItemCount() - 1 ? CommonUtils.dpToPx(getContext(), 10) : 0;
                vh.itemView.setLayoutParams(layoutParams);
            }
        }
    }

    private Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public ArtistModel getArtist() {
        return artist;
    }

    public void setArtist(ArtistModel artist) {
        this.artist = artist;
    }

    public ArrayList<AlbumModel> getDataList() {
        return dataList;
    }

    /**
     * Stores a copy, so later changes to the caller's list are not seen here; a null argument
     * throws, and no change notification is sent.
     */
    public void setDataList(ArrayList<AlbumModel> dataList) {
        this.dataList = new ArrayList<>(dataList);
    }

    /**
     * Appends the new albums after the existing ones, drops any already present by equals, then
     * stores the merged copy; no change notification is sent.
     */
    public void addItems(List<AlbumModel> dataList) {
        if (dataList == null)
            return;

        LinkedHashSet<AlbumModel> set = new LinkedHashSet<>(getDataList());
        set.addAll(dataList);

        setDataList(new ArrayList<>(set));
    }

    /**
     * Empties the adapter's list in place without notifying; once it is empty, getItemCount
     * reports the single empty row.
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
     * Falls back to name ascending when the user has not changed the sort.
     */
    public SortFilterSpinnerAdapter.Filter getCurrentFilter() {
        return this.currentFilter == null ? new SortFilterSpinnerAdapter.Filter("name", "asc", getContext().getString(R.string.a_to_z)) : this.currentFilter;
    }

    public boolean isSeeArtistShown() {
        return seeArtistShown;
    }

    public void setSeeArtistShown(boolean seeArtistShown) {
        this.seeArtistShown = seeArtistShown;
    }

    /**
     * Updates the first album with the given id and refreshes only its row, adjusting for the
     * header, so list index 2 with the header shown notifies position 3. Null entries are skipped,
     * and an unknown id changes nothing.
     */
    public void updateItemFavoriteStatus(int id, boolean isFavorite) {
        for (int i = 0; i < getDataList().size(); i++) {
            AlbumModel item = getDataList().get(i);

            if (item == null)
                continue;

            if (item.getId() == id) {
                item.setIsFavorite(isFavorite ? 1 : 0);
                notifyItemChanged(i + (!isHeaderIgnored() ? 1 : 0));
                break;
            }
        }
    }

    /**
     * Implemented by the owner to handle user actions from the rows; while no Callbacks is set,
     * those actions are ignored.
     */
    public interface Callbacks {
        void onItemClicked(AlbumModel model);

        void onViewMore(Class<?> adapterClass, ArtistModel artist);

        void onSort(SortFilterSpinnerAdapter.Filter filter);

        void onAddToPlaylist(AlbumModel model);

        void onSeeArtist(AlbumModel model);
    }

    /**
     * Row kinds and their view-type ids, as returned by getItemViewType and matched in
     * onCreateViewHolder.
     */
    private enum ViewType {
        EMPTY_VIEW(-1), ITEM_VIEW(0), HEADER_VIEW(1), FOOTER_VIEW(2);

        private int id;

        ViewType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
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

    /**
     * Besides its bound views, keeps the spinner adapter and listener created on first bind so
     * that later binds reuse them.
     */
    public static class HeaderViewHolder extends ViewHolder {
        public SortFilterSpinnerAdapter sortFilterSpinnerAdapter;
        public SpinnerInteractionListener spinnerInteractionListener;
        @Bind(R.id.sSort)
        ReselectableAppCompatSpinner sSort;
        @Bind(R.id.tvAlbumsCount)
        TextView tvAlbumsCount;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

    public static class ItemViewHolder extends ViewHolder {
        @Bind(R.id.llContainer)
        LinearLayout llContainer;
        @Bind(R.id.ivPhoto)
        ImageView ivPhoto;
        @Bind(R.id.tvName)
        TextView tvName;
        @Bind(R.id.tvSongsCount)
        TextView tvSongsCount;
        @Bind(R.id.tvDuration)
        TextView tvDuration;
        @Bind(R.id.ivMore)
        ImageView ivMore;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends ViewHolder {
        @Bind(R.id.tvText)
        TextView tvText;

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
