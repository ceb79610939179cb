/*
 * Drives paging for a RecyclerView with a LinearLayoutManager. Each scroll event first checks
 * whether the item count has grown past the count recorded at the last load, which ends the wait.
 * Once not waiting, it checks whether the last visible row is within two rows of the end, then
 * moves to the next page and calls onLoadMore.
 */
package com.earnpearl.status.Util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once each time the last rows come into view, and not again until new rows have
 * arrived.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int visibleThreshold = 2;
    private final LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private int previousTotal = 0;
    private boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // loading starts true with previousTotal 0, so the first scroll with any rows only records
        // the count. If a load adds no rows, loading stays true and no further call is made.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // Example: 20 rows, last visible position 18: 18 + 2 = 20 >= 20, so currentPage goes from
        // 1 to 2 and onLoadMore(2, 20) is called.
        if (!loading && layoutManager.findLastVisibleItemPosition() + visibleThreshold >= totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
