/*
 * Feeds a RecyclerView with playlists, framed by an optional sort header at adapter position 0 and
 * an optional rounded footer after the last item, or shows a single no-data row when the list is
 * empty. getItemViewType, getItemCount, onBindViewHolder, remove and updateItemFavoriteStatus all
 * shift list indexes by one while the header is shown, so changing the header flag moves every
 * row. Picking a new sort option in the header stores the chosen Filter and reports it through
 * Callbacks.onSort. Tapping a row reports onItemClicked, and the delete entry in a row's popup
 * reports onItemRemoved. The adapter holds its own list built from the one passed in, and addItems
 * merges into it.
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
import com.lanvonix.adapters.SortFilterSpinnerAdapter.Filter;
import com.lanvonix.db.models.PlaylistModel;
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

@SuppressWarnings({"unused", "WeakerAccess"})
public class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistsAdapter.ViewHolder> {

    // Always true here: an empty list yields one no-data row and no header or footer.
    public static final boolean USE_EMPTY_VIEW = true;

    private Context context;
    private ArrayList<PlaylistModel> dataList;
    // Decides which sort options the header offers and whether the more icon and delete entry can
    // show, which only USER allows.
    private PlaylistModel.Type type;
    // Null until the user picks a different sort option; getCurrentFilter supplies a default while
    // it is null.
    private Filter currentFilter;
    private Callbacks callbacks;
    // When false, the header takes position 0 and every item sits one position later.
    private boolean headerIgnored;
    // When false, the footer takes the position right after the last item.
    private boolean footerIgnored;
    // When true, hides the more icon and delete entry even for USER playlists.
    private boolean disableMoreSpinner;
    // Drawable resource for the empty row's container; null paints it plain white.
    @DrawableRes
    private Integer emptyViewBackground;
    // When true, rows get white or bottom-rounded backgrounds; when false, they are transparent.
    private boolean itemViewBackgroundProvider;
    // When true, the empty row's text gets a missing-data icon on its left.
    private boolean emptyIconUsed;

    // dataList is copied, so it must not be null. Defaults: header and footer shown, row
    // backgrounds painted, no empty icon, and the more icon enabled.
    public PlaylistsAdapter(Context context, ArrayList<PlaylistModel> dataList, PlaylistModel.Type type,
                            Callbacks callbacks) {
        setContext(context);
        setDataList(dataList);
        setType(type);
        setCallbacks(callbacks);
        setHeaderIgnored(false);
        setFooterIgnored(false);
        setItemViewBackgroundProvider(true);
        setEmptyIconUsed(false);
        disableMoreSpinner(false);
    }

    // Example with header and footer shown and 3 playlists: position 0 is HEADER, 1 to 3 are ITEM,
    // and 4 (3 + 1) is FOOTER. With the header ignored, the footer moves to position 3. An empty
    // list returns EMPTY_VIEW for every position.
    @Override
    public int getItemViewType(int position) {
        if (USE_EMPTY_VIEW && getDataList().size() == 0) {
            return ViewType.EMPTY_VIEW.getId();
        }
        return (!isHeaderIgnored() && position == 0 ? ViewType.HEADER_VIEW :
                (!isFooterIgnored() && position == getDataList().size() + (!isHeaderIgnored() ? 1 : 0) ?
                        ViewType.FOOTER_VIEW : ViewType.ITEM_VIEW)).getId();
    }

    // Three playlists with header and footer give 3 + 1 + 1 = 5, and an empty list gives 1 for the
    // no-data row. Any exception while reading the list also yields that single row.
    @Override
    public int getItemCount() {
        try {
            return getDataList().size() > 0 ? getDataList().size() + (!isHeaderIgnored() ? 1 : 0)
                    + (!isFooterIgnored() ? 1 : 0) : USE_EMPTY_VIEW ? 1 : 0;
        } catch (Exception exc) {
            return USE_EMPTY_VIEW ? 1 : 0;
        }
    }

    // Inflates the layout for the id from getItemViewType, and returns null for an id outside the
    // four ViewType values.
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.EMPTY_VIEW.getId()) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_available,
                    parent, false));
        } else if (viewType == ViewType.HEADER_VIEW.getId()) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.playlists_header_view,
                    parent, false));
        } else if (viewType == ViewType.ITEM_VIEW.getId()) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_item_view,
                    parent, false));
        } else if (viewType == ViewType.FOOTER_VIEW.getId()) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.bottom_rounded_corners_footer_view, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        if (holder instanceof EmptyViewHolder) {
            final EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.tvDescription.setText(context.getString(R.string.no_playlists_available));

            if (isEmptyIconUsed()) {
                // Keeps the top, right and bottom compound drawables already on the text view and
                // replaces only the left one, spaced 10dp from the text.
                final Drawable[] compoundDrawables = emptyViewHolder.tvDescription.getCompoundDrawables();
                final Drawable leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);
                emptyViewHolder.tvDescription.setCompoundDrawablesWithIntrinsicBounds(
                        leftDrawable, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
                emptyViewHolder.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10.0F));
            }

            if (getEmptyViewBackground() != null) {
                emptyViewHolder.llContainer.setBackground(ContextCompat.getDrawable(getContext(),
                        getEmptyViewBackground()));
            } else {
                emptyViewHolder.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(),
                        android.R.color.white));
            }

        } else if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // The sort adapter is built once per header holder. RECOMMENDED adds a first option
            // with an empty sort field, so index 0 means a different filter for that type. Labels
            // are upper-cased with Locale.US, so their casing does not follow the device locale.
            if (headerViewHolder.sortFilterSpinnerAdapter == null) {
                final SparseArray<Filter> filtersData = new SparseArray<>();

                if (this.type == PlaylistModel.Type.RECOMMENDED) {
                    filtersData.put(0, new Filter("", "asc", getContext().getString(
                            R.string.most_listened_to).toUpperCase(Locale.US)));
                    filtersData.put(1, new Filter("name", "asc", getContext().getString(
                            R.string.a_to_z).toUpperCase(Locale.US)));
                    filtersData.put(2, new Filter("name", "desc", getContext().getString(
                            R.string.z_to_a).toUpperCase(Locale.US)));
                } else {
                    filtersData.put(0, new Filter("name", "asc", getContext().getString(
                            R.string.a_to_z).toUpperCase(Locale.US)));
                    filtersData.put(1, new Filter("name", "desc", getContext().getString(
                            R.string.z_to_a).toUpperCase(Locale.US)));
                }

                headerViewHolder.sortFilterSpinnerAdapter = new SortFilterSpinnerAdapter(getContext(), filtersData,
                        R.layout.sort_filter_spinner_item);
                headerViewHolder.sSort.setAdapter(headerViewHolder.sortFilterSpinnerAdapter);
                // Starts on index 0, which matches the listener's initial currentSelectedPosition
                // of 0, so this first selection is not reported as a change.
                headerViewHolder.sSort.setSelection(0);
            }

            // Reattaches the holder's own adapter if the spinner has none.
            if (headerViewHolder.sSort.getAdapter() == null) {
                headerViewHolder.sSort.setAdapter(headerViewHolder.sortFilterSpinnerAdapter);
            }
            // The listener is created once per holder and reused on later binds, so its remembered
            // position survives rebinding.
            if (headerViewHolder.spinnerInteractionListener == null) {
                headerViewHolder.spinnerInteractionListener = new SpinnerInteractionListener() {
                    private int currentSelectedPosition;

                    @Override
                    public void onUserItemSelected(AdapterView<?> parent, @SuppressWarnings(
                            "unusedarguments")View view, int pos, long id) {
                        if (currentSelectedPosition == pos) { // Same sort option selected again
                            return;
                        }
                        currentSelectedPosition = pos;
                        // The Filter is stored on the adapter first, so getCurrentFilter returns
                        // it even when no callbacks are set.
                        currentFilter = (Filter) parent.getAdapter().getItem(pos);
                        if (getCallbacks() != null) {
                            getCallbacks().onSort(currentFilter);
                        }
                    }

                    @Override
                    public void onUserNothingSelected(@SuppressWarnings("UnusedParameters") AdapterView<?> parent) {}
                };
            }
            // The same object is registered as both the touch listener and the item-selected
            // listener.
            headerViewHolder.sSort.setOnTouchListener(headerViewHolder.spinnerInteractionListener);
            headerViewHolder.sSort.setOnItemSelectedListener(headerViewHolder.spinnerInteractionListener);
        } else if (holder instanceof FooterViewHolder) {
            // The footer has nothing to bind
        } else {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Removes the header offset: with the header shown, position 1 maps to list index 0.
            final PlaylistModel item = getDataList().get(position - (!isHeaderIgnored() ? 1 : 0));

            try {
                // Requests a 150x150 version of the image URL through
                // CommonUtils.adjustPictureUrl. The placeholder shows while loading and on load
                // failure.
                Picasso.with(getContext())
                        .load(CommonUtils.adjustPictureUrl(item.getImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE))
                        .placeholder(R.drawable.placeholder_song)
                        .error(R.drawable.placeholder_song)
                        .into(itemViewHolder.ivPhoto);
            } catch (IllegalArgumentException ex) {
                // If building the request throws IllegalArgumentException, the error is logged and
                // the placeholder is set directly.
                Timber.e(ex, null);
                itemViewHolder.ivPhoto.setImageResource(R.drawable.placeholder_song);
            }

            itemViewHolder.tvPlaylistName.setText(item.getName());
            // Shown only for USER playlists while the more spinner is not disabled.
            itemViewHolder.ivMore.setVisibility(getType().equals(PlaylistModel.Type.USER) && !isDisableMoreSpinner() ?
                    View.VISIBLE : View.GONE);
            // A new listener on each bind captures this row's item, so a recycled holder reports
            // the playlist it currently shows.
            itemViewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View ivMoreView) {
                    // The popup is anchored to the more icon. The delete entry follows the icon's
                    // visibility rule, and its title is restyled with Roboto Regular.
                    final PopupMenu popupMenu = new PopupMenu(getContext(), itemViewHolder.ivMore);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_playlists_more, popupMenu.getMenu());

                    final MenuItem miDeletePlaylist = popupMenu.getMenu().findItem(R.id.deletePlaylist);
                    if (miDeletePlaylist != null) {
                        miDeletePlaylist.setVisible(getType().equals(PlaylistModel.Type.USER) && !isDisableMoreSpinner());
                        //noinspection ConstantConditions
                        miDeletePlaylist.setTitle(FontUtils.styleStringWithFont(getContext(),
                                miDeletePlaylist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                    }

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @SuppressWarnings("SwitchStatementWithTooFewBranches")
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Only the delete entry triggers a callback, and it only reports the
                            // item without removing it. Returning true marks every click as
                            // handled.
                            switch (menuItem.getItemId()) {
                                case R.id.deletePlaylist:
                                    if (getCallbacks() != null) {
                                        getCallbacks().onItemRemoved(item);
                                    }
                                    break;
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });

            if (isItemViewBackgroundProvider()) {
                // Without a footer, the last row gets bottom-rounded corners. Example: header
                // shown, 3 items and footer ignored give a count of 4, so position 3 is rounded
                // and positions 1 and 2 are white.
                if (isFooterIgnored() && position == getItemCount() - 1) {
                    itemViewHolder.llMainContainer.setBackground(ContextCompat.getDrawable(getContext(),
                            R.drawable.bg_white_bottom_rounded_corners));
                } else {
                    itemViewHolder.llMainContainer.setBackgroundColor(ContextCompat.getColor(getContext(),
                            android.R.color.white));

                }
            } else {
                itemViewHolder.llMainContainer.setBackgroundColor(ContextCompat.getColor(getContext(),
                        android.R.color.transparent));
            }

            // The whole row reports the item bound on this pass.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getCallbacks() != null) {
                        getCallbacks().onItemClicked(item);
                    }
                }
            });
        }
    }

    // Deletes playlists whose id matches and notifies the RecyclerView of each removal. position
    // starts at list index 0's adapter position, which is 1 while the header is shown. A null or
    // empty list returns without changes.
    public void remove(int id) {
        if (getDataList() == null || getDataList().isEmpty()) {
            return;
        }
        Iterator<PlaylistModel> iterator = getDataList().iterator();
        int position = !isHeaderIgnored() ? 1 : 0;
        PlaylistModel playlist;
        while (iterator.hasNext()) {
            playlist = iterator.next();
            if (playlist == null) {
                continue;
            }
            if (playlist.getId() == id) {
                iterator.remove();
                notifyItemRemoved(position);
            }
            position++;
        }
    }

    private Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public ArrayList<PlaylistModel> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<PlaylistModel> dataList) {
        // Stores a new list holding the same elements, so adding to or clearing either list leaves
        // the other unchanged. It does not notify the RecyclerView.
        this.dataList = new ArrayList<>(dataList);
    }

    public void addItems(List<PlaylistModel> dataList) {
        if (dataList == null) {
            return;
        }

        // The LinkedHashSet keeps existing items first in order and appends only new items not
        // equal to one already present; [A, B] plus [B, C] gives [A, B, C]. No notify call is
        // made, and a null argument changes nothing.
        final LinkedHashSet<PlaylistModel> dataSet = new LinkedHashSet<>(getDataList());
        dataSet.addAll(dataList);
        setDataList(new ArrayList<>(dataSet));
    }

    public void clearDataList() {
        // Empties the adapter's own list in place without notifying the RecyclerView.
        getDataList().clear();
    }

    public PlaylistModel.Type getType() {
        return type;
    }

    public void setType(PlaylistModel.Type type) {
        this.type = type;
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

    public void disableMoreSpinner(boolean disableMoreSpinner) {
        this.disableMoreSpinner = disableMoreSpinner;
    }

    public boolean isDisableMoreSpinner() {
        return disableMoreSpinner;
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

    // Before any user choice, returns a new name-ascending Filter each call, whose label is not
    // upper-cased like the spinner labels.
    public Filter getCurrentFilter() {
        return currentFilter == null ?
                new Filter("name", "asc", getContext().getString(R.string.a_to_z)) : currentFilter;
    }

    public boolean isItemViewBackgroundProvider() {
        return itemViewBackgroundProvider;
    }

    public void setItemViewBackgroundProvider(boolean itemViewBackgroundProvider) {
        this.itemViewBackgroundProvider = itemViewBackgroundProvider;
    }

    // Updates only the first matching playlist, storing 1 or 0 on the model, then refreshes its
    // adapter position. Example: list index 2 with the header shown refreshes position 3.
    public void updateItemFavoriteStatus(int playlistId, boolean isFavorite) {
        for (int i = 0; i < getDataList().size(); i++) {
            final PlaylistModel item = getDataList().get(i);
            if (item == null) {
                continue;
            }
            if (item.getId() == playlistId) {
                item.setIsFavorite(isFavorite ? 1 : 0); // Update entity value
                notifyItemChanged(i + (!isHeaderIgnored() ? 1 : 0));
                break;
            }
        }
    }

    // These ids are the view types given to RecyclerView, and onCreateViewHolder maps each one
    // back to its layout.
    private enum ViewType {
        EMPTY_VIEW(-1), ITEM_VIEW(0), HEADER_VIEW(1), FOOTER_VIEW(2);

        private int id;

        ViewType(int viewTypeId) {
            this.id = viewTypeId;
        }

        public int getId() {
            return id;
        }
    }

    // Binding in the constructor sets every @Bind field before onBindViewHolder touches it.
    @SuppressWarnings("CanBeFinal")
    public static abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @SuppressWarnings("CanBeFinal")
    public static class EmptyViewHolder extends ViewHolder {

        @Bind(R.id.llContainer)
        LinearLayout llContainer;
        @Bind(R.id.tvDescription)
        TextView tvDescription;

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    @SuppressWarnings("CanBeFinal")
    public static class HeaderViewHolder extends ViewHolder {

        @Bind(R.id.sSort)
        ReselectableAppCompatSpinner sSort;

        /**
         * Kept on the holder so the spinner adapter and listener are built once and reused when
         * the holder is rebound.
         */
        public SortFilterSpinnerAdapter sortFilterSpinnerAdapter;
        public SpinnerInteractionListener spinnerInteractionListener;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    @SuppressWarnings("CanBeFinal")
    public static class ItemViewHolder extends ViewHolder {

        @Bind(R.id.llMainContainer)
        LinearLayout llMainContainer;
        @Bind(R.id.ivPhoto)
        ImageView ivPhoto;
        @Bind(R.id.tvPlaylistName)
        TextView tvPlaylistName;
        @Bind(R.id.ivMore)
        ImageView ivMore;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    // Has no bound fields; onBindViewHolder leaves it as inflated.
    @SuppressWarnings("CanBeFinal")
    public static class FooterViewHolder extends ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    // Each method is called only while callbacks is non-null. onItemRemoved does not remove
    // anything itself; the list changes only through remove or the data setters.
    public interface Callbacks {

        void onItemClicked(PlaylistModel item);

        void onItemRemoved(PlaylistModel item);

        void onSort(Filter filter);
    }
}
