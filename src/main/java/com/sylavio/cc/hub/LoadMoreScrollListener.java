/*
 * Wraps AbsListView scroll events in a five-argument callback whose flag says fewer than atleast
 * rows remain below the visible ones and the list overflows the screen.
 */
package com.sylavio.cc.hub;

import android.widget.AbsListView;

public abstract class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    private int atleast = 3;

    public LoadMoreScrollListener(int atleast) {
        this.atleast = atleast;
    }

    @Override
    final public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Example: 50 items, first visible 40, 8 visible leaves 2; with atleast 3 the flag is
        // true.
        final int lastItem = totalItemCount - firstVisibleItem - visibleItemCount;
        onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, lastItem < atleast && totalItemCount != visibleItemCount);
    }

    public abstract void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, boolean isLastItem);

}
