/*
 * Holds two tabs, home and find, and switches between their child fragments inside fragmentlayout
 * by showing one and hiding the other. The tab titles come from the "worth_bar" preference.
 * initView finds children already in the child manager by tag or creates new ones, then opens the
 * home tab. onClick updates the indicators, text colours and isFind before calling showFragment,
 * and onReSelect uses isFind to send a go-to-top refresh to the visible child.
 */
package com.sylavio.cc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sylavio.cc.R;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.fragment.abstracts.TabFragment;
import com.sylavio.cc.view.BaicaiView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class WorthBuyingFragment extends TabFragment implements View.OnClickListener, BaicaiView.IClickListner {
    public static final String TAG = WorthBuyingFragment.class.getCanonicalName();
    private FrameLayout fragmentlayout;
    private LinearLayout lvTitle, lvNone;
    private FrameLayout flHome, flDiscory;
    private TextView tvHome, tvDiscory;
    private View viewHome, viewFind;
    private WorthBuyingHomeFragment homeFragment;
    private WorthBuyingFindFragment findFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction ft;
    private List<Object> grid_select;
    /**
     * True while the find tab is showing; onReSelect reads it to pick the child that receives
     * setGoTopReFresh.
     */
    private boolean isFind;
    private boolean isSelecyShow;

    public static TabFragment getTabFragment() {
        return new WorthBuyingFragment();
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_worthbuying, container, false);
        // The views must be bound before initView, which sets the tab titles and commits the first
        // transaction.
        fingView(view);
        initView();

        return view;
    }

    @Override
    public void onReSelect() {
        super.onReSelect();
        if (isFind) {
            if (findFragment != null)
                findFragment.setGoTopReFresh();
        } else {
            if (homeFragment != null)
                homeFragment.setGoTopReFresh();
        }
    }

    private void initView() {
        String bars = ConfigValues.getPrefs().getString("worth_bar", null);
        // The first array entry titles the home tab and the second the find tab; a missing entry
        // keeps the layout's text.
        if (!TextUtils.isEmpty(bars)) {
            List<String> list = JSON.parseArray(bars, String.class);
            if (list != null && list.size() > 0) {
                tvHome.setText(list.get(0));
            }
            if (list != null && list.size() > 1) {
                tvDiscory.setText(list.get(1));
            }
        }
        // Children go into this fragment's child manager, which keeps them across view recreation.
        fragmentManager = getChildFragmentManager();
        // After the fragment is recreated, the child manager may already hold children under these
        // tags, and reusing them avoids adding a second copy.
        homeFragment = (WorthBuyingHomeFragment) fragmentManager.findFragmentByTag(TAG_HOME);
        if (homeFragment == null)
            homeFragment = new WorthBuyingHomeFragment();
        findFragment = (WorthBuyingFindFragment) fragmentManager.findFragmentByTag(TAG_FIND);
        if (findFragment == null)
            findFragment = new WorthBuyingFindFragment();
        isFind = false;
        // Opens the home tab first; the find child is only added when its tab is first chosen.
        showFragment(0);
        setListener();
    }

    /**
     * tag 0 shows home and tag 1 shows find; any other value commits nothing.
     */
    public void showFragment(int tag) {
        switch (tag) {
            case FRAGMENT_ONE://决定页面展现还是收起
                // A child is added only if it is not already attached. Once both are added,
                // switching only changes visibility, so each child keeps its list and scroll
                // position.
                ft = fragmentManager.beginTransaction();
                if (homeFragment == null) {
                    homeFragment = new WorthBuyingHomeFragment();
                    ft.add(R.id.fragmentlayout, homeFragment, TAG_HOME);
                    if (findFragment == null)
                        ft.show(homeFragment).commitAllowingStateLoss();
                    else
                        ft.show(homeFragment).hide(findFragment).commitAllowingStateLoss();
                } else {
                    if (!homeFragment.isAdded()) {
                        ft.add(R.id.fragmentlayout, homeFragment, TAG_HOME);
                    }
                    if (findFragment == null)
                        ft.show(homeFragment).commitAllowingStateLoss();
                    else
                        ft.show(homeFragment).hide(findFragment).commitAllowingStateLoss();
                }
                break;
            case FRAGMENT_TWO:
                ft = fragmentManager.beginTransaction();
                if (findFragment == null) {
                    findFragment = new WorthBuyingFindFragment();
                    ft.add(R.id.fragmentlayout, findFragment, TAG_FIND);
                    if (homeFragment == null)
                        ft.show(findFragment).commitAllowingStateLoss();
                    else
                        ft.hide(homeFragment).show(findFragment).commitAllowingStateLoss();
                } else {
                    if (!findFragment.isAdded()) {
                        ft.add(R.id.fragmentlayout, findFragment, TAG_FIND);
                    }
                    if (homeFragment == null)
                        ft.show(findFragment).commitAllowingStateLoss();
                    else
                        ft.show(findFragment).hide(homeFragment).commitAllowingStateLoss();
                }
                break;
        }
    }

    /**
     * These values match the 0 and 1 that onClick and initView pass to showFragment.
     */
    private static final int FRAGMENT_ONE = 0;
    private static final int FRAGMENT_TWO = 1;
    /**
     * Tags under which the children are added, and then looked up in initView.
     */
    private static final String TAG_HOME = "worth_home";
    private static final String TAG_FIND = "worth_find";

    private void setListener() {
        if (findFragment != null) {

        }
    }

    private void changeState(int tag) {//改变两个textview状态
        // 0 colours the home title with hotkey and the find title black; any other value does the
        // opposite.
        if (tag == 0) {
            tvHome.setTextColor(getResources().getColor(R.color.hotkey));
            tvDiscory.setTextColor(getResources().getColor(R.color.font_black));
        } else {
            tvHome.setTextColor(getResources().getColor(R.color.font_black));
            tvDiscory.setTextColor(getResources().getColor(R.color.hotkey));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tab click logs an analytics event, moves the underline view, recolours the
            // titles and records which tab is showing before switching the child.
            case R.id.fl_home:
                MobclickAgent.onEvent(getActivity(), "26worthbuyhome");
                viewHome.setVisibility(View.VISIBLE);
                viewFind.setVisibility(View.GONE);
                changeState(0);
                isFind = false;
                showFragment(0);
                break;
            case R.id.fl_discover:
                MobclickAgent.onEvent(getActivity(), "26worthbuyfind");
                viewHome.setVisibility(View.GONE);
                viewFind.setVisibility(View.VISIBLE);
                changeState(1);
                isFind = true;
                showFragment(1);
                break;
            case R.id.lv_none:
                isSelecyShow = false;
                break;
        }
    }

    private void fingView(View view) {
        tvHome = (TextView) view.findViewById(R.id.tv_home);
        tvDiscory = (TextView) view.findViewById(R.id.tv_discover);
        flHome = (FrameLayout) view.findViewById(R.id.fl_home);
        flDiscory = (FrameLayout) view.findViewById(R.id.fl_discover);
        lvTitle = (LinearLayout) view.findViewById(R.id.lv_title);
        fragmentlayout = (FrameLayout) view.findViewById(R.id.fragmentlayout);
        lvNone = (LinearLayout) view.findViewById(R.id.lv_none);
        viewHome = view.findViewById(R.id.view_home);
        viewFind = view.findViewById(R.id.view_find);
        // Only the two tab frames get this click listener here.
        flHome.setOnClickListener(this);
        flDiscory.setOnClickListener(this);
    }

    @Override
    public void click(boolean click) {
    }
}
