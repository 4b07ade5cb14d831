package com.lanvonix.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page number once the last item is visible. The screen loads page
 * 0 itself, so the first call asks for page 1. After a call nothing more is asked for until the
 * list has grown, so each page is asked for once.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager linearLayoutManager;

    /**
     * Item count when the last page arrived.
     */
    private int previousTotal = 0;
    /**
     * True while waiting for a requested page.
     */
    private boolean loading = true;
    private int currentPage = 0;
    private boolean shouldLoadMore = true;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!shouldLoadMore) {
            return;
        }

        int totalItemCount = linearLayoutManager.getItemCount();

        if (loading) {
            // The requested page has arrived once the list grows
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        } else if (linearLayoutManager.findLastVisibleItemPosition() == totalItemCount - 1) {
            loading = true;
            onLoadMore(++currentPage);
        }
    }

    /**
     * Keeps the current page: the item count is taken again from the list on the next scroll.
     */
    public void reset(int previousTotal, boolean shouldLoadMore) {
        this.previousTotal = previousTotal;
        this.shouldLoadMore = shouldLoadMore;
        this.loading = true;
    }

    public void reset(int previousTotal, boolean shouldLoadMore, int currentPage) {
        reset(previousTotal, shouldLoadMore);
        this.currentPage = currentPage;
    }

    /**
     * False stops further calls to onLoadMore, e.g. after a short last page.
     */
    public void setShouldLoadMore(boolean shouldLoadMore) {
        this.shouldLoadMore = shouldLoadMore;
    }

    public abstract void onLoadMore(int currentPage);
}
