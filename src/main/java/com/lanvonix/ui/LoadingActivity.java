/*
 * Shows the loading screen, runs start-up housekeeping, then sends a batch of server and
 * push-registration checks and moves on to the main or login screen once they report back or a
 * timeout passes. onCreate starts two background threads, and each blocks on a CountDownLatch. The
 * setup thread waits on initSetupLatch, which onResume releases, and then, on the UI thread,
 * requests the subscription status, the purchased-song and purchased-album checks and FCM
 * registration. Each of those four checks counts down goToNextScreenLatch: right away when there
 * is nothing to ask, or later from the bus subscribers and the FCM callback. The navigation thread
 * waits on that latch for up to a minute, pauses briefly, then opens the next screen and finishes
 * this activity.
 */
package com.lanvonix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvonix.R;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.DatabaseHelper;
import com.lanvonix.db.DatabaseManager;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedAlbumModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedSongModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.fcm.FcmEventsCallbacks;
import com.lanvonix.fcm.FcmHelper;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.navigationdrawer.NavigationViewConfig;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.CheckPurchasedItemsApiHelper;
import com.lanvonix.rest.helpers.SubscriptionExpiredApiHelper;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.SharedPrefsUtils;
import com.lanvonix.utils.UiTweaks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class LoadingActivity extends BaseActivity implements FcmEventsCallbacks {
    private LocalSubscribers localSubscribers;
    private FcmHelper fcmHelper;

    /**
     * Single-count gate released by the first onResume, so the setup thread sends its requests
     * only after localSubscribers is registered on the bus.
     */
    private CountDownLatch initSetupLatch;
    /**
     * Holds one slot per pending check; the navigation thread goes on when it reaches zero or
     * after 60 seconds, whichever comes first.
     */
    private CountDownLatch goToNextScreenLatch;

    private static final boolean SKIP_TUTORIAL = true;

    @Override
    protected boolean useNetworkHelper() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the current version code is saved below, so the comparison sees the value
        // stored on an earlier launch.
        final int lastSavedAppVersionCode = SharedPrefsUtils.getSavedApplicationVersionCode(this);
        // The Firebase instance id is reset only when the app was installed as an update and the
        // stored version code is below this fixed threshold.
        if (CommonUtils.isInstallFromUpdate(this) && lastSavedAppVersionCode < 10108) {
            Timber.d("The application was updated from a version lower than 10107");
            // Deleting the instance id and fetching a token are blocking calls, so they run on
            // their own thread; an IOException is only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                        FirebaseInstanceId.getInstance().getToken();
                    } catch (IOException e) {
                        Timber.d(e, null);
                    }
                }
            }).start();
        }
        // Stores the current version code so later launches compare against this version.
        SharedPrefsUtils.saveApplicationVersionCode(this, CommonUtils.getApplicationVersionCode(this));

        setContentView(R.layout.activity_loading);
        UiTweaks.fullScreenWithTransparentStatusBar(this, null);

        EventManager.getInstance().clearAllEvents(); // clear old, unused events (queue cleanup)
        SharedPrefsUtils.saveSelectedNavigationMenuItem(this, null); // reset the saved navigation menu selected item
        NavigationViewConfig.clearGeneratedMenuList(); // force menu list re-generation

        // Created here, but registered only in onResume and unregistered in onPause.
        localSubscribers = new LocalSubscribers();
        fcmHelper = new FcmHelper(this, LoadingActivity.class, this);
        // fcmHelper gets this activity as its callback, so its registration result comes back
        // through onRegistrationComplete.
        fcmHelper.create(savedInstanceState);

        // The setup thread starts now but blocks at once on initSetupLatch until the activity
        // resumes.
        initSetupLatch = new CountDownLatch(1);
        InitSetupThread tInitSetup = new InitSetupThread(this, this);
        tInitSetup.start();

        // subscription check, purchased songs, purchased albums and fcm registration
        int latchCount = 4;
        // If a response never arrives, the count stays above zero and only the 60-second timeout
        // in the navigation thread moves the app on.
        goToNextScreenLatch = new CountDownLatch(latchCount);
        // Started in onCreate, so the one-minute wait runs from creation rather than from
        // onResume.
        GoToNextScreenThread tGoToNextScreen = new GoToNextScreenThread(this, this);
        tGoToNextScreen.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        fcmHelper.resume();

        // Registered before the setup latch is released, so responses to the requests it triggers
        // can reach these subscribers.
        BusProvider.getInstance().register(localSubscribers);

        // onResume can run several times; only the first call releases the setup thread, and later
        // calls find the count already at zero.
        if (initSetupLatch.getCount() > 0) {
            initSetupLatch.countDown();
        }

        // Asks EventManager to produce the events queued for LoadingActivity; each handler removes
        // its event from that queue by uuid once it has processed it.
        EventManager.getInstance().produceEvents(LoadingActivity.class);
    }

    @Override
    protected void onPause() {
        // While paused, the handlers, which write to the database and count down the latch,
        // receive no events.
        BusProvider.getInstance().unregister(localSubscribers);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        fcmHelper.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        fcmHelper.activityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRegistrationComplete(boolean isSuccessful) {
        Timber.d("LATCH >> fcm registration complete (status: %s)", isSuccessful ? "SUCCESS" : "FAIL");
        // Counts down the FCM slot once registration reports back, with or without Play Services.
        if (goToNextScreenLatch.getCount() > 0) {
            goToNextScreenLatch.countDown();
        }
    }

    /**
     * Collects the downloaded song ids of the logged-in user and asks the server which of them are
     * purchased; the answer arrives in onCheckedPurchasedItemsApiResponseEvent. With no logged-in
     * user, no rows or a failed query, it counts down its latch slot at once so navigation is not
     * held up.
     */
    private void checkPurchasedSongs() {
        if (!UserHelper.getInstance(this).userIsLogged()) {
            if (goToNextScreenLatch.getCount() > 0) {
                goToNextScreenLatch.countDown();
            }
            return;
        }

        DatabaseHelper databaseHelper = DatabaseManager.getInstance(this).getHelper();
        try {
            QueryBuilder<DownloadedSongModel, Integer> qb = databaseHelper.getDownloadedSongDao().queryBuilder();
            // Selecting only song_id gives each raw row as a one-element String array, read as
            // result[0] below.
            qb.selectRaw("song_id");
            qb.where().eq("user_hash", UserHelper.getInstance(this).getLoggedUser().getHash());

            GenericRawResults<String[]> rawResults = databaseHelper.getDownloadedSongDao().queryRaw(qb.prepareStatementString());
            List<String[]> results = rawResults.getResults();
            // Sized to the row count; each id is parsed from its string form, so rows "12" and
            // "40" give ids 12 and 40.
            Integer ids[] = new Integer[results.size()];

            for (int i = 0; i < results.size(); i++) {
                try {
                    String result[] = results.get(i);
                    ids[i] = Integer.parseInt(result[0]);  // apparently it has only 1 value when selecting only the song id
                } catch (NumberFormatException e) {
                    // nothing to do, if the string can't be parsed just skip it
                }
            }

            // Ids are sent comma-joined, so the example becomes "12,40"; the response or error
            // handler then counts down this slot.
            if (ids.length > 0) {
                CheckPurchasedItemsApiHelper.request(CheckPurchasedItemsApiHelper.Type.SONGS, this, new CheckPurchasedItemsApiHelper.CheckPurchasedItemsApiRequestEvent(new Class[]{LoadingActivity.class}, null, TextUtils.join(",", ids)));
            } else {
                if (goToNextScreenLatch.getCount() > 0) {
                    goToNextScreenLatch.countDown();
                }
            }
        } catch (SQLException e) {
            // A database failure is logged and this check counts as done.
            Timber.e(e, null);
            if (goToNextScreenLatch.getCount() > 0) {
                goToNextScreenLatch.countDown();
            }
        }
    }

    /**
     * Same flow as the song check, applied to downloaded albums with the ALBUMS request type.
     */
    private void checkPurchasedAlbums() {
        if (!UserHelper.getInstance(this).userIsLogged()) {
            if (goToNextScreenLatch.getCount() > 0) {
                goToNextScreenLatch.countDown();
            }
            return;
        }

        DatabaseHelper databaseHelper = DatabaseManager.getInstance(this).getHelper();
        try {
            QueryBuilder<DownloadedAlbumModel, Integer> qb = databaseHelper.getDownloadedAlbumDao().queryBuilder();
            qb.selectRaw("album_id");
            // Limited to the logged-in user's hash, the same filter the response handler uses when
            // it updates purchase flags.
            qb.where().eq("user_hash", UserHelper.getInstance(this).getLoggedUser().getHash());

            GenericRawResults<String[]> rawResults = databaseHelper.getDownloadedAlbumDao().queryRaw(qb.prepareStatementString());
            List<String[]> results = rawResults.getResults();
            Integer ids[] = new Integer[results.size()];

            for (int i = 0; i < results.size(); i++) {
                try {
                    String result[] = results.get(i);
                    ids[i] = Integer.parseInt(result[0]);  // apparently it has only 1 value when selecting only the album id
                } catch (NumberFormatException e) {
                    // nothing to do, if the string can't be parsed just skip it
                }
            }

            if (ids.length > 0) {
                CheckPurchasedItemsApiHelper.request(CheckPurchasedItemsApiHelper.Type.ALBUMS, this, new CheckPurchasedItemsApiHelper.CheckPurchasedItemsApiRequestEvent(new Class[]{LoadingActivity.class}, null, TextUtils.join(",", ids)));
            } else {
                if (goToNextScreenLatch.getCount() > 0) {
                    goToNextScreenLatch.countDown();
                }
            }
        } catch (SQLException e) {
            // A database failure is logged and this check counts as done.
            Timber.e(e, null);
            if (goToNextScreenLatch.getCount() > 0) {
                goToNextScreenLatch.countDown();
            }
        }
    }

    /**
     * Requests the subscription-expired state of the logged-in user; the response handler stores
     * it on the user and counts down the slot. With no logged-in user, the slot is counted down at
     * once.
     */
    private void subscriptionExpired() {
        if (!UserHelper.getInstance(this).userIsLogged()) {
            if (goToNextScreenLatch.getCount() > 0) {
                goToNextScreenLatch.countDown();
            }
            return;
        }

        SubscriptionExpiredApiHelper.subscriptionExpired(this, new SubscriptionExpiredApiHelper.SubscriptionExpiredApiRequestEvent(new Class[]{LoadingActivity.class}, null, null));
    }

    @Override
    public String getGAScreenName() {
        return null;
    }

    /**
     * Otto subscribers for the three API outcomes. Each ignores events not meant for
     * LoadingActivity, removes the handled event from EventManager's queue, stops the progress
     * indicator and counts down goToNextScreenLatch.
     */
    private class LocalSubscribers extends AbstractSubscribers {
        @Subscribe
        public void onCheckedPurchasedItemsApiResponseEvent(CheckPurchasedItemsApiHelper.CheckPurchasedItemsApiResponseEvent<List<Integer>> event) {
            // checking who should process this event, apply the current screen constraint and pass the uuid (in order to remove it)
            if (event == null || !event.canBeProcessed(LoadingActivity.class) || !event.satisfiesContentConstraint(null)) {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid()); // remove the processed event from queue

            DatabaseHelper databaseHelper = DatabaseManager.getInstance(LoadingActivity.this).getHelper();

            // A non-empty list holds the purchased ids, and it splits this user's local rows. For
            // example, with local songs 3, 5 and 8 and a response of [5], song 5 gets isPurchased
            // 1 while songs 3 and 8 get 0.
            if (event.getObject() != null && !event.getObject().isEmpty()) {
                switch (event.getType()) {
                    case SONGS:
                        // First pass sets the flag on every row whose id is in the returned list,
                        // one update per row.
                        try {
                            QueryBuilder<DownloadedSongModel, Integer> qb = databaseHelper.getDownloadedSongDao().queryBuilder();
                            qb.where().eq("user_hash", UserHelper.getInstance(LoadingActivity.this).getLoggedUser().getHash()).and().in("song_id", event.getObject());
                            List<DownloadedSongModel> purchasedSongs = qb.query();
                            for (DownloadedSongModel downloadedSong : purchasedSongs) {
                                downloadedSong.setIsPurchased(1);
                                databaseHelper.getDownloadedSongDao().update(downloadedSong);
                            }
                        } catch (SQLException e) {
                            // A failure here is only logged; the second pass and the countdown
                            // still run.
                            Timber.e(e, null);
                        }

                        // Second pass clears the flag on each other row of this user, so an item
                        // no longer reported as purchased loses its flag.
                        try {
                            QueryBuilder<DownloadedSongModel, Integer> qb = databaseHelper.getDownloadedSongDao().queryBuilder();
                            qb.where().eq("user_hash", UserHelper.getInstance(LoadingActivity.this).getLoggedUser().getHash()).and().not().in("song_id", event.getObject());
                            List<DownloadedSongModel> notPurchasedSongs = qb.query();
                            for (DownloadedSongModel downloadedSong : notPurchasedSongs) {
                                downloadedSong.setIsPurchased(0);
                                databaseHelper.getDownloadedSongDao().update(downloadedSong);
                            }
                        } catch (SQLException e) {
                            Timber.e(e, null);
                        }
                        break;

                    case ALBUMS:
                        // Same two passes for albums, keyed by album_id.
                        try {
                            QueryBuilder<DownloadedAlbumModel, Integer> qb = databaseHelper.getDownloadedAlbumDao().queryBuilder();
                            qb.where().eq("user_hash", UserHelper.getInstance(LoadingActivity.this).getLoggedUser().getHash()).and().in("album_id", event.getObject());
                            List<DownloadedAlbumModel> purchasedAlbums = qb.query();
                            for (DownloadedAlbumModel downloadedAlbum : purchasedAlbums) {
                                downloadedAlbum.setIsPurchased(1);
                                databaseHelper.getDownloadedAlbumDao().update(downloadedAlbum);
                            }
                        } catch (SQLException e) {
                            Timber.e(e, null);
                        }

                        try {
                            QueryBuilder<DownloadedAlbumModel, Integer> qb = databaseHelper.getDownloadedAlbumDao().queryBuilder();
                            qb.where().eq("user_hash", UserHelper.getInstance(LoadingActivity.this).getLoggedUser().getHash()).and().not().in("album_id", event.getObject());
                            List<DownloadedAlbumModel> notPurchasedAlbums = qb.query();
                            for (DownloadedAlbumModel downloadedAlbum : notPurchasedAlbums) {
                                downloadedAlbum.setIsPurchased(0);
                                databaseHelper.getDownloadedAlbumDao().update(downloadedAlbum);
                            }
                        } catch (SQLException e) {
                            Timber.e(e, null);
                        }
                        break;
                }
            } else {
                // An empty or missing list means nothing is purchased, so every row of this user
                // for that type is set to 0.
                switch (event.getType()) {
                    case SONGS:
                        try {
                            QueryBuilder<DownloadedSongModel, Integer> qb = databaseHelper.getDownloadedSongDao().queryBuilder();
                            qb.where().eq("user_hash", UserHelper.getInstance(LoadingActivity.this).getLoggedUser().getHash());
                            List<DownloadedSongModel> notPurchasedSongs = qb.query();
                            for (DownloadedSongModel downloadedSong : notPurchasedSongs) {
                                downloadedSong.setIsPurchased(0);
                                databaseHelper.getDownloadedSongDao().update(downloadedSong);
                            }
                        } catch (SQLException e) {
                            Timber.e(e, null);
                        }
                        break;

                    case ALBUMS:
                        try {
                            QueryBuilder<DownloadedAlbumModel, Integer> qb = databaseHelper.getDownloadedAlbumDao().queryBuilder();
                            qb.where().eq("user_hash", UserHelper.getInstance(LoadingActivity.this).getLoggedUser().getHash());
                            List<DownloadedAlbumModel> notPurchasedAlbums = qb.query();
                            for (DownloadedAlbumModel downloadedAlbum : notPurchasedAlbums) {
                                downloadedAlbum.setIsPurchased(0);
                                databaseHelper.getDownloadedAlbumDao().update(downloadedAlbum);
                            }
                        } catch (SQLException e) {
                            Timber.e(e, null);
                        }
                        break;
                }
            }

            stopProgress();

            Timber.d("LATCH >> check purchased %s completed", ((event.getType() == CheckPurchasedItemsApiHelper.Type.SONGS) ? "songs" : (event.getType() == CheckPurchasedItemsApiHelper.Type.ALBUMS) ? "albums" : "items"));
            // Reached whenever the event passed the filters above, even when a database pass
            // failed.
            goToNextScreenLatch.countDown();
        }

        @Subscribe
        public void onSubscriptionExpiredApiResponseEvent(SubscriptionExpiredApiHelper.SubscriptionExpiredApiResponseEvent event) {
            // checking who should process this event, apply the current screen constraint and pass the uuid (in order to remove it)
            if (event == null || event.getObject() == null || !event.canBeProcessed(LoadingActivity.class) || !event.satisfiesContentConstraint(null)) {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid()); // remove the processed event from queue

            // The payload was checked for null above, so unboxing it cannot throw here.
            int subscriptionExpired = event.getObject();
            // The value is stored on the user only while a user is logged in; the slot is freed
            // either way.
            if (UserHelper.getInstance(LoadingActivity.this).userIsLogged()) {
                UserModel loggedUser = UserHelper.getInstance(LoadingActivity.this).getLoggedUser();
                loggedUser.setSubscriptionExpired(subscriptionExpired);
                DatabaseUtils.saveUser(LoadingActivity.this, loggedUser);
            }

            stopProgress();
            goToNextScreenLatch.countDown();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {
            // An API error from any of the requests frees one slot, so a failed check does not
            // force the full timeout.
            if (event == null || event.getObject() == null || !event.canBeProcessed(LoadingActivity.class) || !event.satisfiesContentConstraint(null)) {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid()); // remove the processed event from queue

            // The error payload is only logged.
            Timber.i(event.getObject().toString());

            stopProgress();

            Timber.d("LATCH >> api error completed");
            goToNextScreenLatch.countDown();
        }
    }

    /**
     * Base for the two worker threads. run reads the activity from the weak reference, blocks in
     * latchAwait, then calls doTheWork; if the reference is already cleared, neither step runs. An
     * interruption while waiting is logged and skips doTheWork.
     */
    private static abstract class LoadingThread extends Thread {
        private Context context;
        private WeakReference<LoadingActivity> activityWeakReference;

        public LoadingThread(Context context, LoadingActivity loadingActivity) {
            this.context = context;
            this.activityWeakReference = new WeakReference<>(loadingActivity);
        }

        @Override
        public final void run() {
            // Read once here as a null check; subclasses read the reference again in each step.
            LoadingActivity activity = activityWeakReference.get();
            try {
                if (activity != null) {
                    latchAwait();
                }

                if (activity != null) {
                    doTheWork();
                }
            } catch (InterruptedException e) {
                Timber.e(e, null);
            }
        }

        /**
         * Blocks until this thread's start condition is met.
         */
        protected abstract void latchAwait() throws InterruptedException;

        protected abstract void doTheWork();

        public Context getContext() {
            return context;
        }

        public WeakReference<LoadingActivity> getActivityWeakReference() {
            return activityWeakReference;
        }
    }

    /**
     * Waits for the first onResume, then on the UI thread sends the four checks in order:
     * subscription, purchased songs, purchased albums and FCM start.
     */
    private static class InitSetupThread extends LoadingThread {
        public InitSetupThread(Context context, LoadingActivity loadingActivity) {
            super(context, loadingActivity);
        }

        @Override
        protected void latchAwait() throws InterruptedException {
            LoadingActivity activity = getActivityWeakReference().get();

            if (activity != null) {
                activity.initSetupLatch.await();
            }
        }

        @Override
        protected void doTheWork() {
            final LoadingActivity activity = getActivityWeakReference().get();

            // An interrupted thread does no work at this point.
            if (activity != null && !isInterrupted()) {
                // The checks run on the UI thread, not on this worker.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.subscriptionExpired();
                        activity.checkPurchasedSongs();
                        activity.checkPurchasedAlbums();
                        activity.fcmHelper.startFcm();
                    }
                });
            }
        }
    }

    /**
     * Waits up to 60 seconds for all four checks, pauses half a second, then opens the next
     * screen.
     */
    private static class GoToNextScreenThread extends LoadingThread {
        public GoToNextScreenThread(Context context, LoadingActivity loadingActivity) {
            super(context, loadingActivity);
        }

        @Override
        protected void latchAwait() throws InterruptedException {
            LoadingActivity activity = getActivityWeakReference().get();

            if (activity != null) {
                // The boolean result of await is not checked, so navigation goes ahead both when
                // all checks finish and when the minute runs out.
                activity.goToNextScreenLatch.await(60000, TimeUnit.MILLISECONDS);

                try {
                    // An interrupt during this pause is caught here; since Thread.sleep clears the
                    // interrupted status when it throws, the isInterrupted check in doTheWork then
                    // passes and navigation still happens.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Timber.e(e, null);
                }
            }
        }

        @Override
        protected void doTheWork() {
            final LoadingActivity activity = getActivityWeakReference().get();

            if (activity != null && !isInterrupted()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The target is chosen at navigation time: MainActivity when a user is
                        // logged in, LoginActivity otherwise.
                        Intent intent = new Intent(getContext(), (UserHelper.getInstance(getContext()).userIsLogged()) ? MainActivity.class : LoginActivity.class);

                        activity.startActivity(intent);
                        // Finishing takes the loading screen off the back stack, so Back from the
                        // next screen does not return here.
                        activity.finish();
                    }
                });
            }
        }
    }
}
