package com.sylavio.cc.view.pullLibrary.allviewrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.sylavio.cc.view.pullLibrary.PullToRefreshBase;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Wraps the one child given in XML (a list, a sticky-header list or any scrolling view) with
 * pull to refresh and pull up to load more. With auto refresh on, scrolling a list to its last
 * row loads more without a pull. A load holds until stopLoadMore().
 */
public class XRefreshView extends PullToRefreshBase<View> {

    /**
     * Callbacks; override the ones wanted.
     */
    public static class XRefreshListener {
        public void onRefresh() {
        }

        /**
         * @param isSilence true when started by reaching the end, false when pulled up
         */
        public void onLoadMore(boolean isSilence) {
        }
    }

    private XRefreshListener mListener;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable;
    private boolean mAutoRefresh;
    private boolean mSilentLoad;
    private boolean mListMoving;
    private AbsListView.OnScrollListener mScrollListener;

    /**
     * Watches the wrapped list: with auto refresh on, its last row coming into view while the
     * user scrolls or flings loads more (a relayout alone does not, so an empty page cannot set
     * off another load). Scroll events go on to the listener of setOnAbsListViewScrollListener.
     */
    private final AbsListView.OnScrollListener mEndWatcher = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mListMoving = scrollState != SCROLL_STATE_IDLE;
            if (mScrollListener != null) {
                mScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mScrollListener != null) {
                mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            if (mListMoving && mAutoRefresh && mPullLoadEnable && !isRefreshing() && totalItemCount > 0
                    && firstVisibleItem + visibleItemCount >= totalItemCount && firstVisibleItem > 0) {
                mSilentLoad = true;
                startRefreshing(false);
                mSilentLoad = false;
            }
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateMode();
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return null;
    }

    /**
     * The XML child was added after the footer: move it between header and footer.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 2) {
            View content = getChildAt(2);
            removeView(content);
            setRefreshableView(content);
            if (content instanceof StickyListHeadersListView) {
                ((StickyListHeadersListView) content).setOnScrollListener(mEndWatcher);
            } else if (content instanceof AbsListView) {
                ((AbsListView) content).setOnScrollListener(mEndWatcher);
            }
        }
    }

    /**
     * The view that scrolls: a sticky-header list scrolls through the list it wraps.
     */
    private View scrollingView() {
        if (mRefreshableView instanceof StickyListHeadersListView) {
            return ((StickyListHeadersListView) mRefreshableView).getWrappedList();
        }
        return mRefreshableView;
    }

    private boolean canScroll(int direction) {
        return scrollingView().canScrollVertically(direction);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRefreshableView != null && !canScroll(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return mRefreshableView != null && !canScroll(1);
    }

    @Override
    protected void onRefreshStarted(boolean fromStart) {
        if (mListener == null) {
            return;
        }
        if (fromStart) {
            mListener.onRefresh();
        } else {
            mListener.onLoadMore(mSilentLoad);
        }
    }

    public void setXRefreshViewListener(XRefreshListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        updateMode();
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        updateMode();
    }

    public void setAutoRefresh(boolean autoRefresh) {
        mAutoRefresh = autoRefresh;
    }

    private void updateMode() {
        if (mPullRefreshEnable) {
            setMode(mPullLoadEnable ? Mode.BOTH : Mode.PULL_FROM_START);
        } else {
            setMode(mPullLoadEnable ? Mode.PULL_FROM_END : Mode.DISABLED);
        }
    }

    /**
     * Ends a load. When the content still fits without scrolling, the footer is put away.
     */
    public void stopLoadMore() {
        onRefreshComplete();
        if (mRefreshableView != null && !canScroll(1) && !canScroll(-1)) {
            mFooter.callWhenNotAutoLoadMore(this);
        }
    }

    /**
     * Listens to the scrolling of the wrapped list.
     */
    public void setOnAbsListViewScrollListener(AbsListView.OnScrollListener listener) {
        mScrollListener = listener;
    }
}
