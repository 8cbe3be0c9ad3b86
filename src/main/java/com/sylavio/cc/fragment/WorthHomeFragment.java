/*
 * Hosts a tab bar and pager of WorthFragment pages, one per category. Categories come from a JSON
 * string array in preferences under getCategoriesKey, falling back to getDefaultCategory.
 * Subclasses can override those methods and getUmengKey to reuse the screen. initTabHub runs once
 * the view exists and creates the TabHub that later reselect calls are forwarded to.
 */
package com.sylavio.cc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.search.SelectTabLayout;
import com.sylavio.cc.activity.search.TabHub;
import com.sylavio.cc.activity.search.TabSet;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.fragment.abstracts.BaseFragment;
import com.sylavio.cc.util.CollectionUtil;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.view.AutoScrollViewsPager;

import java.util.List;

public class WorthHomeFragment extends BaseFragment implements TabSet.TabItemGenerate {
    public static final String TAG = WorthHomeFragment.class.getCanonicalName();
    protected String[] categories;
    private TabHub tabHub;

    public static BaseFragment getTabFragment() {
        return new WorthHomeFragment();
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    @Override
    public void onReSelect(){
        super.onReSelect();
        // tabHub stays null until onViewCreated has run.
        if (tabHub != null) tabHub.onReSelect();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_worthhome, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTabHub(view);
    }

    private void initTabHub(View v) {
        categories = getCategories();
        LinearLayout tabWidget = (LinearLayout) v.findViewById(R.id.wh_tabWidget);
        AutoScrollViewsPager viewPager = (AutoScrollViewsPager) v.findViewById(R.id.wh_mViewPager);
        // An offscreen limit equal to the tab count keeps every tab page alive once it is created.
        viewPager.setOffscreenPageLimit(categories.length);
        TabSet tabSet = new TabSet(getActivity(), getChildFragmentManager(), this);

        tabSet.setIndicatorType(SelectTabLayout.INDICATOR_FIX);
        // Tab padding is 2 scaled by the screen ratio.
        tabSet.setPadding((int) (2 * ScreenUtils.getScaleRatio()));

        tabHub = new TabHub(tabSet, viewPager, tabWidget, categories);
        tabHub.setUmeng_key(getUmengKey());
    }

    @Override
    public Fragment getFragment(int position) {
        // Each page gets its index and the matching category, so categories must be loaded before
        // any page is requested.
        return WorthFragment.getTabFragment(position, categories[position]);
    }

    private String[] getCategories() {
        // A null or empty preference, or one that parses to an empty list, leaves the field
        // unchanged, so the defaults apply when nothing was loaded.
        String json = ConfigValues.getPrefs().getString(getCategoriesKey(), null);
        if(!TextUtils.isEmpty(json)) {
            List<String> categories = JSON.parseArray(json, String.class);
            if(!CollectionUtil.isEmpty(categories)) {
                this.categories = new String[categories.size()];
                for (int i = 0; i < this.categories.length; i++) {
                    this.categories[i] = categories.get(i);
                }
            }
        }
        // This tests the field, because the parsed list only exists inside the block above.
        if(categories == null || categories.length == 0) {
            categories = getDefaultCategory();
        }
        return this.categories;
    }

    public String getUmengKey(){
        return "28worth_buy_hometab_";
    }

    protected String[] getDefaultCategory() {

        return new String[]{"推荐", "全部"};
    }
    protected String getCategoriesKey(){
        return "worth_bar";
    }

}
