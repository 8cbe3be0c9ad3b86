/*
 * Requests the "lose" tab of the records list, asking for the page after getPage(), and logs an
 * analytics event each time the tab becomes visible.
 */
package com.sylavio.cc.fragment;

import com.sylavio.cc.api.CustomRequestParams;
import com.umeng.analytics.MobclickAgent;

/**
 * Desc: 无效记录
 */
public class InvalidRecordFragment extends AllRecordFragment {

  public static final String TAG = InvalidRecordFragment.class
      .getCanonicalName();

  @Override
  protected CustomRequestParams getParams() {
    CustomRequestParams params = new CustomRequestParams();
    params.put("page", getPage() + 1);
    params.put("tab", "lose");
    return params;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    if (isVisibleToUser) {
      MobclickAgent.onEvent(getActivity(), "i-rebatelist-un");
    }
  }
}
