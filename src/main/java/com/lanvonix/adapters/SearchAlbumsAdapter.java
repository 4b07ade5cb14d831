/*
 * Feeds a RecyclerView of album search results: a non-empty list shows an optional header, one row
 * per album and an optional "more albums" footer, while an empty list shows a single empty-state
 * row. getItemViewType, getItemCount, onBindViewHolder and updateItemFavoriteStatus all use the
 * same offset rule, where a shown header adds one position in front of the albums. Row taps,
 * footer taps and popup menu choices are passed on to the Callbacks instance. Album names are
 * bolded wherever they match searchQuery. The adapter works on its own copy of the list, and
 * addItems rebuilds that copy without duplicates.
 */
package com.lanvonix.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import com.lanvonix.utils.ImplementedMapEntry;
import com.lanvonix.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class SearchAlbumsAdapter extends RecyclerView.Adapter<SearchAlbumsAdapter.ViewHolder> {

    /**
     * Set to true here, so an empty list produces one empty-state row rather than an empty
     * RecyclerView.
     */
    public static final boolean USE_EMPTY_VIEW = true;

    private Context context;
    private ArrayList<AlbumModel> dataList;
    private Callbacks callbacks;

    private String searchQuery;
    private boolean headerIgnored;
    private boolean footerIgnored;
    /**
     * Drawable resource used as the empty row's background; when it is null the row is painted
     * plain white instead.
     */
    @DrawableRes
    private Integer emptyViewBackground;
    /**
     * When true, the empty row's description gets a missing-data icon in its left drawable slot.
     */
    private boolean emptyIconUsed;

    /**
     * The list is copied through setDataList, so later changes to the caller's list do not reach
     * the adapter. The header and footer start shown and the empty icon starts unused.
     */
    public SearchAlbumsAdapter(Context context, ArrayList<AlbumModel> dataList, Callbacks callbacks) {
        setContext(context);
        setDataList(dataList);
        setCallbacks(callbacks);

        setHeaderIgnored(false);
        setFooterIgnored(false);
        setEmptyIconUsed(false);
    }

    /**
     * With 3 albums and both extras shown, the positions run: 0 is the header, 1 to 3 are items,
     * and 4 (3 + 1) is the footer. An empty list reports the empty type at every position, which
     * matches getItemCount returning 1.
     */
    @Override
    public int getItemViewType(int position) {
        // No data available view
        if (getDataList().size() == 0) {
            return ViewType.EMPTY_VIEW.getId();
        }

        // Header view
        if (!isHeaderIgnored() && position == 0) {
            return ViewType.HEADER_VIEW.getId();
        }

        // Footer view
        if (!isFooterIgnored() && position == getDataList().size() + (!isHeaderIgnored() ? 1 : 0)) {
            return ViewType.FOOTER_VIEW.getId();
        }

        // Item view
        return ViewType.ITEM_VIEW.getId();
    }

    // 1 extra for the header (if not ignored when instantiation) / footer (idem)
    @Override
    public int getItemCount() {
        // With 3 albums and both extras shown, the count is 3 + 1 + 1 = 5; ignoring the header
        // makes it 4. Any exception while reading the list falls back to 1, the single empty row.
        try {
            if (getDataList().size() > 0) {
                return getDataList().size() + (!isHeaderIgnored() ? 1 : 0) + (!isFooterIgnored() ? 1 : 0); // header and footer (with certain sizes) check
            }

            if (USE_EMPTY_VIEW) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception ex) {
            return 1;
        } // used to show an empty view
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates its own layout without attaching it to parent, because
        // RecyclerView attaches the rows itself. An id outside the enum returns null, and
        // onBindViewHolder checks for that.
        if (viewType == ViewType.EMPTY_VIEW.getId()) {
            return new SearchAlbumsAdapter.EmptyViewHolder(LayoutInflater.from(parent
                    .getContext()).inflate(R.layout.no_data_available, parent, false));
        } else if (viewType == ViewType.HEADER_VIEW.getId()) {
            return new SearchAlbumsAdapter.HeaderViewHolder(LayoutInflater.from(parent
                    .getContext()).inflate(R.layout.search_header_view, parent, false));
        } else if (viewType == ViewType.ITEM_VIEW.getId()) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.album_item_view, parent, false));
        } else if (viewType == ViewType.FOOTER_VIEW.getId()) {
            return new SearchAlbumsAdapter.FooterViewHolder(LayoutInflater.from(parent
                    .getContext()).inflate(R.layout.search_view_more_footer_view, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        // Declared final so the click listeners created below can capture it.
        final SearchAlbumsAdapter.ItemViewHolder vh;

        if (holder instanceof SearchAlbumsAdapter.EmptyViewHolder) {
            SearchAlbumsAdapter.EmptyViewHolder emptyViewHolder = (SearchAlbumsAdapter.EmptyViewHolder) holder;

            emptyViewHolder.tvDescription.setText(context.getString(R.string.no_albums_available));

            if (isEmptyIconUsed()) {
                // getCompoundDrawables returns the left, top, right and bottom drawables, so only
                // the left slot gets the icon and the other three are kept.
                Drawable[] drawables = emptyViewHolder.tvDescription.getCompoundDrawables();
                Drawable emptyIconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);

                emptyViewHolder.tvDescription.setCompoundDrawablesWithIntrinsicBounds(emptyIconDrawable, drawables[1], drawables[2], drawables[3]);
                // 10 dp is converted to pixels through CommonUtils.dpToPx, so the gap stays the
                // same on different screen densities.
                emptyViewHolder.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10));
            }

            if (getEmptyViewBackground() != null) {
                emptyViewHolder.llContainer.setBackground(ContextCompat.getDrawable(getContext(), getEmptyViewBackground()));
            } else {
                emptyViewHolder.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }
        } else if (holder instanceof SearchAlbumsAdapter.HeaderViewHolder) {
            SearchAlbumsAdapter.HeaderViewHolder headerViewHolder = (SearchAlbumsAdapter.HeaderViewHolder) holder;

            headerViewHolder.tvTitle.setText(getContext().getString(R.string.albums));
        } else if (holder instanceof SearchAlbumsAdapter.FooterViewHolder) {
            SearchAlbumsAdapter.FooterViewHolder footerViewHolder = (SearchAlbumsAdapter.FooterViewHolder) holder;

            footerViewHolder.tvText.setText(getContext().getString(R.string.more_albums));
            // The listener is replaced on every bind and reports SearchAlbumsAdapter.class through
            // onViewMore to identify this section.
            footerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getCallbacks() != null) {
                        getCallbacks().onViewMore(SearchAlbumsAdapter.class);
                    }
                }
            });
        } else {
            // Only item positions reach this point, so the header offset is taken away. With the
            // header shown, position 1 maps to album 0; with the header ignored, position 1 maps
            // to album 1.
            final AlbumModel item = getDataList().get(position - (!isHeaderIgnored() ? 1 : 0));

            if (holder instanceof SearchAlbumsAdapter.ItemViewHolder) {
                vh = (ItemViewHolder) holder;

                // Requests a 150x150 cover URL through adjustPictureUrl and shows the song
                // placeholder while it loads and if the load fails.
                try {
                    Picasso.with(getContext())
                            .load(CommonUtils.adjustPictureUrl(item.getCoverImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE))
                            .placeholder(R.drawable.placeholder_song)
                            .error(R.drawable.placeholder_song)
                            .into(vh.ivPhoto);
                } catch (IllegalArgumentException e) { // Empty string as cover image url
                    Timber.e(e, null);

                    // When the load cannot even be started, the placeholder is set directly so the
                    // reused view does not keep an old cover.
                    vh.ivPhoto.setImageResource(R.drawable.placeholder_song);
                }

                // The plain name is set first, so a reused row never keeps bold styling from an
                // earlier bind when there is no query or no match.
                vh.tvAlbumName.setText(item.getName());
                if (!TextUtils.isEmpty(getSearchQuery())) {
                    ArrayList<Map.Entry<Integer[], String>> boundariesAndFonts = new ArrayList<>();
                    List<Integer> indexes =
                            StringUtils.findMatchesIndexesIgnoreCase(getSearchQuery(), item.getName(), true);

                    if (indexes != null && !indexes.isEmpty()) {
                        for (Integer index : indexes) {
                            // Null entries in the match list are skipped instead of producing a
                            // range.
                            if (index == null) {
                                continue;
                            }

                            // Each range runs from the match start to the start plus the query
                            // length; a match reported at index 0 for a two-letter query gives [0,
                            // 2].
                            Integer[] fontsBoundaries =
                                    new Integer[]{index, index + getSearchQuery().length()};
                            boundariesAndFonts.add(new ImplementedMapEntry(fontsBoundaries, "Roboto/Roboto-Bold.ttf"));
                        }

                        // Set bold font through Spannables
                        if (!boundariesAndFonts.isEmpty()) {
                            // The name is restyled only when at least one range was collected;
                            // otherwise the plain text set above stays.
                            vh.tvAlbumName.setText(FontUtils.styleStringWithFonts(getContext(),
                                    item.getName(), boundariesAndFonts));
                        }
                    }
                }

                vh.tvArtistName.setText(item.getArtist());
                vh.tvDuration.setText(String.valueOf(item.getReleaseYear()));

                // A new popup anchored to the more icon is built on each tap, so the menu always
                // starts from the inflated resource.
                vh.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popupMenu = new PopupMenu(getContext(), vh.ivMore);

                        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());

                        // Set available options
                        MenuItem miAddToPlaylist = popupMenu.getMenu().findItem(R.id.addToPlaylist);
                        // findItem returns null for an id that is not in the menu, so each item is
                        // checked before it is changed. Every present item gets its title restyled
                        // in Roboto Regular.
                        if (miAddToPlaylist != null) {
                            miAddToPlaylist.setVisible(true);
                            miAddToPlaylist.setTitle(FontUtils.styleStringWithFont(getContext(),
                                    miAddToPlaylist.getTitle().toString(),
                                    "Roboto/Roboto-Regular.ttf"));
                        }
                        MenuItem miSeeAlbum = popupMenu.getMenu().findItem(R.id.seeAlbum);
                        if (miSeeAlbum != null) {
                            // See album is hidden in this list, and its case in the click handler
                            // below does nothing.
                            miSeeAlbum.setVisible(false);
                            miSeeAlbum.setTitle(FontUtils.styleStringWithFont(getContext(),
                                    miSeeAlbum.getTitle().toString(),
                                    "Roboto/Roboto-Regular.ttf"));
                        }
                        MenuItem miSeeArtist = popupMenu.getMenu().findItem(R.id.seeArtist);
                        if (miSeeArtist != null) {
                            miSeeArtist.setVisible(true);
                            miSeeArtist.setTitle(FontUtils.styleStringWithFont(getContext(),
                                    miSeeArtist.getTitle().toString(),
                                    "Roboto/Roboto-Regular.ttf"));
                        }

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Returning true marks every click as handled, including see album
                                // and any id not listed here.
                                switch (menuItem.getItemId()) {
                                    case R.id.addToPlaylist:
                                        if (getCallbacks() != null) {
                                            getCallbacks().onAddToPlaylist(item);
                                        }
                                        break;
                                    case R.id.seeAlbum:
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
                // The row tap passes on the album that was captured when this position was bound.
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

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Fields are package-private so the binder class in this package can assign them.
     */
    public static class EmptyViewHolder extends SearchAlbumsAdapter.ViewHolder {

        @Bind(R.id.llContainer)
        LinearLayout llContainer;
        @Bind(R.id.tvDescription)
        TextView tvDescription;

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends SearchAlbumsAdapter.ViewHolder {

        @Bind(R.id.tvTitle)
        TextView tvTitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * tvDuration shows the album's release year, not a duration.
     */
    public static class ItemViewHolder extends SearchAlbumsAdapter.ViewHolder {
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

    public static class FooterViewHolder extends SearchAlbumsAdapter.ViewHolder {

        @Bind(R.id.tvText)
        TextView tvText;

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * EMPTY_VIEW uses -1 so its id is distinct from the others; onCreateViewHolder compares the
     * raw ints against these ids.
     */
    private enum ViewType {
        EMPTY_VIEW(-1), ITEM_VIEW(0), HEADER_VIEW(1), FOOTER_VIEW(2);

        private int id;

        private ViewType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    private Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the internal list itself, so a caller who changes it changes what the adapter shows
     * without any notify call.
     */
    public ArrayList<AlbumModel> getDataList() {
        return dataList;
    }

    /**
     * Stores a new copy, so the caller keeps its own list. A null argument throws from the
     * ArrayList constructor. Nothing here notifies the RecyclerView.
     */
    public void setDataList(ArrayList<AlbumModel> dataList) {
        this.dataList = new ArrayList<>(dataList);
    }

    /**
     * The merge goes through a LinkedHashSet, which keeps the current albums first in their order
     * and drops any new album equal to one already present under AlbumModel's equals and hashCode.
     * A null argument is ignored, and the caller must notify the adapter afterwards.
     */
    public void addItems(List<AlbumModel> dataList) {
        if (dataList == null) {
            return;
        }

        LinkedHashSet<AlbumModel> dataSet = new LinkedHashSet<>(getDataList());

        dataSet.addAll(dataList);
        setDataList(new ArrayList<>(dataSet));
    }

    /**
     * Clears the list in place without notifying, so the caller must refresh the view; afterwards
     * the adapter reports the single empty row.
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

    /**
     * Takes a drawable resource id; passing null returns the empty row to the white background.
     */
    public void setEmptyViewBackground(Integer emptyViewBackground) {
        this.emptyViewBackground = emptyViewBackground;
    }

    public boolean isEmptyIconUsed() {
        return emptyIconUsed;
    }

    public void setEmptyIconUsed(boolean emptyIconUsed) {
        this.emptyIconUsed = emptyIconUsed;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * The new query only affects rows bound after this call, because nothing is refreshed here.
     */
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /**
     * Finds the first album with a matching id, stores 1 or 0 as its favorite flag, and refreshes
     * that row's position by adding the header offset. Album index 2 with the header shown
     * refreshes position 3. If no album matches, nothing is refreshed.
     */
    public void updateItemFavoriteStatus(int albumId, boolean isFavorite) {
        for (int i = 0; i < getDataList().size(); i++) {
            AlbumModel item = getDataList().get(i);

            if (item == null) {
                continue;
            }

            if (item.getId() == albumId) {
                item.setIsFavorite(isFavorite ? 1 : 0);
                notifyItemChanged(i + (!isHeaderIgnored() ? 1 : 0));
                break;
            }
        }
    }

    /**
     * Receives the user actions from the rows; every call site checks that callbacks is not null
     * first.
     */
    public interface Callbacks {
        void onViewMore(Class<?> adapterClass);

        void onItemClicked(AlbumModel album);

        void onAddToPlaylist(AlbumModel album);

        void onSeeArtist(AlbumModel album);
    }
}
