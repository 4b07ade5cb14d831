/*
 * Shows a list of songs in a RecyclerView with two extra row kinds: a single empty-state row when
 * there are no songs, and an optional footer after the last song that asks the host for more.
 * getItemCount and getItemViewType agree on that layout, onCreateViewHolder inflates the matching
 * holder, whose base constructor binds its views, and onBindViewHolder fills it and routes taps
 * and popup-menu picks to the host's Callbacks. The adapter keeps its own copy of the song list
 * plus the positions of the current and playing songs, which SongHelper reads and returns on each
 * update. Changing the list through setDataList, addItems or clearDataList sends no change notice,
 * so the caller has to notify.
 */
package com.lanvonix.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.lanvonix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.ViewHolder> {

    public static final boolean USE_EMPTY_VIEW = true;

    private ArrayList<SongModel> dataList;
    private Context context;
    private Callbacks callbacks;
    /**
     * When true the footer slot is left out of the count and never chosen as a view type; the
     * constructor starts it false, so the footer shows by default.
     */
    private boolean footerIgnored;
    /**
     * When true the empty row gets a missing-data icon to the left of its text; off by default.
     */
    private boolean emptyIconUsed;
    /**
     * Drawable resource for the empty row's background; null means plain white is used instead.
     */
    @DrawableRes
    private Integer emptyViewBackground;

    /**
     * Positions last returned by SongHelper for the playing and the current song; -1 until a song
     * has been set.
     */
    private int positionForPlayingSong = -1;
    private int positionForCurrentSong = -1;

    public SongsAdapter(Context context, ArrayList<SongModel> dataList, Callbacks callbacks) {
        setContext(context);
        setDataList(dataList);
        setCallbacks(callbacks);
        setFooterIgnored(false);
        setEmptyIconUsed(false);
    }

    /**
     * Every call site checks for a null Callbacks first, so the adapter works without one and
     * simply ignores taps.
     */
    public interface Callbacks {

        void onItemClicked(SongModel songModel);

        void onAddToPlaylist(SongModel songModel);

        void onViewMore(Class<?> fromClass);

        void onSeeAlbum(SongModel songModel);

        void onSeeArtist(SongModel songModel);
    }

    /**
     * An empty list yields the empty type for any position; otherwise the slot one past the last
     * song is the footer unless it is ignored. With three songs and the footer shown, positions 0
     * to 2 are items and 3 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (getDataList().size() == 0) {
            return ViewType.EMPTY_VIEW.getId();
        } else {
            return (!isFooterIgnored() && position == getDataList().size()) ? ViewType.FOOTER_VIEW.getId()
                    : ViewType.ITEM_VIEW.getId();
        }
    }

    /**
     * Must stay in step with getItemViewType: the songs plus one footer slot, or one row when the
     * list is empty. Three songs give 4, or 3 with the footer ignored; zero songs give 1 either
     * way, as does any exception while reading the list.
     */
    @Override
    public int getItemCount() {
        try {
            if (getDataList().size() > 0) {
                return getDataList().size() + (!isFooterIgnored() ? 1 : 0);
            }
            // one row for the empty view
            return 1;
        } catch (Exception e) {
            return 1;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type ids come from ViewType: -1 empty, 0 item, 1 footer; any other id returns null,
        // which onBindViewHolder skips.
        if (viewType == ViewType.EMPTY_VIEW.getId()) {
            return new SongsAdapter.EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_available, parent, false));
        } else if (viewType == ViewType.ITEM_VIEW.getId()) {
            return new SongsAdapter.ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.song_item_view, parent, false));
        } else if (viewType == ViewType.FOOTER_VIEW.getId()) {
            return new SongsAdapter.FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_more_footer_view, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(SongsAdapter.ViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            return;
        }
        if (viewHolder instanceof EmptyViewHolder) {
            final EmptyViewHolder vh = (EmptyViewHolder) viewHolder;
            vh.tvDescription.setText(context.getString(R.string.no_songs_available));
            // Keeps the existing top, right and bottom compound drawables (the array order is
            // left, top, right, bottom) and swaps in only the left one, with 10 dp of padding
            // between icon and text.
            if (isEmptyIconUsed()) {
                Drawable[] drawables = vh.tvDescription.getCompoundDrawables();
                Drawable drawableLeft =
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);
                vh.tvDescription.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,
                        drawables[1], drawables[2], drawables[3]);
                vh.tvDescription
                        .setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10.0F));
            }
            // The custom drawable is used when one was set, otherwise the container is painted
            // white.
            if (getEmptyViewBackground() != null) {
                Drawable drawableMain = ContextCompat.getDrawable(getContext(),
                        getEmptyViewBackground());
                vh.llContainer.setBackground(drawableMain);
            } else {
                vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(),
                        android.R.color.white));
            }
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder vh = (FooterViewHolder) viewHolder;
            vh.tvText.setText(getContext().getString(R.string.more_songs));
            // The footer passes SongsAdapter.class to onViewMore as the origin of the request.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getCallbacks() != null) {
                        getCallbacks().onViewMore(SongsAdapter.class);
                    }
                }
            });
        } else {
            // Item rows map one-to-one to list indexes; the empty and footer rows never reach this
            // branch, so position is always below the list size here.
            final SongModel item = getDataList().get(position);
            if (viewHolder instanceof ItemViewHolder) {
                final ItemViewHolder vh = (ItemViewHolder) viewHolder;
                // Requests a 150 by 150 image through CommonUtils.adjustPictureUrl with the
                // default crop mode; the placeholder shows while loading and on failure, and an
                // IllegalArgumentException thrown while building the request is logged and
                // answered with the same placeholder.
                try {
                    Picasso.with(getContext())
                            .load(CommonUtils.adjustPictureUrl(item.getImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE))
                            .placeholder(R.drawable.placeholder_song)
                            .error(R.drawable.placeholder_song)
                            .into(vh.ivPhoto);
                } catch (IllegalArgumentException ex) {
                    Timber.e(ex, null);
                    vh.ivPhoto.setImageResource(R.drawable.placeholder_song);
                }
                vh.tvSongName.setText(item.getName());
                SongHelper.currentPlayingSongAnimation(context, item, vh.rlAnimationContainer, vh.ivAnimation, vh.tvSongName);
                vh.tvArtistName.setText(item.getArtist());
                // Utils.formatSeconds is given Locale.US rather than the device locale.
                vh.tvDuration.setText(Utils.formatSeconds(Locale.US, item.getDuration()));
                // The popup is built anew on each tap and anchored on the more button; the three
                // entries are made visible and their titles restyled with the Roboto Regular font,
                // each lookup null-checked so a menu lacking one of those ids just skips it.
                vh.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popupMenu = new PopupMenu(getContext(), vh.ivMore);
                        popupMenu.getMenuInflater().inflate(R.menu.menu_more,
                                popupMenu.getMenu());
                        //show "Add to the playlist" if available
                        MenuItem miAddToPlaylist =
                                popupMenu.getMenu().findItem(R.id.addToPlaylist);
                        if (miAddToPlaylist != null) {
                            miAddToPlaylist.setVisible(true);
                            miAddToPlaylist.setTitle(
                                    FontUtils.styleStringWithFont(getContext(),
                                            miAddToPlaylist.getTitle().toString(),
                                            "Roboto/Roboto-Regular.ttf"));
                        }
                        //also show "See album" menu item
                        MenuItem miSeeAlbum = popupMenu.getMenu().findItem(R.id.seeAlbum);
                        if (miSeeAlbum != null) {
                            miSeeAlbum.setVisible(true);
                            miSeeAlbum.setTitle(FontUtils.styleStringWithFont(getContext(),
                                    miSeeAlbum.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }
                        //also show "See artist" menu item
                        MenuItem miSeeArtist = popupMenu.getMenu().findItem(R.id.seeArtist);
                        if (miSeeArtist != null) {
                            miSeeArtist.setVisible(true);
                            miSeeArtist.setTitle(FontUtils.styleStringWithFont(getContext(),
                                    miSeeArtist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }
                        // Choices act on the song captured when this row was bound; returning true
                        // marks every click as handled, including ids that match no case.
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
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
                                    default:
                                        break;
                                }
                                return true;
                            }
                        });
                        popupMenu.show();
                    }
                });
                // Rebinding a recycled row replaces both listeners, so a tap always refers to the
                // song the row currently shows.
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
     * Hands SongHelper the previous current position and keeps the position it returns for the
     * next call.
     */
    public void setCurrentSong(String id) {
        positionForCurrentSong = SongHelper.setAndDisplayCurrentSong(context, this, id, getDataList(), positionForCurrentSong);
    }

    /**
     * Uses positionForCurrentSong from the latest setCurrentSong call together with the previous
     * playing position, and stores the position SongHelper returns.
     */
    public void setCurrentSongPlaying(boolean isPlaying) {
        positionForPlayingSong = SongHelper.setAndDisplayPlayingSong(context, this, getDataList(), positionForCurrentSong, positionForPlayingSong, isPlaying);
    }

    private Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the adapter's own list, not a copy, so edits through it change what the adapter
     * shows.
     */
    public ArrayList<SongModel> getDataList() {
        return dataList;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter; a
     * null argument makes the ArrayList constructor throw.
     */
    public void setDataList(ArrayList<SongModel> dataList) {
        this.dataList = new ArrayList<>(dataList);
    }

    /**
     * Merges through an insertion-ordered set: existing songs keep their order, new ones follow,
     * and any song equal to one already present is dropped. For [A, B] plus [B, C] the list
     * becomes [A, B, C]. A null argument is ignored.
     */
    public void addItems(List<SongModel> dataList) {
        if (dataList == null) {
            return;
        }
        LinkedHashSet<SongModel> dataSet = new LinkedHashSet<>(getDataList());
        dataSet.addAll(dataList);
        setDataList(new ArrayList<>(dataSet));
    }

    /**
     * Empties the adapter's own list in place; once the caller refreshes, a single empty row is
     * shown.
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
     * Takes a drawable resource id, or null to return to the white background.
     */
    public void setEmptyViewBackground(Integer drawableId) {
        this.emptyViewBackground = drawableId;
    }

    public boolean isEmptyIconUsed() {
        return emptyIconUsed;
    }

    public void setEmptyIconUsed(boolean emptyIconUsed) {
        this.emptyIconUsed = emptyIconUsed;
    }

    /**
     * Fields are package-private so the binder class in this package can assign them.
     */
    public static class ItemViewHolder extends ViewHolder {

        @Bind(R.id.rlAnimationContainer)
        RelativeLayout rlAnimationContainer;
        @Bind(R.id.ivAnimation)
        ImageView ivAnimation;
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
     * Ids returned by getItemViewType and matched in onCreateViewHolder, so they must stay
     * distinct from each other.
     */
    private enum ViewType {
        EMPTY_VIEW(-1),
        ITEM_VIEW(0),
        FOOTER_VIEW(1);

        private int id;

        ViewType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

    }

    /**
     * This method updates the favorite status of a specific item in the list based on its ID.
     * It iterates through the data list to find the item and updates its favorite status to the provided boolean value.
     * After updating the item, it notifies the adapter that the item has changed.
     * If the item with the specified ID is not found, no changes are made.
     *
     * @param id the ID of the item to update.
     * @param isFavorite the new favorite status (true for favorite, false for not favorite).
     */
    public void updateItemFavoriteStatus(int id, boolean isFavorite) {
        // Iterate through the data list
        for (int i = 0; i < getDataList().size(); i++) {
            // Null entries are skipped, and only the first song whose id matches is changed; a
            // later duplicate keeps its old flag.
            SongModel item = this.getDataList().get(i);
            // Check if the current item's ID matches the specified item ID
            if (item != null && item.getId() == id) {
                item.setIsFavorite(isFavorite ? 1 : 0);    // Update the item's favorite status
                // Notify the adapter that the item at the specified position has changed
                notifyItemChanged(i);
                break;     // Exit the loop once the item is found and updated
            }
        }
    }

    /**
     * Each holder binds its annotated fields here through ButterKnife, which picks the binder for
     * the holder's runtime class, so the fields are filled before onBindViewHolder uses them.
     */
    public abstract static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }
}
