/*
 * Reuses the tab fragment for a search-style list: the category argument goes out as keyword and
 * tb_category as category to daily/tbSearch, with only the page number besides. It also turns off
 * the date badge, duplicate checks and the header image, decodes images as ARGB_8888, and asks the
 * adapter for page type 1 and ellipsized text.
 */
package com.sylavio.cc.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.fragment.abstracts.BaseFragment;

public class CabbageTbFragment extends CabbagePriceFragment {
    public static final String TAG = CabbageTbFragment.class.getCanonicalName();
    private String tb_category = null;

    /**
     * No position is passed, so it stays 0; with the "cbp_tb_" label the guide never shows, and
     * the category header gets index 1.
     */
    public static BaseFragment getTabFragment(String category, String tb_category) {
        Bundle arguments = new Bundle();
        arguments.putString("category", category);
        arguments.putString("tb_category", tb_category);
        CabbageTbFragment tabFragment = new CabbageTbFragment();
        tabFragment.setArguments(arguments);
        return tabFragment;
    }

    @Override
    protected Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    @Override
    public String getEventBase() {
        // Every header assembly gets this label instead of the field in the parent.
        return "cbp_tb_";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Added after the parent's category and position.
        if (outState != null && tb_category != null) {
            outState.putString("tb_category", tb_category);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments.containsKey("tb_category")) {
            tb_category = arguments.getString("tb_category");
        }
    }

    @Override
    protected String getApi() {
        return "daily/tbSearch";
    }

    @Override
    protected CustomRequestParams getParams() {
        // Only keyword, category and page are sent, with page as a string holding page + 1.
        CustomRequestParams params = new CustomRequestParams();
        params.put("keyword", getCategory());
        params.put("category", tb_category);
        params.put("page", Integer.toString(getPage() + 1));
        return params;
    }

    @Override
    protected int getImageResId() {
        return -1;
    }

    @Override
    protected boolean showDatetime() {
        return false;
    }

    @Override
    protected boolean needUniqueId() {
        return false;
    }

    @Override
    protected int getPageType() {
        return 1;
    }

    @Override
    protected boolean getEllip() {
        return true;
    }
}
