/*
 * Shows downloaded songs in a RecyclerView. The rows are an optional header (song count and an
 * A–Z/Z–A spinner), one row per song, and an optional footer; an empty list instead yields a
 * single empty-state row. Adapter positions map to list indexes by subtracting one when the header
 * is shown, and every position-based method applies that offset. The list is kept sorted by name:
 * setDataList re-sorts it with the current filter, while the header spinner records a new filter
 * and reports it through Callbacks.onSort. Row actions (tap, delete, popup menu) also go out
 * through Callbacks, and marking of the current and playing song is delegated to SongHelper.
 */
package com.lanvonix.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class DownloadedSongsAdapter extends RecyclerView.Adapter<DownloadedSongsAdapter.ViewHolder> {

    public static final boolean USE_EMPTY_VIEW = true;
    private Context context;
    private ArrayList<SongModel> dataList;
    private Callbacks callbacks;
    /**
     * Null until the user picks an entry in the header spinner; getCurrentFilter falls back to
     * name ascending until then.
     */
    private Filter currentFilter;
    private boolean footerIgnored;
    private boolean headerIgnored;
    /**
     * Nullable drawable resource for the empty-state container; null makes the container plain
     * white.
     */
    @DrawableRes
    private Integer emptyViewBackground;
    /**
     * Number shown in the header; it is set from outside rather than derived from the list size,
     * though removeItem decrements it.
     */
    private int songCount;
    private boolean emptyIconUsed;
    /**
     * When true, song rows get a white or bottom-rounded background; when false, a transparent
     * one.
     */
    private boolean itemViewBackgroundProvider;
    /**
     * Adapter positions last returned by SongHelper for the playing song and the current song; -1
     * until one is returned.
     */
    private int positionForPlayingSong = -1;
    private int positionForCurrentSong = -1;

    /**
     * setContext has to run before setDataList, because setDataList passes getCurrentFilter to
     * sort, and while no filter is chosen that method reads the context for the default label.
     * dataList must be non-null, since it is copied with new ArrayList<>(dataList).
     */
    public DownloadedSongsAdapter(Context context, ArrayList<SongModel> dataList, Callbacks callbacks) {
        setContext(context);
        setDataList(dataList);
        setCallbacks(callbacks);
        setHeaderIgnored(false);
        setFooterIgnored(false);
        setItemViewBackgroundProvider(true);
        setEmptyIconUsed(false);

    }

    /**
     * With an empty list every position is the empty row, and getItemCount returns 1 in that case.
     * Otherwise, with 3 songs and both extras shown, position 0 is the header, 1–3 are songs and 4
     * (size + 1) is the footer; with the header ignored, the footer sits at 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (getDataList().size() == 0) {
            return ViewType.EMPTY_VIEW.getId();
        } else if ((!isHeaderIgnored() && position == 0)) {
            return ViewType.HEADER_VIEW.getId();
        } else if ((!isFooterIgnored() && position == getDataList().size() + (!isHeaderIgnored() ? 1 : 0))) {
            return ViewType.FOOTER_VIEW.getId();
        } else {
            return ViewType.ITEM_VIEW.getId();
        }
    }

    @Override
    public int getItemCount() {
        // Starts at 1 so an empty list still yields the single empty-state row; any exception
        // while counting, such as from a null list, also falls back to 1.
        int itemCount = 1;

        try {
            if (getDataList().size() > 0) {
                // Example: 3 songs with header and footer give 3 + 1 + 1 = 5; with both ignored,
                // 3.
                itemCount = getDataList().size() + (!isHeaderIgnored() ? 1 : 0);

                itemCount += (isFooterIgnored() ? 0 : 1);
            }
        } catch (Exception e) {
            return 1;
        }

        return itemCount;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.EMPTY_VIEW.getId()) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_available, parent, false));
        } else if (viewType == ViewType.HEADER_VIEW.getId()) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.downloaded_songs_header_view, parent, false));
        } else if (viewType == ViewType.ITEM_VIEW.getId()) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.downloaded_song_item_view, parent, false));
        } else if (viewType == ViewType.FOOTER_VIEW.getId()) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_rounded_corners_footer_view, parent, false));
        }

        // Reached only for an unknown view type; onBindViewHolder skips null holders.
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        if (viewHolder == null) {
            return;
        }

        if (viewHolder instanceof EmptyViewHolder) {
            EmptyViewHolder vh = (EmptyViewHolder) viewHolder;
            vh.tvDescription.setText(context.getString(R.string.no_downloaded_songs));
            if (isEmptyIconUsed()) {
                // getCompoundDrawables returns left, top, right, bottom; only the left slot is
                // replaced and the other three are kept.
                Drawable[] compoundDrawables = vh.tvDescription.getCompoundDrawables();
                Drawable leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);
                vh.tvDescription.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
                vh.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10.0F));
            }

            if (getEmptyViewBackground() != null) {
                vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), getEmptyViewBackground()));
            } else {
                vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }

        } else if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder vh = (HeaderViewHolder) viewHolder;


            // Count and plural word both come from songCount, not from the list: songCount 3 gives
            // 3, a space, then the quantity string chosen for 3.
            String songs = String.format(Locale.US, "%d %s",
                    getSongCount(),
                    getContext().getResources().getQuantityString(R.plurals.downloaded_songs, getSongCount()));
            vh.tvSongsCount.setText(songs);

            // The spinner adapter and listener are stored on the holder and built only once per
            // holder, so rebinding does not reset the spinner's selection. Index 0 is A–Z and
            // index 1 is Z–A, which matches the adapter's default name-ascending order.
            if (vh.sortFilterSpinnerAdapter == null) {
                SparseArray<Filter> filtersData = new SparseArray<>();
                filtersData.put(0, new Filter("name", "asc", getContext().getString(R.string.a_to_z).toUpperCase(Locale.US)));
                filtersData.put(1, new Filter("name", "desc", getContext().getString(R.string.z_to_a).toUpperCase(Locale.US)));
                vh.sortFilterSpinnerAdapter = new SortFilterSpinnerAdapter(getContext(), filtersData, R.layout.sort_filter_spinner_item);
                vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
                vh.sSort.setSelection(0);
            }
            // Reattaches the stored adapter if the spinner currently has none.
            if (vh.sSort.getAdapter() == null) {
                vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
            }

            if (vh.spinnerInteractionListener == null) {
                vh.spinnerInteractionListener = new SpinnerInteractionListener() {
                    // Starts at 0, the initial selection, so picking A–Z before any other change
                    // is ignored.
                    private int currentSelectedPosition;

                    @Override
                    public void onUserItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        if (currentSelectedPosition == position) {
                            return;
                        }

                        currentSelectedPosition = position;

                        // Only the filter is recorded and reported; the adapter does not reorder
                        // its list here.
                        currentFilter = (Filter) adapterView.getAdapter().getItem(position);
                        if (getCallbacks() != null) {
                            getCallbacks().onSort(currentFilter);
                        }
                    }

                    @Override
                    public void onUserNothingSelected(AdapterView<?> adapterView) {
                    }
                };
            }
            vh.sSort.setOnTouchListener(vh.spinnerInteractionListener);
            vh.sSort.setOnItemSelectedListener(vh.spinnerInteractionListener);
        } else if (viewHolder instanceof ItemViewHolder) {
            final ItemViewHolder vh = (ItemViewHolder) viewHolder;

            // Adapter position minus the header offset: with the header shown, position 1 is list
            // index 0.
            final SongModel item = getDataList().get(position - (!isHeaderIgnored() ? 1 : 0));

            // Listeners are replaced on every bind and capture this bind's item, so a recycled row
            // always reports the song it currently shows.
            vh.llDeleteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getCallbacks() != null) {
                        getCallbacks().onDeleteSong(item);
                    }
                }
            });

            // The file size is treated as bytes: 5242880 / 1024 / 1024 = 5.0 MB.
            double fileSizeInMegabytes = item.getFileSize() / 1024d / 1024d;
            vh.tvFileSize.setText(String.format(Locale.US, "%s MB", CommonUtils.roundWithMaxTwoDecimals(getContext(), fileSizeInMegabytes)));

            // load photo
            try {
                // Requests a 150x150 variant of the image URL, showing the song placeholder while
                // loading and on error.
                Picasso
                        .with(getContext())
                        .load(CommonUtils.adjustPictureUrl(item.getImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE))
                        .placeholder(R.drawable.placeholder_song)
                        .error(R.drawable.placeholder_song)
                        .into(vh.ivPhoto);
            } catch (IllegalArgumentException e) {
                // If Picasso rejects the request, the placeholder is set directly so the recycled
                // row does not keep another song's photo.
                Timber.e(e, null);

                vh.ivPhoto.setImageResource(R.drawable.placeholder_song);
            }

            vh.tvBoughtIndicator.setVisibility(item.isPurchased() ? View.VISIBLE : View.GONE);
            // dpToPx already yields pixels, so the size is set in PX units to avoid scaling it a
            // second time.
            vh.tvBoughtIndicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(getContext(), 8.2f));

            vh.tvSongName.setText(item.getName());

            /**
             *  Compute current song and draw animation
             */
            SongHelper.currentPlayingSongAnimation(context, item, vh.rlAnimationContainer, vh.ivAnimation, vh.tvSongName);

            vh.tvArtistName.setText(item.getArtist());
            vh.tvDuration.setText(Utils.formatSeconds(Locale.US, item.getDuration()));

            // load more button listener
            vh.ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new popup is built from menu_more on each tap; each of the three entries
                    // is made visible and restyled with Roboto Regular only if the menu contains
                    // it.
                    PopupMenu popup = new PopupMenu(getContext(), vh.ivMore);
                    MenuInflater menuInflater = popup.getMenuInflater();
                    menuInflater.inflate(R.menu.menu_more, popup.getMenu());

                    // add to playlist
                    MenuItem miAddToPlaylist = popup.getMenu().findItem(R.id.addToPlaylist);
                    if (miAddToPlaylist != null) {
                        miAddToPlaylist.setVisible(true);
                        miAddToPlaylist.setTitle(FontUtils.styleStringWithFont(
                                getContext(),
                                miAddToPlaylist.getTitle().toString(),
                                "Roboto/Roboto-Regular.ttf"));
                    }

                    // see album
                    MenuItem miSeeAlbum = popup.getMenu().findItem(R.id.seeAlbum);
                    if (miSeeAlbum != null) {
                        miSeeAlbum.setVisible(true);
                        miSeeAlbum.setTitle(FontUtils.styleStringWithFont(
                                getContext(),
                                miSeeAlbum.getTitle().toString(),
                                "Roboto/Roboto-Regular.ttf"));
                    }

                    // see artist
                    MenuItem miSeeArtist = popup.getMenu().findItem(R.id.seeArtist);
                    if (miSeeArtist != null) {
                        miSeeArtist.setVisible(true);
                        miSeeArtist.setTitle(FontUtils.styleStringWithFont(
                                getContext(),
                                miSeeArtist.getTitle().toString(),
                                "Roboto/Roboto-Regular.ttf"));
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Every click is consumed by returning true, including ids not handled
                            // below; each handled id forwards the captured item when callbacks are
                            // set.
                            switch (menuItem.getItemId()) {
                                case R.id.addToPlaylist:
                                    if (getCallbacks() != null) {
                                        getCallbacks().onAddToPlaylist(item);
                                    }

                                    break;

                                case R.id.seeAlbum:
                                    if (getCallbacks() != null) {
                                        getCallbacks().onSeeAlbum(item);
                                    }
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
                    popup.show();
                }
            });

            if (isItemViewBackgroundProvider()) {
                // With no footer row, the last song row takes the bottom-rounded background
                // itself. Example: 3 songs, header shown, footer ignored gives a count of 4, so
                // position 3 gets it.
                if (isFooterIgnored() && position == getItemCount() - 1) {
                    vh.llMainContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_white_bottom_rounded_corners));
                } else {
                    vh.llMainContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                }
            } else {
                vh.llMainContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            }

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



    /**
     * SongHelper receives the previous current position and the header flag, and returns the new
     * adapter position, which is stored for later calls.
     */
    public void setCurrentSong(String selectedMediaId) {
        positionForCurrentSong = SongHelper.setAndDisplayCurrentSong(context, this,
                selectedMediaId, getDataList(), positionForCurrentSong, isHeaderIgnored());
    }

    /**
     * Passes positionForCurrentSong, so it relies on setCurrentSong having run first; until then
     * -1 is passed.
     */
    public void setCurrentSongPlaying(boolean isPlaying) {
        positionForPlayingSong = SongHelper.setAndDisplayPlayingSong(context, this,
                getDataList(), positionForCurrentSong, positionForPlayingSong, isPlaying, isHeaderIgnored());
    }

    private Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public ArrayList<SongModel> getDataList() {
        return dataList;
    }

    /**
     * Because of the copy, sorting and removals never touch the caller's list. An empty new list
     * makes sort return early, so no notifyDataSetChanged is issued in that case.
     */
    public void setDataList(List<SongModel> dataList) {
        this.dataList = new ArrayList<>(dataList);
        sort(getCurrentFilter());
    }

    public void addItems(List<SongModel> anotherDataList) {
        if (anotherDataList == null) {
            return;
        }

        // LinkedHashSet keeps the existing songs first and drops incoming duplicates as judged by
        // SongModel's equals and hashCode; setDataList then re-sorts, so the merged order does not
        // survive.
        LinkedHashSet<SongModel> dataSet = new LinkedHashSet<>(getDataList());
        dataSet.addAll(anotherDataList);
        setDataList(new ArrayList<>(dataSet));
    }

    public void clearDataList() {
        // Empties the list in place without any change notification.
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

    public Filter getCurrentFilter() {
        // Returns a fresh name-ascending filter when none was chosen; unlike the spinner entries,
        // its label is not upper-cased.
        return (currentFilter == null) ? new Filter("name", "asc", getContext().getString(R.string.a_to_z)) : currentFilter;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public boolean isItemViewBackgroundProvider() {
        return itemViewBackgroundProvider;
    }

    public void setItemViewBackgroundProvider(boolean itemViewBackgroundProvider) {
        this.itemViewBackgroundProvider = itemViewBackgroundProvider;
    }

    /**
     * Tracks the adapter position alongside the list walk, starting at 1 when the header is shown;
     * only the first matching song is removed. Example: with the header shown, a match at index 2
     * is position 3.
     */
    public void removeItem(int songId) {
        int currentPosition = !isHeaderIgnored() ? 1 : 0;

        for (Iterator<SongModel> iterator = getDataList().iterator(); iterator.hasNext(); ) {
            SongModel songModel = iterator.next();

            if (songModel != null && songModel.getId() == songId) {
                iterator.remove();
                notifyItemRemoved(currentPosition);

                if (!isHeaderIgnored()) {
                    // Clamped so the header count never goes below 0; notifyItemChanged(0) rebinds
                    // the header so it shows the new count.
                    setSongCount(getSongCount() - 1 >= 0 ? getSongCount() - 1 : 0);
                    notifyItemChanged(0);
                }

                // break if song found
                break;
            }

            currentPosition++;
        }
    }

    public void updateItemFavoriteStatus(int songId, boolean isFavorite) {

        for (int i = 0; i < getDataList().size(); i++) {
            SongModel item = getDataList().get(i);
            if (item != null && item.getId() == songId) {
                // The favourite flag is stored as 1 or 0.
                item.setIsFavorite(isFavorite ? 1 : 0);

                // i plus the header offset gives the row's adapter position.
                notifyItemChanged(i + (!isHeaderIgnored() ? 1 : 0));
                break;
            }
        }
    }

    /**
     * Sorts dataList in place and notifies a full refresh. A null or empty list returns at once,
     * and a null filter means name ascending. Any sort or order type other than name with asc or
     * desc leaves the list unchanged and sends no notification.
     */
    public void sort(Filter filter) {
        if (getDataList() == null || getDataList().isEmpty()) {
            return;
        }
        if (filter == null) {
            filter = new Filter("name", "asc", getContext().getString(R.string.a_to_z));
        }

        switch (filter.getSortType()) {
            case "name":
                switch (filter.getOrderType()) {
                    case "asc":
                        Collections.sort(getDataList(), new AToZSongComparator());
                        notifyDataSetChanged();
                        break;

                    case "desc":
                        Collections.sort(getDataList(), new ZToASongComparator());
                        notifyDataSetChanged();
                        break;
                }
                break;
        }
    }

    private enum ViewType {
        /**
         * getItemViewType returns these ids and onCreateViewHolder compares against them, so each
         * must be distinct.
         */
        EMPTY_VIEW(-1), ITEM_VIEW(0), HEADER_VIEW(1), FOOTER_VIEW(2);
        private int id;

        ViewType(int id) {

            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * onSort comes from the header spinner with the chosen filter; the other methods come from a
     * song row with that row's song. Every call site skips the call when no callbacks are set.
     */
    public interface Callbacks {
        void onSort(Filter filter);

        void onItemClicked(SongModel item);

        void onDeleteSong(SongModel item);

        void onSeeAlbum(SongModel object);

        void onSeeArtist(SongModel object);

        void onAddToPlaylist(SongModel object);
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
         * Kept on the holder so onBindViewHolder creates them once and reuses them on later binds.
         */
        public SortFilterSpinnerAdapter sortFilterSpinnerAdapter;
        public SpinnerInteractionListener spinnerInteractionListener;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {

        @Bind(R.id.llMainContainer)
        LinearLayout llMainContainer;
        @Bind(R.id.llDeleteContainer)
        LinearLayout llDeleteContainer;
        @Bind(R.id.tvFileSize)
        TextView tvFileSize;
        @Bind(R.id.rlAnimationContainer)
        RelativeLayout rlAnimationContainer;
        @Bind(R.id.ivAnimation)
        ImageView ivAnimation;
        @Bind(R.id.ivPhoto)
        ImageView ivPhoto;
        @Bind(R.id.tvBoughtIndicator)
        TextView tvBoughtIndicator;
        @Bind(R.id.tvSongName)
        TextView tvSongName;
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

    public static class FooterViewHolder extends ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Non-null songs come before nulls, and two songs compare by name ignoring case, so names must
     * be non-null.
     */
    private class AToZSongComparator implements Comparator<SongModel> {

        @Override
        public int compare(SongModel lhs, SongModel rhs) {
            if (lhs != null && rhs == null) {
                return -1;
            } else if (lhs == null && rhs == null) {
                return 0;
            } else if (lhs == null && rhs != null) {
                return 1;
            }

            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }

    private class ZToASongComparator implements Comparator<SongModel> {

        @Override
        public int compare(SongModel lhs, SongModel rhs) {
            if (lhs != null && rhs == null) {
                return -1;
            } else if (lhs == null && rhs == null) {
                return 0;
            } else if (lhs == null && rhs != null) {
                return 1;
            }

            // The case-insensitive result is negated, giving Z–A order: comparing abba with
            // Beatles yields a negative value, which becomes positive, so Beatles comes first.
            // Null songs still sort last because the null checks run before the negation.
            int res = String.CASE_INSENSITIVE_ORDER.compare(lhs.getName(), rhs.getName());

            if (res != 0) {
                res = res * (-1);
            }

            return res;
        }
    }
}
