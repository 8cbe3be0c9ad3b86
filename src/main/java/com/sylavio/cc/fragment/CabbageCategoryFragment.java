/*
 * Shows the bargain items for one category by reusing the parent price-list fragment with a search
 * endpoint. The factory stores the category string in the fragment arguments. getParams sends
 * getCategory() as the search keyword with a one-based page number, and getDayli flattens the
 * nested groups of the response into one item list.
 */
package com.sylavio.cc.fragment;

import android.os.Bundle;

import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.fragment.abstracts.BaseFragment;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.model.DayliHomeBean;

import org.json.JSONArray;
import org.json.JSONObject;

//白菜价分类

public class CabbageCategoryFragment extends CabbagePriceFragment {
    public static final String TAG = CabbageCategoryFragment.class
            .getCanonicalName();

    /**
     * Factory: the category goes into the arguments under the key category, and the arguments are
     * kept when the system re-creates the fragment.
     */
    public static BaseFragment getTabFragment(String category) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        CabbageCategoryFragment fragment = new CabbageCategoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getApi() {
        return "activity/dailySearch";
    }

    @Override
    protected CustomRequestParams getParams() {
        CustomRequestParams params = new CustomRequestParams();
        params.put("keyword", getCategory());
        // The page is sent as a string here, one more than the inherited page count.
        params.put("page", Integer.toString(getPage() + 1));
        return params;
    }

    @Override
    protected DayliHomeBean getDayli(JSONObject data) {
        // The response holds groups under list, each with its own list of items. Example: two
        // groups of 3 and 2 items give 5 entries in dailys, in response order.
        JSONArray arrays = data.optJSONArray("list");

        DayliHomeBean dhBean = new DayliHomeBean();
        // A missing or empty outer list gives an empty result, never null.
        if (arrays == null || arrays.length() <= 0) {
            return dhBean;
        }
        for (int i = 0; i < arrays.length(); i++) {
            JSONObject object = arrays.optJSONObject(i);
            // Null groups are skipped, and the inner loop's null check skips groups that have no
            // item list.
            if (object == null) {
                continue;
            }
            JSONArray array = object.optJSONArray("list");

            for (int j = 0; array != null && j < array.length(); j++) {
                DayliBean dailyBean = new DayliBean(array.optJSONObject(j));
                dhBean.dailys.add(dailyBean);
            }
        }
        return dhBean;
    }

    @Override
    protected int getImageResId() {
        return -1;
    }

}
