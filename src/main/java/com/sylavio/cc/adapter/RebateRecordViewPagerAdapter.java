/*
 * Supplies four rebate-record tabs to a state-saving fragment pager, with titles read from string
 * resources. The constructor builds every fragment and title up front. getItem, getCount and
 * getPageTitle all index the same two collections, so title i labels fragment i.
 */
package com.sylavio.cc.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sylavio.cc.R;
import com.sylavio.cc.fragment.AccountedRecordFragment;
import com.sylavio.cc.fragment.AllRecordFragment;
import com.sylavio.cc.fragment.InvalidRecordFragment;
import com.sylavio.cc.fragment.ManageRecordFragment;
import com.sylavio.cc.util.LogUtils;

import java.util.ArrayList;

public class RebateRecordViewPagerAdapter extends FragmentStatePagerAdapter {

    public Context mContext;

    private String[] titles;
    public ArrayList<Fragment> fragments;


    public RebateRecordViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // mContext must be set before initFragments runs, because the titles are read from its
        // resources.
        this.mContext = context;
        /**
         * 加载子fragment
         */
        initFragments();
    }

    private void initFragments() {
        /**
         * 初始化加载子fragment
         */
        titles = new String[]{mContext.getResources().getString(R.string.record_tb1),
                mContext.getResources().getString(R.string.record_tb2),
                mContext.getResources().getString(R.string.record_tb3),
                mContext.getResources().getString(R.string.record_tb4)};
        // The list order fixes the tab order and must stay aligned with the titles array.
        fragments = new ArrayList<>();
        AllRecordFragment allRecordFragment = new AllRecordFragment();
        ManageRecordFragment manageRecordFragment = new ManageRecordFragment();
        AccountedRecordFragment accountedRecordFragment = new AccountedRecordFragment();
        InvalidRecordFragment invalidRecordFragment = new InvalidRecordFragment();
        fragments.add(allRecordFragment);
        fragments.add(manageRecordFragment);
        fragments.add(accountedRecordFragment);
        fragments.add(invalidRecordFragment);
        LogUtils.logDebug("==============加载页");

    }

    @Override
    public Fragment getItem(int position) {
        // Returns the pre-built instance rather than creating a new one, so the pager reuses these
        // four objects.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array has four entries matching the four fragments.
        return titles[position];
    }


}
