/*
 * Extends ViewPager with a self-reposting task on the main thread that turns one page every
 * interval while autoScroll is set. Touches are tracked in dispatchTouchEvent: while a finger is
 * down each tick is skipped but the schedule continues, and in cycle mode a release that swiped
 * past the first or last page jumps to the other end. The down position recorded there is also
 * used by onInterceptTouchEvent to leave small moves to the pages. Detaching drops the scheduled
 * task but keeps autoScroll, so reattaching resumes turning.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A ViewPager that turns to the next page every interval while auto scroll runs, and back to the
 * first page after the last. A touch pauses it until the finger lifts. With slide border mode 1
 * a swipe past the last page goes to the first and one before the first goes to the last.
 */
public class AutoScrollViewsPager extends ViewPager {
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;
    private static final long DEFAULT_INTERVAL = 1500;

    /**
     * Main looper, so the scroll task runs on the UI thread and may move pages.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds between turns, read again before each repost, so a change applies from the next
     * tick.
     */
    private long interval = DEFAULT_INTERVAL;
    private boolean autoScroll;
    /**
     * Set from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private boolean touching;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean borderAnimation = true;
    /**
     * When set, a wrap_content height takes the tallest page.
     */
    private boolean measure;
    /**
     * Starts at the system touch slop in pixels; used both to ignore small moves and to decide
     * whether a release counts as a swipe past the border.
     */
    private int baseScrollSlop;
    /**
     * Only meaningful after an ACTION_DOWN has been seen.
     */
    private float downX;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoScroll) {
                return;
            }
            if (!touching) {
                scrollOnce();
            }
            // Reposted even while touching, so turning picks up again once the finger lifts.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewsPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewsPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseScrollSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // No adapter or a single page means nothing to turn to.
        int count = adapter == null ? 0 : adapter.getCount();
        if (count > 1) {
            int next = getCurrentItem() + 1;
            // With 3 pages on page 2, next is 3, so the pager goes back to page 0, animated only
            // if borderAnimation is set.
            if (next >= count) {
                setCurrentItem(0, borderAnimation);
            } else {
                setCurrentItem(next, true);
            }
        }
    }

    public void startAutoScroll() {
        // Uses the interval as the delay before the first turn.
        startAutoScroll((int) interval);
    }

    /**
     * Starts turning pages, the first turn after delayTimeInMills.
     */
    public void startAutoScroll(int delayTimeInMills) {
        autoScroll = true;
        // Removing first keeps a single chain of posts; calling start twice would otherwise run
        // two chains and turn pages twice as fast.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, delayTimeInMills);
    }

    public void stopAutoScroll() {
        // Clearing the flag also stops a run that is already executing from reposting itself.
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    /**
     * Whether the jump between the last and the first page is animated.
     */
    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    public void setMeasure(boolean measure) {
        this.measure = measure;
    }

    public int getBaseScrollSlop() {
        return baseScrollSlop;
    }

    /**
     * How far a finger must move sideways before the pager takes the drag.
     */
    public void setBaseScrollSlop(int baseScrollSlop) {
        this.baseScrollSlop = baseScrollSlop;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Tracked here rather than in onTouchEvent because this sees every event, even those a
        // page consumes.
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            downX = ev.getX();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            if (action == MotionEvent.ACTION_UP && slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
                // dx is the whole sideways travel of the gesture; negative means the finger moved
                // left.
                slideOverBorder(ev.getX() - downX);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void slideOverBorder(float dx) {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // A release within the slop is a tap, not a swipe, so no jump.
        if (count <= 1 || Math.abs(dx) <= baseScrollSlop) {
            return;
        }
        // On the last of 4 pages (index 3) a leftward swipe of 40 px with a slop of 24 goes to
        // page 0; a rightward one on page 0 goes to page 3.
        if (dx < 0 && getCurrentItem() == count - 1) {
            setCurrentItem(0, borderAnimation);
        } else if (dx > 0 && getCurrentItem() == 0) {
            setCurrentItem(count - 1, borderAnimation);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Sideways moves still under the slop are left to the page, so a tap on a banner image
        // reaches its click listener.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) < baseScrollSlop) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY height from the parent is kept; otherwise the tallest child decides.
        if (measure && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each child measured at the pager's width with unconstrained height, to learn its
                // natural height.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // With no children the height becomes 0.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops posts reaching a view that is off the window; autoScroll is left set on purpose
        // for onAttachedToWindow.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            // Restarts with the full interval as delay.
            startAutoScroll();
        }
    }
}
