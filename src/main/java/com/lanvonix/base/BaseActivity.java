/*
 * Abstract base for the app's screens: it wires shared lifecycle services and lets subclasses opt
 * in through boolean hooks. In onCreate it loads the application language and, depending on the
 * hooks, builds a media browser bound to MusicService, a network connectivity helper and a
 * progress spinner helper. onStart connects the browser; its callback turns the session token into
 * a media controller that drives the playback controls fragment and a playback error snackbar, and
 * onStop disconnects again. Between onResume and onPause it registers an ordered-broadcast
 * receiver for push messages and a bus subscriber that turns global HTTP, session and favorite
 * events into dialogs, progress stops and hook calls. Losing connectivity adds a no-network
 * overlay dialog fragment, guarded by a shared lock and a visibility flag.
 */
package com.lanvonix.base;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvonix.R;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.eventbus.globals.InvalidSessionEvent;
import com.lanvonix.eventbus.globals.RequestStopProgressEvent;
import com.lanvonix.eventbus.globals.SongFavoriteStatusChangedEvent;
import com.lanvonix.googleanalytics.GAActivity;
import com.lanvonix.helpers.SerializableRunnable;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.helpers.networkmanager.NetworkEventsCallbacks;
import com.lanvonix.helpers.networkmanager.NetworkManagerHelper;
import com.lanvonix.helpers.networkmanager.NetworkManagerHelperImproved;
import com.lanvonix.helpers.networkmanager.NoNetworkOverlayDialogFragment;
import com.lanvonix.helpers.progress.ProgressHelper;
import com.lanvonix.player.MusicService;
import com.lanvonix.player.mediautils.MediaBrowserProvider;
import com.lanvonix.player.playback.PlaybackManager;
import com.lanvonix.player.utils.ResourceHelper;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.events.globals.HttpInternalServerErrorEvent;
import com.lanvonix.rest.events.globals.HttpNotFoundEvent;
import com.lanvonix.rest.events.globals.HttpServiceUnavailableEvent;
import com.lanvonix.rest.events.globals.HttpUnauthorizedEvent;
import com.lanvonix.ui.AlbumDetailsActivity;
import com.lanvonix.ui.CurrentPlaylistActivity;
import com.lanvonix.ui.FullScreenPlayerActivity;
import com.lanvonix.ui.LoadingActivity;
import com.lanvonix.ui.MainActivity;
import com.lanvonix.ui.fragments.PlaybackControlsFragment;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.Broadcasters;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.ExitMechanism;
import com.lanvonix.utils.LanguageUtils;
import com.lanvonix.utils.SnackbarUtils;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

import timber.log.Timber;

/**
 * Hook defaults decide what each subclass gets: media session and playback controls are off, the
 * network and progress helpers are on, and the exit mechanism is off until overridden.
 */
public abstract class BaseActivity extends GAActivity implements MediaBrowserProvider, NetworkEventsCallbacks
{
    /**
     * Stays zero until the first press in the two-press mode, so that first press can never fall
     * inside the one-second window and only shows the hint.
     */
    private long backTS = 0L; //last back click timestamp

    /**
     * Static, so a single monitor is shared by every instance of every subclass and serializes the
     * overlay show and dismiss paths across activities.
     */
    private static final Object LOCK = new Object();
    /**
     * Created in onCreate and registered on the bus only between onResume and onPause, so its
     * handlers run only while this screen is in the foreground.
     */
    private GlobalSubscribers globalSubscribers; //EventBus subscribers. Class is not static and holds a reference to the parent activity.
    private NetworkManagerHelperImproved networkHelper; //network connectivity helper
    private ProgressHelper progressHelper; //progress spinner helper

    /**
     * Looked up in onStart only when both playback hooks return true and stays null otherwise;
     * every show and hide path checks it for null before use.
     */
    private PlaybackControlsFragment playbackControlsFragment;
    /**
     * Created on the first playback state change and then reused, with its text replaced whenever
     * a new error is shown.
     */
    private Snackbar snackbarPlaybackErrorMessage;
    /**
     * Assigned in connectToSession after the browser connects; it is null before that and for
     * screens that never request a session.
     */
    protected MediaControllerCompat mediaControllerCompat;
    /**
     * Built in onCreate only when shouldConnectToMediaSession returns true, so the start and stop
     * paths check it for null.
     */
    private MediaBrowserCompat mediaBrowserCompat;

    /**
     * Created once and reused, so after a dismiss the same instance is added again.
     */
    private DialogFragment noNetworkOverlayDialogFragment;
    private FcmMessageBroadcastReceiver fcmMessageBroadcastReceiver;
    /**
     * Set right after the add transaction is committed, because commit runs asynchronously and the
     * fragment manager does not yet report the dialog as visible; the flag stops a second add in
     * that gap.
     */
    private boolean isNoNetworkOverlayVisible = false;

    private final MediaControllerCompat.Callback mediaControllerCallback =
            new MediaControllerCompat.Callback()
            {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state)
                {
                    // The subclass hook runs first, then controls are re-shown, then the snackbar
                    // is refreshed; for an error state the controls are shown and hidden again at
                    // the end, so a failed track leaves them hidden.
                    onBasePlaybackStateChanged(state);

                    if(shouldConnectToMediaSession() && shouldDisplayPlaybackControls())
                    {
                        showPlaybackControls();
                    }

                    BaseActivity.this.checkMediaError();
                    if(state.getState() == PlaybackStateCompat.STATE_ERROR)
                    {
                        // Starts empty so the log line below still has a value when the queue
                        // lookup throws.
                        String currentSong="";
                        try {
                            currentSong = PlaybackManager.getInstance().getQueueManager().getCurrentMusic().getDescription().getMediaId();
                        }catch(Exception e)
                        {
                            Timber.e(e, null);
                        }

                        Timber.e("Eroare la play melodie cu id-ul %s: %s",currentSong, state.getErrorMessage());
                        BaseActivity.this.hidePlaybackControls();
                    }
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata)
                {
                    // Metadata changes can only show the controls, never hide them; hiding happens
                    // on error states or at connect time when shouldShowControls is false.
                    onBaseMetadataChanged(metadata);

                    if(shouldConnectToMediaSession() && shouldDisplayPlaybackControls())
                    {
                        showPlaybackControls();
                    }
                }
            };

    private MediaBrowserCompat.ConnectionCallback mediaBrowserConnectionCallback =
            new MediaBrowserCompat.ConnectionCallback()
            {
                @Override
                public void onConnected()
                {
                    // Runs after the connect call in onStart succeeds; a RemoteException while
                    // building the controller hides the controls so no stale player UI remains.
                    Timber.d("onConnected");
                    try
                    {
                        connectToSession(mediaBrowserCompat.getSessionToken());
                    } catch (RemoteException e)
                    {
                        Timber.e(e, "could not connect media controller");
                        hidePlaybackControls();
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Timber.d("Activity onCreate");

        // Lets AppCompat resolve vector drawables referenced from resources on older platform
        // versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Runs before any subclass code placed after super.onCreate, so views those subclasses
        // inflate pick up the language loaded here.
        LanguageUtils.loadApplicationLanguage(this);

        // Both are created once per instance here but registered only in onResume.
        globalSubscribers = new GlobalSubscribers();
        fcmMessageBroadcastReceiver = new FcmMessageBroadcastReceiver();

        // The TaskDescription constructor taking a label, icon and color needs API 21, so older
        // versions keep the default recents entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            setTaskDescription(new ActivityManager.TaskDescription(getTitle().toString(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_white), ResourceHelper.getThemeColor(this, R.attr.colorPrimary, android.R.color.darker_gray)));
        }

        if(shouldConnectToMediaSession())
        {
            // Only constructed here; connecting waits for onStart so the connection follows the
            // visible lifetime.
            mediaBrowserCompat = new MediaBrowserCompat(
                    this,
                    new ComponentName(this, MusicService.class),
                    mediaBrowserConnectionCallback,
                    null);
        }

        if(useNetworkHelper())
        {
            // The activity is passed both as context and as NetworkEventsCallbacks, so the helper
            // reports loss and recovery back through onNetworkIsGone and onNetworkIsBack.
            networkHelper = new NetworkManagerHelperImproved(this, this);
            networkHelper.onCreate(savedInstanceState);
        }

        if(useProgressHelper())
        {
            //initialize also the progress helper using default parameters
            progressHelper = new ProgressHelper(this, BaseActivity.class, null, R.color.colorPrimary);
            progressHelper.onCreate();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Timber.d("Activity onStart");

        if(shouldConnectToMediaSession())
        {
            if(shouldDisplayPlaybackControls())
            {
                // A subclass asking for controls must put a fragment with id
                // fragment_playback_controls in its layout; otherwise onStart throws
                // IllegalStateException and the screen cannot start.
                playbackControlsFragment = (PlaybackControlsFragment) BaseActivity.this.getSupportFragmentManager().findFragmentById(R.id.fragment_playback_controls);

                if (playbackControlsFragment == null)
                {
                    throw new IllegalStateException("Missing playback controls fragment. Cannot continue. Did you added in XML?");
                }
            }

            // Each onStart connects again because onStop disconnects, and onConnected then builds
            // a fresh controller.
            if(mediaBrowserCompat != null)
            {
                mediaBrowserCompat.connect();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registered on every resume and unregistered on every pause so the pair stays balanced.
        // The permission argument limits delivery to senders holding that permission, and priority
        // 1 puts this receiver ahead of lower-priority receivers of the same ordered broadcast, so
        // its abortBroadcast can stop them.
        IntentFilter intentFilter = new IntentFilter("com.lanvonix.INTENT_FILTER_FCM_MESSAGE");
        intentFilter.setPriority(1);
        registerReceiver(fcmMessageBroadcastReceiver, intentFilter, "com.lanvonix.permission.ALLOW_INTERNAL_BROADCASTS", null);

        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(getApplicationContext(), getString(R.string.FACEBOOK_APP_ID));

        if(useNetworkHelper())
        {
            networkHelper.onResume();
        }

        // The subscriber is registered before produceEvents is called, so any event that call
        // posts on the bus can reach the handlers below.
        BusProvider.getInstance().register(globalSubscribers);
        EventManager.getInstance().produceEvents(BaseActivity.class);
    }

    @Override
    protected void onPause()
    {
        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(getApplicationContext(), getString(R.string.FACEBOOK_APP_ID));

        // Mirrors the registrations made in onResume; unregistering the receiver here keeps it
        // from receiving while the screen is paused.
        BusProvider.getInstance().unregister(globalSubscribers);
        unregisterReceiver(fcmMessageBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Timber.d("Activity onStop");

        // Exceptions from unregistering or disconnecting are logged and swallowed, so onStop
        // always completes after super.onStop.
        try
        {
            if(shouldConnectToMediaSession())
            {
                // Null when the browser never reached onConnected, for instance when the screen
                // stops before the connection completes.
                if(mediaControllerCompat != null)
                {
                    mediaControllerCompat.unregisterCallback(mediaControllerCallback);
                }

                if (mediaBrowserCompat != null)
                {
                    mediaBrowserCompat.disconnect();
                }
            }
        }
        catch(Exception e)
        {
            Timber.e(e, null);
        }
    }

    @Override
    protected void onDestroy()
    {
        if(useNetworkHelper())
        {
            networkHelper.onDestroy();
            // Also clears the overlay flag, since the instance is going away.
            dismissNoNetworkOverlay();
        }
        if(useProgressHelper())
        {
            progressHelper.onDestroy();
            // Nulled so that stopProgress, which checks for null, does nothing after destroy.
            progressHelper = null;
        }
        super.onDestroy();
    }

    /**
     * This method handles the state of background dim when performing network requests that uses the progress spinner (when progress is visible).
     * It will not perform immediately, but rather the value will be applied the next time progress helper will be shown.
     *
     * @param isBackgroundDimEnabled
     */
    protected void setProgressBackgroundDimEnabled(boolean isBackgroundDimEnabled)
    {
        if(useProgressHelper())
        {
            progressHelper.setDimBackgroundEnabled(isBackgroundDimEnabled);
        }
    }

    /**
     * Start progress
     */
    public void startProgress()
    {
        // Exceptions thrown by the helper are printed and not rethrown, so callers never fail
        // because of the spinner.
        try
        {
            if(!useProgressHelper())
            {
                return;
            }

            progressHelper.startProgress();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Start progress - overloaded to allow to set a particular fragment manager, committing with state loss allowed when allowStateLoss.
     *
     * @param fragmentManager
     */
    public void startProgress(FragmentManager fragmentManager, boolean allowStateLoss)
    {
        try
        {
            if(!useProgressHelper())
            {
                return;
            }

            progressHelper.startProgress(fragmentManager, allowStateLoss);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stop progress
     */
    public void stopProgress()
    {
        try
        {
            if(!useProgressHelper())
            {
                return;
            }

            // The null check covers calls that arrive after onDestroy cleared the helper.
            if(progressHelper != null)
            {
                progressHelper.stopProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public MediaBrowserCompat getMediaBrowser()
    {
        return mediaBrowserCompat;
    }

    /**
     * Null until connectToSession runs, so callers must check it.
     */
    public  MediaControllerCompat getMediaControllerCompat()
    {
        return mediaControllerCompat;
    }

    //region --- Playback

    @CallSuper
    public void onPlaybackControlsFragmentShown()
    {
    }

    @CallSuper
    public void onPlaybackControlsFragmentHidden()
    {
    }
    /**
     * commit throws IllegalStateException once the activity state is saved, so the transaction is
     * retried with commitAllowingStateLoss. The fragment's own setVisibility runs in either case,
     * and the subclass hook runs even when no fragment exists.
     */
    private void showPlaybackControls()
    {
        Timber.d("showPlaybackControls");
        if (playbackControlsFragment != null)
        {
            try
            {
                getSupportFragmentManager().beginTransaction().show(playbackControlsFragment).commit();
            }
            catch(Exception e)
            {
                try
                {
                    getSupportFragmentManager().beginTransaction().show(playbackControlsFragment).commitAllowingStateLoss();
                }
                catch(Exception e1)
                {
                    Timber.e(e1, null);
                }
            }

            playbackControlsFragment.setVisibility(View.VISIBLE);
        }

        onPlaybackControlsFragmentShown();
    }

    /**
     * The controls are shown first so that the loading state appears inside a visible fragment.
     */
    public void showPlaybackControlsLoading()
    {
        Timber.d("showPlaybackControlsLoading");
        showPlaybackControls();

        if(playbackControlsFragment != null)
        {
            playbackControlsFragment.showLoading();
        }
    }

    /**
     * Mirrors showPlaybackControls: the state-loss fallback, then the fragment's own visibility,
     * then the subclass hook.
     */
    private void hidePlaybackControls()
    {
        Timber.d("hidePlaybackControls");
        if (playbackControlsFragment != null)
        {
            try
            {
                getSupportFragmentManager().beginTransaction().hide(playbackControlsFragment).commit();
            }
            catch(Exception e)
            {
                Timber.e(e, null);
                getSupportFragmentManager().beginTransaction().hide(playbackControlsFragment).commitAllowingStateLoss();
            }

            playbackControlsFragment.setVisibility(View.GONE);
        }

        onPlaybackControlsFragmentHidden();
    }

    /**
     * Check if playback controllers should be shown
     *
     * @return
     */
    protected boolean shouldShowControls()
    {
        // For example, paused with metadata gives true, stopped gives false, and any state without
        // metadata gives false.
        if(mediaControllerCompat == null ||
                mediaControllerCompat.getMetadata() == null ||
                mediaControllerCompat.getPlaybackState() == null)
        {
            return false;
        }

        switch (mediaControllerCompat.getPlaybackState().getState())
        {
            case PlaybackStateCompat.STATE_ERROR:
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
                return false;
            default:
                return true;
        }
    }

    /**
     * The controller is installed on the activity and the callback is registered before the UI is
     * synced, so later changes arrive through mediaControllerCallback. Then the fragment is told,
     * and finally the subclass hook runs.
     */
    private void connectToSession(MediaSessionCompat.Token token) throws RemoteException
    {
        Timber.d("Session Token: %s", token);
        mediaControllerCompat = new MediaControllerCompat(this, token);
        MediaControllerCompat.setMediaController(this, mediaControllerCompat);
        mediaControllerCompat.registerCallback(mediaControllerCallback);

        if(shouldConnectToMediaSession() && shouldDisplayPlaybackControls())
        {
            // Sync existing MediaSession state to the UI.
            if(shouldShowControls())
            {
                showPlaybackControls();
            }
            else
            {
                Timber.d("connectionCallback.onConnected: hiding controls because metadata is null");
                hidePlaybackControls();
            }
        }

        if(playbackControlsFragment != null)
        {
            playbackControlsFragment.onConnected();
        }

        //connected to media controller
        onMediaControllerConnected();
    }

    // Called when media controller is connected or reconnected
    protected void onMediaControllerConnected()
    {
    }

    //shows or hides the playback error snackbar depending on the current playback state
    private void checkMediaError()
    {
        // showError becomes true only when a controller exists with metadata, an error state and a
        // non-null error message; otherwise the call below dismisses any snackbar already shown.
        CharSequence errorMessage = null;
        boolean showError = false;
        if (mediaControllerCompat != null && mediaControllerCompat.getMetadata() != null && mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_ERROR && mediaControllerCompat.getPlaybackState().getErrorMessage() != null)
        {
            errorMessage = mediaControllerCompat.getPlaybackState().getErrorMessage();
            showError = true;
        }

        showMediaErrorSnackbar(showError, String.format(getString(R.string.error_loading_song), ("release".equals("release") ? "" : " [" + errorMessage + "]")));

        Timber.d("checkMediaError. showError=%b", showError);
    }

    /**
     * @param showError: if set to true, the error message will be shown, otherwise it will be hidden
     * @param errorMessage - the content of the message if showError==true, otherwise it has no meaning
     */
    private void showMediaErrorSnackbar(boolean showError, CharSequence errorMessage)
    {
        // Empty text falls back to the media_error string so the snackbar is never blank.
        if (TextUtils.isEmpty(errorMessage))
        {
            errorMessage = getString(R.string.media_error);
        }

        View contentFrame = findViewById(android.R.id.content);
        // Without the content view there is nothing to anchor the snackbar, so the call does
        // nothing.
        if(contentFrame == null)
        {
            return;
        }

        // The first call only creates the snackbar and shows it just when there is an error. Later
        // calls set the text and show on error, or dismiss otherwise. Example: a normal state
        // change creates it hidden, and a later error state shows it.
        if (snackbarPlaybackErrorMessage == null)
        {
            snackbarPlaybackErrorMessage = SnackbarUtils.makeSnackBar(contentFrame, errorMessage, Snackbar.LENGTH_SHORT);
            if(showError)
            {
                snackbarPlaybackErrorMessage.show();
            }
        }
        else
        {
            if(showError)
            {
                snackbarPlaybackErrorMessage.setText(errorMessage);
                snackbarPlaybackErrorMessage.show();
            }
            else
            {
                snackbarPlaybackErrorMessage.dismiss();
            }
        }
    }

    public void onBaseMetadataChanged(MediaMetadataCompat metadata)
    {

    }

    public void onBasePlaybackStateChanged(PlaybackStateCompat state)
    {

    }

    /**
     * Returning true here only has an effect when shouldConnectToMediaSession also returns true;
     * every caller checks both.
     */
    public boolean shouldDisplayPlaybackControls()
    {
        return false;
    }

    /**
     * When false, no browser or controller is ever created, and the playback callbacks and hooks
     * never fire.
     */
    public boolean shouldConnectToMediaSession()
    {
        return false;
    }

    //endregion

    @CallSuper
    public void updateSongFavoriteStatus(int refObjId, boolean isFavorite)
    {
    }

    @Override
    public void onBackPressed()
    {
        // onBackPressed never calls super, so back handling is decided entirely here; without the
        // exit mechanism the screen simply finishes.
        if(!useExitMechanism())
        {
            finish();
            return;
        }

        switch(ExitMechanism.getDefaultMode())
        {
            case TWO_BACKS_THEN_EXIT:
                // Example: a press at 5000 ms shows the toast and stores 5000; a press at 5600 ms
                // is before 6000 and finishes; a press at 6200 ms shows the toast again and stores
                // 6200.
                if(System.currentTimeMillis() < (backTS + 1000))
                {
                    finish();
                    return;
                }
                else
                {
                    Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
                    backTS = System.currentTimeMillis();
                }
                break;
            // In these modes a back press has no effect in this class.
            case GO_BACK_TO_PREVIOUS_SCREEN_THEN_REPEAT_UNTIL_EXIT:
            case GO_TO_FIRST_SCREEN_THEN_EXIT:
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Enable this to use the double back or stack exit mechanisms
     *
     * @return true to use the mechanism, false otherwise
     */
    protected boolean useExitMechanism()
    {
        return false;
    }

    /**
     * Shortcut to call setResult(RESULT_CANCELED); and finish();
     */
    public void closeActivity()
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Shortcut to call setResult(resultCode); and finish();
     */
    public void closeActivity(int resultCode)
    {
        setResult(resultCode);
        finish();
    }

    /**
     * Shortcut to call setResult(resultCode, intent); and finish();
     */
    public void closeActivity(int resultCode, Intent intent)
    {
        setResult(resultCode, intent);
        finish();
    }

    //region --- Set Title

    public void setActionBarTitle(String title)
    {
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setActionBarTitleWithDisplayHomeAsEnabled(String title)
    {
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }
    }

    //endregion

    //region --- Network

    @Override
    public void onNetworkIsGone(NetworkManagerHelper.AlertMode alertMode)
    {
        //player screens of a logged user without checked data only get a toast instead of the overlay
        UserModel userModel = UserHelper.getInstance(this).getLoggedUser();

        // The alert mode is not used. Only the four player screens, with a logged user whose
        // hasDataChecked is false, get a toast and have any overlay removed; every other case
        // shows the overlay.
        if ((this instanceof MainActivity ||
                this instanceof AlbumDetailsActivity ||
                this instanceof FullScreenPlayerActivity ||
                this instanceof CurrentPlaylistActivity) &&
                userModel != null &&
                !userModel.hasDataChecked())
        {
            dismissNoNetworkOverlay();
            Toast.makeText(this, getString(R.string.no_network_message), Toast.LENGTH_SHORT).show();
        }
        else
        {
            showNoNetworkOverlay();
        }
    }

    @Override
    public void onNetworkIsBack(NetworkManagerHelper.AlertMode alertMode)
    {
        dismissNoNetworkOverlay();
    }

    @Override
    public void onCheckRequestForInternetAccess()
    {
        if(useNetworkHelper())
        {
            networkHelper.checkInternetAccess();
        }
    }

    @Override
    public void resumeNetworkManagerHelper()
    {
        if(useNetworkHelper())
        {
            networkHelper.onResume();
        }
    }

    //shows the no network connection overlay
    public void showNoNetworkOverlay()
    {
        try
        {
            synchronized (LOCK)
            {
                // Either the fragment manager or the flag counts as already visible, and a
                // finishing activity gets no overlay.
                if (isNoNetworkOverlayVisible() || isNoNetworkOverlayVisible || isFinishing())
                {
                    return;
                }

                // Lazily created the first time and kept for later shows.
                if (noNetworkOverlayDialogFragment == null)
                {
                    noNetworkOverlayDialogFragment = new NoNetworkOverlayDialogFragment();
                }

                try
                {
                    if (!isNoNetworkOverlayVisible())
                    {
                        FragmentManager fragmentManager = getSupportFragmentManager();

                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(noNetworkOverlayDialogFragment, NoNetworkOverlayDialogFragment.FRAGMENT_TAG);

                        try
                        {
                            fragmentTransaction.commit();
                        }
                        catch (Exception ex)
                        {
                            // The fallback is tried when commit fails, for instance after the
                            // state has been saved.
                            fragmentTransaction.commitAllowingStateLoss();
                        }

                        isNoNetworkOverlayVisible = true;
                    }
                }
                catch (IllegalStateException ex)
                {
                    // Clearing the flag on failure lets the next call try again.
                    isNoNetworkOverlayVisible = false;
                }
            }
        }
        catch (IllegalStateException ignored)
        {

        }
        catch (Exception ex)
        {
            // Any other failure is logged and the flag is cleared so a later call can retry.
            Timber.d(ex, null);
            isNoNetworkOverlayVisible = false;
        }
    }

    public void dismissNoNetworkOverlay()
    {
        try
        {
            synchronized (LOCK)
            {
                // When only the flag is set, for example when an add is still pending, no
                // transaction is built and only the flag is cleared.
                if (isNoNetworkOverlayVisible() || isNoNetworkOverlayVisible)
                {
                    try
                    {
                        if (isNoNetworkOverlayVisible())
                        {
                            FragmentManager manager = getSupportFragmentManager();
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.remove(manager.findFragmentByTag(NoNetworkOverlayDialogFragment.FRAGMENT_TAG));

                            try
                            {
                                transaction.commit();
                            }
                            catch (Exception ex)
                            {
                                transaction.commitAllowingStateLoss();
                            }
                        }
                    }
                    catch (IllegalStateException ignored)
                    {

                    }

                    // Cleared whether or not a transaction ran, so the next loss of network can
                    // show the overlay again.
                    isNoNetworkOverlayVisible = false;
                }
            }
        }
        catch (Exception ex)
        {
            Timber.d(ex, null);
            isNoNetworkOverlayVisible = false;
        }
    }

    private boolean isNoNetworkOverlayVisible()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(NoNetworkOverlayDialogFragment.FRAGMENT_TAG);
        // True only when the tagged fragment exists, is a DialogFragment, is added and is visible;
        // a committed but not yet executed add counts as not visible.
        return !(fragment == null || !(fragment instanceof DialogFragment) || !fragment.isAdded() || !fragment.isVisible());
    }

    protected boolean useNetworkHelper()
    {
        // Subclasses returning false get no network helper, so the guarded calls in the lifecycle
        // and network methods are skipped.
        return true;
    }

    //endregion

    //region --- Progress

    protected boolean useProgressHelper()
    {
        // Subclasses returning false get no helper, and every progress method returns without
        // doing anything.
        return true;
    }

    //endregion

    //region --- FCM Broadcast Receiver

    public class FcmMessageBroadcastReceiver extends BroadcastReceiver
    {
        /**
         * Both fields are reset at the start of each onReceive so values from an earlier broadcast
         * cannot carry over.
         */
        private String title;
        private String body;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            title = null;
            body = null;
            // With false, getResultExtras returns only extras set by earlier receivers of the
            // ordered broadcast and creates no bundle; those values take precedence and the intent
            // extras fill in what is missing.
            Bundle resultExtras = getResultExtras(false);
            if (resultExtras != null)
            {
                title = CommonUtils.checkString(resultExtras.getString("com.lanvonix.INTENT_EXTRA_FCM_MESSAGE_TITLE"), null);
                body = CommonUtils.checkString(resultExtras.getString("com.lanvonix.INTENT_EXTRA_FCM_MESSAGE_BODY"), null);
            }

            if (TextUtils.isEmpty(title))
            {
                title = CommonUtils.checkString(intent.getStringExtra("com.lanvonix.INTENT_EXTRA_FCM_MESSAGE_TITLE"), null);
            }

            if (TextUtils.isEmpty(body))
            {
                body = CommonUtils.checkString(intent.getStringExtra("com.lanvonix.INTENT_EXTRA_FCM_MESSAGE_BODY"), null);
            }

            // Both title and body are required; otherwise the broadcast is not aborted and
            // continues to lower-priority receivers.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body))
            {
                AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, title, false, body);

                //abort broadcast since we have handled message
                abortBroadcast();
            }
        }
    }

    //endregion

    //region --- GlobalSubscribers (private class)

    private class GlobalSubscribers extends AbstractSubscribers implements Serializable
    {
        public GlobalSubscribers()
        {
            super();
            // Each activity instance gets its own subscriber object with a fresh random UUID.
            setUuid(UUID.randomUUID());
        }

        /**
         * Global error codes handling
         */
        @Subscribe
        public void onInvalidSessionEvent(final InvalidSessionEvent event)
        {
            // The same guard opens every handler: the event is skipped when it is null, carries no
            // payload, is rejected by canBeProcessed for BaseActivity.class, or fails the content
            // constraint checked with null.
            if (event == null || event.getObject() == null || !event.canBeProcessed(BaseActivity.class))
            {
                return;
            }

            if(!event.satisfiesContentConstraint(null))
            {
                return;
            }

            // Removed from EventManager before the LoadingActivity check, so on the loading screen
            // the event is consumed without any dialog.
            EventManager.getInstance().removeEvent(event.getUuid());

            Timber.e(getString(R.string.invalid_session));

            if(BaseActivity.this.getClass().equals(LoadingActivity.class))
            {
                return;
            }

            BaseActivity.this.stopProgress();
            // The progress is stopped before the dialog opens; the runnable given to the dialog
            // broadcasts a logout when the dialog invokes it.
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.warning),
                    getString(R.string.you_have_been_disconnected), new SerializableRunnable()
                    {
                        @Override
                        public void run()
                        {
                            Broadcasters.Logout.broadcast(BaseActivity.this, false);
                        }
                    });
        }

        //region --- Http globals start
        @Subscribe
        public void onHttpUnauthorizedEvent(final HttpUnauthorizedEvent event)
        {
            if (event == null || event.getObject() == null || !event.canBeProcessed(BaseActivity.class))
            {
                return;
            }

            if(!event.satisfiesContentConstraint(null))
            {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            Timber.e(getString(R.string.http_401));
            if(BaseActivity.this.getClass().equals(LoadingActivity.class))
            {
                return;
            }

            BaseActivity.this.stopProgress();
            // checkString receives the response's error body, with the unauthorized string as the
            // fallback.
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.error),
                    CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.unauthorized)));
        }

        @Subscribe
        public void onHttpNotFoundEvent(final HttpNotFoundEvent event)
        {
            if (event == null || event.getObject() == null || !event.canBeProcessed(BaseActivity.class))
            {
                return;
            }

            if(!event.satisfiesContentConstraint(null))
            {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            Timber.e(getString(R.string.http_404));
            if(BaseActivity.this.getClass().equals(LoadingActivity.class))
            {
                return;
            }

            BaseActivity.this.stopProgress();
            // Uses the same pattern as the 401 handler, with the not_found string as the fallback.
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.error),
                    CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.not_found)));
        }

        @Subscribe
        public void onHttpInternalServerErrorEvent(final HttpInternalServerErrorEvent event)
        {
            if (event == null || event.getObject() == null || !event.canBeProcessed(BaseActivity.class))
            {
                return;
            }

            if(!event.satisfiesContentConstraint(null))
            {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            Timber.e(getString(R.string.http_500));
            if(BaseActivity.this.getClass().equals(LoadingActivity.class))
            {
                return;
            }

            BaseActivity.this.stopProgress();
            // No response body is passed here, only the service_unavailable string.
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.error),
                    CommonUtils.checkString(null, getString(R.string.service_unavailable)));

        }

        @Subscribe
        public void onHttpServiceUnavailableEvent(final HttpServiceUnavailableEvent event)
        {
            if (event == null || event.getObject() == null || !event.canBeProcessed(BaseActivity.class))
            {
                return;
            }

            if(!event.satisfiesContentConstraint(null))
            {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            Timber.e(getString(R.string.http_503));
            if(BaseActivity.this.getClass().equals(LoadingActivity.class))
            {
                return;
            }

            BaseActivity.this.stopProgress();
            // The error body is preferred, with service_unavailable as the fallback.
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.error),
                    CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.service_unavailable)));

        }

        //region --- Http globals end

        //region --- Common globals
        @Subscribe
        public void onRequestStopProgressEvent(final RequestStopProgressEvent event)
        {
            // Unlike the other handlers, this one needs no payload, only processability and the
            // content constraint.
            if (event == null || !event.canBeProcessed(BaseActivity.class))
            {
                return;
            }

            if(!event.satisfiesContentConstraint(null))
            {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());
            if(BaseActivity.this.getClass().equals(LoadingActivity.class))
            {
                return;
            }

            stopProgress();
        }
        //endregion

        @Subscribe
        public void onSongFavoriteStatusChangedEvent(SongFavoriteStatusChangedEvent event)
        {
            if (event == null || event.getObject() == null || !event.canBeProcessed(BaseActivity.class))
            {
                return;
            }

            if(!event.satisfiesContentConstraint(null))
            {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            // Key and value must both be non-null before they are unboxed into the hook's int and
            // boolean parameters.
            if (event.getObject().getKey() != null && event.getObject().getValue() != null)
            {
                updateSongFavoriteStatus(event.getObject().getKey(), event.getObject().getValue());
            }
        }

        //region --- Global api errors
        @Subscribe
        public void onApiErrorEvent(final ApiErrorEvent event)
        {
            if (event == null || event.getObject() == null || !event.canBeProcessed(BaseActivity.class))
            {
                return;
            }

            if(!event.satisfiesContentConstraint(null))
            {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());
            // API errors only stop the progress and log the payload; no dialog is shown.
            BaseActivity.this.stopProgress();
            Timber.i(event.getObject().toString());
        }
        //endregion
    }

    //endregion
}
