/*
 * Backs an expandable list whose groups are playlist sections and whose children are the songs in
 * each section. The group and child accessors read the `groups` list and return 0 or null when the
 * list, a group's song list or a position is missing, so they never throw. `getGroupView` and
 * `getChildView` inflate each row once and cache its views in a holder stored as the view's tag.
 * They then colour the row by its group's type (PAST, CURRENT or NEXT). A tap on a song row, or on
 * "add to playlist" in its popup menu, is passed to the `Callbacks` given to the constructor.
 */
package com.lanvonix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.lanvonix.R;
import com.lanvonix.db.models.PlaylistGroupModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.Utils;
import com.lanvonix.views.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public class PlaylistExpandableAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;

    private Context context;

    private Callbacks callbacks;

    /**
     * Holds the list passed to the constructor or `setGroups` by reference. Changes the caller
     * makes to that list appear the next time rows are bound.
     */
    private ArrayList<PlaylistGroupModel> groups;

    public PlaylistExpandableAdapter(Context context, ArrayList<PlaylistGroupModel> groups, Callbacks callbacks) {
        // The inflater comes from the context passed in here, so rows inherit that context's theme
        // and resources.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.callbacks = callbacks;
        setGroups(groups);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getGroupCount() {
        // Returns 0 instead of throwing when `groups` is null, so the list view sees an empty
        // adapter before data is set.
        try {
            return getGroups().size();
        } catch (Exception ignored) { }
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            // A null group, a null song list or an out-of-range `groupPosition` all give 0
            // children.
            return getGroups().get(groupPosition).getSongs().size();
        } catch (Exception ignored) { }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        try {
            return getGroups().get(groupPosition);
        } catch (Exception ignored) { }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        try {
            return getGroups().get(groupPosition).getSongs().get(childPosition);
        } catch (Exception ignored) { }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is just the position, so group 2 has id 2 whatever it contains.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the index within the group, so the first song of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View vi = convertView;
        GroupViewHolder vh;

        // A null `convertView` means no recycled row is available. Only then is the layout
        // inflated and the holder built. A recycled row reuses the holder from its tag.
        if (vi == null) {
            vi = inflater.inflate(R.layout.playlist_group_item_view, parent, false);

            vh = new GroupViewHolder();

            vh.tvPlaylistGroupName = (TextView) vi.findViewById(R.id.tvPlaylistGroupName);

            vi.setTag(vh);
        } else {
            vh = (GroupViewHolder) convertView.getTag();
        }

        final PlaylistGroupModel playlistGroup = (PlaylistGroupModel) getGroup(groupPosition);

        try {
            // When there is no context or no group at this position, the unstyled row is returned
            // as it is.
            if (context == null || playlistGroup == null) {
                return vi;
            }

            // Background and text colour are set on every bind, not only when the row is inflated.
            // A recycled row may still carry another group's colours. PAST uses a grey background
            // with grey text, CURRENT white with orange text, and NEXT white with grey text.
            switch (playlistGroup.getType()) {
                case PAST:
                    vi.setBackgroundColor(ContextCompat.getColor(context, R.color.grayF5));
                    vh.tvPlaylistGroupName.setText(context.getString(R.string.playlist_group_item_past));
                    vh.tvPlaylistGroupName.setTextColor(ContextCompat.getColor(context, R.color.gray66));
                    break;
                case CURRENT:
                    vi.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
                    vh.tvPlaylistGroupName.setText(context.getString(R.string.playlist_group_item_current));
                    vh.tvPlaylistGroupName.setTextColor(ContextCompat.getColor(context, R.color.orange));
                    break;
                case NEXT:
                    vi.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
                    vh.tvPlaylistGroupName.setText(context.getString(R.string.playlist_group_item_next));
                    vh.tvPlaylistGroupName.setTextColor(ContextCompat.getColor(context, R.color.gray66));
                    break;
            }
        } catch (Exception e) {
            // Any failure while styling is logged, and the row is still returned so the list can
            // draw.
            Timber.e(e, null);
        }

        return vi;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View vi = convertView;
        ChildViewHolder vh;

        if (vi == null) {
            vi = inflater.inflate(R.layout.song_item_view, parent, false);

            vh = new ChildViewHolder();

            vh.rlAnimationContainer = (RelativeLayout) vi.findViewById(R.id.rlAnimationContainer);
            vh.ivAnimation = (ImageView) vi.findViewById(R.id.ivAnimation);
            vh.ivPhoto = (ImageView) vi.findViewById(R.id.ivPhoto);
            vh.tvSongName = (CustomTextView) vi.findViewById(R.id.tvSongName);
            vh.tvArtistName = (TextView) vi.findViewById(R.id.tvArtistName);
            vh.tvDuration = (TextView) vi.findViewById(R.id.tvDuration);
            vh.ivMore = (ImageView) vi.findViewById(R.id.ivMore);

            vi.setTag(vh);
        } else {
            vh = (ChildViewHolder) vi.getTag();
        }

        // Null when the group or child position is out of range. The check below then returns the
        // bare recycled or new row.
        final SongModel song = (SongModel) getChild(groupPosition, childPosition);

        try {
            if (context == null || song == null) {
                return vi;
            }

            final PlaylistGroupModel playlistGroup = (PlaylistGroupModel) getGroup(groupPosition);

            // All three branches call the same animation helper and differ only in background
            // colour. A group type outside the three cases, or a missing group, leaves the
            // previous background in place.
            if (playlistGroup != null) {
                switch (playlistGroup.getType()) {
                    case PAST:
                        vi.setBackgroundColor(ContextCompat.getColor(context, R.color.grayF5));
                        SongHelper.currentPlayingSongAnimation(context, song, vh.rlAnimationContainer, vh.ivAnimation, vh.tvSongName);
                        break;
                    case CURRENT:
                        vi.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
                        SongHelper.currentPlayingSongAnimation(context, song, vh.rlAnimationContainer, vh.ivAnimation, vh.tvSongName);
                        break;
                    case NEXT:
                        vi.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
                        SongHelper.currentPlayingSongAnimation(context, song, vh.rlAnimationContainer, vh.ivAnimation, vh.tvSongName);
                        break;
                }
            }

            // Requests a 150x150 variant of the song image through `CommonUtils.adjustPictureUrl`.
            // The song placeholder is shown while loading and on load errors.
            try {
                Picasso
                    .with(context)
                    .load(CommonUtils.adjustPictureUrl(song.getImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE))
                    .placeholder(R.drawable.placeholder_song)
                    .error(R.drawable.placeholder_song)
                    .into(vh.ivPhoto);
            } catch (IllegalArgumentException e) {
                // If Picasso rejects the URL with an `IllegalArgumentException`, the placeholder
                // is set directly so the recycled row does not keep the previous song's photo.
                Timber.e(e, null);
                vh.ivPhoto.setImageResource(R.drawable.placeholder_song);
            }

            vh.tvSongName.setText(song.getName());
            vh.tvArtistName.setText(song.getArtist());

            // The duration is formatted with a fixed US locale, so the output does not change with
            // the device locale.
            vh.tvDuration.setText(Utils.formatSeconds(Locale.US, song.getDuration()));
            // `vh` is assigned in two branches, so it is not effectively final and cannot be
            // captured by the anonymous listener. This final copy can.
            final ChildViewHolder holder = vh;

            // The listener is replaced on every bind, so a recycled row always acts on the song it
            // currently shows.
            vh.ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new popup is built on each tap and anchored to the row's more icon.
                    PopupMenu popupMenu = new PopupMenu(context, holder.ivMore);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());

                    MenuItem miAddToPlaylist = popupMenu.getMenu().findItem(R.id.addToPlaylist);

                    // Only "add to playlist" is shown. The album and artist entries are hidden,
                    // but their titles are still restyled with the Roboto font.
                    if (miAddToPlaylist != null) {
                        miAddToPlaylist.setVisible(true);
                        miAddToPlaylist.setTitle(FontUtils.styleStringWithFont(context, miAddToPlaylist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                    }

                    MenuItem miSeeAlbum = popupMenu.getMenu().findItem(R.id.seeAlbum);

                    if (miSeeAlbum != null) {
                        miSeeAlbum.setVisible(false);
                        miSeeAlbum.setTitle(FontUtils.styleStringWithFont(context, miSeeAlbum.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                    }

                    MenuItem miSeeArtist = popupMenu.getMenu().findItem(R.id.seeArtist);

                    if (miSeeArtist != null) {
                        miSeeArtist.setVisible(false);
                        miSeeArtist.setTitle(FontUtils.styleStringWithFont(context, miSeeArtist.getTitle().toString(), "Roboto/Roboto-Regular.ttf"));
                    }

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Only the add-to-playlist item is handled. Returning true marks any
                            // clicked item as consumed.
                            switch (menuItem.getItemId()) {
                                case R.id.addToPlaylist:

                                    if (getCallbacks() != null) {
                                        getCallbacks().onAddToPlaylist(song);
                                    }

                                    break;
                            }

                            return true;
                        }
                    });

                    popupMenu.show();
                }
            });

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Callbacks may be null, so each use checks first and a tap does nothing
                    // without a listener.
                    if (getCallbacks() != null) {
                        getCallbacks().onItemClicked(song);
                    }
                }
            });
        } catch (Exception e) {
            // Errors while binding a song are logged, and the partly bound row is still returned.
            Timber.e(e, null);
        }

        return vi;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public Callbacks getCallbacks() {
        return callbacks;
    }

    public ArrayList<PlaylistGroupModel> getGroups() {
        return groups;
    }

    /**
     * Returns the song list of the first group whose type matches, or null if none does. The list
     * is the group's own, not a copy. Unlike the accessors above, this loop has no try, so a null
     * `groups` list throws a `NullPointerException`.
     */
    public ArrayList<SongModel> getGroupWithType(PlaylistGroupModel.Type type) {
        for (PlaylistGroupModel playlistGroup : groups) {
            if (playlistGroup.getType() == type) {
                return playlistGroup.getSongs();
            }
        }

        return null;
    }

    /**
     * Gives the index of the first group of the requested type, for use with the position-based
     * accessors, or -1 when no group has that type. A null `groups` list throws here too.
     */
    public int getGroupPositionWithType(PlaylistGroupModel.Type type) {
        for (int i = 0; i < groups.size(); ++i) {
            PlaylistGroupModel playlistGroup = groups.get(i);

            if (playlistGroup.getType() == type) {
                return i;
            }
        }

        return -1;
    }

    public void setGroups(ArrayList<PlaylistGroupModel> groups) {
        this.groups = groups;
    }

    /**
     * Walks every child through the guarded accessors, so null groups or song lists are skipped.
     * Every copy of the song is updated, so a song listed in both PAST and NEXT changes in both.
     * The favourite flag is stored as 1 or 0.
     */
    public void updateChildFavoriteStatus(int songId, boolean isFavorite) {
        for (int i = 0; i < getGroupCount(); ++i) {
            for (int j = 0; j < getChildrenCount(i); ++j) {
                SongModel song = (SongModel) getChild(i, j);

                if (song != null && song.getId() == songId) {
                    song.setIsFavorite(isFavorite ? 1 : 0);
                }
            }
        }

        // Called once after the whole pass, so the visible rows are rebound a single time.
        notifyDataSetChanged();
    }

    /**
     * Caches the song row's views found when the row is inflated, so rebinding avoids repeated
     * `findViewById` lookups.
     */
    public static class ChildViewHolder {

        private RelativeLayout rlAnimationContainer;

        private ImageView ivAnimation;

        private ImageView ivPhoto;

        private CustomTextView tvSongName;
        private TextView tvArtistName;
        private TextView tvDuration;

        private ImageView ivMore;

    }

    /**
     * Caches the header's title view for the same reason.
     */
    public static class GroupViewHolder {

        private TextView tvPlaylistGroupName;

    }

    /**
     * Receives song actions from the rows: `onAddToPlaylist` from the popup menu and
     * `onItemClicked` from a tap on the row itself.
     */
    public interface Callbacks {

        void onAddToPlaylist(SongModel song);

        void onItemClicked(SongModel song);

    }

}
