/*
 * RecyclerView adapter that lists an album's songs as plain rows or, for compilation albums, as
 * rows that also show each song's artist. The view type comes from whether the list is empty and
 * from the compilation flag; an empty list yields one placeholder row. onBindViewHolder fills a
 * row from the SongModel at its position and routes taps and popup menu choices to Callbacks. The
 * current and playing row positions are stored here but computed by SongHelper, which receives
 * this adapter. setCurrentSongPlaying relies on the position stored by the last setCurrentSong
 * call.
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
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AlbumSongsAdapter extends RecyclerView.Adapter<AlbumSongsAdapter.ViewHolder> {

    private Context context;
    private ArrayList<SongModel> dataList;
    private Callbacks callbacks;
    /**
     * Drawable resource id for the placeholder background; null means a plain white background is
     * used instead.
     */
    @DrawableRes
    private Integer emptyViewBackground;
    private boolean emptyIconUsed;
    private boolean isAlbumCompilation;

    /**
     * Both positions start at -1, meaning no row is marked, and are replaced by the values
     * SongHelper returns.
     */
    private int positionForPlayingSong = -1;
    private int positionForCurrentSong = -1;

    /**
     * The list is copied through setDataList, so the caller's later changes are not seen; a null
     * list makes that copy throw. The empty icon and compilation mode both start off.
     */
    public AlbumSongsAdapter(Context context, ArrayList<SongModel> dataList, Callbacks callbacks) {
        setContext(context);
        setDataList(dataList);
        setCallbacks(callbacks);
        setEmptyIconUsed(false);
        setAlbumCompilation(false);
    }

    @Override
    public int getItemViewType(int position) {
        // The type never depends on position, so every row of a non-empty list uses the same
        // layout.
        if (getDataList().size() == 0) {
            return USE_EMPTY_VIEW ? ViewType.EMPTY_VIEW.getId() : -1;
        } else {
            return isAlbumCompilation() ? ViewType.COMPILATION_ITEM_VIEW.getId() : ViewType.ITEM_VIEW.getId();
        }
    }

    @Override
    public int getItemCount() {
        try {
            // Example: 5 songs give 5 rows, and 0 songs give 1 placeholder row. If reading the
            // list throws, the count falls back to the same placeholder count.
            return getDataList().size() > 0 ? getDataList().size() : (USE_EMPTY_VIEW ? 1 : 0);
        } catch (Exception ex) {
            if (USE_EMPTY_VIEW) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each known type inflates its own layout; any other type falls through to null, which
        // onBindViewHolder skips.
        if (viewType == ViewType.EMPTY_VIEW.getId() && USE_EMPTY_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_available, parent, false);
            return new EmptyViewHolder(view);
        } else if (viewType == ViewType.ITEM_VIEW.getId()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_song_item_view, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == ViewType.COMPILATION_ITEM_VIEW.getId()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.compilation_album_song_item_view, parent, false);
            return new CompilationItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Guards against the null holder that onCreateViewHolder can return.
        if (viewHolder == null) {
            return;
        }
        if (viewHolder instanceof EmptyViewHolder) {
            EmptyViewHolder vh = (EmptyViewHolder) viewHolder;
            vh.tvDescription.setText(context.getString(R.string.no_songs_available));
            if (isEmptyIconUsed()) {
                // Only the left drawable is replaced; the top, right and bottom drawables already
                // on the text view are passed back unchanged. The padding is 10 dp converted to
                // pixels.
                Drawable[] drawables = vh.tvDescription.getCompoundDrawables();
                Drawable drawableLeft = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);
                vh.tvDescription.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawables[1], drawables[2], drawables[3]);
                vh.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10));
            }
            if (getEmptyViewBackground() != null) {
                vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), getEmptyViewBackground()));
            } else {
                vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }
        } else {
            // Both ItemViewHolder and CompilationItemViewHolder pass the instanceof check below,
            // because the compilation holder extends ItemViewHolder.
            final SongModel item = getDataList().get(position);
            if (viewHolder instanceof ItemViewHolder) {
                final ItemViewHolder vh = (ItemViewHolder) viewHolder;
                // Positions are shown one-based: row 0 displays 1.
                vh.tvPosition.setText(String.valueOf(position + 1));
                vh.tvName.setText(item.getName());
                // SongHelper is given this row's animation container, image and name text to show
                // or hide the playing animation for this item.
                SongHelper.currentPlayingSongAnimation(context, item, vh.rlAnimationContainer, vh.ivAnimation, vh.tvName);
                if (viewHolder instanceof CompilationItemViewHolder) {
                    ((CompilationItemViewHolder) viewHolder).tvArtistName.setText(item.getArtist());
                }
                // The fixed Locale.US is passed rather than the device locale.
                vh.tvDuration.setText(Utils.formatSeconds(Locale.US, item.getDuration()));
                vh.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new popup is built on each tap. Add to playlist and see artist are
                        // shown, see album is hidden, and each of these titles is restyled with
                        // the Roboto regular font. The null checks let the menu resource lack any
                        // of these items.
                        final PopupMenu popupMenu = new PopupMenu(getContext(), vh.ivMore);
                        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());

                        MenuItem miAddToPlaylist = popupMenu.getMenu().findItem(R.id.addToPlaylist);
                        if (miAddToPlaylist != null) {
                            miAddToPlaylist.setVisible(true);
                            miAddToPlaylist.setTitle(FontUtils.styleStringWithFont(AlbumSongsAdapter.this.getContext(), miAddToPlaylist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }
                        MenuItem miSeeAlbum = popupMenu.getMenu().findItem(R.id.seeAlbum);
                        if (miSeeAlbum != null) {
                            miSeeAlbum.setVisible(false);
                            miSeeAlbum.setTitle(FontUtils.styleStringWithFont(AlbumSongsAdapter.this.getContext(), miSeeAlbum.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }
                        MenuItem miSeeArtist = popupMenu.getMenu().findItem(R.id.seeArtist);
                        if (miSeeArtist != null) {
                            miSeeArtist.setVisible(true);
                            miSeeArtist.setTitle(FontUtils.styleStringWithFont(AlbumSongsAdapter.this.getContext(), miSeeArtist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Only the two visible actions are handled; the listener returns
                                // true for every item, so even unhandled ids count as consumed.
                                switch (menuItem.getItemId()) {
                                    case R.id.addToPlaylist:
                                        if (getCallbacks() != null) {
                                            getCallbacks().onAddToPlaylist(item);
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
                // The song is captured when the row is bound, so a click reports the bound song
                // even if the list has changed since.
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

    /**
     * Passes the previously stored current position to SongHelper and keeps the position it
     * returns.
     */
    public void setCurrentSong(String mediaId) {
        positionForCurrentSong = SongHelper.setAndDisplayCurrentSong(context, this, mediaId, getDataList(), positionForCurrentSong);
    }

    /**
     * Uses positionForCurrentSong from the last setCurrentSong call (-1 if none) and the old
     * playing position, then stores the returned playing position.
     */
    public void setCurrentSongPlaying(boolean playing) {
        positionForPlayingSong = SongHelper.setAndDisplayPlayingSong(context, this, getDataList(), positionForCurrentSong, positionForPlayingSong, playing);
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

    public void setDataList(ArrayList<SongModel> dataList) {
        // Copies the list, so the adapter owns its own ArrayList and later changes to the caller's
        // list do not affect the rows.
        this.dataList = new ArrayList<>(dataList);
    }

    /**
     * Appends new songs after the existing ones, drops duplicates by SongModel equality and keeps
     * first-seen order. For example, [A, B] plus [B, C] gives [A, B, C]. A null input is ignored,
     * and no notify call is made here.
     */
    public void addItems(List<SongModel> items) {
        if (items == null) {
            return;
        }
        Set<SongModel> uniqueItems = new LinkedHashSet<>(getDataList());
        uniqueItems.addAll(items);

        this.setDataList(new ArrayList<>(uniqueItems));
    }

    /**
     * Clears the adapter's own copy in place without notifying the RecyclerView.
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

    public boolean isAlbumCompilation() {
        return isAlbumCompilation;
    }

    public void setAlbumCompilation(boolean albumCompilation) {
        isAlbumCompilation = albumCompilation;
    }

    /**
     * Updates the first song whose id matches, storing the flag as 1 or 0, and refreshes only that
     * row. Null entries are skipped, and an unmatched id changes nothing.
     */
    public void updateItemFavoriteStatus(int id, boolean isFavorite) {
        for (int i = 0; i < getDataList().size(); i++) {
            SongModel item = getDataList().get(i);
            if (item != null && item.getId() == id) {
                item.setIsFavorite(isFavorite ? 1 : 0);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Base holder for all three row types. Binding in the constructor fills each subclass's
     * annotated fields as soon as it is created, using the binder that matches the runtime class.
     */
    public static abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * Extends ItemViewHolder so compilation rows reuse all item bindings and the item branch of
     * onBindViewHolder, adding only the artist text.
     */
    public static class CompilationItemViewHolder extends ItemViewHolder {

        @Bind(R.id.tvArtistName)
        TextView tvArtistName;

        public CompilationItemViewHolder(View itemView) {
            super(itemView);
        }

    }

    public static class ItemViewHolder extends ViewHolder {

        @Bind(R.id.rlAnimationContainer)
        RelativeLayout rlAnimationContainer;
        @Bind(R.id.ivAnimation)
        ImageView ivAnimation;
        @Bind(R.id.tvPosition)
        TextView tvPosition;
        @Bind(R.id.tvName)
        TextView tvName;
        @Bind(R.id.tvDuration)
        TextView tvDuration;
        @Bind(R.id.ivMore)
        ImageView ivMore;

        public ItemViewHolder(View itemView) {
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
     * Receives row taps and popup choices along with the bound song; the adapter checks for a null
     * callbacks object before each call.
     */
    public interface Callbacks {
        void onItemClicked(SongModel item);

        void onAddToPlaylist(SongModel item);

        void onSeeArtist(SongModel item);
    }

    /**
     * Ids returned by getItemViewType and matched in onCreateViewHolder; EMPTY_VIEW's -1 equals
     * the fallback returned when placeholders are disabled.
     */
    private enum ViewType {

        EMPTY_VIEW(-1),
        ITEM_VIEW(0),
        COMPILATION_ITEM_VIEW(1);

        private int id;

        ViewType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * When false, an empty list gives zero rows, so getItemViewType's -1 fallback is never used to
     * create a holder.
     */
    public static final boolean USE_EMPTY_VIEW = true;
}
