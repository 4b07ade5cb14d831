/*
 * Checks that PurchaseActivity reports a purchase only when the billing step succeeds, an outcome
 * set by the static Paid flag. tapProduct waits for the product list and clicks the first product
 * whose id starts with a prefix. The tests then read the activity's result code and ask the server
 * which albums or songs the user owns. The @After method resets Paid so a later test starts
 * unpaid.
 */
package com.lanvonix.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.R;
import com.lanvonix.adapters.ProductIdentifiersAdapter;
import com.lanvonix.helpers.billing.Paid;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A song or an album bought through PurchaseActivity is owned only once the store was paid. */
public class PurchaseTest extends ScreenTest {
    /**
     * Intent extra keys the album screen sends and PurchaseActivity reads back.
     */
    private static final String ALBUM_ID = "com.lanvonix.INTENT_EXTRA_ALBUM_ID";
    private static final String SONG_ID = "com.lanvonix.INTENT_EXTRA_SONG_ID";

    @After
    public void unpaid() {
        // Paid is static, so it would otherwise stay true for the next test.
        Paid.set(false);
    }

    /** Waits for the product list to fill, then taps the product whose id starts with prefix. */
    static void tapProduct(RecyclerView list, String prefix) throws Exception {
        // The product list fills from an asynchronous query, so the adapter's data is awaited
        // before it is scanned.
        until(() -> !((ProductIdentifiersAdapter) list.getAdapter()).getDataList().isEmpty());
        List<com.lanvonix.helpers.billing.SkuDetails> products = ((ProductIdentifiersAdapter) list.getAdapter()).getDataList();
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).productId.startsWith(prefix)) {
                // Clicks the row's view; the matching product must already have a laid-out view
                // holder.
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                idle();
                return;
            }
        }
        // Reached only when no product id starts with the prefix.
        throw new AssertionError("no product " + prefix);
    }

    @Test
    public void albumFromItsScreenIsBoughtOnlyWhenPaid() throws Exception {
        // A newly created user owns nothing, so the ownership checks start empty.
        logInNewUser();
        Activity album = Robolectric.buildActivity(AlbumDetailsActivity.class,
                new Intent(app(), AlbumDetailsActivity.class).putExtra(ALBUM_ID, 2)).setup().get();
        View buy = album.findViewById(R.id.ivBuy);
        until(() -> album.findViewById(R.id.rlMainContainer).getVisibility() == View.VISIBLE);
        buy.performClick();
        Activity purchase = nextActivity(10000);
        assertEquals(PurchaseActivity.class, purchase.getClass());
        assertEquals(2, purchase.getIntent().getIntExtra(ALBUM_ID, -1));

        tapProduct(purchase.findViewById(R.id.rvInAppItems), "album");
        // Unpaid, the screen stays open and the server reports album 2 as not owned.
        assertFalse(purchase.isFinishing());
        assertEquals(Collections.emptyList(), api().checkPurchasedAlbums("2").execute().body().getObject());

        Paid.set(true);
        tapProduct(purchase.findViewById(R.id.rvInAppItems), "album");
        until(purchase::isFinishing);
        assertEquals(PurchaseActivity.RESULT_ALBUM_PURCHASED, shadowOf(purchase).getResultCode());
        // Asked about albums 1 and 2, the server lists only 2, the one bought.
        assertEquals(Collections.singletonList(2), api().checkPurchasedAlbums("1,2").execute().body().getObject());
        // Hands PurchaseActivity's result to the album screen as the system would, after which its
        // buy button turns disabled.
        shadowOf(album).receiveResult(purchase.getIntent(), shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
        until(() -> !buy.isEnabled());
    }

    /** The song as the full-screen player's buy action opens it (song 8 of album 3). */
    @Test
    public void paidSongIsConfirmedWithItsId() throws Exception {
        logInNewUser();
        // Paid is set before the screen opens, so the first tap completes the purchase.
        Paid.set(true);
        Activity purchase = Robolectric.buildActivity(PurchaseActivity.class, new Intent(app(), PurchaseActivity.class)
                .putExtra("com.lanvonix.INTENT_EXTRA_IS_ALBUM", false).putExtra(SONG_ID, 8).putExtra(ALBUM_ID, 3)).setup().get();
        tapProduct(purchase.findViewById(R.id.rvInAppItems), "melodie");
        until(purchase::isFinishing);
        assertEquals(PurchaseActivity.RESULT_SONG_PURCHASED, shadowOf(purchase).getResultCode());
        // The result intent carries the song's id, 8, so the caller knows which song was bought.
        assertEquals(8, shadowOf(purchase).getResultIntent().getIntExtra(SONG_ID, -1));
        // Of songs 8 and 9, only 8 is owned.
        assertEquals(Collections.singletonList(8), api().checkPurchasedSongs("8,9").execute().body().getObject());
    }
}
