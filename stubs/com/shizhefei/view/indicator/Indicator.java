// Stand-in for the ViewPagerIndicator library's Indicator: a row of tabs over a ViewPager. Here it
// is a small working replacement; FixedIndicatorView is the view that implements it (use that
// class name in layouts), and IndicatorViewPager ties it to the pager.
package com.shizhefei.view.indicator;

import android.view.View;

import com.shizhefei.view.indicator.slidebar.ColorBar;

public interface Indicator {

    /** The bar drawn under the current tab. */
    void setScrollBar(ColorBar scrollBar);

    /** Restyles each tab by how far it is selected. */
    void setOnTransitionListener(OnTransitionListener listener);

    /** Shows one tab view per page, made by the adapter. */
    void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter);

    void setOnItemSelectListener(OnItemSelectedListener listener);

    void setCurrentItem(int position);

    /** Follows the pager while it scrolls: offset of 0..1 from position towards position + 1. */
    void onPageScrolled(int position, float offset);

    interface OnTransitionListener {
        /** selectPercent is 1 for the current tab, 0 for the others, in between while scrolling. */
        void onTransition(View tab, int position, float selectPercent);
    }

    interface OnItemSelectedListener {
        /** A tab was clicked. */
        void onItemSelected(int position);
    }
}
