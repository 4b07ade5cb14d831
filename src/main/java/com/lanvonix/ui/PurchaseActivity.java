/*
 * Runs the in-app purchase screen for a song, album or subscription. It reads the item to buy from
 * the launching intent, loads product identifiers from the API, turns them into store SKU entries
 * shown in a list, and starts a store purchase when one is tapped. A completed purchase is
 * confirmed with the backend through an API request whose response arrives on the event bus in
 * LocalSubscribers. Song and album purchases are then consumed and marked purchased locally, while
 * subscriptions update the logged user and refresh the playing queue. The product request starts
 * only after a two-count latch has been released by both billing initialization and onResume.
 */
package com.lanvonix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvonix.R;
import com.lanvonix.adapters.ProductIdentifiersAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.DatabaseHelper;
import com.lanvonix.db.DatabaseManager;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.ProductModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.db.models.SubscriptionModel;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedAlbumModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedSongModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.helpers.billing.BillingProcessor;
import com.lanvonix.helpers.billing.PurchaseInfo;
import com.lanvonix.helpers.billing.SkuDetails;
import com.lanvonix.helpers.billing.TransactionDetails;
import com.lanvonix.navigationdrawer.NavigationViewUtils;
import com.lanvonix.player.MusicProvider;
import com.lanvonix.player.playback.PlaybackManager;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.AlbumPurchasedFailedToConsumeApiHelper;
import com.lanvonix.rest.helpers.ConfirmAlbumPurchaseApiHelper;
import com.lanvonix.rest.helpers.ConfirmSongPurchaseApiHelper;
import com.lanvonix.rest.helpers.ConfirmSubscriptionPurchaseApiHelper;
import com.lanvonix.rest.helpers.ProductIdentifiersApiHelper;
import com.lanvonix.rest.helpers.SongPurchasedFailedToConsumeApiHelper;
import com.lanvonix.rest.helpers.SongsByIdsApiHelper;
import com.lanvonix.rest.pojos.AlbumPurchasedFailedToConsumeApiRequestPojo;
import com.lanvonix.rest.pojos.ConfirmAlbumPurchaseApiRequestPojo;
import com.lanvonix.rest.pojos.ConfirmSongPurchaseApiRequestPojo;
import com.lanvonix.rest.pojos.ConfirmSubscriptionPurchaseApiRequestPojo;
import com.lanvonix.rest.pojos.SongPurchasedFailedToConsumeApiRequestPojo;
import com.lanvonix.rest.pojos.SongsByIdsApiRequestPojo;
import com.lanvonix.ui.fragments.ProfileFragment;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Globals;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class PurchaseActivity extends BaseActivity implements ProductIdentifiersAdapter.Callbacks {

    /**
     * Result codes passed to setResult. The song code carries the song ID extra, the album code
     * carries the album ID extra, and the subscription code carries no extra.
     */
    public static final int RESULT_SONG_PURCHASED = 15001;
    public static final int RESULT_ALBUM_PURCHASED = 15002;
    public static final int RESULT_SUBSCRIPTION_PURCHASED = 15003;

    /**
     * Products whose ID ends with this suffix are dropped from the list in updateUi.
     */
    public static final String TEST_SUFFIX = "_test";
    public static final String ABONAMENT1_PRODUCT_ID = "abonament1";
    public static final String ABONAMENT6_PRODUCT_ID = "abonament6";
    public static final String ABONAMENT12_PRODUCT_ID = "abonament12";
    /**
     * Product IDs are matched with contains, so any ID holding this text is confirmed as a song
     * purchase unless the store reports it as a subscription. In updateUi it is also hidden when
     * the screen was opened for an album.
     */
    public static final String MELODIE_PRODUCT_ID = "melodie";
    public static final String ALBUM_PRODUCT_ID = "album";
    /**
     * Threshold on the playing queue size checked after a subscription is confirmed. With 31 songs
     * playback stops and the profile section opens; with 30 or fewer the songs are refetched.
     */
    public static final int MAX_COUNT_OF_SONGS_TO_BE_REFRESHED_AFTER_SUBSCRIPTION_PURCHASED = 30;

    @Bind(R.id.rlContainer)
    RelativeLayout rlContainer;
    @Bind(R.id.ivImage)
    ImageView ivImage;
    @Bind(R.id.tvTitle)
    TextView tvTitle;
    @Bind(R.id.tvArtistName)
    TextView tvArtistName;
    @Bind(R.id.rvInAppItems)
    RecyclerView rvInAppItems;

    // custom data
    private boolean isAlbum;
    /**
     * Both IDs default to -1 when the intent extra is missing. They are packed into
     * developerPayload and read back by position after a purchase.
     */
    private int songId;
    private int albumId;
    /**
     * Empty when no user is logged in.
     */
    private String userHashAsPayload;
    /**
     * Colon-joined hash, song ID and album ID, for example "h:42:-1". onProductPurchased splits it
     * and reads index 1 for a song and index 2 for an album.
     */
    private String developerPayload;
    /**
     * Created in onCreate and released in onDestroy. It also receives onActivityResult so the
     * store flow can complete.
     */
    private BillingProcessor billingProcessor;
    // released by billing initialization and by onResume
    private CountDownLatch productIdentifiersCountDownLatch;

    // local subscribers
    private LocalSubscribers localSubscribers;


    /**
     * Binds the views, reads the item to buy from the intent, builds the payload and the billing
     * processor, and starts the thread that waits on the latch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        ButterKnife.bind(this);

        // The screen is closed with a toast when the store's billing service cannot be reached.
        if(!BillingProcessor.isIabServiceAvailable(this)) {
            showToast(getString(R.string.google_play_unavaible));
            finish();
        }

        localSubscribers = new LocalSubscribers();

        if((getIntent() != null) && (getIntent().getExtras() != null)) {

            // Missing extras leave isAlbum false and both IDs at -1.
            isAlbum = getIntent().getBooleanExtra("com.lanvonix.INTENT_EXTRA_IS_ALBUM", false);
            songId = getIntent().getIntExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", -1);
            albumId = getIntent().getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1);

            if(getIntent().getExtras().containsKey("com.lanvonix.INTENT_EXTRA_TITLE")) {
                tvTitle.setText(getIntent().getExtras().getString("com.lanvonix.INTENT_EXTRA_TITLE"));
            }
            if(getIntent().getExtras().containsKey("com.lanvonix.INTENT_EXTRA_ARTIST_NAME")) {
                tvArtistName.setText(getIntent().getExtras().getString("com.lanvonix.INTENT_EXTRA_ARTIST_NAME"));
            }
            if(getIntent().getExtras().containsKey("com.lanvonix.INTENT_EXTRA_IMAGE")) {
                // The image URL is adjusted to 100 by 100 before loading. The song placeholder is
                // shown while loading and on error.
                Picasso.with(PurchaseActivity.this).
                        load(CommonUtils.adjustPictureUrl(getIntent().getExtras().getString("com.lanvonix.INTENT_EXTRA_IMAGE"), 100, 100, 1)).
                        placeholder(R.drawable.placeholder_song).
                        error(R.drawable.placeholder_song).
                        into(ivImage);
            }
        }

        // Hidden until updateUi shows it.
        rlContainer.setVisibility(View.GONE);

        // The adapter starts empty. updateUi later replaces its data list, and item clicks come
        // back to this activity through onItemClicked.
        ProductIdentifiersAdapter productIdentifiersAdapter = new ProductIdentifiersAdapter(this, new ArrayList<>(), this);
        rvInAppItems.setAdapter(productIdentifiersAdapter);
        rvInAppItems.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager)layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        rvInAppItems.setLayoutManager(layoutManager);
        rvInAppItems.setItemAnimator(new DefaultItemAnimator());

        // get user hash
        userHashAsPayload = UserHelper.getInstance(this).userIsLogged() ? UserHelper.getInstance(this).getLoggedUser().getHash() : "";

        // store the data about the in-app purchase
        developerPayload = userHashAsPayload + ":" + songId + ":" + albumId;

        // The handler drives the flow. Initialization feeds the latch and shows any cached product
        // list, and a completed purchase starts the matching server confirmation.
        billingProcessor = new BillingProcessor(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY", "YOUR_MERCHANT_ID", new BillingProcessor.BillingHandler() {
            @Override
            public void onProductPurchased(String productId, boolean isSubscribed, TransactionDetails transactionDetails) {
                // Any missing piece of the purchase response ends the callback without sending a
                // confirmation.
                if(transactionDetails.purchaseInfo == null) return;
                PurchaseInfo.ResponseData responseData = transactionDetails.purchaseInfo.parseResponseData();
                if(responseData == null) return;
                String developerPayload = responseData.developerPayload;
                if(developerPayload == null) return;
                String[] developerPayloadArray = developerPayload.split(":");
                if(developerPayloadArray.length == 0) return;
                // check productId
                if(isSubscribed) {
                    startProgress(getSupportFragmentManager(), true);
                    ConfirmSubscriptionPurchaseApiRequestPojo confirmSubscriptionPurchaseApiRequestPojo = new ConfirmSubscriptionPurchaseApiRequestPojo.Builder()
                            .productId(productId)
                            .orderId(transactionDetails.orderId)
                            .purchaseToken(transactionDetails.purchaseToken)
                            .packageName(getPackageName())
                            .build();
                    // The request names PurchaseActivity as its target, which is what
                    // canBeProcessed checks in the subscribers below.
                    ConfirmSubscriptionPurchaseApiHelper.confirmSubscriptionPurchase(PurchaseActivity.this, productId, new ConfirmSubscriptionPurchaseApiHelper.ConfirmSubscriptionPurchaseApiRequestEvent(new Class[] { PurchaseActivity.class }, null, confirmSubscriptionPurchaseApiRequestPojo));
                }
                else if(productId.contains(MELODIE_PRODUCT_ID)) {
                    startProgress(getSupportFragmentManager(), true);
                    int songId = -1;
                    try {
                        // With the payload "h:42:-1", index 1 gives song 42. A missing or
                        // non-numeric entry is logged, and -1 is sent instead.
                        songId = Integer.valueOf(developerPayloadArray[1]);
                    }
                    catch (Exception e) {
                        Timber.e(e, null);
                    }
                    ConfirmSongPurchaseApiRequestPojo confirmSongPurchaseApiRequestPojo = new ConfirmSongPurchaseApiRequestPojo.Builder()
                            .songId(songId)
                            .productId(productId)
                            .orderId(transactionDetails.orderId)
                            .purchaseToken(transactionDetails.purchaseToken)
                            .packageName(getPackageName())
                            .build();
                    // The product ID is passed alongside the request so the response event can
                    // return it for consumePurchase.
                    ConfirmSongPurchaseApiHelper.confirmSongPurchase(PurchaseActivity.this, productId, new ConfirmSongPurchaseApiHelper.ConfirmSongPurchaseApiRequestEvent(new Class[] { PurchaseActivity.class }, null, confirmSongPurchaseApiRequestPojo));
                } else if(productId.contains(ALBUM_PRODUCT_ID)) {
                    startProgress(getSupportFragmentManager(), true);
                    int albumId = -1;
                    try {
                        // Index 2 of the payload, for example -1 from "h:42:-1" when the screen
                        // was opened for a song.
                        albumId = Integer.valueOf(developerPayloadArray[2]);
                    }
                    catch (Exception e) {
                        Timber.e(e, null);
                    }
                    ConfirmAlbumPurchaseApiRequestPojo confirmAlbumPurchaseApiRequestPojo = new ConfirmAlbumPurchaseApiRequestPojo.Builder()
                            .albumId(albumId)
                            .productId(productId)
                            .orderId(transactionDetails.orderId)
                            .purchaseToken(transactionDetails.purchaseToken)
                            .packageName(getPackageName())
                            .build();
                    ConfirmAlbumPurchaseApiHelper.confirmAlbumPurchase(PurchaseActivity.this, productId, new ConfirmAlbumPurchaseApiHelper.ConfirmAlbumPurchaseApiRequestEvent(new Class[] { PurchaseActivity.class }, null, confirmAlbumPurchaseApiRequestPojo));
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {
                // A restored history is only logged.
                Timber.i("onPurchaseHistoryRestored");
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // Logging is wrapped in a try so a failure while formatting the error cannot
                // escape the callback.
                try {
                    Timber.e(error, "Billing error: %s", String.valueOf(errorCode));
                }
                catch (Exception e) {
                    Timber.e(e, null);
                }
            }

            @Override
            public void onBillingInitialized() {
                Timber.i("onBillingInitialized");
                // This is one of the two releases the product thread waits for.
                if(productIdentifiersCountDownLatch.getCount() > 0) {
                    productIdentifiersCountDownLatch.countDown();
                }
                // A product list cached by an earlier API response is shown at once, without
                // waiting for the new request.
                if(Globals.hasProductIdentifiers()) {
                    updateUi(Globals.getProductIdentifiers());
                }
            }
        });

        // The two counts come from onBillingInitialized and onResume. The product request waits
        // for both, so SKU details can be looked up and the bus subscribers are registered when
        // its response arrives.
        productIdentifiersCountDownLatch = new CountDownLatch(2);

        new ProductIdentifiersThread().start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribers are registered only between onResume and onPause, so bus events are handled
        // only while the screen is in the foreground.
        BusProvider.getInstance().register(localSubscribers);
        // On later resumes the count is already zero, so this is skipped.
        if(productIdentifiersCountDownLatch.getCount() > 0) {
            productIdentifiersCountDownLatch.countDown();
        }
        // Asks the event manager to produce events addressed to this class, which reach the
        // subscribers just registered.
        EventManager.getInstance().produceEvents(PurchaseActivity.class);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the first chance at the result. Only results it does not
        // handle go to the superclass.
        if(!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean shouldConnectToMediaSession() {
        // The subscription flow below stops or starts playback through getMediaControllerCompat.
        return true;
    }

    @Override
    public String getGAScreenName() {
        // The analytics screen name depends only on the album flag, read again from the intent.
        if(this.getIntent().getBooleanExtra("com.lanvonix.INTENT_EXTRA_IS_ALBUM", false)) {
            return "Cumpara album";
        }
        else {
            return "Cumpara melodie";
        }
    }

    @OnClick(R.id.bCancel)
    void close() {
        finish();
    }

    @Override
    public void onItemClicked(SkuDetails skuDetails) {
        // The payload sent to the store is the one read back in onProductPurchased. Subscriptions
        // and one-time products go through separate store calls.
        if(skuDetails == null) return;
        if(skuDetails.isSubscription) {
            billingProcessor.subscribe(this, skuDetails.productId, developerPayload);
        }
        else {
            billingProcessor.purchase(this, skuDetails.productId, developerPayload);
        }
    }

    /**
     * Runs off the main thread because await blocks until both latch counts are released. An
     * interrupt is logged, and no products are requested.
     */
    private class ProductIdentifiersThread extends Thread {
        @Override
        public void run() {
            try {
                productIdentifiersCountDownLatch.await();
                productIdentifiers();
            }
            catch (InterruptedException e) {
                Timber.e(e, null);
            }
        }
    }

    /**
     * Bus subscribers for the API responses. Each handler first checks that the event is non-null,
     * has a body, is addressed to PurchaseActivity and meets the content constraint. It then
     * removes the event from the event manager by UUID before acting on it.
     */
    private class LocalSubscribers extends AbstractSubscribers {
        public LocalSubscribers() { }

        @Subscribe
        public void onProductIdentifiersApiResponseEvent(ProductIdentifiersApiHelper.ProductIdentifiersApiResponseEvent productIdentifiersApiResponseEvent) {
            if ((productIdentifiersApiResponseEvent != null) && (productIdentifiersApiResponseEvent.getObject() != null) && (productIdentifiersApiResponseEvent.canBeProcessed(PurchaseActivity.class))) {
                if (!productIdentifiersApiResponseEvent.satisfiesContentConstraint(null)) return;
                EventManager.getInstance().removeEvent(productIdentifiersApiResponseEvent.getUuid());
                // The list is cached globally so a later onBillingInitialized can show it straight
                // away.
                Globals.setProductIdentifiers(productIdentifiersApiResponseEvent.getObject());
                updateUi(productIdentifiersApiResponseEvent.getObject());
                stopProgress();
            } else return;
        }

        @Subscribe
        public void onConfirmSongPurchaseApiResponseEvent(ConfirmSongPurchaseApiHelper.ConfirmSongPurchaseApiResponseEvent confirmSongPurchaseApiResponseEvent) {
            if ((confirmSongPurchaseApiResponseEvent != null) && (confirmSongPurchaseApiResponseEvent.getObject() != null) && (confirmSongPurchaseApiResponseEvent.canBeProcessed(PurchaseActivity.class))) {
                if (!confirmSongPurchaseApiResponseEvent.satisfiesContentConstraint(null)) return;
                EventManager.getInstance().removeEvent(confirmSongPurchaseApiResponseEvent.getUuid());
                stopProgress();

                // The song ID comes from the server response, not from the activity's field.
                int songId = confirmSongPurchaseApiResponseEvent.getObject().getSongId();
                if (billingProcessor != null) {
                    // Consuming makes the product available to buy again. On success, any
                    // downloaded copy of the song is flagged as purchased, and the screen returns
                    // the song ID to its caller. On failure, the failure is reported to the server
                    // instead.
                    boolean isPurchased = billingProcessor.consumePurchase(confirmSongPurchaseApiResponseEvent.getProductId());
                    if (isPurchased) {
                        DatabaseHelper databaseHelper = DatabaseManager.getInstance(PurchaseActivity.this).getHelper();
                        DownloadedSongModel downloadedSongModel = DatabaseUtils.getUserDownloadedSongBySongId(PurchaseActivity.this, songId);
                        if (downloadedSongModel != null) {
                            downloadedSongModel.setIsPurchased(1);
                            databaseHelper.getDownloadedSongDao().update(downloadedSongModel);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", songId);
                        setResult(RESULT_SONG_PURCHASED, intent);
                        finish();
                    } else songPurchasedFailedToConsume(confirmSongPurchaseApiResponseEvent);
                } else return;
            } else return;
        }

        @Subscribe
        public void onSongPurchasedFailedToConsumeApiResponseEvent(SongPurchasedFailedToConsumeApiHelper.SongPurchasedFailedToConsumeApiResponseEvent songPurchasedFailedToConsumeApiResponseEvent) {
            if ((songPurchasedFailedToConsumeApiResponseEvent != null) && (songPurchasedFailedToConsumeApiResponseEvent.getObject() != null) && (songPurchasedFailedToConsumeApiResponseEvent.canBeProcessed(PurchaseActivity.class))) {
                if (!songPurchasedFailedToConsumeApiResponseEvent.satisfiesContentConstraint(null)) return;
                EventManager.getInstance().removeEvent(songPurchasedFailedToConsumeApiResponseEvent.getUuid());
                stopProgress();
                // This alert ends the failed-consume path. The screen stays open.
                AlertDialogUtils.showAlertDialog(PurchaseActivity.this, PurchaseActivity.class, getString(R.string.purchased_song_alert_title), false, getString(R.string.purchased_song_alert_message));
            } else return;
        }

        @Subscribe
        public void onConfirmAlbumPurchaseApiResponseEvent(ConfirmAlbumPurchaseApiHelper.ConfirmAlbumPurchaseApiResponseEvent confirmAlbumPurchaseApiResponseEvent) {
            if ((confirmAlbumPurchaseApiResponseEvent != null) && (confirmAlbumPurchaseApiResponseEvent.getObject() != null) && (confirmAlbumPurchaseApiResponseEvent.canBeProcessed(PurchaseActivity.class))) {
                if (!confirmAlbumPurchaseApiResponseEvent.satisfiesContentConstraint(null)) return;
                EventManager.getInstance().removeEvent(confirmAlbumPurchaseApiResponseEvent.getUuid());
                stopProgress();

                // Same sequence as the song handler, using the album ID from the response and the
                // downloaded-album record.
                int albumId = confirmAlbumPurchaseApiResponseEvent.getObject().getAlbumId();
                if (billingProcessor != null) {
                    boolean isPurchased = billingProcessor.consumePurchase(confirmAlbumPurchaseApiResponseEvent.getProductId());
                    if (isPurchased) {
                        DatabaseHelper databaseHelper = DatabaseManager.getInstance(PurchaseActivity.this).getHelper();
                        DownloadedAlbumModel downloadedAlbumModel = DatabaseUtils.getUserDownloadedAlbumByAlbumId(PurchaseActivity.this, albumId);
                        if (downloadedAlbumModel != null) {
                            downloadedAlbumModel.setIsPurchased(1);
                            databaseHelper.getDownloadedAlbumDao().update(downloadedAlbumModel);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", albumId);
                        setResult(RESULT_ALBUM_PURCHASED, intent);
                        finish();
                    } else albumPurchasedFailedToConsume(confirmAlbumPurchaseApiResponseEvent);
                } else return;
            } else return;
        }

        @Subscribe
        public void onAlbumPurchasedFailedToConsumeApiResponseEvent(AlbumPurchasedFailedToConsumeApiHelper.AlbumPurchasedFailedToConsumeApiResponseEvent albumPurchasedFailedToConsumeApiResponseEvent) {
            if ((albumPurchasedFailedToConsumeApiResponseEvent != null) && (albumPurchasedFailedToConsumeApiResponseEvent.getObject() != null) && (albumPurchasedFailedToConsumeApiResponseEvent.canBeProcessed(PurchaseActivity.class))) {
                if (!albumPurchasedFailedToConsumeApiResponseEvent.satisfiesContentConstraint(null)) return;
                EventManager.getInstance().removeEvent(albumPurchasedFailedToConsumeApiResponseEvent.getUuid());
                stopProgress();
                AlertDialogUtils.showAlertDialog(PurchaseActivity.this, PurchaseActivity.class, getString(R.string.purchased_album_alert_title), false, getString(R.string.purchased_album_alert_message));
            } else return;
        }

        @Subscribe
        public void onConfirmSubscriptionPurchaseApiResponseEvent(ConfirmSubscriptionPurchaseApiHelper.ConfirmSubscriptionPurchaseApiResponseEvent confirmSubscriptionPurchaseApiResponseEvent) {
            if ((confirmSubscriptionPurchaseApiResponseEvent != null) && (confirmSubscriptionPurchaseApiResponseEvent.getObject() != null) && (confirmSubscriptionPurchaseApiResponseEvent.canBeProcessed(PurchaseActivity.class))) {
                if (!confirmSubscriptionPurchaseApiResponseEvent.satisfiesContentConstraint(null)) return;
                EventManager.getInstance().removeEvent(confirmSubscriptionPurchaseApiResponseEvent.getUuid());

                // The logged user, if any, gets the new subscription and is saved. updateUi then
                // hides subscription products for that user.
                SubscriptionModel subscriptionModel = confirmSubscriptionPurchaseApiResponseEvent.getObject().getSubscription();
                if (UserHelper.getInstance(PurchaseActivity.this).userIsLogged()) {
                    UserModel userModel = UserHelper.getInstance(PurchaseActivity.this).getLoggedUser();
                    userModel.setSubscription(subscriptionModel);
                    DatabaseUtils.saveUser(PurchaseActivity.this, userModel);
                    UserHelper.getInstance(PurchaseActivity.this).getLoggedUser(true);
                }

                // Stays 0 if the playback queue cannot be read, which leads to the branch that
                // finishes at once.
                int playingQueueSize = 0;
                try {
                    playingQueueSize = PlaybackManager.getInstance().getQueueManager().getPlayingQueue().size();
                }
                catch (Exception e) {
                    Timber.e(e, null);
                }

                // With a 40-song queue, playback stops and the profile section opens. With 12
                // songs, they are refetched and playback restarts in the songs handler. With an
                // empty queue, the screen finishes with the subscription result.
                if(playingQueueSize > 0) {
                    if(playingQueueSize > MAX_COUNT_OF_SONGS_TO_BE_REFRESHED_AFTER_SUBSCRIPTION_PURCHASED) {
                        SongHelper.stopPlay(PurchaseActivity.this.getMediaControllerCompat());
                        stopProgress();
                        NavigationViewUtils.broadcastGoToMenuSection(PurchaseActivity.this, ProfileFragment.class);
                    }
                    else {
                        getSongsByIds();
                    }
                }
                else {
                    stopProgressSetResultSubscriptionPurchased();
                }
            } else return;
        }

        @Subscribe
        public void onSongsByIdsApiResponseEvent(SongsByIdsApiHelper.SongsByIdsApiResponseEvent songsByIdsApiResponseEvent) {
            if((songsByIdsApiResponseEvent != null) && (songsByIdsApiResponseEvent.getObject() != null) && (songsByIdsApiResponseEvent.canBeProcessed(PurchaseActivity.class))) {
                if (!songsByIdsApiResponseEvent.satisfiesContentConstraint(null)) return;
                EventManager.getInstance().removeEvent(songsByIdsApiResponseEvent.getUuid());

                List<SongModel> songModelList = songsByIdsApiResponseEvent.getObject().getSongs();
                // The fetched songs replace the provider's playlist. The list read back is the
                // shuffled or unshuffled one the provider keeps.
                MusicProvider.getInstance().setSongPlaylistShuffledOrNot(songModelList);
                songModelList = MusicProvider.getInstance().getSongPlaylistShuffledOrNot();

                if((songModelList != null) && (!songModelList.isEmpty())) {
                    // Resumes at the media ID that was playing when the request was sent, or at
                    // the first song when none was recorded.
                    String currentMediaId = songsByIdsApiResponseEvent.getMediaId() == null ? songModelList.get(0).getMediaId() : songsByIdsApiResponseEvent.getMediaId();
                    SongModel songModel = MusicProvider.getInstance().getCurrentSongFromPlaylist(currentMediaId);
                    SongHelper.playThisSong(songModel, PurchaseActivity.this.getMediaControllerCompat());
                }

                // Finishes with the subscription result even when the fetched list is empty.
                stopProgressSetResultSubscriptionPurchased();
            }
            else return;
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent apiErrorEvent) {
            if((apiErrorEvent != null) && (apiErrorEvent.getObject() != null) && (apiErrorEvent.canBeProcessed(PurchaseActivity.class))) {
                if (!apiErrorEvent.satisfiesContentConstraint(null)) return;
                EventManager.getInstance().removeEvent(apiErrorEvent.getUuid());
                Timber.e(apiErrorEvent.getObject().toString());
                stopProgress();
                // CommonUtils.checkString chooses between the error body and the
                // service-unavailable text for the alert message.
                AlertDialogUtils.showAlertDialog(PurchaseActivity.this, PurchaseActivity.class, getString(R.string.error), true, CommonUtils.checkString(apiErrorEvent.getObject().getErrorBody(), getString(R.string.service_unavailable)));
            }
            else return;
        }
    }

    /**
     * Called on ProductIdentifiersThread once the latch opens.
     * onProductIdentifiersApiResponseEvent handles the response and stops the progress started
     * here.
     */
    private void productIdentifiers() {
        startProgress();
        ProductIdentifiersApiHelper.productIdentifiers(this, new ProductIdentifiersApiHelper.ProductIdentifiersApiRequestEvent(new Class[] { PurchaseActivity.class }, null, null));
    }

    /**
     * Builds the SKU list from the server products. If billing is not yet initialized, the list is
     * left unchanged, but the container is still shown.
     */
    private void updateUi(List<ProductModel> productModelList) {
        if(productModelList == null) return;

        if((billingProcessor != null) && (billingProcessor.isInitialized())) {
            List<SkuDetails> skuDetailsList = new ArrayList<>();

            for(ProductModel productModel : productModelList) {
                if(productModel == null) continue;
                // test in-app products are skipped in release and billing builds
                if(("release".equalsIgnoreCase("release") || "release".equalsIgnoreCase("billing")) && productModel.getProductId().endsWith(TEST_SUFFIX)) continue;
                UserHelper userHelper = UserHelper.getInstance(this);
                // subscriptions are hidden for already subscribed users, single songs are hidden when buying an album
                if((productModel.isSubscription() && userHelper.userIsLogged() && userHelper.getLoggedUser().getSubscription() != null && userHelper.getLoggedUser().getSubscription().isSubscribed())
                        || ((productModel.getProductId().contains(MELODIE_PRODUCT_ID)) && (isAlbum))) continue;
                // Products for which the store returns no details are skipped.
                SkuDetails skuDetails = billingProcessor.getSkuDetails(productModel.getProductId(), productModel.getPurchaseType());
                if(skuDetails == null) continue;
                // A server price replaces the store's price text shown in the list.
                if(productModel.hasServerPrice()) {
                    skuDetails.priceText = productModel.getServerPrice();
                }
                skuDetailsList.add(skuDetails);
            }

            ProductIdentifiersAdapter productIdentifiersAdapter = (ProductIdentifiersAdapter) rvInAppItems.getAdapter();
            productIdentifiersAdapter.setDataList(skuDetailsList);
            productIdentifiersAdapter.notifyDataSetChanged();
        }

        rlContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Reports a confirmed song whose consume step failed, using the response's song and product
     * IDs. The reply shows the purchased-song alert.
     */
    private void songPurchasedFailedToConsume(ConfirmSongPurchaseApiHelper.ConfirmSongPurchaseApiResponseEvent confirmSongPurchaseApiResponseEvent) {
        startProgress();
        SongPurchasedFailedToConsumeApiRequestPojo songPurchasedFailedToConsumeApiRequestPojo = new SongPurchasedFailedToConsumeApiRequestPojo.Builder()
                .songID(confirmSongPurchaseApiResponseEvent.getObject().getSongId())
                .productId(confirmSongPurchaseApiResponseEvent.getProductId())
                .build();
        SongPurchasedFailedToConsumeApiHelper.songPurchasedFailedToConsume(PurchaseActivity.this, confirmSongPurchaseApiResponseEvent.getProductId(), new SongPurchasedFailedToConsumeApiHelper.SongPurchasedFailedToConsumeApiRequestEvent(new Class[] { PurchaseActivity.class }, null, songPurchasedFailedToConsumeApiRequestPojo));
    }

    /**
     * Reports a confirmed album whose consume step failed. The reply shows the purchased-album
     * alert.
     */
    private void albumPurchasedFailedToConsume(ConfirmAlbumPurchaseApiHelper.ConfirmAlbumPurchaseApiResponseEvent confirmAlbumPurchaseApiResponseEvent) {
        startProgress();
        AlbumPurchasedFailedToConsumeApiRequestPojo albumPurchasedFailedToConsumeApiRequestPojo = new AlbumPurchasedFailedToConsumeApiRequestPojo.Builder()
                .albumId(confirmAlbumPurchaseApiResponseEvent.getObject().getAlbumId())
                .productId(confirmAlbumPurchaseApiResponseEvent.getProductId())
                .build();
        AlbumPurchasedFailedToConsumeApiHelper.albumPurchasedFailedToConsume(PurchaseActivity.this, confirmAlbumPurchaseApiResponseEvent.getProductId(), new AlbumPurchasedFailedToConsumeApiHelper.AlbumPurchasedFailedToConsumeApiRequestEvent(new Class[] { PurchaseActivity.class }, null, albumPurchasedFailedToConsumeApiRequestPojo));
    }

    /**
     * Sends the IDs from the current playlist along with the media ID now playing, so the songs
     * handler can resume at that song. Returns without a request when the provider has no IDs.
     */
    private void getSongsByIds() {
        String songIds = MusicProvider.getInstance().getSongIdsFromCurrentPlaylist();
        if(songIds == null) return;

        String currentMediaId = null;
        try {
            currentMediaId = PlaybackManager.getInstance().getQueueManager().getCurrentMusic().getDescription().getMediaId();
        }
        catch (Exception e) {
            Timber.e(e, null);
        }

        SongsByIdsApiRequestPojo songsByIdsApiRequestPojo = new SongsByIdsApiRequestPojo.Builder().ids(songIds).build();
        SongsByIdsApiHelper.getSongsByIds(PurchaseActivity.this, currentMediaId, new SongsByIdsApiHelper.SongsByIdsApiRequestEvent(new Class[] { PurchaseActivity.class }, null, songsByIdsApiRequestPojo));
    }

    private void showToast(String text) {
        Toast.makeText(PurchaseActivity.this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Shared end of the subscription path once no queue refresh is pending.
     */
    private void stopProgressSetResultSubscriptionPurchased() {
        stopProgress();
        setResult(RESULT_SUBSCRIPTION_PURCHASED);
        finish();
    }
}
