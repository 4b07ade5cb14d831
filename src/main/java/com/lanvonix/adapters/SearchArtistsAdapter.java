/*
 * Shows artist search results in a RecyclerView as a single list with a "no artists" row when
 * empty, or an optional header, one row per artist and an optional "view more" footer.
 * getItemCount and getItemViewType share a single position layout: the header, when kept, shifts
 * every artist row down by one. onCreateViewHolder inflates a layout per view type, and
 * onBindViewHolder fills it, loading a circular photo, bolding the parts of the name that match
 * the search query, and routing clicks to Callbacks. The data list is a private copy, so callers
 * change it only through the adapter's setters and helpers.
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
import com.lanvonix.db.models.ArtistModel;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.ImplementedMapEntry;
import com.lanvonix.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import timber.log.Timber;

public class SearchArtistsAdapter extends RecyclerView.Adapter<SearchArtistsAdapter.ViewHolder> {

    public static final boolean USE_EMPTY_VIEW = true;

    /**
     * Copy of the artists; position p maps to index p minus one when the header is shown, or to
     * index p when it is not.
     */
    private ArrayList<ArtistModel> dataList;

    private Callbacks callbacks;

    /**
     * When true, the header or footer row is left out of both the item count and the position
     * mapping.
     */
    private boolean headerIgnored;
    private boolean footerIgnored;
    private boolean emptyIconUsed;

    /**
     * Optional drawable resource for the empty row's background; when null, the row is painted
     * plain white.
     */
    @DrawableRes
    private Integer emptyViewBackground;
    private Context context;

    /**
     * Text whose case-insensitive matches are shown in bold inside artist names; when empty or
     * null, names are left unstyled.
     */
    private String searchQuery;

    /**
     * Starts with the header and footer shown and no icon on the empty row; the list passed in is
     * copied rather than kept.
     */
    public SearchArtistsAdapter(final Context context, final ArrayList<ArtistModel> dataList, final Callbacks callbacks) {
        setContext(context);
        setDataList(dataList);
        setCallbacks(callbacks);
        setHeaderIgnored(false);
        setFooterIgnored(false);
        setEmptyIconUsed(false);
    }

    /**
     * The empty check comes first, so an empty list always yields the single empty row whatever
     * the header and footer flags say.
     */
    @Override
    public int getItemViewType(int position) {
        if (getDataList().size() == 0) {
            return ViewType.EMPTY_VIEW.getId();
        } else if (!isHeaderIgnored() && position == 0) {
            return ViewType.HEADER_VIEW.getId();
        } else if (!isFooterIgnored() && position == getDataList().size() + (isHeaderIgnored() ? 0 : 1)) {
            return ViewType.FOOTER_VIEW.getId();
        } else {
            return ViewType.ITEM_VIEW.getId();
        }
    }

    /**
     * Returns 1 for an empty list (the empty row); otherwise the artist count plus one for each
     * row that is not ignored, e.g. 3 artists with both rows shown gives 5.
     */
    @Override
    public int getItemCount() {
        try {
            int count = 1;
            if (getDataList().size() > 0) {
                count = getDataList().size()
                        + (isHeaderIgnored() ? 0 : 1)
                        + (isFooterIgnored() ? 0 : 1);
            }
            return count;
        } catch (final Exception e) {
            return 1;
        }
    }

    /**
     * View type ids come from ViewType; an unmatched id gives null, which onBindViewHolder skips.
     */
    @Override
    public SearchArtistsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.EMPTY_VIEW.getId()) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_available, parent, false));
        } else if (viewType == ViewType.HEADER_VIEW.getId()) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_header_view, parent, false));
        } else if (viewType == ViewType.ITEM_VIEW.getId()) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_item_view, parent, false));
        } else if (viewType == ViewType.FOOTER_VIEW.getId()) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_view_more_footer_view, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // Guards against the null that onCreateViewHolder returns for unknown view types.
        if (viewHolder == null) {
            return;
        }

        if (viewHolder instanceof EmptyViewHolder) {
            final EmptyViewHolder vh = (EmptyViewHolder) viewHolder;
            vh.tvDescription.setText(context.getString(R.string.no_artists_available));
            // getCompoundDrawables returns left, top, right and bottom; only the left slot is
            // replaced, so the other three drawables are kept, and a 10 dp gap separates the icon
            // from the text.
            if(isEmptyIconUsed()){
                final Drawable[] compoundDrawables = vh.tvDescription.getCompoundDrawables();
                final Drawable leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);
                vh.tvDescription.setCompoundDrawablesWithIntrinsicBounds(leftDrawable,
                        compoundDrawables[1],
                        compoundDrawables[2],
                        compoundDrawables[3]);
                vh.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10.0F));
            }

            if (getEmptyViewBackground() != null) {
                vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), getEmptyViewBackground()));
            } else {
                vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }

        } else if (viewHolder instanceof HeaderViewHolder) {
            final HeaderViewHolder vh = (HeaderViewHolder) viewHolder;
            vh.tvTitle.setText(getContext().getString(R.string.artists));

        } else if (viewHolder instanceof FooterViewHolder) {
            final FooterViewHolder vh = (FooterViewHolder) viewHolder;
            vh.tvText.setText(getContext().getString(R.string.more_artists));

            // The footer passes this adapter's class so the receiver can tell which result section
            // asked for more.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != getCallbacks()) {
                        getCallbacks().onViewMore(SearchArtistsAdapter.class);
                    }
                }
            });

        } else {
            // Subtracts the header slot to reach the list index: with the header shown, position 1
            // is artist 0.
            final ArtistModel item = getDataList().get(position - (isHeaderIgnored() ? 0 : 1));
            if (viewHolder instanceof ItemViewHolder) {
                final ItemViewHolder vh = (ItemViewHolder) viewHolder;

                // Requests a 150 by 150 image, cropped to a circle, showing the rounded
                // placeholder while loading and on error.
                try {
                    Picasso.with(getContext())
                            .load(CommonUtils.adjustPictureUrl(item.getImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE))
                            .transform(new CropCircleTransformation())
                            .error(R.drawable.placeholder_artist_rounded)
                            .placeholder(R.drawable.placeholder_artist_rounded)
                            .into(vh.ivPhoto);
                } catch (IllegalArgumentException e) {
                    Timber.e(e, null);
                    vh.ivPhoto.setImageResource(R.drawable.placeholder_artist_rounded);
                }

                // The plain name is set first so the row still shows text when no query is set or
                // nothing matches.
                vh.tvArtistName.setText(item.getName());

                if (!TextUtils.isEmpty(getSearchQuery())) {
                    final ArrayList<Map.Entry<Integer[], String>> boundariesAndFonts = new ArrayList<>();
                    final List<Integer> indexes = StringUtils.findMatchesIndexesIgnoreCase(getSearchQuery(), item.getName(), true);
                    if (indexes != null && !indexes.isEmpty()) {
                        for (Integer index : indexes) {
                            if (index == null) continue;

                            // Each match start yields a boundary pair with the query length added,
                            // e.g. a match at 4 for a 3-letter query gives {4, 7}, styled in
                            // Roboto Bold.
                            final Integer[] fontsBoundaries = {index, index + getSearchQuery().length()};
                            boundariesAndFonts.add(new ImplementedMapEntry<Integer[], String>(fontsBoundaries, "Roboto/Roboto-Bold.ttf"));
                        }

                        // Null entries are skipped, so the styled name replaces the plain one only
                        // if at least one real match remains.
                        if (!boundariesAndFonts.isEmpty()) {
                            vh.tvArtistName.setText(FontUtils.styleStringWithFonts(getContext(),
                                    item.getName(),
                                    boundariesAndFonts));
                        }
                    }

                }

                // Counts are formatted with Locale.US digits, and the noun comes from the plural
                // resource chosen by the count, e.g. an album count of 3 gives "3 " plus the
                // quantity string for 3.
                final String albums = String.format(Locale.US, "%d %s", item.getAlbumCount(), getContext().getResources().getQuantityString(R.plurals.albums, item.getAlbumCount()));
                final String songs = String.format(Locale.US, "%d %s", item.getSongCount(), getContext().getResources().getQuantityString(R.plurals.songs, item.getSongCount()));
                // Albums and songs are joined with a vertical bar on one line.
                vh.tvAlbumsAndSongsCounter.setText(String.format("%s | %s", albums, songs));

                // The popup is built anew on each tap, and item is captured from this bind so menu
                // actions apply to the artist currently shown.
                vh.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final PopupMenu popupMenu = new PopupMenu(getContext(), vh.ivMore);
                        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());

                        // Only "add to playlist" is made visible; see-album and see-artist are
                        // hidden for artist rows, but all three titles are restyled in Roboto
                        // Regular.
                        final MenuItem miAddToPlaylist = popupMenu.getMenu().findItem(R.id.addToPlaylist);
                        if (miAddToPlaylist != null) {
                            miAddToPlaylist.setVisible(true);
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
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Only the add-to-playlist entry triggers a callback; any other id
                                // does nothing but still counts as handled because true is
                                // returned.
                                switch (menuItem.getItemId()) {
                                    case R.id.addToPlaylist:
                                        if (getCallbacks() != null) {
                                            getCallbacks().onAddToPlaylist(item);
                                        }
                                        break;
                                }
                                return true;
                            }
                        });
                        popupMenu.show();
                    }
                });

                // A tap anywhere on the row reports the bound artist; a missing callbacks object
                // makes the tap do nothing.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != getCallbacks()) {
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
     * Stores a new ArrayList copy, so later changes to the caller's list do not affect the
     * adapter. The adapter does not notify the RecyclerView here.
     */
    public void setDataList(ArrayList<ArtistModel> dataList) {
        this.dataList = new ArrayList<>(dataList);
    }

    /**
     * Merges new artists after the existing ones through a LinkedHashSet, which keeps the
     * first-seen order and drops duplicates as judged by ArtistModel's equals and hashCode; a null
     * argument leaves the list unchanged.
     */
    public void addItems(final List<ArtistModel> dataList) {
        if (dataList == null) return;

        LinkedHashSet<ArtistModel> dataSet = (new LinkedHashSet<>(getDataList()));
        dataSet.addAll(dataList);
        setDataList(new ArrayList<>(dataSet));
    }

    /**
     * Empties the adapter's own copy in place; the next count then yields the single empty row.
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

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /**
     * Finds the first artist with the given id, stores the flag as 1 or 0 and refreshes only that
     * row; if no artist has the id, nothing changes.
     */
    public void updateItemFavoriteStatus(final int artistId, final boolean isFavorite) {
        for (int i = 0; i < getDataList().size(); i++) {
            final ArtistModel item = getDataList().get(i);
            if (item == null) continue;
            if (item.getId() == artistId) {
                item.setIsFavorite(isFavorite ? 1 : 0);
                // Adds the header slot back to turn the list index into an adapter position, e.g.
                // index 2 becomes position 3 with the header shown.
                notifyItemChanged((!isHeaderIgnored() ? 1 : 0) + i);
                break;
            }
        }
    }

    /**
     * The ids are the values returned by getItemViewType and compared in onCreateViewHolder;
     * EMPTY_VIEW uses -1 so it stays apart from the other three.
     */
    private enum ViewType {
        EMPTY_VIEW(-1), ITEM_VIEW(0), HEADER_VIEW(1), FOOTER_VIEW(2);

        private int id;

        ViewType(final int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Implemented by the screen that hosts the list; every call site checks for null first, so the
     * adapter works without it.
     */
    public interface Callbacks {
        void onViewMore(Class<?> clasz);
        void onItemClicked(ArtistModel artistModel);
        void onAddToPlaylist(ArtistModel artistModel);
    }

    /**
     * Binds the annotated view fields during construction, so each subclass has its views set
     * before the adapter's bind step uses them.
     */
    public static abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holds the container that gets the background and the text that shows the "no artists"
     * message and optional icon.
     */
    public static class EmptyViewHolder extends ViewHolder {
        @Bind(R.id.llContainer)
        LinearLayout llContainer;
        @Bind(R.id.tvDescription)
        TextView tvDescription;

        public EmptyViewHolder(final View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        @Bind(R.id.tvTitle)
        TextView tvTitle;

        public HeaderViewHolder(final View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends ViewHolder {

        @Bind(R.id.tvText)
        TextView tvText;

        public FooterViewHolder(final View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the photo, name, counts text and overflow icon that onBindViewHolder fills for each
     * artist.
     */
    public static class ItemViewHolder extends ViewHolder {

        @Bind(R.id.ivPhoto)
        ImageView ivPhoto;
        @Bind(R.id.tvArtistName)
        TextView tvArtistName;
        @Bind(R.id.tvAlbumsAndSongsCounter)
        TextView tvAlbumsAndSongsCounter;
        @Bind(R.id.ivMore)
        ImageView ivMore;

        public ItemViewHolder(final View itemView) {
            super(itemView);
        }
    }
}
