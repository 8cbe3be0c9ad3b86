/*
 * Base tab fragment that records the login state in onCreate and lets subclasses ask, through
 * shouldvalid, whether that state has changed since. The refresh and reselect hooks do nothing by
 * default.
 */
package com.sylavio.cc.fragment.abstracts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import com.sylavio.cc.util.UserManager;


/**
 * 基础fragment，提供下拉刷新的监听。
 */
public abstract class TabFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private boolean islogin = false;

    public static TabFragment getTabFragment() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        islogin = UserManager.isLoggedIn();
    }

    public abstract String getTagName();

    /**
     * 是否需要刷新校验，若登录状态发生了变化。必须刷新校验
     *
     * @return 0：登录状态未变化；1：变为注销；2：变为登录
     */
    protected int shouldvalid() {
        boolean curlogin = UserManager.isLoggedIn();
        boolean change = curlogin != islogin;
        islogin = curlogin;
        // Each call also stores the current state. Two calls in a row after logging in give 2 and
        // then 0, and going from logged in to logged out gives 1.
        if (curlogin || !change) {
            //已登录或者登录状态没有变化
            return curlogin && change ? 2 : 0;
        }
        return 1;//变为注销
    }

    @Override
    public void onRefresh() {

    }

    public void onReSelect() {

    }
}
