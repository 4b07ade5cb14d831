/*
 * Runs the full-screen player: it mirrors the media session's playback state and metadata into its
 * controls and sends transport commands and custom actions (repeat, shuffle, favorite) back
 * through mediaControllerCompat. mediaId, set whenever a media description arrives, is the key
 * every button uses to fetch the current SongModel from MusicProvider. Buy, download, favorite and
 * add-to-playlist gate on login, online data mode and network, then start API requests whose
 * replies arrive as bus events in LocalSubscribers, registered only between onResume and onPause.
 * Download progress comes from the downloader through FileDownloaderProgressHandler, and a
 * single-thread scheduler ticks the song seek bar while playing.
 */
package com.lanvonix.ui;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvonix.R;
import com.lanvonix.adapters.FullScreenSongSliderAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.DatabaseHelper;
import com.lanvonix.db.DatabaseManager;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedSongModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.eventbus.other.UpdateDownloadSongProgressEvent;
import com.lanvonix.helpers.SerializableRunnable;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.helpers.filedownloader.FileDownloaderHelper;
import com.lanvonix.helpers.filedownloader.FileDownloaderTaskItem;
import com.lanvonix.player.MusicProvider;
import com.lanvonix.player.listeners.SongPageChangeListener;
import com.lanvonix.player.playback.PlaybackManager;
import com.lanvonix.player.playback.QueueManager;
import com.lanvonix.player.utils.MediaUtils;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.AddRemoveFavoritesApiHelper;
import com.lanvonix.rest.helpers.AlbumDetailsApiHelper;
import com.lanvonix.rest.helpers.DownloadedSongApiHelper;
import com.lanvonix.rest.helpers.SongDetailsApiHelper;
import com.lanvonix.rest.pojos.AddRemoveFavoritesApiRequestPojo;
import com.lanvonix.rest.pojos.AlbumDetailsApiRequestPojo;
import com.lanvonix.rest.pojos.SongDetailsApiRequestPojo;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.Broadcasters;
import com.lanvonix.utils.CheckBoxInteractionListener;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.ImplementedMapEntry;
import com.lanvonix.utils.NetworkUtils;
import com.lanvonix.utils.SharedPrefsUtils;
import com.lanvonix.utils.Utils;
import com.lanvonix.views.SwipeableViewPager;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ro.ixnenia.filedownloader.AbstractTaskItem;
import ro.ixnenia.filedownloader.Task;
import ro.ixnenia.filedownloader.fileprovider.FileProviderUtils;

import timber.log.Timber;

/**
 * Player screen
 */

public class FullScreenPlayerActivity extends BaseActivity implements SongPageChangeListener.Skip {

    public static final int REQUEST_CODE = 115;
    /**
     * Request code for PurchaseActivity; onActivityResult acts on it only for result 15001, which
     * reloads the song, and 15002, which reloads the album.
     */
    public static final int BUY_REQUEST_CODE = 10001;
    /**
     * Result code set whenever a favorite change succeeds or a failed one is reverted, with the
     * song id and its favorite flag as extras for the caller.
     */
    public static final int RESULT_SONG_FAVORITE_STATUS_CHANGED = 15105;

    /**
     * Holder for Activity messages.
     */
    private static class FileDownloaderProgressHandler extends Handler {
        /**
         * Weak reference to {@link FullScreenPlayerActivity}.
         */
        private WeakReference<FullScreenPlayerActivity> weakReference;
        private Context context;

        /**
         * The activity is held only weakly because this handler is registered with the download
         * task manager, which can outlive the screen; onDestroy also removes it from that manager.
         */
        public FileDownloaderProgressHandler(Context context, FullScreenPlayerActivity activity) {
            this.context = context;
            this.weakReference = new WeakReference<FullScreenPlayerActivity>(activity);
        }

        /**
         * Turns one progress message from the downloader into the single 0–100 percentage shown on
         * the player; messages whose data bundle lacks a progress type are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            if (bundle == null || !bundle.containsKey("bundle_key_progress_type")) {
                return;
            }

            // Get the ProgressType
            Task.ProgressType progressType = (Task.ProgressType) bundle.getSerializable(
                    "bundle_key_progress_type");

            if (progressType == null) {
                return;
            }

            AbstractTaskItem taskItem = (AbstractTaskItem) msg.obj;
            // Uses the step value carried in the bundle and falls back to the task item's own
            // progress for that step when the key is absent; msg.obj is expected to be the task
            // item.
            int progressStepValue = bundle.getInt(
                    "bundle_key_progress_value",
                    taskItem.getProgress(progressType));
            int offset;
            double width;

            // Maps each step onto its slice of one bar: download fills 0–85, encryption 85–95,
            // save 95–100, and scheduled or any other type 0–33.3.
            switch (progressType) {
                case ENCRYPTION:
                    offset = 85;
                    width = 10.0;
                    break;

                case DOWNLOAD:
                    offset = 0;
                    width = 85.0;
                    break;

                case SAVE:
                    offset = 95;
                    width = 5.0;
                    break;

                case SCHEDULED:
                    offset = 0;
                    width = 33.3;
                    break;

                default:
                    super.handleMessage(msg);
                    offset = 0;
                    width = 33.3;
                    break;
            }

            // Worked: DOWNLOAD at 50 gives (int)(50*85/100)+0 = 42; ENCRYPTION at 50 gives
            // (int)5.0+85 = 90; SAVE at 100 gives 5+95 = 100. Download at 100 only reaches 85 and
            // encryption at 100 reaches 95, so only the save step produces 100.
            int progress = (int) (progressStepValue * width / 100.0) + offset;
            Timber.i("%s Task progress: %d", taskItem.getFileName(), progress);

            FullScreenPlayerActivity activity = weakReference.get();

            // Progress is only reported for the song on screen; messages for other songs are
            // logged and dropped. mediaId must parse as an integer for the event built below.
            if (activity != null && activity.mediaId != null && activity.mediaId.equals(String.valueOf(((FileDownloaderTaskItem) taskItem).getSong().getId()))) {
                UpdateDownloadSongProgressEvent event = new UpdateDownloadSongProgressEvent(new Class[]{FullScreenPlayerActivity.class}, new Integer[]{Integer.parseInt(activity.mediaId)}, progress);
                // A return to 0 after the bar has moved counts as a failed download: the event
                // skips the increasing-only check in onUpdateDownloadSongProgressEvent and carries
                // the failure flag so the download icon comes back.
                if (progress == 0 && activity.pbDownloadProgress.getProgress() > 0) {
                    event.setLowerProgressCheckIgnored(true);
                    event.setDownloadFailed(true);

                    Toast.makeText(activity, activity.getString(R.string.download_failed), Toast.LENGTH_LONG).show();
                }

                BusProvider.getInstance().post(event);

                if (progress == 100) {
                    DownloadedSongModel ds = ((FileDownloaderTaskItem) taskItem).getSong().toDownloadedSongModel(activity);
                    if (ds != null) {
                        DatabaseUtils.createOrUpdateDownloadedSong(activity, ds);
                        DownloadedSongApiHelper.request(activity, new DownloadedSongApiHelper.DownloadedSongApiRequestEvent(new Class[]{}, null, ds.getSongId()));
                    }
                }
            }
        }
    }

    /**
     * Seek bar refresh period and first delay, in milliseconds, used by scheduleSeekbarUpdate.
     */
    private static final long PROGRESS_UPDATE_INTERVAL = 1000;
    private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100;

    private FullScreenSongSliderAdapter fullScreenSongSliderAdapter;
    private SongPageChangeListener songPageChangeListener;
    private QueueManager queueManager;
    /**
     * Queue index shown when the screen was created; it seeds the pager position and the page
     * change listener.
     */
    private int currentSongPosition;
    private Drawable pauseDrawable, playDrawable;
    /**
     * Last state passed to updatePlaybackState; updateProgress returns early when it is still
     * null.
     */
    private PlaybackStateCompat playbackStateCompat;

    private AudioManager audioManager;
    private VolumeChangeContentObserver volumeChangeContentObserver;

    private TextView tvArtistName;
    private TextView tvSongName;
    private ImageView ivAddToPlaylist;
    private ImageView ivShare;
    private ImageView ivShuffle;
    private ImageView ivPlayPause;
    private ImageView ivSkipNext;
    private ImageView ivSkipPrev;
    private ImageView ivRepeat;
    private TextView tvStart;
    private TextView tvEnd;
    private SeekBar seekbarSong;
    private SeekBar seekbarVolume;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.vpSongs) SwipeableViewPager vpSongs;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.rlDownload) RelativeLayout rlDownload;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.ivDownload) ImageView ivDownload;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.rlDownloadProgressContainer) RelativeLayout rlDownloadProgressContainer;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.pbDownloadProgress) ProgressBar pbDownloadProgress;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.tvDownloadProgressPercentage) TextView tvDownloadProgressPercentage;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.ivCurrentPlaylist) ImageView ivCurrentPlaylist;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.ivBuy) ImageView ivBuy;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.llSkipPrev) LinearLayout llSkipPrev;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.llSkipNext) LinearLayout llSkipNext;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.llShare) LinearLayout llShare;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.llFirstRow) LinearLayout llFirstRow;
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.vSeparator) View vSeparator;
    private AppCompatCheckBox cbToggleFavorite;

    /**
     * Added to the task manager at the end of onCreate and removed in onDestroy; it is the only
     * source of download progress for this screen.
     */
    private FileDownloaderProgressHandler fileDownloaderProgressHandler;
    private LocalSubscribers localSubscribers;
    private boolean isShuffle;
    private int repeatMode;
    /**
     * Media id of the song on screen, as a string; handlers parse it as the integer song id and
     * give up when that fails.
     */
    private String mediaId;
    /**
     * One background thread for seek bar ticks; shut down in onDestroy, after which
     * scheduleSeekbarUpdate schedules nothing.
     */
    private final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Current periodic tick task, or null before the first schedule; cancelling it is how ticks
     * stop.
     */
    private ScheduledFuture<?> scheduledFuture;
    /**
     * Created with the activity, so it posts to the main thread; ticks from the scheduler go
     * through it so the seek bar is touched only on the UI thread.
     */
    private Handler handler = new Handler();
    private int maxVolume = 0;
    private int curVolume = 0;

    private final Runnable updateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Set as both the touch and the check-change listener on cbToggleFavorite;
     * onUserCheckedChanged sends an add request when the box becomes checked and a remove request
     * when it becomes unchecked.
     */
    private CheckBoxInteractionListener favoriteCheckBoxInteractionListener = new CheckBoxInteractionListener() {
        @Override
        public void onUserCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mediaId == null) {
                return;
            }

            // A mediaId that is not an integer ends the handler without any request.
            Integer songId = null;
            try {
                songId = Integer.parseInt(mediaId);
            } catch (Exception e) {
                Timber.e(e, null);
            }

            if (songId == null) {
                return;
            }

            SongModel song = MusicProvider.getInstance().getCurrentSongFromPlaylist(mediaId);

            if (!UserHelper.getInstance(FullScreenPlayerActivity.this).userIsLogged()) {
                // we should not allow checking cb as user has been logged out (for some reason...)
                Broadcasters.Logout.broadcast(FullScreenPlayerActivity.this, false);
                return;
            }

            // In offline data mode, and below without network, the box is put back to the song's
            // stored favorite flag (unchecked when the song is unknown) so the screen never shows
            // a change that was not sent.
            if (!UserHelper.getInstance(FullScreenPlayerActivity.this).getLoggedUser().hasDataChecked()) {
                // if user is in offline mode, just let him watch or play downloaded music and do not allow adding/removing favorites
                cbToggleFavorite.setChecked(song != null && song.isFavorite() == 1);
                AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.warning), true, getString(R.string.user_data_mode_is_offline));

                return;
            }

            if (!NetworkUtils.networkIsAvailable(FullScreenPlayerActivity.this)) {
                cbToggleFavorite.setChecked(song != null && song.isFavorite() == 1);
                Toast.makeText(FullScreenPlayerActivity.this, getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
                return;
            }

            // The progress indicator started here is stopped by LocalSubscribers when the
            // add/remove response or its API error arrives; the request is addressed to this class
            // and this song id so only this screen acts on the reply.
            startProgress();

            AddRemoveFavoritesApiRequestPojo requestData = new AddRemoveFavoritesApiRequestPojo.Builder().id(songId).build();
            AddRemoveFavoritesApiHelper.request(AddRemoveFavoritesApiHelper.Type.SONG, (isChecked) ? AddRemoveFavoritesApiHelper.Action.ADD : AddRemoveFavoritesApiHelper.Action.REMOVE,
                    FullScreenPlayerActivity.this, new AddRemoveFavoritesApiHelper.AddRemoveFavoritesApiRequestEvent(
                            new Class[]{FullScreenPlayerActivity.class}, new Integer[]{songId},
                            requestData));
        }
    };

    @OnClick(R.id.llClose)
    void close() {
        closeWithAnimation();
    }

    @OnClick(R.id.llShare)
    void share() {
        // Shares the song's share text through the system chooser; a song that is unknown or has
        // no share data makes the tap do nothing.
        SongModel song = MusicProvider.getInstance().getCurrentSongFromPlaylist(mediaId);

        if (song == null || TextUtils.isEmpty(song.getShareData())) {
            return;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21; earlier versions use
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, song.getShareData());
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.txt_share_via)));
    }

    @OnClick(R.id.ivCurrentPlaylist)
    void playlist() {
        Intent i = new Intent(FullScreenPlayerActivity.this, CurrentPlaylistActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
    }

    /**
     * Does not open the purchase screen directly: after the login, data-mode and network checks it
     * requests fresh song details with CHECK_BUY, and onSongDetailsApiResponseEvent then plays the
     * song if it is already purchased or calls startPurchaseActivity.
     */
    @OnClick(R.id.ivBuy)
    void buy() {
        SongModel song = MusicProvider.getInstance().getCurrentSongFromPlaylist(mediaId);

        if (song == null) {
            return;
        }

        if (!UserHelper.getInstance(FullScreenPlayerActivity.this).userIsLogged()) {
            // we should not allow buying songs if user is not logged
            Broadcasters.Logout.broadcast(FullScreenPlayerActivity.this, false);
            return;
        }

        if (!UserHelper.getInstance(FullScreenPlayerActivity.this).getLoggedUser().hasDataChecked()) {
            // we should not allow buying songs in offline mode
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.warning), true, getString(R.string.user_data_mode_is_offline));
            return;
        }

        if (!NetworkUtils.networkIsAvailable(FullScreenPlayerActivity.this)) {
            Toast.makeText(FullScreenPlayerActivity.this, getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
            return;
        }

        getSongDetails(song.getId(), SongDetailsApiHelper.RELOAD_TYPE.CHECK_BUY);
    }

    /**
     * Repeats buy's checks because it runs only when the details response arrives; then opens
     * PurchaseActivity for a single song with its id, album id, title, artist and image, waiting
     * for a result under BUY_REQUEST_CODE.
     */
    private void startPurchaseActivity() {
        SongModel song = MusicProvider.getInstance().getCurrentSongFromPlaylist(mediaId);

        if (song == null) {
            return;
        }

        if (!UserHelper.getInstance(FullScreenPlayerActivity.this).userIsLogged()) {
            // we should not allow buying songs if user is not logged
            Broadcasters.Logout.broadcast(FullScreenPlayerActivity.this, false);
            return;
        }

        if (!UserHelper.getInstance(FullScreenPlayerActivity.this).getLoggedUser().hasDataChecked()) {
            // we should not allow buying songs in offline mode
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.warning), true, getString(R.string.user_data_mode_is_offline));
            return;
        }

        if (!NetworkUtils.networkIsAvailable(FullScreenPlayerActivity.this)) {
            Toast.makeText(FullScreenPlayerActivity.this, getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
            return;
        }

        Intent i = new Intent(FullScreenPlayerActivity.this, PurchaseActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("com.lanvonix.INTENT_EXTRA_IS_ALBUM", false);
        b.putInt("com.lanvonix.INTENT_EXTRA_SONG_ID", song.getId());
        b.putInt("com.lanvonix.INTENT_EXTRA_ALBUM_ID", song.getAlbumId());
        b.putString("com.lanvonix.INTENT_EXTRA_TITLE", song.getName());
        b.putString("com.lanvonix.INTENT_EXTRA_ARTIST_NAME", song.getArtist());
        b.putString("com.lanvonix.INTENT_EXTRA_IMAGE", song.getImageUrl());
        i.putExtras(b);

        startActivityForResult(i, BUY_REQUEST_CODE);
    }

    /**
     * Decision order: missing song, logged-out user, offline data mode or no network stop first; a
     * completed download only refreshes the icon; a song with no task shows service unavailable; a
     * song that may not be downloaded goes to buy; otherwise the task starts, after a mobile data
     * warning when off Wi-Fi.
     */
    @OnClick(R.id.ivDownload)
    public void download() {
        SongModel song = MusicProvider.getInstance().getCurrentSongFromPlaylist(mediaId);

        if (song == null) {
            return;
        }

        if (!UserHelper.getInstance(FullScreenPlayerActivity.this).userIsLogged()) {
            // we should not allow downloading if user is not logged
            Broadcasters.Logout.broadcast(FullScreenPlayerActivity.this, false);
            return;
        }

        if (!UserHelper.getInstance(FullScreenPlayerActivity.this).getLoggedUser().hasDataChecked()) {
            // we should not allow downloading in offline mode
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.warning), true, getString(R.string.user_data_mode_is_offline));
            return;
        }

        if (!NetworkUtils.networkIsAvailable(FullScreenPlayerActivity.this)) {
            Toast.makeText(FullScreenPlayerActivity.this, getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
            return;
        }

        // Key is the downloader task built from the song; value is true only when the database row
        // and the file both exist.
        Map.Entry<FileDownloaderTaskItem, Boolean> songDownloaded = isSongDownloaded(FullScreenPlayerActivity.this, song);

        // An already downloaded song gets the orange, disabled icon and the progress bar is hidden
        // instead of downloading again.
        if (songDownloaded.getValue()) {
            // song has already been downloaded
            ivDownload.setVisibility(View.VISIBLE);
            ivDownload.setEnabled(false);
            ivDownload.setImageDrawable(ContextCompat.getDrawable(FullScreenPlayerActivity.this, R.drawable.ic_download_orange_24dp));
            rlDownloadProgressContainer.setVisibility(View.GONE);
            return;
        }

        final FileDownloaderTaskItem task = songDownloaded.getKey();
        if (task == null) {
            Toast.makeText(FullScreenPlayerActivity.this, getString(R.string.service_unavailable), Toast.LENGTH_LONG).show();
            return;
        }

        // Songs that may not be downloaded are sent through the buy flow instead.
        if (!song.canDownload()) {
            buy();
            return;
        }

        // Unless the user chose to skip this warning, a download off Wi-Fi starts only from the
        // dialog's confirm action, and only if the task manager does not already hold the task;
        // declining does nothing.
        if (!SharedPrefsUtils.skipDownloadingOnMobileNetworkAlert(FullScreenPlayerActivity.this) && !NetworkUtils.isWifiNetworkAvailable(FullScreenPlayerActivity.this)) {
            // if network is not WIFI, notify user about his mobile data usage
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.warning), false, getString(R.string.are_you_sure_to_download_song_using_mobile_data), new SerializableRunnable() {
                @Override
                public void run() {
                    // if user wants, continue downloading
                    if (!FileDownloaderHelper.getInstance(FullScreenPlayerActivity.this).getTaskManager().containsTask(task)) {
                        FileDownloaderHelper.getInstance(FullScreenPlayerActivity.this).getTaskManager().startTask(FullScreenPlayerActivity.this, task);
                    }
                }
            }, new SerializableRunnable() {
                @Override
                public void run() {
                    // user does not want to use mobile data, so we don't do anything
                }
            }, true);

            return;
        }

        // otherwise we start downloading right away
        if (!FileDownloaderHelper.getInstance(FullScreenPlayerActivity.this).getTaskManager().containsTask(task)) {
            Timber.i("XXX >> task manager does not contains task for %s", task.getFileName());
            UpdateDownloadSongProgressEvent event = new UpdateDownloadSongProgressEvent(new Class[]{FullScreenPlayerActivity.class}, new Integer[]{Integer.parseInt(mediaId)}, 0);
            event.setLowerProgressCheckIgnored(true);
            BusProvider.getInstance().post(event);
            FileDownloaderHelper.getInstance(FullScreenPlayerActivity.this).getTaskManager().startTask(FullScreenPlayerActivity.this, task);
        }
    }

    /**
     * Builds the downloader task for a song and reports whether this user's download is complete.
     * A null song, or a song with no task, gives (null, false); a logged-out user gets the task
     * with false. True needs a DownloadedSongModel row matching both song_id and the logged user's
     * hash, plus the task's file present in storage.
     */
    public static Map.Entry<FileDownloaderTaskItem, Boolean> isSongDownloaded(Context context, SongModel song) {
        if (song == null) {
            return new ImplementedMapEntry<>(null, false);
        }

        FileDownloaderTaskItem task = song.toFileDownloaderTaskItem(context);
        if (task == null) {
            return new ImplementedMapEntry<>(null, false);
        }

        boolean downloadedFlag = false;
        if (UserHelper.getInstance(context).userIsLogged()) {
            Map<String, Object> fieldValues = new HashMap<>(2);
            fieldValues.put("song_id", song.getId());
            fieldValues.put("user_hash", UserHelper.getInstance(context).getLoggedUser().getHash());

            List<DownloadedSongModel> downloadedSongs = DatabaseManager.getInstance(context).getHelper().getDownloadedSongDao().queryForFieldValues(fieldValues);
            if (downloadedSongs != null && !downloadedSongs.isEmpty()) {
                downloadedFlag = true;
            }
        }

        // checking that the song was actually downloaded and also the file exists on storage
        return new ImplementedMapEntry<>(task, downloadedFlag && FileProviderUtils.fileExists(context, task));
    }

    /**
     * Sends the repeat custom action to the playback service; the screen changes the repeat icon
     * only when a later playback state carries the "repeat" extra.
     */
    @OnClick(R.id.llRepeat)
    void repeat() {
        if (mediaControllerCompat == null) {
            return;
        }

        MediaControllerCompat.TransportControls controls = mediaControllerCompat.getTransportControls();
        controls.sendCustomAction("com.lanvonix.REPEAT", null);
    }

    @OnClick(R.id.llSkipPrev)
    void skipPrev() {
        skipToPrevious();
    }

    /**
     * Toggles by the session's reported state, not by the icon: playing or buffering pauses and
     * stops seek bar ticks, paused or stopped plays and restarts them, and any other state is only
     * logged.
     */
    @OnClick(R.id.llPlayPause)
    void playPause() {
        if (mediaControllerCompat == null) {
            return;
        }

        PlaybackStateCompat stateCompat = mediaControllerCompat.getPlaybackState();
        MediaControllerCompat.TransportControls controls = mediaControllerCompat.getTransportControls();
        if (stateCompat == null || controls == null) {
            return;
        }

        switch (stateCompat.getState()) {
            case PlaybackStateCompat.STATE_PLAYING: // fall through
            case PlaybackStateCompat.STATE_BUFFERING:
                controls.pause();
                stopSeekbarUpdate();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
                controls.play();
                scheduleSeekbarUpdate();
                break;
            default:
                Timber.d("onClick with state %d", stateCompat.getState());
        }
    }

    @OnClick(R.id.llSkipNext)
    void skipNext() {
        skipToNext();
    }

    /**
     * Sends the shuffle custom action; the shuffle icon and the pager order change only when a
     * later playback state carries the "shuffle" extra.
     */
    @OnClick(R.id.llShuffle)
    void shuffle() {
        if (mediaControllerCompat == null) {
            return;
        }

        MediaControllerCompat.TransportControls controls = mediaControllerCompat.getTransportControls();
        controls.sendCustomAction("com.lanvonix.SHUFFLE", null);
    }

    /**
     * Opens AddToPlaylistActivity for the current song after the same login, data-mode and network
     * checks as buy.
     */
    @OnClick(R.id.ivAddToPlaylist)
    void addToPlaylist() {
        SongModel song = MusicProvider.getInstance().getCurrentSongFromPlaylist(String.valueOf(mediaId));

        if (song == null) {
            return;
        }

        if (!UserHelper.getInstance(FullScreenPlayerActivity.this).userIsLogged()) {
            // we should not allow adding song to playlists if user is not logged
            Broadcasters.Logout.broadcast(FullScreenPlayerActivity.this, false);
            return;
        }

        if (!UserHelper.getInstance(FullScreenPlayerActivity.this).getLoggedUser().hasDataChecked()) {
            // we should not allow adding song to playlists in offline mode
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.warning), true, getString(R.string.user_data_mode_is_offline));
            return;
        }

        if (!NetworkUtils.networkIsAvailable(FullScreenPlayerActivity.this)) {
            Toast.makeText(FullScreenPlayerActivity.this, getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
            return;
        }

        Intent i = new Intent(FullScreenPlayerActivity.this, AddToPlaylistActivity.class);
        i.putExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", song.getId());
        startActivityForResult(i, AddToPlaylistActivity.REQUEST_CODE);
        overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
    }

    /**
     * Session callback from BaseActivity; every state change goes through updatePlaybackState, the
     * same path used when the controller connects.
     */
    @Override
    public void onBasePlaybackStateChanged(PlaybackStateCompat state) {
        Timber.d("onPlaybackstate changed %s", state);

        updatePlaybackState(state);
    }

    /**
     * Metadata changes refresh the titles, mediaId, buy and download icons and the song length;
     * null metadata is ignored.
     */
    @Override
    public void onBaseMetadataChanged(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }

        updateMediaDescription(metadata.getDescription());
        updateDuration(metadata);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_player);

        // Binding must follow setContentView because the binder looks views up in the inflated
        // layout; the views fetched by hand below are not cleared by unbind.
        ButterKnife.bind(this);

        localSubscribers = new LocalSubscribers();

        // The pager shows the playing queue at its current index; with no queue manager the
        // adapter and page listener stay null, and updatePlaybackState then skips its queue
        // refresh.
        queueManager = PlaybackManager.getInstance().getQueueManager();
        if (queueManager != null) {
            fullScreenSongSliderAdapter = new FullScreenSongSliderAdapter(this, queueManager.getPlayingQueue());
            vpSongs.setAdapter(fullScreenSongSliderAdapter);
            currentSongPosition = queueManager.getCurrentIndex();
            vpSongs.setCurrentItem(currentSongPosition);
            songPageChangeListener = new SongPageChangeListener(this, currentSongPosition);
            vpSongs.addOnPageChangeListener(songPageChangeListener);
        }

        ivAddToPlaylist = (ImageView) findViewById(R.id.ivAddToPlaylist);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        pauseDrawable = ContextCompat.getDrawable(this, R.drawable.ic_pause_gray1a_24dp);
        playDrawable = ContextCompat.getDrawable(this, R.drawable.ic_play_gray1a_24dp);
        ivShuffle = (ImageView) findViewById(R.id.ivShuffle);
        ivPlayPause = (ImageView) findViewById(R.id.ivPlayPause);
        ivSkipNext = (ImageView) findViewById(R.id.ivSkipNext);
        ivSkipPrev = (ImageView) findViewById(R.id.ivSkipPrev);
        ivRepeat = (ImageView) findViewById(R.id.ivRepeat);
        tvStart = (TextView) findViewById(R.id.tvStart);
        tvEnd = (TextView) findViewById(R.id.tvEnd);
        seekbarSong = (SeekBar) findViewById(R.id.seekbarSong);
        seekbarVolume = (SeekBar) findViewById(R.id.seekbarVolume);
        tvArtistName = (TextView) findViewById(R.id.tvArtistName);
        tvSongName = (TextView) findViewById(R.id.tvSongName);

        // Starts unchecked; the real state is set later in updatePlaybackState from the state
        // extras or the song's stored flag.
        cbToggleFavorite = (AppCompatCheckBox) findViewById(R.id.cbToggleFavorite);
        cbToggleFavorite.setButtonDrawable(ContextCompat.getDrawable(this, R.drawable.bg_fav_checkbox));
        cbToggleFavorite.setChecked(false);
        cbToggleFavorite.setOnTouchListener(favoriteCheckBoxInteractionListener);
        cbToggleFavorite.setOnCheckedChangeListener(favoriteCheckBoxInteractionListener);

        fileDownloaderProgressHandler = new FileDownloaderProgressHandler(this, this);
        // Initial download UI: gray icon visible, progress container hidden, bar at 0, so the
        // increasing-only check in onUpdateDownloadSongProgressEvent starts from 0.
        ivDownload.setVisibility(View.VISIBLE);
        ivDownload.setImageDrawable(ContextCompat.getDrawable(FullScreenPlayerActivity.this, R.drawable.ic_download_gray99_24dp));
        rlDownloadProgressContainer.setVisibility(View.GONE);
        pbDownloadProgress.setProgress(0);

        initialiseSeekBarVolume();
        volumeChangeContentObserver = new VolumeChangeContentObserver(this, new Handler(), seekbarVolume);

        initialiseSeekBarPlay();

        // The caller's media description is used only on first creation; after a recreation the
        // description comes from the controller's metadata in onMediaControllerConnected.
        if (savedInstanceState == null) {
            updateFromParams(getIntent());
        }

        // add file downloader progress handler
        // that will give us the progress from currently download tasks
        FileDownloaderHelper.getInstance(FullScreenPlayerActivity.this).getTaskManager().addExternalProgressHandler(fileDownloaderProgressHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Missing id extras default to -1. Both reloads use AFTER_BUY, whose responses replace the
        // playlist entries and start playback.
        switch (requestCode) {
            case BUY_REQUEST_CODE:
                if (resultCode == 15001) {
                    getSongDetails(data.getIntExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", -1), SongDetailsApiHelper.RELOAD_TYPE.AFTER_BUY);
                }
                if (resultCode == 15002) {
                    getAlbumDetails(data.getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1), AlbumDetailsApiHelper.RELOAD_TYPE.AFTER_BUY);
                }
            default:
                break;
        }
    }

    private void getSongDetails(int id) {
        getSongDetails(id, SongDetailsApiHelper.RELOAD_TYPE.NONE);
    }

    /**
     * Starts the progress indicator and requests song details addressed to this screen; the reload
     * type is read back from the response event to choose between playing the song and opening the
     * purchase screen.
     */
    private void getSongDetails(int id, SongDetailsApiHelper.RELOAD_TYPE reloadType) {
        startProgress();

        SongDetailsApiRequestPojo songDetailsApiRequestPojo = new SongDetailsApiRequestPojo.Builder()
                .id(id)
                .build();

        SongDetailsApiHelper.getSongDetails(FullScreenPlayerActivity.this, reloadType,
                new SongDetailsApiHelper.SongDetailsApiRequestEvent(
                        new Class[]{FullScreenPlayerActivity.class}, null, songDetailsApiRequestPojo));
    }

    /**
     * Same as getSongDetails but for an album; only an AFTER_BUY response does more than stop the
     * progress indicator.
     */
    private void getAlbumDetails(int id, AlbumDetailsApiHelper.RELOAD_TYPE reloadType) {
        startProgress();

        AlbumDetailsApiRequestPojo albumDetailsApiRequestPojo = new AlbumDetailsApiRequestPojo.Builder()
                .id(id)
                .build();

        AlbumDetailsApiHelper.getAlbumDetails(FullScreenPlayerActivity.this, reloadType,
                new AlbumDetailsApiHelper.AlbumDetailsApiRequestEvent(
                        new Class[]{FullScreenPlayerActivity.class}, null, albumDetailsApiRequestPojo));
    }

    /**
     * While the user drags, ticks are stopped so they do not pull the thumb back; the seek is sent
     * once on release and ticking resumes. onProgressChanged updates the elapsed label for both
     * drags and ticks.
     */
    private void initialiseSeekBarPlay() {
        seekbarSong.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvStart.setText(Utils.formatMillis(Locale.US, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopSeekbarUpdate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaControllerCompat == null || mediaControllerCompat.getTransportControls() == null) {
                    return;
                }

                mediaControllerCompat.getTransportControls().seekTo(seekBar.getProgress());
                scheduleSeekbarUpdate();
            }
        });

        // Tints only the progress layer orange; a progress drawable that is not a LayerDrawable
        // with a ScaleDrawable progress layer throws, which is logged and leaves the default
        // colour.
        try {
            LayerDrawable progressDrawable = (LayerDrawable) seekbarSong.getProgressDrawable();
            ScaleDrawable scaleDrawable = (ScaleDrawable) progressDrawable.findDrawableByLayerId(android.R.id.progress);

            scaleDrawable.setColorFilter(ContextCompat.getColor(this, R.color.orange), PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    /**
     * Moves the pager with the page listener detached, so a page change made by code to follow the
     * queue is not taken as a swipe, then attaches it again.
     */
    private void setViewPagerCurrentItemWithoutListeningForPageChanges(SongPageChangeListener songPageChangeListener, int item) {
        if (vpSongs != null) {
            vpSongs.removeOnPageChangeListener(songPageChangeListener);
            vpSongs.setCurrentItem(item);
            vpSongs.addOnPageChangeListener(songPageChangeListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Subscribers are registered before EventManager is asked to produce events for this
        // class, so anything it posts at that point reaches them.
        BusProvider.getInstance().register(localSubscribers);
        EventManager.getInstance().produceEvents(FullScreenPlayerActivity.class);

        // The observer watches all of Settings.System with descendants, and the seek bar is read
        // again because the volume may have changed while the screen was paused.
        getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                volumeChangeContentObserver);

        setSeekBarVolumeCurrentProgress();
    }

    private void setSeekBarVolumeCurrentProgress() {
        if (seekbarVolume != null && audioManager != null) {
            curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekbarVolume.setProgress(curVolume);
        }
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: bus handlers and the volume observer are active only while the screen
        // is in front.
        BusProvider.getInstance().unregister(localSubscribers);
        getApplicationContext().getContentResolver().unregisterContentObserver(volumeChangeContentObserver);

        super.onPause();
    }

    private void skipToPrevious() {
        if (mediaControllerCompat == null) {
            return;
        }

        MediaControllerCompat.TransportControls controls = mediaControllerCompat.getTransportControls();
        if (controls == null) {
            return;
        }

        controls.skipToPrevious();
    }

    private void skipToNext() {
        if (mediaControllerCompat == null) {
            return;
        }

        MediaControllerCompat.TransportControls controls = mediaControllerCompat.getTransportControls();
        controls.skipToNext();
    }

    /**
     * Skip callbacks for the SongPageChangeListener built with this activity; both forward to the
     * session's transport controls.
     */
    @Override
    public void next() {
        skipToNext();
    }

    @Override
    public void previous() {
        skipToPrevious();
    }

    /**
     * Syncs the screen once the controller is ready; until then the transport buttons return early
     * because mediaControllerCompat is null. Ticks start here only when the session is already
     * playing or buffering.
     */
    @Override
    protected void onMediaControllerConnected() {
        super.onMediaControllerConnected();
        PlaybackStateCompat state = mediaControllerCompat.getPlaybackState();
        updatePlaybackState(state);

        MediaMetadataCompat metadata = mediaControllerCompat.getMetadata();
        if (metadata != null) {
            updateMediaDescription(metadata.getDescription());
            updateDuration(metadata);
        }

        if (state != null && (state.getState() == PlaybackStateCompat.STATE_PLAYING || state.getState() == PlaybackStateCompat.STATE_BUFFERING)) {
            scheduleSeekbarUpdate();
        }
    }

    /**
     * Shows the description passed under com.lanvonix.CURRENT_MEDIA_DESCRIPTION, so titles and
     * mediaId are set before the controller connects.
     */
    private void updateFromParams(Intent intent) {
        if (intent != null) {
            MediaDescriptionCompat description = intent.getParcelableExtra("com.lanvonix.CURRENT_MEDIA_DESCRIPTION");
            if (description != null) {
                updateMediaDescription(description);
            }
        }
    }

    /**
     * Cancels any running tick task first so only one runs; the first tick comes after 100 ms,
     * then one every 1000 ms, each posting updateProgressTask to the main thread.
     */
    private void scheduleSeekbarUpdate() {
        stopSeekbarUpdate();

        // After onDestroy has shut the executor down, scheduling would be rejected, so it is
        // skipped.
        if (!executorService.isShutdown()) {
            scheduledFuture = executorService.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            handler.post(updateProgressTask);
                        }
                    }, PROGRESS_UPDATE_INITIAL_INTERVAL,
                    PROGRESS_UPDATE_INTERVAL,
                    TimeUnit.MILLISECONDS);
        }
    }

    private void stopSeekbarUpdate() {
        if (scheduledFuture != null) {
            // Passing false lets a tick already running finish instead of interrupting it.
            scheduledFuture.cancel(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops ticks and shuts the executor down so its thread can end; removing the handler
        // stops download messages for this activity.
        stopSeekbarUpdate();
        executorService.shutdown();

        // remove the file downloader task progress handler
        FileDownloaderHelper.getInstance(FullScreenPlayerActivity.this).getTaskManager().removeExternalProgressHandler(fileDownloaderProgressHandler);
    }

    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    /**
     * Calls the base back behaviour directly because this class's onBackPressed also comes here,
     * then plays the slide-to-top exit animation.
     */
    private void closeWithAnimation() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_enter_from_top, R.anim.animation_exit_from_top);
    }

    private void updateMediaDescription(MediaDescriptionCompat description) {
        if (description == null) {
            return;
        }
        Timber.d("updateMediaDescription called");

        // The title goes into tvArtistName and the subtitle into tvSongName.
        tvArtistName.setText(description.getTitle());
        tvSongName.setText(description.getSubtitle());

        // mediaId changes even when MusicProvider has no song for it; the icon updates below are
        // then skipped.
        mediaId = description.getMediaId();

        SongModel data = MusicProvider.getInstance().getCurrentSongFromPlaylist(mediaId);

        if (data == null) {
            return;
        }

        // Radio hides the playlist, buy, download, add-to-playlist, repeat and shuffle controls;
        // live radio also hides the first row, seek bar, time labels, skip buttons and share.
        if (data.isRadio()) {
            disableAndHideViews(ivCurrentPlaylist, ivBuy, rlDownload, ivAddToPlaylist, ivRepeat, ivShuffle);
        }

        if (data.isRadioLive()) {
            disableAndHideViews(llFirstRow, ivRepeat, ivShuffle, tvStart, tvEnd, seekbarSong,
                    vSeparator, ivSkipPrev, ivSkipNext, llShare);
        }

        // A purchased song shows the orange buy icon and the button is disabled.
        ivBuy.setImageDrawable(ContextCompat.getDrawable(FullScreenPlayerActivity.this, ((data.isPurchased()) ? R.drawable.ic_buy_orange_24dp : R.drawable.ic_buy_gray99_24dp)));
        ivBuy.setEnabled(!data.isPurchased());

        // The download button is disabled with the orange icon only when isSongDownloaded confirms
        // both the database row and the file.
        Map.Entry<FileDownloaderTaskItem, Boolean> songDownloaded = isSongDownloaded(this, data);
        ivDownload.setEnabled(!songDownloaded.getValue());
        ivDownload.setImageDrawable(ContextCompat.getDrawable(this, (songDownloaded.getValue()) ? R.drawable.ic_download_orange_24dp : R.drawable.ic_download_gray99_24dp));
    }

    /**
     * Skips null entries, so views that a layout lacks can be passed without checks.
     */
    private void disableAndHideViews(View... views) {
        if (views == null) {
            return;
        }

        for (View v : views) {
            if (v != null) {
                v.setVisibility(View.GONE);
                v.setEnabled(false);
            }
        }
    }

    private void updateDuration(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }

        Timber.d("updateDuration called");
        // Duration is milliseconds narrowed to int and becomes the seek bar max, so positions from
        // updateProgress map directly; a missing key reads as 0.
        int duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        seekbarSong.setMax(duration);
        tvEnd.setText(Utils.formatMillis(Locale.US, duration));
    }

    private void updatePlaybackState(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }

        // Stored so updateProgress has a state to fall back on.
        playbackStateCompat = state;

        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                ivPlayPause.setImageDrawable(pauseDrawable);
                scheduleSeekbarUpdate();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                ivPlayPause.setImageDrawable(this.playDrawable);
                stopSeekbarUpdate();
                break;
            case PlaybackStateCompat.STATE_NONE: // fall through
            case PlaybackStateCompat.STATE_STOPPED:
                ivPlayPause.setImageDrawable(playDrawable);
                stopSeekbarUpdate();
                break;
            // Buffering leaves the icon and the tick schedule unchanged.
            case PlaybackStateCompat.STATE_BUFFERING:
                // keep the current play/pause state while buffering
                break;
            default:
                Timber.d("Unhandled state %d", state.getState());
        }

        // Each skip button is enabled and painted dark gray when the session's action bitmask
        // includes that skip, light gray and disabled otherwise. LightingColorFilter with
        // multiplier 0xff000000 zeroes the RGB channels and adds the chosen colour, so the icon
        // becomes that solid colour.
        boolean skipNextEnabled = (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0;
        ivSkipNext.getDrawable().setColorFilter(new LightingColorFilter(0xff000000, ContextCompat.getColor(FullScreenPlayerActivity.this, ((skipNextEnabled) ? R.color.gray1A : R.color.grayCC))));
        llSkipNext.setEnabled(skipNextEnabled);

        boolean skipPrevEnabled = (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0;
        ivSkipPrev.getDrawable().setColorFilter(new LightingColorFilter(0xff000000, ContextCompat.getColor(FullScreenPlayerActivity.this, ((skipPrevEnabled) ? R.color.gray1A : R.color.grayCC))));
        llSkipPrev.setEnabled(skipPrevEnabled);

        Bundle extras = state.getExtras();
        // Extras pass through MediaUtils.getBundleWithVersionCheck; a null result leaves the
        // shuffle, repeat and favorite views as they were.
        extras = MediaUtils.getBundleWithVersionCheck(FullScreenPlayerActivity.this, extras);
        if (extras != null) {
            // In both branches the pager is refilled from the queue, whose order can change with
            // shuffle, and moved to the current index without triggering skips.
            if (extras.getBoolean("shuffle", false)) {
                isShuffle = true;
                ivShuffle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_shuffle_on_orange_24dp));

                if (queueManager != null) {
                    fullScreenSongSliderAdapter.setItems(queueManager.getPlayingQueue());
                    fullScreenSongSliderAdapter.notifyDataSetChanged();

                    setViewPagerCurrentItemWithoutListeningForPageChanges(songPageChangeListener, queueManager.getCurrentIndex());
                }
            } else {
                isShuffle = false;
                ivShuffle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_shuffle_off_gray66_24dp));

                if (queueManager != null) {
                    fullScreenSongSliderAdapter.setItems(queueManager.getPlayingQueue());
                    fullScreenSongSliderAdapter.notifyDataSetChanged();

                    setViewPagerCurrentItemWithoutListeningForPageChanges(songPageChangeListener, queueManager.getCurrentIndex());
                }
            }

            // Repeat values: 0 off with swipes allowed, 1 repeat one, 2 repeat all; -1 or a
            // missing extra shows the off icon without touching swipes.
            repeatMode = extras.getInt("repeat", -1);
            if (repeatMode > -1) {
                switch (repeatMode) {
                    case 0:
                        ivRepeat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_repeat_off_gray66_24dp));
                        vpSongs.setSwipeEnabled(true);
                        break;
                    // Repeat one enables skip next even when the session's actions left it off,
                    // and locks pager swipes.
                    case 1:
                        ivRepeat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_repeat_one_orange_24dp));
                        ivSkipNext.getDrawable().setColorFilter(new LightingColorFilter(0xff000000, ContextCompat.getColor(FullScreenPlayerActivity.this, R.color.gray1A)));
                        llSkipNext.setEnabled(true);
                        vpSongs.setSwipeEnabled(false);
                        break;
                    // Repeat all enables skip next even when the session's actions left it off,
                    // and allows swipes.
                    case 2:
                        ivSkipNext.getDrawable().setColorFilter(new LightingColorFilter(0xff000000, ContextCompat.getColor(FullScreenPlayerActivity.this, R.color.gray1A)));
                        llSkipNext.setEnabled(true);
                        ivRepeat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_repeat_all_orange_24dp));
                        vpSongs.setSwipeEnabled(true);
                        break;
                    default:
                        ivRepeat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_repeat_off_gray66_24dp));
                        break;
                }
            } else {
                ivRepeat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_repeat_off_gray66_24dp));
            }

            SongModel data = MusicProvider.getInstance().getCurrentSongFromPlaylist(String.valueOf(mediaId));
            // Checked when either the state extra says favorite or the stored song flag is 1.
            cbToggleFavorite.setChecked(extras.getBoolean("favorite", false) || (data != null && data.isFavorite() == 1));
        }
    }

    /**
     * The seek bar range equals the music stream's volume range, so progress is the stream volume
     * index itself, for example max 15 and progress 7. Every progress change, including ones set
     * by code, is written back to the stream with flags 0, so no system volume UI appears.
     */
    private void initialiseSeekBarVolume() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        seekbarVolume.setMax(maxVolume);
        seekbarVolume.setProgress(curVolume);

        seekbarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean changed) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });
    }

    /**
     * Keeps the volume seek bar in step with volume changes made outside this screen by re-reading
     * the music stream volume whenever a setting under Settings.System changes; the seek bar
     * listener then writes that same value back.
     */
    private class VolumeChangeContentObserver extends ContentObserver {
        private AudioManager audioManager;
        private SeekBar sbVolume;

        public VolumeChangeContentObserver(Context c, Handler handler, SeekBar seekBarVolume) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(AUDIO_SERVICE);
            sbVolume = seekBarVolume;
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Changes made through this observer itself are not reported back to it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (sbVolume != null) {
                sbVolume.setProgress(currentVolume);
            }
        }
    }

    private void showLoading(boolean show) {
        stopSeekbarUpdate();
    }

    /**
     * Reads the session's current position; if that throws, it logs, returns when no state was
     * ever stored, and otherwise re-reads the state and, unless paused, adds elapsed time since
     * the last position update times speed. For example 1500 ms at speed 1.0 gives 1500. The
     * result is cast to int for the seek bar.
     */
    private void updateProgress() {
        long pos = 0;

        try {
            pos = mediaControllerCompat.getPlaybackState().getPosition();
        } catch (Exception e) {
            try {
                Timber.e(e, null);

                if (playbackStateCompat == null) {
                    return;
                }

                playbackStateCompat = mediaControllerCompat.getPlaybackState();

                if (playbackStateCompat.getState() != PlaybackStateCompat.STATE_PAUSED) {
                    int timeDelta = (int) (SystemClock.elapsedRealtime() - playbackStateCompat.getLastPositionUpdateTime());
                    pos += timeDelta * playbackStateCompat.getPlaybackSpeed();
                }
            } catch (Exception e2) {
                Timber.e(e2, null);
                return;
            }
        }

        try {
            seekbarSong.setProgress((int) pos);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    /**
     * Replaces the playlist entry with the freshly loaded song, for example one that is now
     * purchased, and plays it through the media controller.
     */
    private void updateAndPlaySong(SongModel song) {
        MusicProvider.getInstance().replaceCurrentSongInPlaylist(song);
        SongHelper.playThisSong(song, getMediaControllerCompat());
    }

    @Override
    public String getGAScreenName() {
        return "Player";
    }

    /**
     * Tells BaseActivity to connect a media controller, which every transport action on this
     * screen needs.
     */
    @Override
    public boolean shouldConnectToMediaSession() {
        return true;
    }

    /**
     * Bus handlers for API replies and download progress; each checks that the event is addressed
     * to this class and, when it carries an id, to the song on screen, then removes it from
     * EventManager before acting.
     */
    private class LocalSubscribers extends AbstractSubscribers {

        @Subscribe
        public void onAddRemoveFavoriteSongApiResponseEvent(AddRemoveFavoritesApiHelper.AddRemoveFavoritesApiResponseEvent<SongModel> event) {
            if (event == null) {
                return;
            }

            SongModel song = event.getObject();
            if (song == null) {
                return;
            }

            if (!event.canBeProcessed(FullScreenPlayerActivity.class)) {
                return;
            }

            Integer songId = null;
            try {
                songId = Integer.parseInt(mediaId);
            } catch (Exception e) {
                Timber.e(e, null);
            }

            // A reply for a song no longer on screen only stops the progress indicator.
            if (songId == null || !event.satisfiesContentConstraint(songId)) {
                stopProgress();
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            SongModel currentSong = MusicProvider.getInstance().getCurrentSongFromPlaylist(String.valueOf(songId));
            if (currentSong != null) {
                // ADD sets the flag to 1 and REMOVE to 0; the downloaded-song row, if any, is
                // updated to match so offline playback shows the same state.
                currentSong.setIsFavorite((event.getAction() == AddRemoveFavoritesApiHelper.Action.ADD) ? 1 : 0);

                DatabaseHelper databaseHelper = DatabaseManager.getInstance(FullScreenPlayerActivity.this).getHelper();

                DownloadedSongModel downloadedSongModel = DatabaseUtils.getUserDownloadedSongBySongId(FullScreenPlayerActivity.this, currentSong.getId());

                if (downloadedSongModel != null) {
                    downloadedSongModel.setIsFavorite(currentSong.isFavorite());

                    databaseHelper.getDownloadedSongDao().update(downloadedSongModel);
                }

                Intent result = new Intent();
                result.putExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", currentSong.getId());
                result.putExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", currentSong.isFavorite());
                setResult(RESULT_SONG_FAVORITE_STATUS_CHANGED, result);
            }

            // The FAVORITE custom action passes the song id and new state to the playback service,
            // whose later states feed the "favorite" extra read by updatePlaybackState.
            MediaControllerCompat.TransportControls controls = mediaControllerCompat.getTransportControls();
            Bundle extras = new Bundle();

            extras.putInt("com.lanvonix.BUNDLE_SONG_ID", songId);
            extras.putBoolean("com.lanvonix.BUNDLE_IS_FAVORITE", event.getAction() == AddRemoveFavoritesApiHelper.Action.ADD);
            controls.sendCustomAction("com.lanvonix.FAVORITE", extras);

            stopProgress();
        }

        @Subscribe
        public void onSongDetailsApiResponseEvent(SongDetailsApiHelper.SongDetailsApiResponseEvent event) {
            if (event == null) {
                return;
            }

            if (event.getObject() == null) {
                return;
            }

            if (!event.canBeProcessed(FullScreenPlayerActivity.class)) {
                return;
            }

            if (!event.satisfiesContentConstraint(null)) {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            SongModel song = event.getObject().getFirstSong();
            if (song != null) {
                if (event.getReloadType() == SongDetailsApiHelper.RELOAD_TYPE.AFTER_BUY) {
                    updateAndPlaySong(song);
                } else if (event.getReloadType() == SongDetailsApiHelper.RELOAD_TYPE.CHECK_BUY) {
                    if (song.isPurchased()) {
                        updateAndPlaySong(song);
                    } else {
                        startPurchaseActivity();
                    }
                }
            }

            stopProgress();
        }

        @Subscribe
        public void onUpdateDownloadSongProgressEvent(UpdateDownloadSongProgressEvent event) {
            if (event == null) {
                return;
            }

            Integer progress = event.getObject();
            if (progress == null) {
                return;
            }

            if (!event.canBeProcessed(FullScreenPlayerActivity.class)) {
                return;
            }

            Integer songId = null;
            try {
                songId = Integer.parseInt(mediaId);
            } catch (Exception e) {
                Timber.e(e, null);
            }

            if (songId == null || !event.satisfiesContentConstraint(songId)) {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            if (!event.isLowerProgressCheckIgnored()) {
                // we don't update progress if new progress is not higher than current progress
                if (progress <= pbDownloadProgress.getProgress()) {
                    return;
                }
            }

            ivDownload.setImageDrawable(ContextCompat.getDrawable(FullScreenPlayerActivity.this, (progress == 100) ? R.drawable.ic_download_orange_24dp : R.drawable.ic_download_gray99_24dp));
            ivDownload.setVisibility((progress == 100 || event.isDownloadFailed()) ? View.VISIBLE : View.GONE);
            rlDownloadProgressContainer.setVisibility((progress == 100 || event.isDownloadFailed()) ? View.GONE : View.VISIBLE);
            pbDownloadProgress.setProgress(progress);
            tvDownloadProgressPercentage.setText(String.format(Locale.US, "%d%%", progress));
        }

        @Subscribe
        public void onAlbumDetailsApiResponseEvent(AlbumDetailsApiHelper.AlbumDetailsApiResponseEvent event) {
            if (event == null) {
                return;
            }

            if (event.getObject() == null) {
                return;
            }

            if (!event.canBeProcessed(FullScreenPlayerActivity.class)) {
                return;
            }

            if (!event.satisfiesContentConstraint(null)) {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            AlbumModel album = event.getObject().getAlbum();
            if (event.getReloadType() == AlbumDetailsApiHelper.RELOAD_TYPE.AFTER_BUY && album != null) {
                MusicProvider.getInstance().replaceCurrentSongsInPlaylist(album.getSongs());

                // This local mediaId hides the field; it comes from the queue's current item, and
                // a failure to read it leaves null, which is passed on as is.
                String mediaId = null;
                try {
                    mediaId = PlaybackManager.getInstance().getQueueManager().getCurrentMusic().getDescription().getMediaId();
                } catch (Exception e) {
                    Timber.e(e, null);
                }

                SongModel song = MusicProvider.getInstance().getCurrentSongFromPlaylist(mediaId);
                SongHelper.playThisSong(song, getMediaControllerCompat());
            }

            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {
            if (event == null) {
                return;
            }

            if (event.getObject() == null) {
                return;
            }

            if (!event.canBeProcessed(FullScreenPlayerActivity.class)) {
                return;
            }

            Integer songId = null;
            try {
                songId = Integer.parseInt(mediaId);
            } catch (Exception e) {
                Timber.e(e, null);
            }

            if (event.getObject().getUrl() != null && (event.getObject().getUrl().toString().equals(ApiServiceUtils.getAddFavoriteSongMethodUrl()) || event.getObject().getUrl().toString().equals(ApiServiceUtils.getRemoveFavoriteSongMethodUrl()))) {
                if (songId == null || !event.satisfiesContentConstraint(songId)) {
                    stopProgress();
                    return;
                }
            } else {
                if (!event.satisfiesContentConstraint(null)) {
                    return;
                }
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            Timber.i(event.getObject().toString());

            if (songId != null && event.getObject().getUrl() != null && (event.getObject().getUrl().toString().equals(ApiServiceUtils.getAddFavoriteSongMethodUrl()) || event.getObject().getUrl().toString().equals(ApiServiceUtils.getRemoveFavoriteSongMethodUrl()))) {
                // if add/remove favorite call failed, restore the song's favorite state in the player
                SongModel currentSong = MusicProvider.getInstance().getCurrentSongFromPlaylist(String.valueOf(songId));
                if (currentSong != null) {
                    MediaControllerCompat.TransportControls controls = mediaControllerCompat.getTransportControls();
                    Bundle extras = new Bundle();

                    extras.putInt("com.lanvonix.BUNDLE_SONG_ID", songId);
                    // The song's stored flag was not changed, because the failed call never
                    // reached the success handler, so sending it reverts the service and the
                    // checkbox to the previous state.
                    extras.putBoolean("com.lanvonix.BUNDLE_IS_FAVORITE", currentSong.isFavorite() == 1);
                    controls.sendCustomAction("com.lanvonix.FAVORITE", extras);

                    Intent result = new Intent();
                    result.putExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", currentSong.getId());
                    result.putExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", currentSong.isFavorite());
                    setResult(RESULT_SONG_FAVORITE_STATUS_CHANGED, result);
                }
            }

            stopProgress();

            // The dialog message comes from CommonUtils.checkString, given the error body and the
            // service_unavailable text.
            AlertDialogUtils.showAlertDialog(FullScreenPlayerActivity.this.getSupportFragmentManager(), null, getString(R.string.error), true, CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.service_unavailable)));
        }
    }
}
