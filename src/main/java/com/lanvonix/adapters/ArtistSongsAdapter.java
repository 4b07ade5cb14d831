/*
 * Feeds a RecyclerView with one artist's songs, placing an optional header (song count plus sort
 * spinner) at position 0 and an optional "more songs" footer after the last song, or a single
 * empty-state row when there are no songs. Adapter positions map to dataList indices by
 * subtracting one when the header is shown; getItemViewType, getItemCount, onBindViewHolder,
 * updateItemFavoriteStatus and the SongHelper calls all depend on that same offset. User actions
 * (sort change, footer tap, song tap, popup menu choice) go out through Callbacks, and each call
 * is skipped when no callbacks are set. None of the setters or list methods notify the
 * RecyclerView themselves, so callers must do that after changing data or flags.
 */
package com.lanvonix.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.lanvonix.adapters.SortFilterSpinnerAdapter.Filter;
import com.lanvonix.db.models.ArtistModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.SpinnerInteractionListener;
import com.lanvonix.utils.Utils;
import com.lanvonix.views.ReselectableAppCompatSpinner;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ArtistSongsAdapter extends RecyclerView.Adapter<ArtistSongsAdapter.ViewHolder> {
    public static final boolean USE_EMPTY_VIEW = true;

    /**
     * Drawable resource for the empty row's container; null means the container gets a plain white
     * background instead.
     */
    @DrawableRes
    private Integer emptyViewBackground;
    private Context context;
    private ArtistModel artist;
    private ArrayList<SongModel> dataList;
    private Callbacks callbacks;
    /**
     * Both start at -1 and afterwards hold whatever SongHelper returned, being passed back to it
     * on the next call so it can work from the previous position.
     */
    private int positionForPlayingSong = -1, positionForCurrentSong = -1;
    private boolean headerIgnored, footerIgnored, emptyIconUsed, seeArtistShown;
    /**
     * Stays null until the user picks a sort entry; getCurrentFilter supplies a default meanwhile.
     */
    private Filter currentFilter;

    /**
     * Defaults: header and footer shown, no empty icon, "See artist" menu entry shown. dataList
     * must not be null because setDataList copies it.
     */
    public ArtistSongsAdapter(Context context, ArtistModel artist, ArrayList<SongModel> dataList, Callbacks callbacks) {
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
     * With songs present and both extras shown, 3 songs give header at 0, items at 1 to 3 and
     * footer at 4 (3 + 1); with the header ignored, items are 0 to 2 and the footer is 3. An empty
     * list makes every position the empty type.
     */
    @Override
    public int getItemViewType(int position) {
        if (getDataList().size() == 0) {
            return ViewType.EMPTY_VIEW.getId();
        }
        return (!isHeaderIgnored() && position == 0) ? ViewType.HEADER_VIEW.getId() : ((!isFooterIgnored() && position == (getDataList().size() + (!isHeaderIgnored() ? 1 : 0))) ? ViewType.FOOTER_VIEW : ViewType.ITEM_VIEW).getId();
    }

    /**
     * Songs plus one for each shown extra, e.g. 3 songs with header and footer gives 5. An empty
     * list gives exactly 1 for the empty row, so header and footer never appear without songs; any
     * exception while reading the list also yields that single row.
     */
    @Override
    public int getItemCount() {
        try {
            if (getDataList().size() > 0) {
                return getDataList().size() + (!isHeaderIgnored() ? 1 : 0) + (isFooterIgnored() ? 0 : 1);
            }
            return 1;
        } catch (Exception ex) {
            return 1;
        }
    }

    /**
     * A viewType outside the four ViewType ids gets null here.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == ViewType.EMPTY_VIEW.getId()) {
            return new EmptyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.no_data_available_with_transparent_actionbarsize_padding, viewGroup, false));
        }
        if (viewType == ViewType.HEADER_VIEW.getId()) {
            return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.artist_songs_header_view, viewGroup, false));
        }
        if (viewType == ViewType.ITEM_VIEW.getId()) {
            return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.artist_song_item_view, viewGroup, false));
        }
        if (viewType == ViewType.FOOTER_VIEW.getId()) {
            return new FooterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_more_footer_view, viewGroup, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Skips binding entirely for a null holder.
        if (viewHolder == null) {
            return;
        }
        if (viewHolder instanceof EmptyViewHolder) {
            EmptyViewHolder vh = (EmptyViewHolder) viewHolder;
            vh.tvDescription.setText(this.context.getString(R.string.no_songs_available));
            // Puts the icon in the left slot of the compound drawables and keeps the existing top,
            // right and bottom ones, with 10 dp between icon and text.
            if (isEmptyIconUsed()) {
                Drawable[] compoundedDrawables = vh.tvDescription.getCompoundDrawables();
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);
                vh.tvDescription.setCompoundDrawablesWithIntrinsicBounds(drawable, compoundedDrawables[1], compoundedDrawables[2], compoundedDrawables[3]);
                vh.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(this.context, 10.0f));
            }
            // Both branches set a background, so a recycled empty row never keeps one from an
            // earlier bind.
            if (getEmptyViewBackground() != null) {
                vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), getEmptyViewBackground()));
            } else {
                vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }
        } else if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder vh = (HeaderViewHolder) viewHolder;

            // The number is printed with Locale.US and followed by the word the songs plural
            // resource picks for that count.
            if (artist != null) {
                String songsCountStr = String.format(Locale.US, "%d %s", artist.getSongCount(), getContext().getResources().getQuantityString(R.plurals.songs, artist.getSongCount()));
                vh.tvSongsCount.setText(songsCountStr);
            } else {
                vh.tvSongsCount.setText(null);
            }

            //create sort-filter spinner adapter
            if (vh.sortFilterSpinnerAdapter == null) {
                SparseArray<Filter> filtersData = new SparseArray<>();
                filtersData.put(0, new Filter("name", "asc", getContext().getString(R.string.a_to_z).toUpperCase(Locale.US)));
                filtersData.put(1, new Filter("name", "desc", getContext().getString(R.string.z_to_a).toUpperCase(Locale.US)));
                filtersData.put(2, new Filter("meta_date", "asc", getContext().getString(R.string.chronological).toUpperCase(Locale.US)));
                filtersData.put(3, new Filter("meta_date", "desc", getContext().getString(R.string.reverse_chronological).toUpperCase(Locale.US)));
                vh.sortFilterSpinnerAdapter = new SortFilterSpinnerAdapter(getContext(), filtersData, R.layout.sort_filter_spinner_item_top_rounded_corners);
                vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
                vh.sSort.setSelection(0);
            }

            //initialize sorting spinner
            if (vh.sSort.getAdapter() == null) {
                vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
            }
            if (vh.spinnerInteractionListener == null) {
                vh.spinnerInteractionListener = new SpinnerInteractionListener() {
                    // Starts at 0, matching setSelection(0), so picking the first entry before any
                    // other entry, or reselecting the current entry, sends no onSort.
                    private int currentSelectedPosition;

                    @Override
                    public void onUserItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (currentSelectedPosition == position) {
                            return;
                        }
                        currentSelectedPosition = position;
                        // Stored on the adapter, so getCurrentFilter reflects the user's latest
                        // choice.
                        currentFilter = (Filter) parent.getAdapter().getItem(position);
                        if (getCallbacks() != null) {
                            getCallbacks().onSort(currentFilter);
                        }
                    }

                    @Override
                    public void onUserNothingSelected(AdapterView<?> parent) {
                    }
                };
            }
            // One listener object is registered for both touch and item-selected events.
            vh.sSort.setOnTouchListener(vh.spinnerInteractionListener);
            vh.sSort.setOnItemSelectedListener(vh.spinnerInteractionListener);
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder vh = (FooterViewHolder) viewHolder;
            vh.tvText.setText(getContext().getString(R.string.more_songs));
            // Reattached on every bind; passes this adapter's class and the current artist to the
            // callback.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getCallbacks() != null) {
                        getCallbacks().onViewMore(ArtistSongsAdapter.class, artist);
                    }
                }
            });
        } else {
            // Header shown: position 1 reads index 0; header ignored: position 0 reads index 0.
            final SongModel item = getDataList().get(position - (!isHeaderIgnored() ? 1 : 0));
            if (viewHolder instanceof ItemViewHolder) {
                final ItemViewHolder vh = (ItemViewHolder) viewHolder;
                try {
                    // Requests the image through CommonUtils.adjustPictureUrl at 150 by 150 with
                    // the default crop mode; the placeholder is shown while loading and on load
                    // failure.
                    Picasso.with(getContext())
                            .load(CommonUtils.adjustPictureUrl(item.getImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE))
                            .placeholder(R.drawable.placeholder_song)
                            .error(R.drawable.placeholder_song)
                            .into(vh.ivPhoto);
                } catch (IllegalArgumentException e) {
                    //log exception
                    Timber.e(e, null);
                    // If Picasso throws IllegalArgumentException for the request, the error is
                    // logged and the placeholder is set directly.
                    vh.ivPhoto.setImageResource(R.drawable.placeholder_song);
                }

                vh.tvSongName.setText(item.getName());
                //is it this song currently playing
                SongHelper.currentPlayingSongAnimation(context, item, vh.rlAnimationContainer, vh.ivAnimation, vh.tvSongName);
                //display duration
                vh.tvDuration.setText(Utils.formatSeconds(Locale.US, item.getDuration()));
                //display menu button
                vh.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // create a pop-up menu for the actions of each song
                        PopupMenu popupMenu = new PopupMenu(getContext(), vh.ivMore);
                        MenuInflater menuInflater = popupMenu.getMenuInflater();
                        menuInflater.inflate(R.menu.menu_more, popupMenu.getMenu());

                        // addToPlaylist and seeAlbum are always made visible and seeArtist follows
                        // isSeeArtistShown; each title found is restyled with Roboto Regular via
                        // FontUtils. Missing items are skipped.
                        MenuItem menuItem = popupMenu.getMenu().findItem(R.id.addToPlaylist);
                        if (menuItem != null) {
                            menuItem.setVisible(true);
                            menuItem.setTitle(FontUtils.styleStringWithFont(getContext(), menuItem.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }
                        menuItem = popupMenu.getMenu().findItem(R.id.seeAlbum);
                        if (menuItem != null) {
                            menuItem.setVisible(true);
                            menuItem.setTitle(FontUtils.styleStringWithFont(getContext(), menuItem.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }
                        menuItem = popupMenu.getMenu().findItem(R.id.seeArtist);
                        if (menuItem != null) {
                            menuItem.setVisible(isSeeArtistShown());
                            menuItem.setTitle(FontUtils.styleStringWithFont(getContext(), menuItem.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }
                        // make show menu item on click listener
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem clickedMenuItem) {
                                // Reports every click as handled, including ids other than the
                                // three listed.
                                switch (clickedMenuItem.getItemId()) {
                                    case R.id.addToPlaylist: {
                                        if (getCallbacks() != null) {
                                            getCallbacks().onAddToPlaylist(item);
                                        }
                                        break;
                                    }
                                    case R.id.seeAlbum: {
                                        if (getCallbacks() != null) {
                                            getCallbacks().onSeeAlbum(item);
                                        }
                                        break;
                                    }
                                    case R.id.seeArtist: {
                                        if (getCallbacks() != null) {
                                            getCallbacks().onSeeArtist(item);
                                        }
                                        break;
                                    }
                                }
                                return true;
                            }
                        });
                        popupMenu.show();
                    }
                });

                // When the footer is hidden, the last row gets the bottom-rounded background, e.g.
                // 3 songs with header shown give count 4, so position 3 is the last row. Every
                // other row is reset to white, which recycled holders need.
                if (isFooterIgnored() && position == getItemCount() - 1) {
                    vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_white_bottom_rounded_corners));
                } else {
                    vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                }

                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getCallbacks() != null) {
                            getCallbacks().onItemClicked(item);
                        }
                    }
                });

                // Casts to RecyclerView.LayoutParams; the last row under a hidden footer gets a 10
                // dp bottom margin and every other row gets 0, so recycled rows drop a stale
                // margin.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
                layoutParams.bottomMargin = isFooterIgnored() && position == getItemCount() - 1 ? CommonUtils.dpToPx(getContext(), 10.0f) : 0;
                vh.itemView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * SongHelper gets the previous current position and the header flag, and its result becomes
     * the new current position.
     */
    public void setCurrentSong(String currentSongId) {
        positionForCurrentSong = SongHelper.setAndDisplayCurrentSong(this.context, this, currentSongId, getDataList(), positionForCurrentSong, isHeaderIgnored());
    }

    /**
     * Reads positionForCurrentSong, so setCurrentSong should run first for the playing state to
     * target the right song.
     */
    public void setCurrentSongPlaying(boolean currentSongPlaying) {
        positionForPlayingSong = SongHelper.setAndDisplayPlayingSong(this.context, this, getDataList(), positionForCurrentSong, positionForPlayingSong, currentSongPlaying, isHeaderIgnored());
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

    public ArrayList<SongModel> getDataList() {
        return dataList;
    }

    /**
     * Keeps its own copy, so later changes to the caller's list don't reach the adapter.
     */
    public void setDataList(ArrayList<SongModel> dataList) {
        this.dataList = new ArrayList<>(dataList);
    }

    /**
     * Appends new songs after the existing ones in order, dropping any that the LinkedHashSet
     * judges equal to a song already present under SongModel's equals and hashCode. A null
     * argument is ignored, and nothing is notified here.
     */
    public void addItems(List<SongModel> data) {
        if (data == null) {
            return;
        }
        LinkedHashSet<SongModel> songModelLinkedHashSet = new LinkedHashSet<>(getDataList());
        songModelLinkedHashSet.addAll(data);
        setDataList(new ArrayList<>(songModelLinkedHashSet));
    }

    /**
     * Empties only the adapter's own copy; after a notify, getItemCount drops to 1 for the empty
     * row.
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

    /**
     * Changing this shifts every position mapping and the item count, so the RecyclerView needs a
     * full notify afterwards.
     */
    public void setHeaderIgnored(boolean headerIgnored) {
        this.headerIgnored = headerIgnored;
    }

    public boolean isFooterIgnored() {
        return footerIgnored;
    }

    /**
     * Affects the item count and which row gets the rounded last-row styling; no notify is sent.
     */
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
     * Default is name ascending with the A-to-Z label, not upper-cased unlike the spinner entry,
     * and a new object on each call.
     */
    public Filter getCurrentFilter() {
        return currentFilter == null ? new Filter("name", "asc", getContext().getString(R.string.a_to_z)) : currentFilter;
    }

    public boolean isSeeArtistShown() {
        return seeArtistShown;
    }

    public void setSeeArtistShown(boolean seeArtistShown) {
        this.seeArtistShown = seeArtistShown;
    }

    /**
     * Scans in list order and updates only the first song with that id, storing 1 or 0, then
     * notifies its adapter position, e.g. index 2 becomes position 3 when the header is shown.
     */
    public void updateItemFavoriteStatus(int songId, boolean isFavorited) {
        for (int i = 0; i < getDataList().size(); i++) {
            SongModel item = getDataList().get(i);
            if (item != null && item.getId() == songId) {
                item.setIsFavorite(isFavorited ? 1 : 0);
                notifyItemChanged(i + (!isHeaderIgnored() ? 1 : 0));
                break;
            }
        }
    }

    /**
     * Ids returned by getItemViewType and matched in onCreateViewHolder; EMPTY_VIEW uses -1.
     */
    private enum ViewType {
        EMPTY_VIEW(-1), ITEM_VIEW(0), HEADER_VIEW(1), FOOTER_VIEW(2);
        private int id;

        ViewType(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }

    /**
     * Binds the annotated fields in the base constructor, so every subclass has its views set once
     * its constructor returns.
     */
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

    public static class HeaderViewHolder extends ViewHolder {
        @Bind(R.id.tvSongsCount)
        TextView tvSongsCount;
        @Bind(R.id.sSort)
        ReselectableAppCompatSpinner sSort;
        /**
         * Both stay on the holder across binds so onBindViewHolder can reuse them instead of
         * recreating them.
         */
        public SpinnerInteractionListener spinnerInteractionListener;
        public SortFilterSpinnerAdapter sortFilterSpinnerAdapter;

        public HeaderViewHolder(View itemView) {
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

    public static class ItemViewHolder extends ViewHolder {
        @Bind(R.id.llContainer)
        LinearLayout llContainer;
        @Bind(R.id.rlAnimationContainer)
        RelativeLayout rlAnimationContainer;
        @Bind(R.id.ivAnimation)
        ImageView ivAnimation;
        @Bind(R.id.ivPhoto)
        ImageView ivPhoto;
        @Bind(R.id.tvSongName)
        TextView tvSongName;
        @Bind(R.id.tvDuration)
        TextView tvDuration;
        @Bind(R.id.ivMore)
        ImageView ivMore;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives user actions from the adapter; onViewMore gets ArtistSongsAdapter.class and the
     * adapter's artist, and onSort gets the chosen filter.
     */
    public interface Callbacks {
        void onViewMore(Class<?> adapterClass, ArtistModel artist);

        void onItemClicked(SongModel song);

        void onAddToPlaylist(SongModel song);

        void onSeeAlbum(SongModel song);

        void onSeeArtist(SongModel song);

        void onSort(Filter filter);
    }
}
