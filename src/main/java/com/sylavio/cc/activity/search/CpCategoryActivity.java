/*
 * Coupon search screen that reuses the goods search screen's tab grid, pager and input handling.
 * It overrides only a few things: the input hint, the category names (taken from the coupon types
 * array), two pages with their own tab icons, the analytics event prefix, and the extra key the
 * result screen receives.
 */
package com.sylavio.cc.activity.search;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.search.fragment.CpCategoryFragment;

import java.util.Arrays;
import java.util.List;

/**
 * 优惠券搜索
 */

public class CpCategoryActivity extends GoodsCategoryActivity {
    private List<String> categorys = null;
    @Override
    public Fragment getFragment(int position) {
        // Fragments are created lazily and cached by position, so repeated requests for a page
        // return the same instance.
        if(fragments==null)  fragments = new SparseArray<>(getPageCount());

        Fragment fragment = fragments.get(position);
        if(fragment==null){
            fragment = CpCategoryFragment.getFragment(position);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    protected String getInputHint() {
        return getString(R.string.main_searchCoupon);
    }

    @Override
    protected List<String> getCategorys() {
        if(categorys==null){
            categorys = Arrays.asList(getResources().getStringArray(R.array.coupontypes));
        }
        return categorys;
    }


    @Override
    public void actionSearch(String txt) {
        Intent i = new Intent(this, SearchResultActivity.class);
        // The keyword goes under "brandSearch" instead of the parent's "search" key.
        i.putExtra("brandSearch",txt);
        startActivityForResult(i, START_SEARCH);
        setKeyword(txt);
    }

    @Override
    protected int getPageCount() {
        return 2;
    }

    @Override
    protected Drawable getTabIcon(int pos) {
        Drawable drawable = null;
        // Positions other than 0 and 1 return null. The parent then logs an error and draws that
        // tab without an icon.
        switch (pos){
            case 0:
                drawable = getResources().getDrawable(R.mipmap.search_tab_hot);
                break;
            case 1:
                drawable = getResources().getDrawable(R.mipmap.search_tab_shop);
                break;
        }

        return drawable;
    }

    @Override
    protected String getUmengKey() {
        return "26d_cpsearch_";
    }


}
