/*
 * Supplies a RecyclerView with song search results laid out as an optional header row, one row per
 * SongModel and an optional "more" footer, or a single empty-state row when the list is empty.
 * getItemViewType and getItemCount share one position scheme: with the header shown, row n shows
 * dataList[n-1], and onBindViewHolder and updateItemFavoriteStatus apply that same offset. Item
 * rows load a cover through Picasso and bold the parts of the name that match the search query.
 * They forward taps and popup-menu choices to Callbacks, and every forwarded call is skipped when
 * no callback is set.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.ImplementedMapEntry;
import com.lanvonix.utils.StringUtils;
import com.lanvonix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class SearchSongsAdapter extends RecyclerView.Adapter<SearchSongsAdapter.ViewHolder> {
    public final static boolean USE_EMPTY_VIEW = true;

    private Context context;
    private ArrayList<SongModel> dataList;
    private Callbacks callbacks;
    /**
     * The constructor sets all three to false, so the header and footer rows show by default and
     * the empty row has no icon.
     */
    private boolean headerIgnored, footerIgnored, emptyIconUsed;
    /**
     * When null, the empty row gets a plain white background; otherwise it holds a drawable
     * resource id for that background.
     */
    @DrawableRes
    private Integer emptyViewBackground;
    /**
     * Both start at -1. Each holds what SongHelper returned last time and is passed back to
     * SongHelper on the next call.
     */
    private int positionForPlayingSong = -1;
    private int positionForCurrentSong = -1;
    private String searchQuery;

    /**
     * The list is copied in setDataList, so later changes to the caller's list do not reach the
     * adapter; a null list makes the ArrayList copy throw NullPointerException.
     */
    public SearchSongsAdapter(Context context, ArrayList<SongModel> dataList, Callbacks callbacks) {
        setContext(context);
        setDataList(dataList);
        setCallbacks(callbacks);
        setHeaderIgnored(false);
        setFooterIgnored(false);
        setEmptyIconUsed(false);
    }

    @Override
    public int getItemViewType(int position) {
        ViewType viewType;
        // An empty list turns every position into the empty row; getItemCount reports 1 in that
        // case.
        if (getDataList().size() == 0)
            viewType = ViewType.EMPTY_VIEW;
        else if (!isHeaderIgnored() && position == 0)
            viewType = ViewType.HEADER_VIEW;
        else if (!isFooterIgnored() && position == getDataList().size() + (!isHeaderIgnored() ? 1 : 0))
            viewType = ViewType.FOOTER_VIEW;
        else
            viewType = ViewType.ITEM_VIEW;

        return viewType.getId();
    }

    @Override
    public int getItemCount() {
        // Starts at 1 for the empty row. With 5 songs and both header and footer shown, the count
        // is 5 + 1 + 1 = 7. Any exception leaves it at 1.
        int count = 1;

        try {
            if (getDataList().size() > 0) {
                count = getDataList().size() + (!isHeaderIgnored() ? 1 : 0) + (!isFooterIgnored() ? 1 : 0);
            }

        } catch (Exception ignored) {}

        return count;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Builds each holder from the layout for its type id; an unknown id yields null, which
        // onBindViewHolder tolerates by returning early.
        if (viewType == ViewType.EMPTY_VIEW.getId()) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_available, parent, false));
        } else if (viewType == ViewType.HEADER_VIEW.getId()) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_header_view, parent, false));
        } else if (viewType == ViewType.ITEM_VIEW.getId()) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.song_item_view, parent, false));
        } else if (viewType == ViewType.FOOTER_VIEW.getId()) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_view_more_footer_view, parent, false));
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (viewHolder == null)
            return;

        if (viewHolder instanceof EmptyViewHolder) {
            EmptyViewHolder vh = (EmptyViewHolder) viewHolder;

            vh.tvDescription.setText(context.getString(R.string.no_songs_available));
            if (isEmptyIconUsed()) {
                // Only the left drawable is replaced, with ic_missing_data; the existing top,
                // right and bottom drawables are passed back unchanged. The 10 dp padding is
                // converted to pixels.
                Drawable[] compoundDrawables = vh.tvDescription.getCompoundDrawables();
                Drawable leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);
                vh.tvDescription.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
                vh.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10));
            }

            // An explicit background resource takes precedence; otherwise white is set, so a
            // recycled row never keeps an earlier background.
            if (getEmptyViewBackground() != null) {
                vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), getEmptyViewBackground()));

            } else {
                vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }
        }
        else if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder vh = (HeaderViewHolder) viewHolder;

            vh.tvTitle.setText(getContext().getString(R.string.songs));
        }
        else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder vh = (FooterViewHolder) viewHolder;

            vh.tvText.setText(getContext().getString(R.string.more_songs));
            // The listener is set again on every bind. It passes this adapter's class so the
            // receiver can tell which adapter asked for more.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getCallbacks() != null)
                        getCallbacks().onViewMore(SearchSongsAdapter.class);
                }
            });
        }
        else {
            // Only item rows reach this branch, because the empty, header and footer rows are
            // handled above. With a header, row 1 maps to index 0; without one, the row and the
            // index are equal.
            final SongModel item = getDataList().get(position - (!isHeaderIgnored() ? 1 : 0));

            if (viewHolder instanceof ItemViewHolder) {
                final ItemViewHolder vh = (ItemViewHolder) viewHolder;

                try {
                    // Asks for a 150×150 variant of the image URL and shows the placeholder while
                    // loading and on error. Picasso throws IllegalArgumentException for some
                    // inputs, such as an empty path, and the placeholder is then set directly.
                    Picasso.with(getContext())
                            .load(CommonUtils.adjustPictureUrl(
                                    item.getImageUrl(),
                                    150,
                                    150,
                                    Constants.DEFAULT_CROP_MODE))
                            .placeholder(R.drawable.placeholder_song)
                            .error(R.drawable.placeholder_song)
                            .into(vh.ivPhoto);
                } catch (IllegalArgumentException ex) {
                    Timber.e(ex, null);
                    vh.ivPhoto.setImageResource(R.drawable.placeholder_song);
                }

                // The plain name is set first, so the styled version below replaces it only when
                // at least one match range is found.
                vh.tvSongName.setText(item.getName());

                SongHelper.currentPlayingSongAnimation(context, item, vh.rlAnimationContainer, vh.ivAnimation, vh.tvSongName);

                /* Style inner texts with fonts (and dynamic ones, if searching for that text) */
                if (!TextUtils.isEmpty(getSearchQuery())) {
                    // Each entry pairs a start and end character index with the font asset to
                    // apply to that range.
                    ArrayList<Map.Entry<Integer[], String>> fontsBoundaries = new ArrayList<>();

                    /* Get matches, if any, for the currently searched text */
                    List<Integer> matches = StringUtils.findMatchesIndexesIgnoreCase(getSearchQuery(), item.getName(), true);

                    if (matches != null && !matches.isEmpty()) {
                        for (Integer match : matches) {
                            if (match == null)
                                continue;

                            // The range starts at the match index and spans the trimmed query's
                            // length. For the query "love" matched at index 3, the range is {3,
                            // 7}.
                            Integer[] boundaries = new Integer[]{match, match + getSearchQuery().length()};
                            fontsBoundaries.add(new ImplementedMapEntry<>(boundaries, "Roboto/Roboto-Bold.ttf"));
                        }

                        // Restyling happens only if some match produced a range, because null
                        // matches are skipped above.
                        if (!fontsBoundaries.isEmpty())
                            vh.tvSongName.setText(FontUtils.styleStringWithFonts(getContext(), item.getName(), fontsBoundaries));
                    }
                }

                vh.tvArtistName.setText(item.getArtist());

                // Formatting with Locale.US keeps the duration text the same whatever the device
                // locale is.
                vh.tvDuration.setText(Utils.formatSeconds(Locale.US, item.getDuration()));

                vh.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A fresh menu is built on every tap. Each of the three entries is made
                        // visible and given a Roboto-Regular title, and the null checks allow a
                        // menu resource that lacks any of them.
                        PopupMenu popupMenu = new PopupMenu(getContext(), vh.ivMore);
                        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());

                        MenuItem miAddToPlaylist = popupMenu.getMenu().findItem(R.id.addToPlaylist);
                        if (miAddToPlaylist != null) {
                            miAddToPlaylist.setVisible(true);
                            miAddToPlaylist.setTitle(FontUtils.styleStringWithFont(
                                    getContext(),
                                    miAddToPlaylist.getTitle().toString(),
                                    "Roboto/Roboto-Regular.ttf"
                            ));
                        }

                        MenuItem miSeeAlbum = popupMenu.getMenu().findItem(R.id.seeAlbum);
                        if (miSeeAlbum != null) {
                            miSeeAlbum.setVisible(true);
                            miSeeAlbum.setTitle(FontUtils.styleStringWithFont(
                                    getContext(),
                                    miSeeAlbum.getTitle().toString(),
                                    "Roboto/Roboto-Regular.ttf"
                            ));
                        }

                        MenuItem miSeeArtist = popupMenu.getMenu().findItem(R.id.seeArtist);
                        if (miSeeArtist != null) {
                            miSeeArtist.setVisible(true);
                            miSeeArtist.setTitle(FontUtils.styleStringWithFont(
                                    getContext(),
                                    miSeeArtist.getTitle().toString(),
                                    "Roboto/Roboto-Regular.ttf"
                            ));
                        }

                        // Each choice forwards the SongModel captured at bind time, so the action
                        // targets the row as it was when last bound.
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                int itemId = menuItem.getItemId();
                                switch (itemId) {
                                    case R.id.addToPlaylist:
                                        if (getCallbacks() != null)
                                            getCallbacks().onAddToPlaylist(item);

                                        break;
                                    case R.id.seeAlbum:
                                        if (getCallbacks() != null)
                                            getCallbacks().onSeeAlbum(item);

                                        break;
                                    case R.id.seeArtist:
                                        if (getCallbacks() != null)
                                            getCallbacks().onSeeArtist(item);

                                        break;
                                }

                                // true is returned for every id, including unmatched ones, so the
                                // click always counts as handled.
                                return true;
                            }
                        });

                        popupMenu.show();
                    }
                });

                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getCallbacks() != null)
                            getCallbacks().onItemClicked(item);
                    }
                });
            }
        }
    }

    /**
     * Stores the position SongHelper returns. setCurrentSongPlaying reads that position, so until
     * this has run it passes -1 as the current song.
     */
    public void setCurrentSong(String musicId) {
        /* Display an indicator for the currently played song */
        positionForCurrentSong = SongHelper.setAndDisplayCurrentSong(getContext(), this, musicId, getDataList(), positionForCurrentSong, isHeaderIgnored());
    }

    /**
     * Passes both the current and the playing positions to SongHelper and stores the new playing
     * position it returns.
     */
    public void setCurrentSongPlaying(boolean isPlaying) {
        positionForPlayingSong = SongHelper.setAndDisplayPlayingSong(getContext(), this, getDataList(), positionForCurrentSong, positionForPlayingSong, isPlaying, isHeaderIgnored());
    }

    private Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the internal list itself, so changes the caller makes to it change what the adapter
     * shows.
     */
    public ArrayList<SongModel> getDataList() {
        return dataList;
    }

    /**
     * Copying makes the adapter own its list; clearDataList and updateItemFavoriteStatus change
     * only this copy.
     */
    public void setDataList(ArrayList<SongModel> dataList) {
        this.dataList = new ArrayList<>(dataList);
    }

    /**
     * A null argument is ignored. No notify call is made here, so the RecyclerView is not told the
     * items changed.
     */
    public void addItems(List<SongModel> dataList) {
        if (dataList == null)
            return;

        // Make sure we don't have any duplicates in the list
        LinkedHashSet<SongModel> dataSet = new LinkedHashSet<>(getDataList());
        dataSet.addAll(dataList);

        setDataList(new ArrayList<>(dataSet));
    }

    /**
     * No notify call is made. Once the list is empty, getItemCount reports 1 and every position
     * maps to the empty row.
     */
    public void clearDataList() {
        getDataList().clear();
    }

    public Callbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(Callbacks myCallback) {
        this.callbacks = myCallback;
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
     * A null or empty query gives "", and any other query is trimmed, so callers never get null
     * from this form.
     */
    public String getSearchQuery() {
        return TextUtils.isEmpty(searchQuery) ? "" : searchQuery.trim();
    }

    /**
     * The normalizing path strips diacritics from the trimmed query. A null query throws inside
     * the try, so this form returns null where the plain getter returns "".
     */
    public String getSearchQuery(boolean normalize) {
        if (!normalize)
            return getSearchQuery();

        try {
            return StringUtils.stripDiacritics(searchQuery.trim());
        } catch (Exception ex) {
            return null;
        }
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /**
     * Scans in list order and updates only the first song whose id matches, setting the flag to 1
     * or 0. A match at index 2 with the header shown refreshes row 3.
     */
    public void updateItemFavoriteStatus(int songId, boolean isFavorite) {
        for (int i = 0; i < getDataList().size(); i++) {
            SongModel item = getDataList().get(i);
            if (item == null)
                continue;

            if (item.getId() == songId) {
                item.setIsFavorite(isFavorite ? 1 : 0);

                notifyItemChanged(i + (!isHeaderIgnored() ? 1 : 0));
                break;
            }
        }
    }

    /**
     * getItemViewType returns these ids and onCreateViewHolder compares against them, so every id
     * must be unique.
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
     * Binding the annotated fields in the base constructor means each subclass's view fields are
     * set as soon as super returns.
     */
    public static abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class EmptyViewHolder extends ViewHolder {
        @Bind(R.id.llContainer) LinearLayout llContainer;
        @Bind(R.id.tvDescription) TextView tvDescription;

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        @Bind(R.id.tvTitle) TextView tvTitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        @Bind(R.id.rlAnimationContainer) RelativeLayout rlAnimationContainer;
        @Bind(R.id.ivAnimation) ImageView ivAnimation;
        @Bind(R.id.ivPhoto) ImageView ivPhoto;
        @Bind(R.id.tvSongName) TextView tvSongName;
        @Bind(R.id.tvArtistName) TextView tvArtistName;
        @Bind(R.id.tvDuration) TextView tvDuration;
        @Bind(R.id.ivMore) ImageView ivMore;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends ViewHolder {
        @Bind(R.id.tvText) TextView tvText;

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives taps on rows, popup-menu choices and the footer's "more" request.
     */
    public interface Callbacks {
        void onItemClicked(SongModel item);

        void onSeeAlbum(SongModel item);

        void onSeeArtist(SongModel item);

        void onAddToPlaylist(SongModel item);

        void onViewMore(Class<?> adapterClass);
    }
}
