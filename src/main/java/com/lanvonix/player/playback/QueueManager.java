package com.lanvonix.player.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.lanvonix.db.models.SongModel;
import com.lanvonix.player.MusicProvider;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.ContainerSize;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The playing queue, built from MusicProvider's active list (shuffled or not), and the index of
 * the current item in it. Queue ids are the positions in the queue.
 */
public class QueueManager {

    private final Context context;
    private final MusicProvider musicProvider;
    private final MetadataUpdateListener listener;
    private List<MediaSessionCompat.QueueItem> playingQueue = new ArrayList<>();
    private int currentIndex;
    /**
     * Picasso keeps only a weak reference to its target, so the pending art load is held here.
     */
    private Target artTarget;

    public QueueManager(Context context, MusicProvider musicProvider, MetadataUpdateListener listener) {
        this.context = context.getApplicationContext();
        this.musicProvider = musicProvider;
        this.listener = listener;
    }

    public List<MediaSessionCompat.QueueItem> getPlayingQueue() {
        return playingQueue;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCurrentQueueSize() {
        return playingQueue.size();
    }

    public MediaSessionCompat.QueueItem getCurrentMusic() {
        if (!inQueue(currentIndex)) {
            return null;
        }
        return playingQueue.get(currentIndex);
    }

    /**
     * Moves by amount (0 keeps the item). An index outside the queue leaves it unchanged and
     * gives false. The caller starts the playback.
     */
    public boolean skipQueuePosition(int amount) {
        int index = currentIndex + amount;
        if (!inQueue(index)) {
            return false;
        }
        currentIndex = index;
        return true;
    }

    /**
     * Moves to the index and tells the listener, which starts playing it. An index outside the
     * queue gives false.
     */
    public boolean setCurrentQueueItem(int index) {
        if (!inQueue(index)) {
            return false;
        }
        currentIndex = index;
        listener.onCurrentQueueIndexUpdated(currentIndex);
        return true;
    }

    /**
     * Moves to the item with this queue id without telling the listener: the session's
     * skip-to-queue-item handler starts the playback itself.
     */
    public boolean setCurrentQueueItem(long queueId) {
        for (int i = 0; i < playingQueue.size(); i++) {
            if (playingQueue.get(i).getQueueId() == queueId) {
                currentIndex = i;
                return true;
            }
        }
        return false;
    }

    private boolean inQueue(int index) {
        return index >= 0 && index < playingQueue.size();
    }

    public void setQueueFromMusic(String mediaId, boolean resetHistory) {
        setQueueFromMusic(mediaId, resetHistory, null);
    }

    /**
     * Rebuilds the queue from the provider's list with mediaId as the current item. A song
     * replaces the list with that song alone, and resetHistory clears the history. The caller
     * starts the playback.
     */
    public void setQueueFromMusic(String mediaId, boolean resetHistory, SongModel song) {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        int index = 0;
        for (MediaMetadataCompat metadata : musicProvider.getMediaMetadataPlayListFromSongArrayList(mediaId, resetHistory, song)) {
            if (metadata.getDescription().getMediaId().equalsIgnoreCase(mediaId)) {
                index = queue.size();
            }
            queue.add(new MediaSessionCompat.QueueItem(metadata.getDescription(), queue.size()));
        }
        playingQueue = queue;
        currentIndex = index;
        listener.onQueueUpdated(queue);
        updateMetadata();
    }

    /**
     * Publishes the current item's metadata, records it in the history and, when the metadata
     * has no art yet, loads it and publishes again.
     */
    public void updateMetadata() {
        MediaSessionCompat.QueueItem currentMusic = getCurrentMusic();
        final String musicId = currentMusic == null ? null : currentMusic.getDescription().getMediaId();
        MediaMetadataCompat metadata = musicProvider.getMediaMetadataFromPlaylist(musicId);
        if (metadata == null) {
            listener.onMetadataRetrieveError();
            return;
        }

        musicProvider.addToHistory(musicId);
        listener.onMetadataChanged(metadata);

        String artUrl = metadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI);
        if (metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART) != null || TextUtils.isEmpty(artUrl)) {
            return;
        }
        ContainerSize size = ContainerSize.getContainerSize(context, ContainerSize.PictureCategorySize.LARGE);
        artTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                musicProvider.updateMusicArt(musicId, bitmap, bitmap);
                MediaSessionCompat.QueueItem current = getCurrentMusic();
                // Published only if the song is still the current one.
                if (current != null && musicId.equals(current.getDescription().getMediaId())) {
                    listener.onMetadataChanged(musicProvider.getMediaMetadataFromPlaylist(musicId));
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Timber.w("Could not load the art of %s", musicId);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(context).load(CommonUtils.adjustPictureUrl(artUrl, size.getWidth(), size.getHeight(), Constants.DEFAULT_CROP_MODE)).into(artTarget);
    }

    public interface MetadataUpdateListener {
        void onMetadataChanged(MediaMetadataCompat metadata);

        void onMetadataRetrieveError();

        void onCurrentQueueIndexUpdated(int queueIndex);

        void onQueueUpdated(List<MediaSessionCompat.QueueItem> newQueue);
    }
}
