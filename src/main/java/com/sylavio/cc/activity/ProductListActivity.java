/*
 * Lists the products for the activity id passed as the "activity_id" extra. Pages from
 * "activity/getDailyTopicList" are appended to arrayList, which DailyAdapter draws from. A pull-up
 * moves page forward before it requests, and a failed request rolls page back so the same page is
 * tried again. An empty later page shows the no-data view and turns off pulling. Tapping a row
 * opens the item through CommerceHelper and records a view by its id.
 */
package com.sylavio.cc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.adapter.DailyAdapter;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.DailyRecordUtils;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListActivity extends MyBasicActivity implements AdapterView.OnItemClickListener {

    private DailyAdapter listAdapter;
    private PullToRefreshListView pullRefresh;
    private ProgressDialog loadPushMessage;
    private int page = 1;

    private String activity_id;
    private List<DayliBean> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        setTitle("全部可用商品");
        initView();
    }

    private void initView() {
        activity_id = getIntent().getStringExtra("activity_id");
        pullRefresh = (PullToRefreshListView) findViewById(R.id.pull_refresh);
        pullRefresh.getRefreshableView().setOnItemClickListener(this);
        listAdapter = new DailyAdapter(this, arrayList);
        pullRefresh.setAdapter(listAdapter);
        pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // The first page is requested before the progress dialog is created below. onFinish checks
        // the dialog for null before dismissing it.
        requestData();
        pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request; onFailure undoes this if the request
                // fails.
                page++;
                requestData();
            }
        });

        loadPushMessage = ProgressDialog.show(this, "", "", true, null, getResources().getColor(R.color.appbg));
    }

    private void requestData() {
        CustomRequestParams params = new CustomRequestParams();
        params.put("page", page);
        params.put("activity_id", activity_id);
        ApiRequest.sendRequest("activity/getDailyTopicList",  params, new ApiResponseHandler() {

            @Override
            public void onJsonData(JSONObject data) {
                JSONArray array = data.optJSONArray("list");
                // A missing "list" array adds nothing, the same as an empty one.
                for (int i = 0; array != null && i < array.length(); i++) {
                    arrayList.add(new DayliBean(array.optJSONObject(i)));
                }

                // An empty first page leaves the list blank without the no-data view. An empty
                // later page disables pulling, so no further pages are asked for.
                if (array == null || array.length() == 0) {
                    if (page > 1) {
                        pullRefresh.noDataView(pullRefresh.getRefreshableView());
                        pullRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                } else {
                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure() {
                // Page 1 is never lowered, so a failed first load is retried as page 1.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onFinish() {
                if (loadPushMessage != null) {
                    loadPushMessage.dismiss();
                }
                if (pullRefresh != null) {
                    pullRefresh.onRefreshComplete();
                }
            }
        });
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // list positions are shifted by one by the pull-to-refresh header
        if (position <= arrayList.size()) {
            DayliBean mDayliBean = arrayList.get(position - 1);
            CommerceHelper.openDailyItem(this, arrayList.get(position - 1));
            // A view is recorded against the item's id after it has been opened.
            DailyRecordUtils.recordActivityView(mDayliBean.id);
        }
    }
}
