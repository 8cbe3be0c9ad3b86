/*
 * Shows a seller's activities in a pull-to-refresh list that loads further pages when pulled from
 * the end. onCreate reads the seller id and title from the intent, binds the adapter to listData
 * and starts the first LoadListTask. Each later pull-up starts another task. The task fetches page
 * + 1 off the main thread, then on the main thread merges the results, advances page and sets
 * lastRefresh, which decides whether later pull-ups load anything. Tapping a row logs an event and
 * opens DetailActivity with the bean stored on the row.
 */
package com.sylavio.cc.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.adapter.ActivityAdapter;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.Modules;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.model.ActivityBean;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class SellerListActivity extends MyBasicActivity implements AdapterView.OnItemClickListener {

    private ArrayList<ActivityBean> listData = new ArrayList<ActivityBean>();
    private ActivityAdapter listAdapter;
    private PullToRefreshListView pullRefresh;
    private ProgressDialog progressDialog;

    private String seller_id;
    /**
     * Count of pages loaded so far. Requests ask for page + 1, so the first load fetches page 1
     * and its success moves page to 1.
     */
    private int page = 0;
    /**
     * Whether a pull-up may start another load. It starts false, so pull-ups only close the
     * indicator until the first load finishes. An empty page sets it false; a failure or a
     * non-empty page sets it true.
     */
    private boolean lastRefresh = false;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_list);
        Intent srcIntent = getIntent();
        if (srcIntent != null) {
            seller_id = srcIntent.getStringExtra("seller_id");
            setTitle(srcIntent.getStringExtra("seller_title"));

        }
        pullRefresh = (PullToRefreshListView) findViewById(R.id.mListView);
        pullRefresh.setOnItemClickListener(this);
        listAdapter = new ActivityAdapter(this, listData);
        pullRefresh.setAdapter(listAdapter);

        // Only the end of the list triggers a refresh; the pull-down callback below does nothing.
        pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
                // When loading is gated off, the indicator still has to be completed or it would
                // stay on screen.
                if (lastRefresh)
                    new LoadListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                else
                    view.onRefreshComplete();
            }
        });
        new LoadListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        // Whichever load finishes first dismisses this dialog in handleResult.
        progressDialog = ProgressDialog.show(this, "", "", true, null, getResources().getColor(R.color.appbg));
    }

    @Instrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        VdsAgent.onItemClick(this, adapterView, view, i, l);
        // The bean is read from the view tag under R.string.tag2; a click on a view without a bean
        // there does nothing.
        Object obj = view.getTag(R.string.tag2);
        if (obj instanceof ActivityBean) {
            ActivityBean actBean = (ActivityBean) obj;
            ApiClient.recordEventType1(this, actBean.activityId, Modules.list.toString(), null);
            Intent detailIntent = new Intent(this, DetailActivity.class);
            detailIntent.putExtra("item", actBean);
            // REORDER_TO_FRONT brings an existing DetailActivity forward instead of stacking a new
            // one.
            detailIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(detailIntent);
        }
    }

    private void addList(ArrayList<ActivityBean> list) {
        if (list != null && list.size() != 0) {
            for (ActivityBean activityBean : list) {
                // Skips beans already present by equals, so a page that repeats earlier items adds
                // no duplicate rows.
                if (!listData.contains(activityBean))
                    listData.add(activityBean);
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    private class LoadListTask extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * Only action 1 (next page) is handled; any other value leaves results unset and the
         * switch in handleResult does nothing.
         */
        private int action = 1;

        private ArrayList<ActivityBean> results;
        private String errorMessage;

        protected Boolean loadPage(Integer... args) {
            action = args[0];
            try {
                switch (action) {
                    case 1:
                        results = ApiClient.getActivityList(page + 1, seller_id, null);
                        break;
                }
            } catch (ToastException e) {
                errorMessage = e.getMessage();
                return false;
            }
            return true;
        }

        protected void handleResult(Boolean success) {
            if (pullRefresh != null)
                pullRefresh.onRefreshComplete();

            if (progressDialog != null)
                progressDialog.dismiss();

            switch (action) {
                case 1:
                    if (success) {
                        // Page 0 means this is the first successful load, so old rows are dropped
                        // before merging.
                        if (page == 0) {
                            listData.clear();
                        }
                        page++;
                        addList(results);

                        // An empty page ends paging. On page 1 a toast is shown; on later pages
                        // the list shows its no-data view and pulling is disabled. Example: pages
                        // 1 and 2 return items, page 3 returns none, so page becomes 3 and the
                        // mode becomes DISABLED.
                        if (results.isEmpty()) {
                            lastRefresh = false;
                            if (page == 1) {
                                ToastUtils.showToastAtCenter("没有在线的活动");
                            } else {
                                pullRefresh.noDataView(pullRefresh.getRefreshableView());
                                pullRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                        } else {
                            lastRefresh = true;
                        }
                    } else {
                        // A failure keeps pull-ups enabled and page unchanged, so the next pull
                        // retries the same page.
                        lastRefresh = true;
                        ToastUtils.showToastAtCenter(errorMessage);
                    }

                    break;
            }

            super.onPostExecute(success);
        }

        protected Boolean doInBackground(Integer... params) {
            return loadPage(params);
        }

        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }
    }
}
