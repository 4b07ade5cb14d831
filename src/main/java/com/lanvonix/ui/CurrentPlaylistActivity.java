/*
 * Shows the playback queue as an expandable list of up to three groups, past songs, the current
 * song and upcoming songs, read from MusicProvider and PlaybackManager. onCreate binds the views,
 * styles the toolbar and builds the list through setPlaylist. The same rebuild runs again when the
 * media controller connects and on every playback state or metadata change, so the list is
 * recreated each time rather than edited. The adapter reports taps and add-to-playlist requests
 * back to this activity, and favorite changes are passed down to the adapter without a rebuild.
 */
package com.lanvonix.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.SpannableString;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.adapters.PlaylistExpandableAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.models.PlaylistGroupModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.interfaces.ToolbarTitleFormatter;
import com.lanvonix.player.MusicProvider;
import com.lanvonix.player.playback.PlaybackManager;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.Broadcasters;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.ImplementedMapEntry;
import com.lanvonix.utils.NetworkUtils;

import java.util.ArrayList;

import timber.log.Timber;

public class CurrentPlaylistActivity extends BaseActivity implements PlaylistExpandableAdapter.Callbacks, ToolbarTitleFormatter {

    /**
     * Filled by ButterKnife.bind in onCreate and null before that call.
     */
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.exlvPlaylist) ExpandableListView exlvPlaylist;

    /**
     * Rebuilt on each setPlaylist call, in the order PAST, CURRENT, NEXT, with PAST and NEXT left
     * out when they have no songs.
     */
    private ArrayList<PlaylistGroupModel> playlistGroup;
    private PlaylistExpandableAdapter playlistExpandableAdapter;

    // Overriden Methods
    // -----------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_playlist);
        // Must follow setContentView, since the views are looked up in the inflated layout.
        ButterKnife.bind(this);

        if (toolbar != null) {
            // Title
            toolbar.setTitle(formatToolbarTitle(getString(R.string.title_playlist)));

            // Toolbar Layout
            setSupportActionBar(toolbar);

            // Navigation Button
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_gray1a));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Backgrounds
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_white_bottom_stroke_graycc));
            }

            // Elevation
            ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(this, 4.0F));
        }
        // First build; onMediaControllerConnected rebuilds it once the controller is available to
        // report playing state.
        setPlaylist();
    }

    // Methods
    // -----------------------------------------------------------------------------------------------------

    private void setPlaylist() {
        // Playlist Group
        playlistGroup = preparePlaylistGroup();

        // Playlist
        playlistExpandableAdapter = new PlaylistExpandableAdapter(this, playlistGroup, this);
        exlvPlaylist.setAdapter(playlistExpandableAdapter);
        // Every group is expanded, and the group click listener below keeps the groups from
        // collapsing.
        for(int i = 0; i < playlistGroup.size(); i++){
            exlvPlaylist.expandGroup(i);
        }

        // Selection
        int currentIndex = playlistExpandableAdapter.getGroupPositionWithType(PlaylistGroupModel.Type.CURRENT);
        if(currentIndex != -1){
            if(playlistExpandableAdapter.getGroupPositionWithType(PlaylistGroupModel.Type.PAST) != -1) { // If has past songs
                // Flat rows run PAST header, then each past song, so with 3 past songs the
                // selection is row 4, the CURRENT group's header.
                currentIndex = MusicProvider.getInstance().getHistoryWithoutTheLastSong().size() + 1; // Add 1 item for the header
                exlvPlaylist.setSelection(currentIndex);
            } else {
                // When the list was built, PAST was left out only if history was empty, so this is
                // usually 0, the top row.
                currentIndex = MusicProvider.getInstance().getHistoryWithoutTheLastSong().size();
                exlvPlaylist.setSelection(currentIndex);
            }
        }

        // Click Events
        // Disable click on group indicator
        exlvPlaylist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so a tap on a header never collapses its
                // group.
                return true;
            }
        });
    }

    @NonNull
    private ArrayList<PlaylistGroupModel> preparePlaylistGroup() {
        // Never null; if a step below throws, the groups added so far are returned, possibly none.
        ArrayList<PlaylistGroupModel> list = new ArrayList<>();

        try {
            // Current Playing Song
            ArrayList<SongModel> currentSongList = new ArrayList<>();
            MediaSessionCompat.QueueItem currentQueueItem = PlaybackManager.getInstance().getQueueManager().getCurrentMusic();
            // If player is not completely stopped
            String mediaId = "";
            if (currentQueueItem != null) {
                mediaId = currentQueueItem.getDescription().getMediaId();
                SongModel songModel = MusicProvider.getInstance().getCurrentSongFromPlaylist(mediaId);
                // Set Player State
                try {
                    MediaControllerCompat mediaControllerCompat = getMediaControllerCompat();
                    // Without a connected controller or a state, the song's playing flag is left
                    // unchanged.
                    if (mediaControllerCompat != null && mediaControllerCompat.getPlaybackState() != null) { // If controller is not disconnected
                        songModel.setPlaying(mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
                    }
                } catch (Exception e) {
                    Timber.e(e, null);
                }
                songModel.setCurrentSong(true);
                currentSongList.add(songModel);
            }

            // Past Songs History
            if (!MusicProvider.getInstance().getHistoryWithoutTheLastSong().isEmpty()) {
                ArrayList<SongModel> playedSongs = MusicProvider.getInstance().getHistoryWithoutTheLastSong();
                if (playedSongs != null){
                    // Past entries are reset so that only the CURRENT row can show as current or
                    // playing; null entries are skipped.
                    for (SongModel song : playedSongs) {
                        if (song == null) {
                            continue;
                        }
                        song.setCurrentSong(false);
                        song.setPlaying(false);
                    }
                }
                // Added before CURRENT so that past songs sit above the current one, which the
                // selection row count in setPlaylist relies on.
                list.add(new PlaylistGroupModel(PlaylistGroupModel.Type.PAST, playedSongs));
            }

            // Add Current Playlist Group
            list.add(new PlaylistGroupModel(PlaylistGroupModel.Type.CURRENT, currentSongList));

            // Next Songs
            ArrayList<SongModel> nextSongs;
            // In shuffle mode the current song is excluded by media id; otherwise the songs after
            // the queue's current index are taken.
            if (PlaybackManager.getInstance().isShuffleMode()) { // Shuffled Playlist
                nextSongs = MusicProvider.getInstance().getShuffledPlaylistWithoutTheCurrentSong(mediaId);
            } else { // Normal Playlist
                int currentIndex = PlaybackManager.getInstance().getQueueManager().getCurrentIndex();
                nextSongs = MusicProvider.getInstance().getNextSongsFromPlaylist(currentIndex);
            }
            // Add Next Playlist Group
            if (nextSongs != null && !nextSongs.isEmpty()) { // If there are next songs avaiable
                list.add(new PlaylistGroupModel(PlaylistGroupModel.Type.NEXT, nextSongs));
            }
        } catch (Exception e) {
            Timber.e(e, null);
        }

        return list;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Animation
        overridePendingTransition(R.anim.animation_enter_from_left, R.anim.animation_exit_from_left);
    }

    @Override
    public SpannableString formatToolbarTitle(String title) {
        title = CommonUtils.checkString(title, "");
        try {
            // Styled String
            ArrayList<ImplementedMapEntry> fontsMap = new ArrayList<>();
            // Font and color both span the whole title, for example the range {0, 8} for an
            // eight-letter title.
            fontsMap.add(new ImplementedMapEntry(new Integer[]{0, title.length()}, "Roboto/Roboto-Regular.ttf"));
            ArrayList<ImplementedMapEntry> colorsMap = new ArrayList<>();
            colorsMap.add(new ImplementedMapEntry(new Integer[]{0, title.length()}, Integer.valueOf(getFormattedToolbarTitleColor())));
            return FontUtils.styleStringWithFontsAndForegroundColors(this, title, fontsMap, colorsMap);
        } catch (Exception e) {
            Timber.e(e, null);
            // On failure the toolbar receives a null title.
            return null;
        }
    }

    @Override
    public int getFormattedToolbarTitleColor() {
        return ContextCompat.getColor(this, R.color.gray1A);
    }

    @Override
    protected void onMediaControllerConnected() {
        // Rebuilds the list now that the playing state can be read from the controller.
        setPlaylist();
    }

    @Override
    public boolean shouldConnectToMediaSession() { return true; }

    @Override
    public void onBasePlaybackStateChanged(PlaybackStateCompat state) {
        // Any state change, such as play or pause, rebuilds all groups so the playing flag stays
        // current.
        setPlaylist();
    }

    @Override
    public void onBaseMetadataChanged(MediaMetadataCompat metadata) {
        // A new track moves songs between groups, so the whole list is rebuilt.
        setPlaylist();
    }

    @Override
    public void onItemClicked(SongModel song) {
        // Playback is started through the activity's media controller, which may be null if it is
        // not connected.
        SongHelper.playThisSong(song, getMediaControllerCompat());
    }

    @Override
    public void onAddToPlaylist(SongModel song) {
        if (song == null) { return; }
        // Guards run in order: no song, not logged in (a logout broadcast is sent), offline user
        // data (a warning dialog is shown), then no network (a toast is shown).
        if (!UserHelper.getInstance(this).userIsLogged()) { Broadcasters.Logout.broadcast(this, false); return; }

        if (!UserHelper.getInstance(this).getLoggedUser().hasDataChecked()) {
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.warning),
                    true, getString(R.string.user_data_mode_is_offline));
            return;
        }

        if (!NetworkUtils.networkIsAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
            return;
        }

        // Open Add To Playlist Screen
        Intent intent = new Intent(this, AddToPlaylistActivity.class);
        // The chosen song's id is passed in the extra, and the result comes back under
        // AddToPlaylistActivity.REQUEST_CODE.
        intent.putExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", song.getId());
        startActivityForResult(intent, AddToPlaylistActivity.REQUEST_CODE);
        overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
    }

    @Override
    public void updateSongFavoriteStatus(int songId, boolean isFavorite) {
        super.updateSongFavoriteStatus(songId, isFavorite);
        ((PlaylistExpandableAdapter) exlvPlaylist.getExpandableListAdapter()).updateChildFavoriteStatus(songId, isFavorite);
    }

    @Override
    public String getGAScreenName() {
        return "Player - lista auditie";
    }
}
