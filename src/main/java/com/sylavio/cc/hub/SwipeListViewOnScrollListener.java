/*
 * Wraps another AbsListView scroll listener and, while the SwipeRefreshLayout has no tag, enables
 * pull-to-refresh only when the list is at its top; every event is then passed to the wrapped
 * listener if it is not null.
 */
package com.sylavio.cc.hub;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

public class SwipeListViewOnScrollListener implements AbsListView.OnScrollListener{

	private AbsListView.OnScrollListener mOnScrollListener;
	private SwipeRefreshLayout mSwipeView;
	

	public SwipeListViewOnScrollListener(SwipeRefreshLayout swipeView, AbsListView.OnScrollListener onScrollListener) {
		this.mSwipeView=swipeView;
		this.mOnScrollListener=onScrollListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener !=null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// getChildAt takes a child index, not an adapter position; when firstVisibleItem is 0 both
		// match.
		View firstView = view.getChildAt(firstVisibleItem);
		Object tag = mSwipeView.getTag();

		// A non-null tag suspends the toggling and leaves the enabled state as set elsewhere.
		if(tag ==null) {
			// A null first child, as in an empty list, counts as the top.
			if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
				mSwipeView.setEnabled(true);
			} else {
				mSwipeView.setEnabled(false);

			}
		}
		if (mOnScrollListener !=null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}	
	}
}
