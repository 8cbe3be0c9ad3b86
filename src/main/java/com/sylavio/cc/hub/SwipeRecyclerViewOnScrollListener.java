/*
 * Decorator for a RecyclerView scroll listener: each scroll recomputes whether the refresh layout
 * may be pulled, then both callbacks are forwarded to the wrapped listener when it is not null.
 */
package com.sylavio.cc.hub;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sylavio.cc.view.MySwipeRefreshLayout;

/**
 * 仅当 recyclerview 位于顶部时启用下拉刷新
 */
public class SwipeRecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {

    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView.OnScrollListener mOnScrollListener;

    public SwipeRecyclerViewOnScrollListener(MySwipeRefreshLayout swipeView, RecyclerView.OnScrollListener onScrollListener) {
        this.swiperefreshlayout = swipeView;
        this.mOnScrollListener = onScrollListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        View firstView = recyclerView.getChildAt(0);
        Object tag = swiperefreshlayout.getTag();
        // A non-null tag on the refresh layout suspends the toggling, leaving its enabled state as
        // set elsewhere.
        if (tag == null) {
            // At the top means the view itself is unscrolled and either no child exists or the
            // first child is adapter item 0 with its top edge at zero; item 0 partly scrolled off
            // (top -20) disables refresh.
            if (recyclerView.getScrollY() == 0 && (firstView == null
                    || (recyclerView.getChildAdapterPosition(firstView) == 0 && firstView.getTop() == 0))) {
                swiperefreshlayout.setEnabled(true);
            } else {
                swiperefreshlayout.setEnabled(false);
            }
        }
        if (mOnScrollListener != null) {
            // Forwarded after the toggle, so the wrapped listener sees the updated enabled state.
            mOnScrollListener.onScrolled(recyclerView, dx, dy);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(recyclerView, newState);
        }
    }
}
