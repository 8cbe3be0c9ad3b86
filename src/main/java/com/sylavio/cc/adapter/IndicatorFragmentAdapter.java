/*
 * Feeds an indicator view pager: each page position maps to the fragment at the same index in the
 * fragment list, and its tab shows the title at that index, so the title list must be at least as
 * long as the fragment list.
 */
package com.sylavio.cc.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.List;

/**
 * 获取indicatorViewPager,绑定数据的适配器
 */
public class IndicatorFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

    private List<String> titles;
    private LayoutInflater inflater;
    private List<? extends Fragment> fragments;

    public IndicatorFragmentAdapter(Context context, List<String> titles, List<? extends Fragment> fragments, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragments = fragments;
        inflater = LayoutInflater.from(context.getApplicationContext());
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The page count comes from the fragments alone; titles are only read when a tab view is
        // built.
        return fragments.size();
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_tabview, container, false);
        }
        // The cast requires the root of layout_tabview to be a TextView; a recycled tab view is
        // reused and only its text is replaced.
        TextView textView = (TextView) convertView;
        textView.setText(titles.get(position));
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        return fragments.get(position);
    }
}
