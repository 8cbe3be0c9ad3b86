/*
 * The same end-of-list check for AbsListView: onScroll marks when the last row shows and row 0 is
 * off screen, and the next idle state calls the empty loadNextPage hook and clears the mark.
 */
package com.sylavio.cc.hub;

import android.widget.AbsListView;

public class OnMoreScrollListener implements AbsListView.OnScrollListener {

    boolean isLastRow = false;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            if (isLastRow) {
                loadNextPage();
            }
            isLastRow = false;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        isLastRow = (firstVisibleItem + visibleItemCount == totalItemCount && (totalItemCount > 0) && (firstVisibleItem > 0));

    }


    public void loadNextPage() {
    }
}
