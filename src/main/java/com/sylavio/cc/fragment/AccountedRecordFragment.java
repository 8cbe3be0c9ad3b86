/*
 * Shows only the rebate records already paid out, reusing the full record list and changing just
 * the tab it requests.
 */
package com.sylavio.cc.fragment;

import com.sylavio.cc.api.CustomRequestParams;
import com.umeng.analytics.MobclickAgent;

/**
 * 已到账 fragment
 */
public class AccountedRecordFragment extends AllRecordFragment {

    public static final String TAG = AccountedRecordFragment.class.getCanonicalName();

    /**
     * Sends the same one-based page number as the parent, but asks for the grant tab instead of
     * all.
     */
    @Override
    protected CustomRequestParams getParams() {
        CustomRequestParams params = new CustomRequestParams();
        params.put("page", getPage() + 1);
        params.put("tab", "grant");
        return params;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            MobclickAgent.onEvent(getActivity(), "i_rebatelist_ed");
        }
    }

}
