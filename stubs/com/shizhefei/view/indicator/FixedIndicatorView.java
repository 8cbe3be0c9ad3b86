// Stand-in for the ViewPagerIndicator library's fixed tab row: a small working replacement. It lays
// the adapter's tab views out side by side in equal widths, marks the current one selected, passes
// each tab's selection amount to the transition listener, draws the scroll bar under the current
// tab (sliding with the pager) and reports tab clicks.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;

public class FixedIndicatorView extends LinearLayout implements Indicator {

    private ColorBar scrollBar;
    private OnTransitionListener transitionListener;
    private OnItemSelectedListener itemSelectedListener;
    private int currentItem;
    private int scrollPosition;
    private float scrollOffset;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setScrollBar(ColorBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        transitionListener = listener;
        updateTabs();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    @Override
    public void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
        removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab = adapter.getViewForTab(i, null, this);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentItem(Math.min(currentItem, Math.max(count - 1, 0)));
    }

    @Override
    public void setCurrentItem(int position) {
        currentItem = position;
        scrollPosition = position;
        scrollOffset = 0;
        updateTabs();
    }

    @Override
    public void onPageScrolled(int position, float offset) {
        scrollPosition = position;
        scrollOffset = offset;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == currentItem);
            if (transitionListener != null) {
                float percent = 0;
                if (i == scrollPosition) {
                    percent = 1 - scrollOffset;
                } else if (i == scrollPosition + 1) {
                    percent = scrollOffset;
                }
                transitionListener.onTransition(tab, i, percent);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollBar == null || scrollPosition < 0 || scrollPosition >= getChildCount()) {
            return;
        }
        View from = getChildAt(scrollPosition);
        float left = from.getLeft();
        float right = from.getRight();
        if (scrollOffset > 0 && scrollPosition + 1 < getChildCount()) {
            View to = getChildAt(scrollPosition + 1);
            left += (to.getLeft() - left) * scrollOffset;
            right += (to.getRight() - right) * scrollOffset;
        }
        scrollBar.draw(canvas, left, right, getHeight());
    }
}
