/*
 * Shows a playlist's songs in a RecyclerView and substitutes a single placeholder row when the
 * list is empty. getItemCount and getItemViewType both depend on the list size, onCreateViewHolder
 * inflates the layout matching the view type, and onBindViewHolder fills either the placeholder or
 * a song row. Song rows send row taps and overflow-menu choices to the Callbacks listener. The
 * adapter keeps its own copy of the song list, and remove notifies the RecyclerView itself. The
 * current and playing positions are kept between calls and handed to SongHelper.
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
import com.lanvonix.db.models.PlaylistModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class PlaylistSongsAdapter extends RecyclerView.Adapter<PlaylistSongsAdapter.ViewHolder> {

    /**
     * Gives each row kind the int id that getItemViewType returns; onCreateViewHolder compares
     * against these same ids.
     */
    private enum ViewType {
        EMPTY_VIEW(-1),
        ITEM_VIEW(0);

        private int id;

        ViewType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public static final boolean USE_EMPTY_VIEW = true;

    private Context context;

    private ArrayList<SongModel> dataList;
    private Callbacks callbacks;

    private PlaylistModel.Type playlistType;

    /**
     * Both positions start at -1 and are replaced by whatever SongHelper returns on each call.
     */
    private int positionForPlayingSong = -1;
    private int positionForCurrentSong = -1;

    /**
     * Drawable resource for the placeholder row's background; null keeps the default white color.
     */
    @DrawableRes
    private Integer emptyViewBackground;

    /**
     * When true, the placeholder text gets a left-hand icon; the constructor sets it to false.
     */
    private boolean emptyIconUsed;

    /**
     * setDataList copies the given list, so passing null throws NullPointerException here, and
     * later changes to the caller's list do not reach the adapter.
     */
    public PlaylistSongsAdapter(Context context, ArrayList<SongModel> dataList, Callbacks callbacks, PlaylistModel.Type playlistType) {
        setContext(context);
        setDataList(dataList);
        setCallbacks(callbacks);
        setPlaylistType(playlistType);
        setEmptyIconUsed(false);
    }

    @Override
    public int getItemViewType(int position) {
        // With no songs, every position reports EMPTY_VIEW, and because getItemCount then returns
        // 1, only position 0 is asked.
        if (getDataList().size() == 0) {
            return ViewType.EMPTY_VIEW.id;
        }

        return ViewType.ITEM_VIEW.id;
    }

    @Override
    public int getItemCount() {
        // An empty list still counts as one row so the placeholder shows; any exception while
        // reading the list also falls back to that single row.
        try {
            if (getDataList().size() > 0) {
                return getDataList().size();
            } else {
                return 1;
            }
        } catch (Exception e) {
            return 1;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.EMPTY_VIEW.id) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.no_data_available, parent, false));
        }

        if (viewType == ViewType.ITEM_VIEW.id) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.playlist_song_item_view, parent, false));
        }

        // Unknown view types yield null, which onBindViewHolder skips.
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }

        if (holder instanceof EmptyViewHolder) {
            final EmptyViewHolder vh = (EmptyViewHolder) holder;

            vh.tvDescription.setText(context.getString(R.string.no_songs_available));

            // Set custom icon
            if (isEmptyIconUsed()) {
                // Get default drawables
                final Drawable[] currentDrawables = vh.tvDescription.getCompoundDrawables();

                // Add custom icon
                final Drawable drawableLeft = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);
                // getCompoundDrawables returns the left, top, right and bottom drawables; only the
                // left slot is replaced, and the other three are passed back unchanged.
                vh.tvDescription.setCompoundDrawablesWithIntrinsicBounds(
                        drawableLeft,
                        currentDrawables[1],
                        currentDrawables[2],
                        currentDrawables[3]
                );

                // Add left drawable padding
                vh.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10.0F));
            }

            // Check if a custom background should be used
            if (getEmptyViewBackground() != null) {
                vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), getEmptyViewBackground()));
            } else {
                vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }
        } else {
            // With a non-empty list there is no placeholder row, so positions map straight onto
            // list indices.
            final SongModel song = getDataList().get(position);
            if (holder instanceof ItemViewHolder) {
                final ItemViewHolder vh = (ItemViewHolder) holder;

                // Load photo
                try {
                    // The image URL is adjusted for a 150 by 150 request, and the placeholder
                    // drawable shows while loading and when loading fails.
                    Picasso.with(getContext())
                            .load(CommonUtils.adjustPictureUrl(song.getImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE))
                            .placeholder(R.drawable.placeholder_song)
                            .error(R.drawable.placeholder_song)
                            .into(vh.ivPhoto);
                } catch (IllegalArgumentException ex) {
                    // If building the request throws IllegalArgumentException, it is logged and
                    // the placeholder is set directly instead.
                    Timber.e(ex, null);
                    vh.ivPhoto.setImageResource(R.drawable.placeholder_song);
                }

                // Name
                vh.tvSongName.setText(song.getName());

                // Set playing animation
                SongHelper.currentPlayingSongAnimation(context, song, vh.rlAnimationContainer, vh.ivAnimation, vh.tvSongName);

                // Artist and duration
                vh.tvArtistName.setText(song.getArtist());
                // Locale.US makes the duration text come out the same whatever the device locale.
                vh.tvDuration.setText(Utils.formatSeconds(Locale.US, song.getDuration()));

                // Handles clicks on the ivMore imageview
                vh.ivMore.setOnClickListener(new View.OnClickListener() {
                    // Each bind sets a new listener that replaces the one from the row's previous
                    // song. Each tap builds a fresh menu, and the listener acts on the song object
                    // captured at this bind, not on a position.
                    @Override
                    public void onClick(View view) {
                        // Create PopupMenu
                        PopupMenu popupMenu = new PopupMenu(getContext(), vh.ivMore);
                        // Each item is made visible and retitled in Roboto Regular through
                        // FontUtils; every lookup is null-checked, so a menu resource lacking an
                        // item is tolerated.
                        popupMenu.getMenuInflater().inflate(R.menu.menu_playlist_songs_more, popupMenu.getMenu());

                        // Set font and visibility
                        MenuItem miAddToPlaylist = popupMenu.getMenu().findItem(R.id.addToPlaylist);
                        if (miAddToPlaylist != null) {
                            miAddToPlaylist.setVisible(true);
                            miAddToPlaylist.setTitle(FontUtils.styleStringWithFont(getContext(), miAddToPlaylist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }
                        MenuItem miSeeAlbum = popupMenu.getMenu().findItem(R.id.seeAlbum);
                        if (miSeeAlbum != null) {
                            miSeeAlbum.setVisible(true);
                            miSeeAlbum.setTitle(FontUtils.styleStringWithFont(getContext(), miSeeAlbum.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }

                        MenuItem miSeeArtist = popupMenu.getMenu().findItem(R.id.seeArtist);
                        if (miSeeArtist != null) {
                            miSeeArtist.setVisible(true);
                            miSeeArtist.setTitle(FontUtils.styleStringWithFont(getContext(), miSeeArtist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }

                        MenuItem miRemoveFromPlaylist = popupMenu.getMenu().findItem(R.id.removeFromPlaylist);
                        if (miRemoveFromPlaylist != null) {
                            // Removal is offered only for USER playlists; a null type hides it.
                            miRemoveFromPlaylist.setVisible(getPlaylistType() != null && getPlaylistType() == PlaylistModel.Type.USER);
                            miRemoveFromPlaylist.setTitle(FontUtils.styleStringWithFont(getContext(), miRemoveFromPlaylist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                        }

                        // Set popup click listener
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Each action passes the captured song to the matching callback if
                                // one is set; returning true marks every click, including unknown
                                // ids, as handled.
                                switch (item.getItemId()) {
                                    case R.id.addToPlaylist:
                                        if (getCallbacks() != null) {
                                            getCallbacks().onAddToPlaylist(song);
                                        }
                                        break;
                                    case R.id.seeAlbum:
                                        if (getCallbacks() != null) {
                                            getCallbacks().onSeeAlbum(song);
                                        }
                                        break;
                                    case R.id.seeArtist:
                                        if (getCallbacks() != null) {
                                            getCallbacks().onSeeArtist(song);
                                        }
                                        break;
                                    case R.id.removeFromPlaylist:
                                        if (getCallbacks() != null) {
                                            getCallbacks().onRemoveFromPlaylist(song);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                return true;
                            }
                        });

                        // Show PopupMenu
                        popupMenu.show();
                    }
                });

                // Sets appropriate background
                if (getDataList().size() == 1) {
                    // Only one song in playlist
                    vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_white_rounded_corners));
                } else if (position == 0) {
                    // First song in playlist
                    vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_white_top_rounded_corners));
                } else if (position == getItemCount() - 1) {
                    // Last song in playlist
                    vh.llContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_white_bottom_rounded_corners));
                } else {
                    // Middle rows get a plain white background. With three songs, position 0 gets
                    // top-rounded corners, 1 stays plain white and 2 gets bottom-rounded corners;
                    // a single song takes the fully rounded branch first.
                    vh.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                }

                // Handles clicks on itemview
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getCallbacks() != null) {
                            getCallbacks().onItemClicked(song);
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
      * Holder for a song row; its fields stay non-private because the ViewBinder in this package
      * assigns them directly.
      */
     public static class ItemViewHolder extends ViewHolder {
        @Bind(R.id.llContainer) LinearLayout llContainer;
        @Bind(R.id.rlAnimationContainer) RelativeLayout rlAnimationContainer;
        @Bind(R.id.ivPhoto) ImageView ivPhoto;
        @Bind(R.id.ivAnimation) ImageView ivAnimation;
        @Bind(R.id.tvSongName) TextView tvSongName;
        @Bind(R.id.tvArtistName) TextView tvArtistName;
        @Bind(R.id.tvDuration) TextView tvDuration;
        @Bind(R.id.ivMore) ImageView ivMore;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

     /**
      * Holder for the placeholder row shown when the list is empty.
      */
     public static class EmptyViewHolder extends ViewHolder {
        @Bind(R.id.llContainer) LinearLayout llContainer;
        @Bind(R.id.tvDescription) TextView tvDescription;

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Removes every song whose id matches, not just the first, and notifies each removal at its
     * current adapter position; i also counts null entries as rows. Example: ids [5, 7, 5] and
     * remove(5): the first 5 is removed at 0 and i stays 0, 7 moves i to 1, and the last 5 is
     * removed at 1, its position after the earlier removal.
     */
    public void remove(int id) {
        if (getDataList() == null || getDataList().isEmpty()) {
            return;
        }
        int i = 0;
        Iterator<SongModel> iterator = getDataList().iterator();
        while (iterator.hasNext()) {
            SongModel song = iterator.next();
            if (song == null) {
                i++;
                continue;
            }
            if (song.getId() == id) {
                iterator.remove();
                // Removing the last song swaps its row for the empty view, so refresh fully.
                if (getDataList().isEmpty()) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRemoved(i);
                }
            } else {
                // A removed song's row is taken by the next one, so only a kept row advances.
                i++;
            }
        }
    }

    /**
     * Passes the list and the previous current position to SongHelper and stores the position it
     * returns.
     */
    public void setCurrentSong(String mediaId) {
        positionForCurrentSong = SongHelper.setAndDisplayCurrentSong(context, this, mediaId, getDataList(), positionForCurrentSong);
    }

    /**
     * Reads positionForCurrentSong, which only setCurrentSong updates, so before that call
     * SongHelper receives -1 as the current position.
     */
    public void setCurrentSongPlaying(boolean isSongPlaying) {
        positionForPlayingSong = SongHelper.setAndDisplayPlayingSong(context, this, getDataList(), positionForCurrentSong, positionForPlayingSong,
                isSongPlaying);
    }

    private Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it alter the rows
     * without any notify call.
     */
    public ArrayList<SongModel> getDataList() {
        return dataList;
    }

    /**
     * Copies into a new ArrayList so the adapter never shares the caller's list; it makes no
     * notify call.
     */
    public void setDataList(ArrayList<SongModel> dataList) {
        this.dataList = new ArrayList<>(dataList);
    }

    /**
     * Appends new songs after the existing ones, drops any song equal to one already present by
     * SongModel equality, and keeps first-seen order. Example: existing [A, B] plus [B, C] gives
     * [A, B, C]. It makes no notify call.
     */
    public void addItems(List<SongModel> dataList) {
        if (dataList == null) {
            return;
        }
        LinkedHashSet<SongModel> dataSet = new LinkedHashSet<>(this.getDataList());
        dataSet.addAll(dataList);
        setDataList(new ArrayList<>(dataSet));
    }

    /**
     * Empties the list in place without notifying; once the RecyclerView refreshes, getItemCount
     * returns 1 and the placeholder row shows.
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

    public PlaylistModel.Type getPlaylistType() {
        return playlistType;
    }

    public void setPlaylistType(PlaylistModel.Type playlistType) {
        this.playlistType = playlistType;
    }

    private Integer getEmptyViewBackground() {
        return emptyViewBackground;
    }

    /**
     * Pass null to return to the plain white placeholder background; the value is read on each
     * bind of the placeholder row.
     */
    public void setEmptyViewBackground(@DrawableRes Integer emptyViewBackground) {
        this.emptyViewBackground = emptyViewBackground;
    }

    public boolean isEmptyIconUsed() {
        return emptyIconUsed;
    }

    public void setEmptyIconUsed(boolean emptyIconUsed) {
        this.emptyIconUsed = emptyIconUsed;
    }

    /**
     * Row-level events; each method receives the song bound to the tapped row.
     * onRemoveFromPlaylist can only be reached from USER playlists, because the menu item is
     * hidden for other types.
     */
    public interface Callbacks {
        void onItemClicked(SongModel song);

        void onAddToPlaylist(SongModel song);

        void onSeeAlbum(SongModel song);

        void onSeeArtist(SongModel song);

        void onRemoveFromPlaylist(SongModel song);
    }
}
