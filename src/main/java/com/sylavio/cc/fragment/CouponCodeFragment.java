/*
 * Shows the user's joined coupon entries as a paged pull-to-refresh list and lets them open,
 * select or quit them. Each load runs on a ListLoadTask off the main thread: REFRESH fetches page
 * 1 and replaces the list, while LOAD fetches the next page and merges it in. The fragment shares
 * listData, ids, page, lastRefresh and isLoading with that task, and the task's result handler
 * alone updates them after a network call. Tapping a row opens a card screen or a web page,
 * depending on the page type read from the arguments. In edit mode, taps toggle selection instead,
 * and deleteSelected sends the selected apply ids to the server.
 */
package com.sylavio.cc.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.CardActivity;
import com.sylavio.cc.activity.MyCouponsActivity;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.adapter.ActivityJoinAdapter;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.Modules;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.model.ApplyBean;
import com.sylavio.cc.model.CardInfoBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.UserManager;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Instrumented
public class CouponCodeFragment extends Fragment {
    /**
     * FRAGMENT_CODE requests list type 1 and opens CardActivity on tap; FRAGMENT_OTHER (or any
     * other value) requests type 2 and opens the item's redirect URL.
     */
    public final static int FRAGMENT_CODE = 1;
    public final static int FRAGMENT_OTHER = 2;

    /**
     * Same list instance the adapter was built with, so it is changed in place and then followed
     * by notifyDataSetChanged rather than replaced.
     */
    private List<ApplyBean> listData = new ArrayList();

    /**
     * Passed to CommerceHelper.mergeUniqueById when merging later pages, and cleared whenever a
     * refresh replaces the list.
     */
    private List<String> ids = new ArrayList<>();

    private ActivityJoinAdapter adapter;
    private PullToRefreshListView pullRefresh;
    private ProgressDialog progressDialog;
    private int pagetype = FRAGMENT_CODE;

    /**
     * Stores the page type under "type", which onActivityCreated reads back with FRAGMENT_CODE as
     * the fallback.
     */
    public static Fragment getFragment(int _pagetype) {
        Fragment fragment = new CouponCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", _pagetype);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Last page number shown: a refresh resets it to 1, and a successful LOAD requests page + 1
     * and then increments it.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_couponcode, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            pagetype = getArguments().getInt("type", FRAGMENT_CODE);
        }
        initView(getView());
        // This dialog is dismissed when a REFRESH result arrives or when the view is destroyed.
        progressDialog = ProgressDialog.show(getActivity(), "", "", true, null, getResources().getColor(R.color.appbg));
        // First load; its REFRESH result is what dismisses the progress dialog shown just above.
        new ListLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ListLoadTask.REFRESH);
    }

    private void initView(View parent) {
        View none = parent.findViewById(R.id.none);

        pullRefresh = (PullToRefreshListView) parent.findViewById(R.id.mListView);
        pullRefresh.setEmptyView(none);
        // Only pulling from the bottom is enabled, so in practice loads after the first come from
        // onPullUpToRefresh.
        pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    new ListLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ListLoadTask.REFRESH);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // lastRefresh is false after a short page, so a further pull only ends the refresh
                // animation instead of asking for more.
                if (lastRefresh) {
                    new ListLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ListLoadTask.LOAD);
                } else {
                    refreshView.onRefreshComplete();
                }
            }
        });
        pullRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);

                // Row views carry their CardInfoBean under the tag1 key, and their ViewHolder
                // under the default tag used in edit mode.
                CardInfoBean cii = (CardInfoBean) view.getTag(R.string.tag1);
                // In edit mode a tap only flips the row's selection marker and reports the new
                // state to the adapter; nothing is opened.
                if (adapter != null && adapter.isEditor()) {
                    ActivityJoinAdapter.ViewHolder holder = (ActivityJoinAdapter.ViewHolder) view.getTag();
                    View select_view = holder.getSelect();
                    select_view.setSelected(!select_view.isSelected());
                    // The row id is narrowed to int and used as the adapter's selection key.
                    adapter.setSelect(select_view.isSelected(), (int) id);
                } else {
                    if (cii != null) {
                        ApiClient.recordEventType1(getActivity(), cii.activityId, Modules.list.toString(), null);
                        Intent intent = new Intent();
                        if (pagetype == FRAGMENT_CODE) {
                            intent.setClass(getActivity(), CardActivity.class);
                            intent.putExtra("item", cii);
                            intent.putExtra("cardlist", true);
                        } else {
                            // Items without a redirect URL are ignored on the other page type, so
                            // no activity is started.
                            if (TextUtils.isEmpty(cii.redirectUrl))
                                return;
                            intent.putExtra("rightMenu", true);
                            intent.setClass(getActivity(), WebRedirectActivity.class);
                            intent.putExtra("url", cii.redirectUrl);
                        }
                        // If the target activity is already in the task, it is brought to the
                        // front instead of a second copy being created.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                }
            }
        });

        ListView mListView = pullRefresh.getRefreshableView();
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);

        adapter = new ActivityJoinAdapter(getActivity(), listData, mListView);
        pullRefresh.setAdapter(adapter);

        // With pauseOnScroll false and pauseOnFling true, image loading pauses only while the list
        // flings.
        pullRefresh.setOnScrollListener(
                new PauseOnScrollListener(ImageLoader.getInstance(), false, true, null));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) {
            // Starts the adapter's scanning while the fragment is started; onStop stops it, so the
            // two calls stay paired.
            adapter.startScan();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopScan();
        }
    }

    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    public void setEditor(boolean editor) {
        if (adapter != null) {
            adapter.setEditor(editor);
        }
    }

    public void setSelectAll(boolean isSelected) {
        if (adapter != null) {
            adapter.setSelectAll(isSelected);
        }
    }

    /**
     * Joins the applyId of each selected item with "_" (for ids 5 and 9 the builder holds "5_9_",
     * trimmed to "5_9") and posts it to activity/quitCards.
     */
    public void deleteSelected() {
        if (adapter != null) {
            List<ApplyBean> alljoins = adapter.getList();
            final StringBuilder builder = new StringBuilder();
            for (ApplyBean item : alljoins) {
                if (item.selected) {
                    builder.append(item.applyId + "_");
                }
            }
            ((MyCouponsActivity) getActivity()).cancelEditor();

            if (builder.length() != 0) {
                builder.deleteCharAt(builder.lastIndexOf("_"));
                CustomRequestParams params = new CustomRequestParams();
                params.put("apply_id", builder.toString());
                ApiRequest.sendRequest("activity/quitCards", params, new ApiResponseHandler() {
                    @Override
                    public void onJsonData(JSONObject data) {
                        // The response can come back after the fragment was detached, so the list
                        // is touched only while it is still added.
                        if (isAdded() && adapter != null) {
                            // Splitting the sent string back gives the same ids the server was
                            // asked to quit, for example "5_9" becomes ["5", "9"].
                            String[] ss = builder.toString().split("_");
                            List<String> aids = new ArrayList<>();
                            for (String s : ss) {
                                aids.add(s);
                            }
                            adapter.deleteActivitys(aids);
                        }
                    }
                });
            }

        }
    }

    /**
     * True once a refresh has returned data, and reset to false when a LOAD page has fewer than 20
     * items, which marks the end of the list.
     */
    private boolean lastRefresh = false;

    /**
     * Set by the task before it starts and cleared in handleResult, so a pull-down is ignored
     * while a load is running.
     */
    private boolean isLoading = false;

    /**
     * Network work happens in loadPage on a pool thread, and the fragment's views and list are
     * changed only in handleResult on the main thread.
     */
    private class ListLoadTask extends AsyncTask<Integer, Integer, Boolean> {
        public final static int REFRESH = 1;
        public final static int LOAD = 2;
        private int loadType = REFRESH;
        private ArrayList<ApplyBean> results;

        /**
         * Filled from a ToastException in the background and shown as a toast when the result is
         * false.
         */
        private String errorMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UserManager.isLoggedIn();
            isLoading = true;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return loadPage(params);
        }

        protected Boolean loadPage(Integer[] params) {
            loadType = params[0];
            switch (loadType) {
                case REFRESH:
                    // Page is reset here on the worker thread, before the request, so the page-1
                    // fetch and later LOADs count from 1.
                    page = 1;
                    try {
                        results = ApiClient.getApplyList(page, pagetype == FRAGMENT_CODE ? 1 : 2);
                    } catch (ToastException e) {
                        errorMessage = e.getMessage();
                        return false;
                    }
                    break;
                case LOAD:
                    try {
                        // With an empty list no next page is requested, results stays null and the
                        // task still reports success.
                        if (listData.size() > 0) {
                            results = ApiClient.getApplyList(page + 1, pagetype == FRAGMENT_CODE ? 1 : 2);
                        }
                    } catch (ToastException e) {
                        errorMessage = e.getMessage();
                        return false;
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        protected void handleResult(Boolean result) {
            // Cleared before the isAdded check, so a result arriving after detach does not leave
            // loading stuck on.
            isLoading = false;
            if (!isAdded()) {
                return;
            }

            if (null != pullRefresh)
                pullRefresh.onRefreshComplete();

            switch (loadType) {
                case REFRESH:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A successful but empty refresh keeps the old rows, shows the no-data view
                    // and disables pulling altogether.
                    if (result) {
                        if (null != results && results.size() > 0) {
                            listData.clear();
                            ids.clear();
                            listData.addAll(results);
                            adapter.notifyDataSetChanged();
                            lastRefresh = true;
                        } else {
                            if (pullRefresh != null) {
                                pullRefresh.noDataView(pullRefresh.getRefreshableView());
                                pullRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                        }
                    } else {
                        ToastUtils.showToastAtCenter(errorMessage);
                    }

                    break;
                case LOAD:
                    if (result) {
                        // page advances on every successful LOAD, even when no request was made
                        // because the list was empty.
                        page ++;
                        if (null != results && results.size() >= 0) {
                            // New items are merged through the helper with the known ids and the
                            // adapter, rather than appended directly.
                            CommerceHelper.mergeUniqueById(results,
                                    listData, ids, adapter);
                            // For example, if page 2 returns 7 items, page becomes 2 and
                            // lastRefresh turns false, so the next pull-up stops without a
                            // request; 0 items also shows the no-data view and disables pulling.
                            if (results.size() < 20) {
                                lastRefresh = false;
                                if (results.isEmpty()) {
                                    if (pullRefresh != null) {
                                        pullRefresh.noDataView(pullRefresh.getRefreshableView());
                                        pullRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
                                    }
                                }
                            }
                        }
                    } else {
                        ToastUtils.showToastAtCenter(errorMessage);
                    }
                    break;
                default:
                    break;
            }
            super.onPostExecute(result);
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards this lifecycle change to the analytics agent; the pause, resume and visibility
        // overrides below do the same.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
