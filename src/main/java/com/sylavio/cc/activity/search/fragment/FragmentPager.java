/*
 * Provides the pages of a ViewPager, creating each page fragment through TabSet.TabItemGenerate by
 * position, with a fixed page count set at construction. State saving is turned off below API 17.
 */
package com.sylavio.cc.activity.search.fragment;

import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sylavio.cc.activity.search.TabSet;

public class FragmentPager extends FragmentStatePagerAdapter {
    private TabSet.TabItemGenerate itemGenerate;
    private int mCount;

    public FragmentPager(FragmentManager fm, int count, TabSet.TabItemGenerate generate) {
        super(fm);
        mCount = count;
        itemGenerate = generate;
    }

    @Override
    public Fragment getItem(int position) {
        // A fragment is built only when the pager needs that position.
        return itemGenerate.getFragment(position);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Parcelable saveState() {
        if (Build.VERSION.SDK_INT < 17) { // no state is saved below API 17
            return null;
        }
        // From API 17 on, the default saving of fragment states applies.
        return super.saveState();
    }
}
