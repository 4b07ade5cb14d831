/*
 * Hosts a RecyclerView with a counting adapter and an EndlessRecyclerOnScrollListener that records
 * each page it asks for, then scrolls the list and grows the adapter to check when onLoadMore
 * fires.
 */
package com.lanvonix.utils;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Paging of the list screens: the next page is asked for at the end of the list, once per page. */
public class EndlessRecyclerOnScrollListenerTest extends AppTest {

    /**
     * Row count that getItemCount reads; raising it together with a matching insert notification
     * mimics a page of rows arriving.
     */
    private int count = 20;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Rows are 100 px tall, so the first 20 rows span 2000 px and a 300 px scroll leaves
            // the list short of its end.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("Item " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    };

    private static void scroll(RecyclerView list, int dy) {
        list.scrollBy(0, dy);
        // Idling the main looper runs the layout and scroll callbacks the scroll posted, before
        // the test checks pages.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void nextPageIsAskedForOnlyAtTheEndAndOncePerPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        final List<Integer> pages = new ArrayList<>();
        list.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                pages.add(currentPage);
            }
        });
        activity.setContentView(list);
        shadowOf(getMainLooper()).idle();

        scroll(list, 300);
        assertEquals(Arrays.asList(), pages);
        scroll(list, 100000);
        // Moving back 50 px and reaching the end again must not ask for page 1 a second time,
        // since its rows have not arrived yet.
        scroll(list, -50);
        scroll(list, 100000);
        assertEquals(Arrays.asList(1), pages);

        count = 40; // page 1 arrives
        // Inserting rows 20 to 39 lets the listener see that the list grew, so the next time the
        // list's end is reached it asks for page 2.
        adapter.notifyItemRangeInserted(20, 20);
        shadowOf(getMainLooper()).idle();
        scroll(list, 300);
        assertEquals(Arrays.asList(1), pages);
        scroll(list, 100000);
        assertEquals(Arrays.asList(1, 2), pages);
    }
}
