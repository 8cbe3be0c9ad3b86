/*
 * A fragment that is also a pull-to-refresh listener; its onRefresh does nothing.
 */
package com.sylavio.cc.fragment.abstracts;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

public class BaseTabFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    @Override
    public void onRefresh() {

    }

}
