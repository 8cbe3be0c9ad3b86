/*
 * Loads the record list for the "manage" tab, reusing the paging from AllRecordFragment.
 */
package com.sylavio.cc.fragment;

import com.sylavio.cc.api.CustomRequestParams;
import com.umeng.analytics.MobclickAgent;

public class ManageRecordFragment extends AllRecordFragment {

    public static final String TAG = ManageRecordFragment.class.getCanonicalName();

    @Override
    protected CustomRequestParams getParams() {
        CustomRequestParams params = new CustomRequestParams();
        // The page sent is one past getPage(), so 0 becomes 1.
        params.put("page", getPage() + 1);
        params.put("tab","manage");
        return params;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // An analytics event is logged each time the fragment becomes visible.
        if (isVisibleToUser) {
            MobclickAgent.onEvent(getActivity(), "i_rebatelist_ing");
        }
    }
}
