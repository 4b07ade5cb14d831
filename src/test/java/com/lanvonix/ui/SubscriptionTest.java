package com.lanvonix.ui;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.R;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.helpers.billing.Paid;
import com.lanvonix.player.MusicProvider;
import com.lanvonix.player.playback.PlaybackManager;
import com.lanvonix.rest.ApiService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A subscription bought from the profile is confirmed only when paid, and the playing queue then gets full songs. */
public class SubscriptionTest extends ScreenTest {

    @After
    public void unpaid() {
        Paid.set(false);
    }

    @Test
    public void subscriptionFromProfileIsConfirmedOnlyWhenPaid() throws Exception {
        logInNewUser();
        ApiService api = api();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity main = openMain().get();
        tapMenu(main, 0);
        main.findViewById(R.id.llSubscriptions).performClick();
        BaseActivity screen = (BaseActivity) nextActivity(5000);
        assertEquals(SubscriptionPurchaseActivity.class, screen.getClass());

        // Previews of album 1 are playing, started as a list screen starts them; the play command
        // is handed to the session as the device does (Robolectric's controllers don't pass it on).
        List<SongModel> songs = api.albumDetails(1).execute().body().getObject().getAlbum().getSongs();
        assertTrue(songs.get(0).isPreview());
        MusicProvider.getInstance().setSongPlaylistShuffledOrNot(songs);
        PlaybackManager.getInstance().getMediaSessionCallback().onPlayFromMediaId(songs.get(0).getMediaId(), null);
        idle();
        assertEquals(4, PlaybackManager.getInstance().getQueueManager().getPlayingQueue().size());

        // The layout's fragment tag gives the fragment's list its own id.
        RecyclerView products = screen.findViewById(R.id.fragmentSubscriptions);

        PurchaseTest.tapProduct(products, "abonament1");
        assertFalse(screen.isFinishing());
        assertNull(api.activeSubscription().execute().body().getObject().getSubscription());

        Paid.set(true);
        PurchaseTest.tapProduct(products, "abonament1");
        until(screen::isFinishing);
        assertEquals(PurchaseActivity.RESULT_SUBSCRIPTION_PURCHASED, shadowOf(screen).getResultCode());
        assertTrue(api.activeSubscription().execute().body().getObject().getSubscription().isSubscribed());
        assertFalse(MusicProvider.getInstance().getSongPlaylistShuffledOrNot().get(0).isPreview());

        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
        idle();
        assertEquals("Premium", ((TextView) main.findViewById(R.id.tvMembership)).getText().toString());
    }
}
