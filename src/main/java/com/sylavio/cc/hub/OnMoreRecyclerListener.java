/*
 * Detects when a RecyclerView with a LinearLayoutManager has been scrolled to its end and calls
 * the empty onLastItemPosition hook, meant for subclasses, once scrolling comes to rest.
 */
package com.sylavio.cc.hub;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class OnMoreRecyclerListener extends RecyclerView.OnScrollListener {

    boolean isLastRow = false;


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = linearLayoutManager.getChildCount();
        int totalItemCount = linearLayoutManager.getItemCount();
        // Example: items 12 to 19 of 20 visible gives 12 + 8 == 20, so true. A list whose first
        // item is still visible, or an empty list, never counts.
        isLastRow = (firstVisibleItem + visibleItemCount == totalItemCount && (totalItemCount > 0) && (firstVisibleItem > 0));
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (isLastRow) {
                onLastItemPosition();
            }
            // Cleared on every idle state so a later idle without new scrolling does not fire
            // again.
            isLastRow = false;
        }
    }

    public void onLastItemPosition() {

    }
}
