/*
 * Feeds a RecyclerView list of purchased songs. A non-empty list is laid out as an optional header
 * row (song count and sort spinner), one row per song, and an optional footer; an empty list shows
 * a single empty-state row instead. getItemViewType, getItemCount and onBindViewHolder all derive
 * positions from the same headerIgnored and footerIgnored flags, so they must change together.
 * User actions (picking a sort, tapping a row or a popup-menu entry) go only to the Callbacks
 * object, which does the actual sorting or navigation. setCurrentSong and setCurrentSongPlaying
 * pass the list and the stored positions to SongHelper and keep the positions it returns.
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
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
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
import com.lanvonix.utils.SpinnerInteractionListener;
import com.lanvonix.utils.Utils;
import com.lanvonix.views.ReselectableAppCompatSpinner;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class PurchasedSongsAdapter extends RecyclerView.Adapter<PurchasedSongsAdapter.ViewHolder> {

    public static final boolean USE_EMPTY_VIEW = true;

    private Context context;
    private List<SongModel> dataList;
    private Callbacks callbacks;
    /**
     * Adapter positions (header slot included) returned by SongHelper and handed back to it on the
     * next call; both start as NO_POSITION.
     */
    private int positionForPlayingSong = RecyclerView.NO_POSITION;
    private int positionForCurrentSong = RecyclerView.NO_POSITION;
    private boolean headerIgnored;
    private boolean footerIgnored;
    /**
     * Optional drawable resource for the empty-state container; when null, the container is
     * painted white instead.
     */
    @DrawableRes
    private Integer emptyViewBackground;
    private boolean emptyIconUsed;
    /**
     * Last sort chosen in the header spinner, set by the spinner listener or setCurrentFilter; it
     * stays null until one of them runs.
     */
    private SortFilterSpinnerAdapter.Filter currentFilter;
    /**
     * When true, song rows get a white background, with rounded bottom corners on the last row
     * when there is no footer; when false, rows are transparent.
     */
    private boolean itemViewBackgroundProvider;
    private int songsCount;

    /**
     * Keeps the given list itself rather than a copy, so later edits to it show after a notify
     * call. Defaults: header and footer shown, row backgrounds on, empty icon off.
     */
    public PurchasedSongsAdapter(Context context, ArrayList<SongModel> dataList, Callbacks callbacks) {
        setContext(context);
        setDataList(dataList);
        setCallbacks(callbacks);
        setHeaderIgnored(false);
        setFooterIgnored(false);
        setItemViewBackgroundProvider(true);
        setEmptyIconUsed(false);
    }

    /**
     * An empty list yields EMPTY_VIEW for any position, matching the count of 1. Otherwise
     * position 0 is the header unless it is ignored, and the footer sits right after the last
     * song. For example, 3 songs with a header gives header 0, songs 1 to 3 and footer 4; with the
     * header ignored, the footer is at 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (getDataList().size() == 0) {
            return ViewType.EMPTY_VIEW.getId();
        }

        return !isHeaderIgnored() && position == 0 ? ViewType.HEADER_VIEW.getId() :
                !isFooterIgnored() && (position == getDataList().size() + (!isHeaderIgnored() ? 1 : 0)) ? ViewType.FOOTER_VIEW.getId() :
                ViewType.ITEM_VIEW.getId();
    }

    /**
     * Adds one slot for each shown header and footer, so 3 songs with both shown gives 5. An empty
     * list, or any exception while reading it (such as a null list), gives 1 for the empty row.
     */
    @Override
    public int getItemCount() {
        try {
            if (getDataList().size() > 0) {
                return getDataList().size() + (!isHeaderIgnored() ? 1 : 0) + (isFooterIgnored() ? 0 : 1);
            }
        } catch (Exception e) {
            return 1;
        }

        return 1;
    }

    /**
     * Inflates the layout matching the type from getItemViewType. An unknown type returns null,
     * which onBindViewHolder handles by returning early.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.EMPTY_VIEW.getId()) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_available, parent, false));
        }
        else if (viewType == ViewType.HEADER_VIEW.getId()) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.purchased_songs_header_view, parent, false));
        }
        else if (viewType == ViewType.ITEM_VIEW.getId()) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.purchased_song_item_view, parent, false));
        }
        else if (viewType == ViewType.FOOTER_VIEW.getId()) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_rounded_corners_footer_view, parent, false));
        }
        else {
            return null;
        }
    }

    /**
     * Dispatches on the holder's class, not on position. Only song rows read the data list, after
     * subtracting the header slot.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        if (viewHolder == null) {
            return;
        }

        if (viewHolder instanceof EmptyViewHolder) {
            EmptyViewHolder vh = (EmptyViewHolder) viewHolder;
            vh.tvDescription.setText(context.getString(R.string.no_purchased_songs));

            if (isEmptyIconUsed()) {
                // Keeps the existing top, right and bottom compound drawables and replaces only
                // the left one with the missing-data icon, placed 10 dp from the text.
                Drawable[] compoundDrawables = vh.tvDescription.getCompoundDrawables();
                Drawable leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);
                vh.tvDescription.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
                vh.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10.0f));
            }

            if (getEmptyViewBackground() != null) {
                vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), getEmptyViewBackground()));
            }
            else {
                vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }
        }
        else if (viewHolder instanceof HeaderViewHolder) {
            // The count shows the full list size with the plural form chosen for that size (for
            // example 1 or 12), formatted with US digits.
            HeaderViewHolder vh = (HeaderViewHolder) viewHolder;

            // Songs count
            String songs = String.format(Locale.US, "%d %s",
                    getDataList().size(),
                    getContext().getResources().getQuantityString(R.plurals.purchased_songs, getDataList().size()));
            vh.tvSongsCount.setText(songs);

            // Sort filter spinner
            if (vh.sortFilterSpinnerAdapter == null) {
                // The spinner adapter is built only once per holder, so a recycled header keeps
                // its filters. Keys 0 to 3 are spinner positions: name ascending, name descending,
                // created_at ascending and created_at descending.
                SparseArray<SortFilterSpinnerAdapter.Filter> filtersData = new SparseArray<>();

                filtersData.put(0, new SortFilterSpinnerAdapter.Filter("name", "asc", getContext().getString(R.string.a_to_z).toUpperCase(Locale.US)));
                filtersData.put(1, new SortFilterSpinnerAdapter.Filter("name", "desc", getContext().getString(R.string.z_to_a).toUpperCase(Locale.US)));
                filtersData.put(2, new SortFilterSpinnerAdapter.Filter("created_at", "asc", getContext().getString(R.string.chronological).toUpperCase(Locale.US)));
                filtersData.put(3, new SortFilterSpinnerAdapter.Filter("created_at", "desc", getContext().getString(R.string.reverse_chronological).toUpperCase(Locale.US)));

                vh.sortFilterSpinnerAdapter = new SortFilterSpinnerAdapter(getContext(), filtersData, R.layout.sort_filter_spinner_item);

                vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
                // Starts on position 0, the name-ascending filter.
                vh.sSort.setSelection(0);
            }
            // Re-attaches the stored adapter if the spinner has none, covering a holder whose
            // adapter was already built earlier.
            if (vh.sSort.getAdapter() == null) {
                vh.sSort.setAdapter(vh.sortFilterSpinnerAdapter);
            }

            // Spinner interaction listener
            if (vh.spinnerInteractionListener == null) {
                // Created once per holder and reused on every rebind; the same object serves as
                // both the touch listener and the item-selected listener.
                vh.spinnerInteractionListener = new SpinnerInteractionListener() {
                    // Defaults to 0, the initial spinner selection, so picking the entry already
                    // chosen is ignored and only a change reaches onSort.
                    private int currentSelectedPosition;

                    @Override
                    public void onUserItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (currentSelectedPosition == position) {
                            return;
                        }

                        currentSelectedPosition = position;
                        // The filter is stored on the adapter before callbacks run, so
                        // getCurrentFilter already returns it inside onSort.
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
            // Both listeners are set again on every bind, after the listener is sure to exist.
            vh.sSort.setOnTouchListener(vh.spinnerInteractionListener);
            vh.sSort.setOnItemSelectedListener(vh.spinnerInteractionListener);
        }
        else if (viewHolder instanceof FooterViewHolder) {
            // Do nothing
        }
        else {
            // Converts the adapter position to a list index by removing the header slot: with the
            // header shown, position 1 maps to index 0; with it ignored, positions map directly.
            final SongModel item = getDataList().get(position - (!isHeaderIgnored() ? 1 : 0));

            if (viewHolder instanceof ItemViewHolder) {
                final ItemViewHolder vh = (ItemViewHolder) viewHolder;

                // set photo image
                try {
                    // Requests a 150 by 150 version of the cover through adjustPictureUrl, showing
                    // the song placeholder while it loads and if it fails.
                    Picasso.with(getContext())
                            .load(CommonUtils.adjustPictureUrl(item.getImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE))
                            .placeholder(R.drawable.placeholder_song)
                            .error(R.drawable.placeholder_song)
                            .into(vh.ivPhoto);
                } catch (IllegalArgumentException e) {
                    // If the load call throws IllegalArgumentException, the error is logged and
                    // the placeholder is set directly, so a recycled row does not keep the
                    // previous song's photo.
                    Timber.e(e, null);
                    vh.ivPhoto.setImageResource(R.drawable.placeholder_song);
                }

                // bought song indicator
                vh.tvBoughtIndicator.setVisibility(item.isPurchased() ? View.VISIBLE : View.GONE);
                // The size is given in pixels converted from 8.2 dp, so the badge scales with
                // screen density but not with the user's font-scale setting.
                vh.tvBoughtIndicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(getContext(), 8.2f));

                // info
                vh.tvSongName.setText(item.getName());

                // current playing song animation
                SongHelper.currentPlayingSongAnimation(context, item, vh.rlAnimationContainer, vh.ivAnimation, vh.tvSongName);

                // Artist and duration are set on every bind, overwriting whatever a recycled
                // holder showed.
                vh.tvArtistName.setText(item.getArtist());

                vh.tvDuration.setText(Utils.formatSeconds(Locale.US, item.getDuration()));

                // popup menu
                vh.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new popup is built on each tap and anchored to the more icon. Each of
                        // the three entries is made visible and its title restyled with Roboto
                        // Regular, but only if the inflated menu contains it.
                        PopupMenu popupMenu = new PopupMenu(getContext(), vh.ivMore);
                        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());

                        MenuItem miAddToPlaylist = popupMenu.getMenu().findItem(R.id.addToPlaylist);
                        if (miAddToPlaylist != null) {
                            miAddToPlaylist.setVisible(true);

                            miAddToPlaylist.setTitle(FontUtils.styleStringWithFont(getContext(),
                                    miAddToPlaylist.getTitle().toString(),
                                    "Roboto/Roboto-Regular.ttf"));
                        }
                        MenuItem miSeeAlbum = popupMenu.getMenu().findItem(R.id.seeAlbum);
                        if (miSeeAlbum != null) {
                            miSeeAlbum.setVisible(true);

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

                        // Each entry passes the song captured at bind time to its callback. Every
                        // click returns true, including IDs not listed here, so the menu treats it
                        // as handled.
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    default:
                                        break;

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

                        popupMenu.show();
                    }
                });

                // Set item background
                if (isItemViewBackgroundProvider()) {
                    // Without a footer, the last row closes the list with rounded bottom corners.
                    // For example, 3 songs with a header gives getItemCount 4, so the row at
                    // position 3 gets them.
                    if (isFooterIgnored() && position == getItemCount() - 1) {
                        vh.llMainContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_white_bottom_rounded_corners));
                    }
                    else {
                        vh.llMainContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                    }
                }
                else {
                    vh.llMainContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                }

                // On item click callback
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Row taps pass the song captured at bind time; with no callbacks set, the
                        // tap does nothing.
                        if (getCallbacks() != null) {
                            getCallbacks().onItemClicked(item);
                        }
                    }
                });
            }
        }
    }

    /**
     * Passes a copy of the list, the last current-song position and the header flag to SongHelper,
     * and stores the position it returns for the next call.
     */
    public void setCurrentSong(String currentMediaId) {
        positionForCurrentSong = SongHelper.setAndDisplayCurrentSong(context, this, currentMediaId, new ArrayList<SongModel>(getDataList()), positionForCurrentSong, isHeaderIgnored());
    }

    /**
     * Uses positionForCurrentSong as last stored by setCurrentSong, so for a new media ID
     * setCurrentSong must run before this call to target the right row. The returned playing
     * position is kept for the next call.
     */
    public void setCurrentSongPlaying(boolean isPlaying) {
        positionForPlayingSong = SongHelper.setAndDisplayPlayingSong(context, this, new ArrayList<SongModel>(getDataList()),
                positionForCurrentSong, positionForPlayingSong,
                isPlaying, isHeaderIgnored());
    }

    /**
     * Linear search by ID that updates only the first match and refreshes its row, shifted by one
     * when the header is shown. Null entries are skipped, and when nothing matches nothing
     * changes.
     */
    public void updateItemFavoriteStatus(int songId, boolean isFavorite) {
        for (int i = 0; i < getDataList().size(); i++) {
            SongModel item = getDataList().get(i);
            if (item != null && item.getId() == songId) {
                item.setIsFavorite(isFavorite ? 1 : 0);
                notifyItemChanged((!isHeaderIgnored() ? 1 : 0) + i);
                return;
            }
        }
    }

    /**
     * Empties the held list in place; if that list was passed to the constructor, the caller's
     * list is emptied too. No change notification is sent here.
     */
    public void clearDataList() {
        getDataList().clear();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Merges through a LinkedHashSet: existing order is kept, new songs are appended, and any song
     * equal to one already present is dropped. For example, [A, B] plus [B, C] gives [A, B, C]. A
     * null argument changes nothing.
     */
    public void addItems(List<SongModel> songModelList) {
        if (songModelList == null) {
            return;
        }

        LinkedHashSet<SongModel> dataSet = new LinkedHashSet<>(getDataList());
        dataSet.addAll(songModelList);
        // The result replaces the list with a new ArrayList, so the caller's original list stops
        // tracking the adapter; no notify is sent.
        setDataList(new ArrayList<SongModel>(dataSet));
    }

    public List<SongModel> getDataList() {
        return dataList;
    }

    public void setDataList(List<SongModel> dataList) {
        this.dataList = dataList;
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

    public SortFilterSpinnerAdapter.Filter getCurrentFilter() {
        return currentFilter;
    }

    public void setCurrentFilter(SortFilterSpinnerAdapter.Filter currentFilter) {
        this.currentFilter = currentFilter;
    }

    public boolean isItemViewBackgroundProvider() {
        return itemViewBackgroundProvider;
    }

    public void setItemViewBackgroundProvider(boolean itemViewBackgroundProvider) {
        this.itemViewBackgroundProvider = itemViewBackgroundProvider;
    }

    /**
     * Receives every user action from the list. The adapter checks for null before each call, so
     * with no callbacks object the action is simply dropped.
     */
    public interface Callbacks {
        void onItemClicked(SongModel songModel);

        void onSeeAlbum(SongModel songModel);

        void onSeeArtist(SongModel songModel);

        void onAddToPlaylist(SongModel songModel);

        void onSort(SortFilterSpinnerAdapter.Filter selectedSort);
    }

    /**
     * IDs returned by getItemViewType and compared in onCreateViewHolder; each of the four values
     * is distinct.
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

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class EmptyViewHolder extends ViewHolder {
        @Bind(R.id.tvDescription)
        TextView tvDescription;
        @Bind(R.id.llContainer)
        LinearLayout llContainer;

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
         * Built and attached lazily by onBindViewHolder and kept with the holder across rebinds,
         * which is why they are null-checked there.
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
        @Bind(R.id.rlAnimationContainer)
        RelativeLayout rlAnimationContainer;
        @Bind(R.id.ivPhoto)
        ImageView ivPhoto;
        @Bind(R.id.tvSongName)
        TextView tvSongName;
        @Bind(R.id.tvArtistName)
        TextView tvArtistName;
        @Bind(R.id.tvDuration)
        TextView tvDuration;
        @Bind(R.id.ivMore)
        ImageView ivMore;
        @Bind(R.id.tvBoughtIndicator)
        TextView tvBoughtIndicator;
        @Bind(R.id.ivAnimation)
        ImageView ivAnimation;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Has no bound views; onBindViewHolder leaves it exactly as inflated.
     */
    public static class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
