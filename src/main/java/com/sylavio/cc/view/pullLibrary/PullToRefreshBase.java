package com.sylavio.cc.view.pullLibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sylavio.cc.view.pullLibrary.internal.LoadingLayout;

/**
 * A vertical strip of header, refreshable view and footer. The header and footer sit outside
 * the bounds (negative padding); a pull scrolls the strip so that one of them comes in, and a
 * release past its full height starts a refresh (from the start) or a load (from the end),
 * which holds until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The strip moves half the distance the finger moves.
     */
    private static final float FRICTION = 2.0f;
    private static final int SCROLL_DURATION = 200;

    protected T mRefreshableView;
    protected final LoadingLayout mHeader;
    protected final LoadingLayout mFooter;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;
    private final int mTouchSlop;
    private float mInitialY;
    private boolean mDragging;
    private boolean mPullingFromStart;
    private boolean mRefreshing;
    private ValueAnimator mScrollAnimator;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new LoadingLayout(context, true);
        mFooter = new LoadingLayout(context, false);
        int height = mHeader.getHeaderHeight();
        addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        addView(mFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        setPadding(0, -height, 0, -height);
        T view = createRefreshableView(context, attrs);
        if (view != null) {
            setRefreshableView(view);
        }
    }

    /**
     * The view being pulled, or null when a subclass adopts it later (setRefreshableView).
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /**
     * Places the view between header and footer, taking all the height they leave.
     */
    protected void setRefreshableView(T view) {
        mRefreshableView = view;
        addView(view, 1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode == null ? Mode.DISABLED : mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows the header refreshing and reports a pull down, as if the user had pulled.
     */
    public void setRefreshing() {
        if (!mRefreshing && mMode != Mode.DISABLED) {
            startRefreshing(true);
        }
    }

    /**
     * Ends a refresh or load and slides the header or footer back out of sight.
     */
    public void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeader.setRefreshTime(System.currentTimeMillis());
        }
        mHeader.onStateFinish(false);
        mFooter.onStateFinish(false);
        smoothScrollTo(0);
    }

    /**
     * Starts loading from the start (header) or the end (footer) and tells the listener.
     */
    protected void startRefreshing(boolean fromStart) {
        mRefreshing = true;
        if (fromStart) {
            mHeader.show();
            mHeader.onStateRefreshing();
            smoothScrollTo(-mHeader.getHeaderHeight());
        } else {
            mFooter.show(true);
            mFooter.onStateRefreshing();
            smoothScrollTo(mFooter.getFooterHeight());
        }
        onRefreshStarted(fromStart);
    }

    /**
     * Reports a started refresh to the listener; subclasses with their own listener override it.
     */
    protected void onRefreshStarted(boolean fromStart) {
        if (mOnRefreshListener != null) {
            if (fromStart) {
                mOnRefreshListener.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void smoothScrollTo(int y) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        if (getScrollY() == y) {
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mScrollAnimator.setDuration(SCROLL_DURATION);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }

    /**
     * Decides on a move past the touch slop whether this drag pulls the strip: down while the
     * view shows its start, or up while it shows its end, as the mode permits.
     */
    private boolean checkDragStart(float y) {
        float dy = y - mInitialY;
        if (mRefreshing || Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mPullingFromStart = true;
        } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mPullingFromStart = false;
        } else {
            return false;
        }
        mInitialY = y;
        mDragging = true;
        (mPullingFromStart ? mHeader : mFooter).show(true);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    checkDragStart(ev.getY());
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                return mMode.permitsPullFromStart() || mMode.permitsPullFromEnd();
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && !checkDragStart(ev.getY())) {
                    return false;
                }
                onPull(ev.getY() - mInitialY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                    return true;
                }
                return false;
            default:
                return mDragging;
        }
    }

    private void onPull(float dy) {
        int offset = Math.round(Math.max(0, (mPullingFromStart ? dy : -dy) / FRICTION));
        scrollTo(0, mPullingFromStart ? -offset : offset);
        if (mPullingFromStart) {
            mHeader.onHeaderMove(dy, -offset, offset);
        } else if (offset >= mFooter.getFooterHeight()) {
            mFooter.onReleaseToLoadMore();
        } else {
            mFooter.onStateNormal();
        }
    }

    private void onRelease() {
        int height = mPullingFromStart ? mHeader.getHeaderHeight() : mFooter.getFooterHeight();
        if (Math.abs(getScrollY()) >= height) {
            startRefreshing(mPullingFromStart);
        } else {
            smoothScrollTo(0);
        }
    }
}
