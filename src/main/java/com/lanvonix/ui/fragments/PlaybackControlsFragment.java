/*
 * Mirrors the media session in a small player bar, using a MediaControllerCompat that the activity
 * hands over by calling onConnected. The controller callback pushes each metadata and playback
 * state change into the views, and the play/pause button sends pause or play through the
 * controller's transport controls. Tapping anywhere else on the bar opens the full screen player,
 * passing the current song's description when there is one. onStop unregisters the callback and
 * drops the controller, so the bar only follows the session again after the next onConnected. Bus
 * events arrive only between onResume and onPause, and a PlaySongEvent switches the activity's
 * controls to their loading look.
 */
package com.lanvonix.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvonix.R;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.eventbus.other.PlaySongEvent;
import com.lanvonix.ui.FullScreenPlayerActivity;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.ContainerSize;
import com.squareup.picasso.Picasso;
import com.squareup.otto.Subscribe;

/**
 * The mini player at the bottom of the screens with playback controls: art, song, artist and a
 * play/pause button. A tap opens the full screen player.
 */
public class PlaybackControlsFragment extends Fragment {

    private ImageView ivMiniPlayerArt;
    private TextView tvMiniPlayerTitle;
    private TextView tvMiniPlayerArtist;
    private ImageButton ibMiniPlayerPlayPause;
    /**
     * Null before the first onConnected and after onStop; every use except onConnected checks for
     * null first.
     */
    private MediaControllerCompat mediaController;
    private LocalSubscribers localSubscribers;

    /**
     * A single final instance, so the same callback can be unregistered from the controller it was
     * registered on.
     */
    private final MediaControllerCompat.Callback callback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            showPlaybackState(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            showMetadata(metadata);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playback_controls, container, false);
        ivMiniPlayerArt = (ImageView) view.findViewById(R.id.ivMiniPlayerArt);
        tvMiniPlayerTitle = (TextView) view.findViewById(R.id.tvMiniPlayerTitle);
        tvMiniPlayerArtist = (TextView) view.findViewById(R.id.tvMiniPlayerArtist);
        ibMiniPlayerPlayPause = (ImageButton) view.findViewById(R.id.ibMiniPlayerPlayPause);

        ibMiniPlayerPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no controller or no state yet there is nothing to toggle, so the tap is
                // ignored.
                if (mediaController == null || mediaController.getPlaybackState() == null) {
                    return;
                }
                // Buffering counts as playing, so a tap would pause; showPlaybackState disables
                // the button while buffering.
                if (isPlaying(mediaController.getPlaybackState())) {
                    mediaController.getTransportControls().pause();
                } else {
                    mediaController.getTransportControls().play();
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FullScreenPlayerActivity.class);
                // If the full screen player is already on top of the task, it is reused instead of
                // stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Without metadata the player starts with no description extra.
                if (mediaController != null && mediaController.getMetadata() != null) {
                    intent.putExtra(Constants.EXTRA_CURRENT_MEDIA_DESCRIPTION, mediaController.getMetadata().getDescription());
                }
                startActivity(intent);
            }
        });

        localSubscribers = new LocalSubscribers();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so PlaySongEvent is handled only while this
        // fragment is resumed.
        BusProvider.getInstance().register(localSubscribers);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops updates while hidden; the views keep the last values shown until the activity
        // calls onConnected again.
        if (mediaController != null) {
            mediaController.unregisterCallback(callback);
            mediaController = null;
        }
    }

    /**
     * Called by the activity each time its media controller connects.
     */
    public void onConnected() {
        // Detaches from the previous controller before replacing it, so a repeated connect does
        // not leave the callback on an old controller as well.
        if (mediaController != null) {
            mediaController.unregisterCallback(callback);
        }
        // Reads the controller the activity has set, so the activity must set it before calling
        // this.
        mediaController = MediaControllerCompat.getMediaController(getActivity());
        // The callback reports only later changes, so the current song and state are drawn right
        // away.
        showMetadata(mediaController.getMetadata());
        showPlaybackState(mediaController.getPlaybackState());
        mediaController.registerCallback(callback);
    }

    public void setVisibility(int visibility) {
        // Before the view is created or after it is destroyed there is nothing to show or hide, so
        // the call does nothing.
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }

    /**
     * A song was asked for and has not started yet: the button waits for its state.
     */
    public void showLoading() {
        // Only showPlaybackState enables the button again, once a state that is not buffering
        // arrives.
        ibMiniPlayerPlayPause.setEnabled(false);
    }

    private void showMetadata(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }
        tvMiniPlayerTitle.setText(metadata.getDescription().getTitle());
        tvMiniPlayerArtist.setText(metadata.getDescription().getSubtitle());
        String artUrl = metadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI);
        // The art is requested at the small picture size, resized through the adjusted URL.
        ContainerSize size = ContainerSize.getContainerSize(getActivity(), ContainerSize.PictureCategorySize.SMALL);
        // Picasso refuses an empty path; null shows the placeholder.
        Picasso.with(getActivity())
                .load(TextUtils.isEmpty(artUrl) ? null : CommonUtils.adjustPictureUrl(artUrl, size.getWidth(), size.getHeight(), Constants.DEFAULT_CROP_MODE))
                .placeholder(R.drawable.placeholder_song)
                .into(ivMiniPlayerArt);
    }

    private void showPlaybackState(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }
        ibMiniPlayerPlayPause.setImageResource(isPlaying(state) ? R.drawable.ic_pause_gray1a_24dp : R.drawable.ic_play_gray1a_24dp);
        // Example: STATE_BUFFERING shows the pause image with the button disabled; STATE_PAUSED
        // shows the play image with the button enabled.
        ibMiniPlayerPlayPause.setEnabled(state.getState() != PlaybackStateCompat.STATE_BUFFERING);
    }

    /**
     * Playing or about to play: the button pauses and shows the pause image.
     */
    private static boolean isPlaying(PlaybackStateCompat state) {
        // Any other state, such as paused, stopped or error, counts as not playing and shows the
        // play image.
        return state.getState() == PlaybackStateCompat.STATE_PLAYING
                || state.getState() == PlaybackStateCompat.STATE_BUFFERING;
    }

    private class LocalSubscribers extends AbstractSubscribers {
        /**
         * SongHelper posts it right after asking the session to play a song.
         */
        @Subscribe
        public void onPlaySongEvent(PlaySongEvent event) {
            // Skips events not meant for this class or failing the content check.
            if (event == null || !event.canBeProcessed(PlaybackControlsFragment.class)) return;
            if (!event.satisfiesContentConstraint(null)) return;

            // The accepted event is removed from EventManager by its id before the activity is
            // told to show loading.
            EventManager.getInstance().removeEvent(event.getUuid());

            ((BaseActivity) getActivity()).showPlaybackControlsLoading();
        }
    }
}
