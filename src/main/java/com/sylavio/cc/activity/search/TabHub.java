/*
 * Builds a row of tab views from category titles and binds them to a ViewPager whose pages are
 * fragments supplied by a TabSet. The constructor does all the setup. It tunes the pager if it is
 * an AutoScrollViewsPager, inflates one SelectTabLayout per title, and collects one fragment per
 * title. It then installs itself as adapter and page listener and selects the TabSet's starting
 * index. Tab taps and swipes both end in onPageSelected, which restyles the tabs, logs an
 * analytics event when a key is set, and tells the optional PageChangeListener whether a tap
 * caused the change.
 */
package com.sylavio.cc.activity.search;

import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.hub.ReSelect;
import com.sylavio.cc.view.AutoScrollViewsPager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TabHub extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener, View.OnClickListener, ReSelect {
    private String[] categories;
    private List<Fragment> list;
    private ViewPager mViewPager;
    private LinearLayout tabWidget;
    private String umeng_key;
    private int um_index = 0;
    private PageChangeListener onPageChangeListener;
    /**
     * True except between a tap on a different tab and the onPageSelected call that tap triggers.
     */
    private boolean scrolling = true;
    private TabSet mSet;

    public TabHub(TabSet set, ViewPager pager, LinearLayout tabs, String[] category) {
        super(set.getFragmentManager());
        this.mSet = set;
        this.mViewPager = pager;
        this.tabWidget = tabs;
        this.categories = category;
        initView();
        showTabCategory();
    }

    private void initView() {
        // Only an AutoScrollViewsPager is reconfigured: its scroll slop is doubled and its border
        // slide behaviour and animation are turned off. A plain ViewPager is used as it is.
        if (mViewPager instanceof AutoScrollViewsPager) {
            AutoScrollViewsPager autoScrollViewsPager = (AutoScrollViewsPager) mViewPager;
            autoScrollViewsPager.setMeasure(false);
            autoScrollViewsPager.setBaseScrollSlop(autoScrollViewsPager.getBaseScrollSlop() * 2);
            autoScrollViewsPager.setSlideBorderMode(AutoScrollViewsPager.SLIDE_BORDER_MODE_NONE);
            autoScrollViewsPager.setBorderAnimation(false);
        }
    }

    private void showTabCategory() {
        // Tabs are built only into an empty container. If it already has children, nothing is
        // built, the list stays null and getCount reports 0.
        if (tabWidget.getChildCount() == 0) {
            list = new ArrayList();
            for (int i = 0; i < categories.length; i++) {
                SelectTabLayout view = (SelectTabLayout) View.inflate(mSet.getActivity(), R.layout.adapter_category2, null);
                view.setIndicatorType(mSet.getIndicatorType());
                TextView text = (TextView) view.findViewById(R.id.category);
                text.setText(categories[i]);
                // Wrap-content tabs size to their label plus the TabSet padding on both sides.
                // Otherwise each tab gets weight 1, so all tabs share the row equally.
                if (mSet.isWrapContent()) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    tabWidget.addView(view, layoutParams);
                    view.setPadding(mSet.getPadding(), 0, mSet.getPadding(), 0);
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    tabWidget.addView(view, layoutParams);
                }
                view.setClickable(true);
                view.setOnClickListener(this);
                // The tag holds the tab's index, which onClick reads to choose the page.
                view.setTag(i);
                // Fragments are requested once per index here and kept for the adapter's lifetime,
                // so getItem hands back the same instance each time.
                list.add(mSet.getFragment(i));
            }
            // The fragment list must be filled before the adapter is set, since the pager calls
            // getCount and getItem right away.
            mViewPager.setAdapter(this);
            mViewPager.addOnPageChangeListener(this);
            int index = mSet.getCurrentIndex();
            mViewPager.setCurrentItem(index);
            if (umeng_key != null) {
                MobclickAgent.onEvent(mSet.getActivity(), umeng_key + (um_index + index + 1));
            }
            setCouponSelection(index);
        }
    }

    /**
     * Highlights the tab at wantSelect with 16 sp text and the selected state, which makes
     * SelectTabLayout draw its bar, and resets every other tab to 14 sp. An index outside the row
     * leaves all tabs unselected.
     */
    private void setCouponSelection(int wantSelect) {
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View child = tabWidget.getChildAt(i);
            TextView text = ((TextView) child.findViewById(R.id.category));
            if (wantSelect == i) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                child.setSelected(true);
            } else {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                child.setSelected(false);
            }
        }
    }

    public void setOnPageChangeListener(PageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    public TabSet getSet() {
        return mSet;
    }

    public void setSet(TabSet set) {
        mSet = set;
    }

    public int getCurrentIndex() {
        // Returns 0 when no pager is attached.
        return mViewPager == null ? 0 : mViewPager.getCurrentItem();
    }

    @Override
    public Fragment getItem(int i) {
        return list.get(i);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Parcelable saveState() {
        // Below API level 17 no state is saved, so fragments are not restored from saved state
        // there.
        return Build.VERSION.SDK_INT < 17 ? null : super.saveState();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The event id is the key followed by um_index + position + 1. With um_index 2, selecting
        // position 0 logs suffix 3.
        if (umeng_key != null) {
            MobclickAgent.onEvent(mSet.getActivity(), umeng_key + (um_index + position + 1));
        }
        setCouponSelection(position);
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position, scrolling);
        }
        // Reset here so that a later swipe reports true.
        scrolling = true;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getTag() instanceof Integer) {
            int index = (int) v.getTag();
            // Tapping a different tab sets the flag to false for the onPageSelected call that
            // setCurrentItem triggers. Tapping the current tab leaves it true, since the pager
            // reports no selection for a page that is already current.
            scrolling = index == mViewPager.getCurrentItem();
            mViewPager.setCurrentItem(index);
        }
    }

    public void setUmeng_key(String key) {
        umeng_key = key;
    }

    public void setUm_index(int index) {
        um_index = index;
    }

    @Override
    public void onReSelect() {
        // The current page's fragment must implement ReSelect, or the cast throws.
        if (list != null && !list.isEmpty()) {
            ((ReSelect) list.get(mViewPager.getCurrentItem())).onReSelect();
        }
    }
}
