/*
 * A billing processor is created in onViewCreated only when the in-app billing service is
 * available. Once it reports that it is initialized the list is filled, and a tap starts a
 * subscription. A completed purchase starts the progress indicator and posts a confirmation
 * request tagged with this class. The answer arrives on the Otto bus at LocalSubscribers, which
 * are registered only between onResume and onPause. The confirmation handler either finishes at
 * once or first asks for the queue's songs, whose handler then finishes; an API error at either
 * step stops the progress and shows a dialog instead.
 */
package com.lanvonix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.R;
import com.lanvonix.adapters.ProductIdentifiersAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.base.BaseFragment;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.db.models.SubscriptionModel;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.helpers.billing.BillingProcessor;
import com.lanvonix.helpers.billing.SkuDetails;
import com.lanvonix.helpers.billing.TransactionDetails;
import com.lanvonix.player.MusicProvider;
import com.lanvonix.player.playback.PlaybackManager;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.ConfirmSubscriptionPurchaseApiHelper;
import com.lanvonix.rest.helpers.SongsByIdsApiHelper;
import com.lanvonix.rest.pojos.ConfirmSubscriptionPurchaseApiRequestPojo;
import com.lanvonix.rest.pojos.SongsByIdsApiRequestPojo;
import com.lanvonix.ui.PurchaseActivity;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.FragmentUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Lists the subscription products, buys the tapped one through the billing processor, confirms
 * it with the server, refreshes the playing queue and reports the purchase to the host through
 * Callbacks.
 */
public class SubscriptionsFragment extends BaseFragment implements ProductIdentifiersAdapter.Callbacks {

    /**
     * The server's product list never holds subscriptions (ProductIdentifiersApiHelper drops
     * them), so the subscription products are the store ids PurchaseActivity names.
     */
    private static final String[] SUBSCRIPTION_PRODUCT_IDS = {PurchaseActivity.ABONAMENT1_PRODUCT_ID,
            PurchaseActivity.ABONAMENT6_PRODUCT_ID, PurchaseActivity.ABONAMENT12_PRODUCT_ID};

    /**
     * Holds the adapter created empty in onViewCreated; updateUi replaces its data.
     */
    private RecyclerView rvInAppItems;
    /**
     * Stays null when the billing service is unavailable, because onViewCreated returns before
     * creating it; onActivityResult and onDestroyView check for that.
     */
    private BillingProcessor billingProcessor;
    /**
     * Created in onViewCreated and attached to the bus only while the fragment is resumed, so
     * responses that arrive while paused are not handled by these methods.
     */
    private LocalSubscribers localSubscribers;
    /**
     * Null when neither a parent fragment nor the activity implements Callbacks; every call site
     * checks it.
     */
    private Callbacks callbacks;

    /**
     * Called once at the end of a successful purchase flow, either right after the confirmation or
     * after the songs of the queue are reloaded.
     */
    public interface Callbacks {
        void setResultSubscriptionPurchased();
    }

    /**
     * Looks for the nearest parent fragment that implements Callbacks, then the activity, through
     * FragmentUtils.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = FragmentUtils.castToCallbackInterface(this, Callbacks.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscriptions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        localSubscribers = new LocalSubscribers();

        rvInAppItems = view.findViewById(R.id.rvInAppItems);
        rvInAppItems.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvInAppItems.setAdapter(new ProductIdentifiersAdapter(getActivity(), new ArrayList<SkuDetails>(), this));

        // When the service is missing the host activity is finished and billingProcessor is left
        // null.
        if (!BillingProcessor.isIabServiceAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.google_play_unavaible), Toast.LENGTH_LONG).show();
            getActivity().finish();
            return;
        }

        // Created after the adapter, so onBillingInitialized always finds the list to fill.
        billingProcessor = new BillingProcessor(getActivity(), Constants.BASE64_ENCODED_PUBLIC_KEY, Constants.MERCHANT_ID, new BillingProcessor.BillingHandler() {
            // Starts the progress indicator here; only one of the LocalSubscribers handlers stops
            // it. The request carries the transaction's order id and purchase token plus this
            // app's package name.
            @Override
            public void onProductPurchased(String productId, boolean isSubscribed, TransactionDetails transactionDetails) {
                startProgress();
                ConfirmSubscriptionPurchaseApiRequestPojo confirmSubscriptionPurchaseApiRequestPojo = new ConfirmSubscriptionPurchaseApiRequestPojo.Builder()
                        .productId(productId)
                        .orderId(transactionDetails.orderId)
                        .purchaseToken(transactionDetails.purchaseToken)
                        .packageName(getActivity().getPackageName())
                        .build();
                // The class array names SubscriptionsFragment as the receiver, which is what
                // canBeProcessed checks in the response handlers.
                ConfirmSubscriptionPurchaseApiHelper.confirmSubscriptionPurchase(getActivity(), productId, new ConfirmSubscriptionPurchaseApiHelper.ConfirmSubscriptionPurchaseApiRequestEvent(new Class[] { SubscriptionsFragment.class }, null, confirmSubscriptionPurchaseApiRequestPojo));
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Timber.i("onPurchaseHistoryRestored");
            }

            // Billing errors are only logged.
            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Timber.e(error, "Billing error: %s", String.valueOf(errorCode));
            }

            // The list is filled only here, once billing is ready, since updateUi reads sku
            // details from the processor.
            @Override
            public void onBillingInitialized() {
                updateUi();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before produceEvents lets anything produced for this class reach the
        // subscribers just attached.
        BusProvider.getInstance().register(localSubscribers);
        EventManager.getInstance().produceEvents(SubscriptionsFragment.class);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, the reverse of the order used in onResume.
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Null when the billing service was unavailable.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroyView();
    }

    /**
     * Receives the purchase screen's result, forwarded by the host activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that the billing processor does not consume, or any result when there is no
        // processor, goes to the default handling.
        if (billingProcessor == null || !billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getGAScreenName() {
        return "Abonamente";
    }

    @Override
    public void onItemClicked(SkuDetails skuDetails) {
        // Ignores a null entry, which updateUi may have added from getSkuDetails.
        if (skuDetails == null) return;
        // The logged user's hash, or an empty string for a guest, goes with the subscribe call.
        String userHash = UserHelper.getInstance(getActivity()).userIsLogged() ? UserHelper.getInstance(getActivity()).getLoggedUser().getHash() : "";
        billingProcessor.subscribe(getActivity(), skuDetails.productId, userHash);
    }

    /**
     * Fills the list with the subscription products; a user who is already subscribed gets the
     * empty list, as in PurchaseActivity.
     */
    private void updateUi() {
        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
        UserModel user = UserHelper.getInstance(getActivity()).getLoggedUser();
        // A logged user who is already subscribed gets no entries. A guest gets one entry per id,
        // so three, each whatever getSkuDetails returns.
        if (user == null || user.getSubscription() == null || !user.getSubscription().isSubscribed()) {
            for (String productId : SUBSCRIPTION_PRODUCT_IDS) {
                skuDetailsList.add(billingProcessor.getSkuDetails(productId, BillingProcessor.PRODUCT_TYPE_SUBSCRIPTION));
            }
        }
        // The adapter set in onViewCreated gets the new list, and the whole list is redrawn.
        ProductIdentifiersAdapter productIdentifiersAdapter = (ProductIdentifiersAdapter) rvInAppItems.getAdapter();
        productIdentifiersAdapter.setDataList(skuDetailsList);
        productIdentifiersAdapter.notifyDataSetChanged();
    }

    /**
     * Each handler drops events that are null, have no payload or are not addressed to this class.
     * It then removes the accepted event from EventManager by its uuid.
     */
    private class LocalSubscribers extends AbstractSubscribers {

        @Subscribe
        public void onConfirmSubscriptionPurchaseApiResponseEvent(ConfirmSubscriptionPurchaseApiHelper.ConfirmSubscriptionPurchaseApiResponseEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(SubscriptionsFragment.class)) return;
            if (!event.satisfiesContentConstraint(null)) return;
            EventManager.getInstance().removeEvent(event.getUuid());

            // Stores the new subscription on the logged user, as PurchaseActivity does.
            SubscriptionModel subscriptionModel = event.getObject().getSubscription();
            // Only a logged user is updated: saved to the database, then read again through
            // getLoggedUser(true).
            if (UserHelper.getInstance(getActivity()).userIsLogged()) {
                UserModel userModel = UserHelper.getInstance(getActivity()).getLoggedUser();
                userModel.setSubscription(subscriptionModel);
                DatabaseUtils.saveUser(getActivity(), userModel);
                UserHelper.getInstance(getActivity()).getLoggedUser(true);
            }

            // Then, as in PurchaseActivity, a playing queue of up to 30 songs is fetched again so
            // that it plays the full songs; a longer one is stopped.
            int queueSize = 0;
            String mediaId = null;
            // An exception from either lookup is logged and keeps what was set before it. If only
            // getCurrentMusic fails, queueSize is kept and mediaId stays null.
            try {
                queueSize = PlaybackManager.getInstance().getQueueManager().getPlayingQueue().size();
                mediaId = PlaybackManager.getInstance().getQueueManager().getCurrentMusic().getDescription().getMediaId();
            } catch (Exception e) {
                Timber.e(e, null);
            }
            String songIds = MusicProvider.getInstance().getSongIdsFromCurrentPlaylist();
            // With a limit of 30, a queue of 31 is stopped and the flow finishes below. A queue of
            // 10 with song ids is fetched again and finishes in onSongsByIdsApiResponseEvent. An
            // empty queue finishes below.
            if (queueSize > PurchaseActivity.MAX_COUNT_OF_SONGS_TO_BE_REFRESHED_AFTER_SUBSCRIPTION_PURCHASED) {
                SongHelper.stopPlay(((BaseActivity) getActivity()).getMediaControllerCompat());
            } else if (queueSize > 0 && songIds != null) {
                SongsByIdsApiHelper.getSongsByIds(getActivity(), mediaId, new SongsByIdsApiHelper.SongsByIdsApiRequestEvent(new Class[] { SubscriptionsFragment.class }, null,
                        new SongsByIdsApiRequestPojo.Builder().ids(songIds).build()));
                // Leaves the progress running until the songs response or an API error arrives.
                return;
            }
            // Reached when the queue was stopped, was empty or had no song ids.
            stopProgress();
            if (callbacks != null) callbacks.setResultSubscriptionPurchased();
        }

        /**
         * Second step of the flow: it replaces the playlist with the songs the server returned.
         */
        @Subscribe
        public void onSongsByIdsApiResponseEvent(SongsByIdsApiHelper.SongsByIdsApiResponseEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(SubscriptionsFragment.class)) return;
            if (!event.satisfiesContentConstraint(null)) return;
            EventManager.getInstance().removeEvent(event.getUuid());

            // The playing song, or else the first one, plays again from the refreshed list.
            MusicProvider.getInstance().setSongPlaylistShuffledOrNot(event.getObject().getSongs());
            List<SongModel> songs = MusicProvider.getInstance().getSongPlaylistShuffledOrNot();
            if (songs != null && !songs.isEmpty()) {
                // The media id is the one passed to getSongsByIds; it is null when the current
                // song could not be read, and then the first song plays.
                String mediaId = event.getMediaId() == null ? songs.get(0).getMediaId() : event.getMediaId();
                SongHelper.playThisSong(MusicProvider.getInstance().getCurrentSongFromPlaylist(mediaId), ((BaseActivity) getActivity()).getMediaControllerCompat());
            }
            // Runs even when the returned list is empty, so the host is told of the purchase
            // either way.
            stopProgress();
            if (callbacks != null) callbacks.setResultSubscriptionPurchased();
        }

        /**
         * Ends either step of the flow. The progress stops and a dialog shows, but Callbacks is
         * not called.
         */
        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(SubscriptionsFragment.class)) return;
            if (!event.satisfiesContentConstraint(null)) return;
            EventManager.getInstance().removeEvent(event.getUuid());
            stopProgress();
            // Shows the error body, or through checkString the service unavailable text.
            AlertDialogUtils.showAlertDialog(getActivity(), getActivity().getClass(), getString(R.string.error), true, CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.service_unavailable)));
        }
    }
}
