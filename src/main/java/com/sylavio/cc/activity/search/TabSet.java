/*
 * Holds the settings and fragment factory that a TabHub reads while building its tabs: activity
 * and fragment manager, layout mode, padding, indicator type and starting index. TabHub reads them
 * only in its constructor, so the setters must run before it is created.
 */
package com.sylavio.cc.activity.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class TabSet {
    private final TabItemGenerate generator;
    private boolean wrapContent = false;
    /**
     * Passed to each tab's SelectTabLayout.setIndicatorType.
     */
    private int indicatorType = SelectTabLayout.INDICATOR_FIX;
    private int currentIndex = 0;
    private int padding = 0;
    private boolean smoothScroll = true;
    private final FragmentManager fragmentManager;
    private final FragmentActivity activity;

    public TabSet(FragmentActivity activity, FragmentManager manager, TabItemGenerate generator) {
        this.activity = activity;
        this.fragmentManager = manager;
        this.generator = generator;
    }

    public void setPadding(int dip) {
        // TabHub passes this value unchanged to View.setPadding as left and right padding, which
        // takes pixels.
        this.padding = dip;
    }

    public int getPadding() {
        return padding;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setIndicatorType(int indicatorType) {
        this.indicatorType = indicatorType;
    }

    public int getIndicatorType() {
        return indicatorType;
    }

    public void setWrapContent(boolean wrapContent) {
        this.wrapContent = wrapContent;
    }

    public boolean isWrapContent() {
        return wrapContent;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * Delegates to the generator. TabHub calls this once per category index, counting up from 0.
     */
    public Fragment getFragment(int pos) {
        return generator.getFragment(pos);
    }

    public interface TabItemGenerate {
        Fragment getFragment(int positon);
    }
}
