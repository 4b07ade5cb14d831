/*
 * Checks that an event posted on the app's BusProvider bus from a background thread is not
 * delivered at once, but only when the main looper runs, and then on the main looper's thread.
 */
package com.lanvonix.eventbus;

import android.os.Looper;

import com.lanvonix.AppTest;
import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** REST replies are posted from OkHttp threads; the app's bus must hand them to subscribers on the main thread. */
public class MainThreadBusTest extends AppTest {

    /**
     * Static so the subscriber instance can record the thread each delivery ran on, and the test
     * can read it afterwards.
     */
    private static final List<Thread> deliveries = new ArrayList<>();

    public static class Subscribers extends AbstractSubscribers {
        @Subscribe
        public void onEvent(String event) {
            deliveries.add(Thread.currentThread());
        }
    }

    @Test
    public void eventPostedFromABackgroundThreadIsDeliveredOnTheMainThread() throws Exception {
        Subscribers subscribers = new Subscribers();
        BusProvider.getInstance().register(subscribers);
        Thread poster = new Thread(() -> BusProvider.getInstance().post("reply"));
        poster.start();
        poster.join();
        // The poster thread has finished, yet nothing has been delivered, because the post was
        // queued for the main looper.
        assertTrue(deliveries.isEmpty());

        // Running the queued main-looper work delivers the event exactly once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, deliveries.size());
        assertEquals(Looper.getMainLooper().getThread(), deliveries.get(0));
        BusProvider.getInstance().unregister(subscribers);
    }
}
