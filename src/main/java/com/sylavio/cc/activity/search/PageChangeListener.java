/*
 * Seals the single-argument page-selection callback as empty; subclasses implement a variant that
 * also receives a user-selection flag.
 */
package com.sylavio.cc.activity.search;

import android.support.v4.view.ViewPager;

public abstract class PageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public final void onPageSelected(int position) {

    }

    public abstract void onPageSelected(int position, boolean userSelected);
}
