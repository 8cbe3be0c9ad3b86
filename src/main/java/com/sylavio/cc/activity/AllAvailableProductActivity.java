/*
 * Shows a paged list of products for one activity id taken from the intent, and loads more only
 * when the user pulls from the bottom. Each request sends the current page number, and a
 * successful response appends its items to the list behind the adapter. An empty later page shows
 * a no-data footer and turns paging off. A failed request steps the page back so the next pull
 * retries it, and every request's finish hides the progress dialog and ends the pull animation.
 * Tapping a row opens that item through a shared helper.
 */
package com.sylavio.cc.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.adapter.DailyAdapter;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiUrls;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.ResponseCallback;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase.Mode;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllAvailableProductActivity extends MyBasicActivity implements AdapterView.OnItemClickListener {
    /**
     * Page to request, starting at 1; each pull-up adds one and a failure takes it back.
     */
    private int page = 1;
    private PullToRefreshListView pullRefresh;
    private DailyAdapter listAdapter;
    private List<DayliBean> arrayList = new ArrayList<>();
    private Context context;
    private ProgressDialog loadPushMessage;
    private String activity_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allavailableproduct);
        initView();
    }

    private void initView() {
        context = this;
        setTitle("全部可用商品");
        activity_id = getIntent().getStringExtra("activity_id");
        pullRefresh = (PullToRefreshListView) findViewById(R.id.pull_refresh);
        pullRefresh.getRefreshableView().setOnItemClickListener(this);
        listAdapter = new DailyAdapter(context, arrayList);
        pullRefresh.setAdapter(listAdapter);
        // Only pulling from the end triggers loads; the pull-down handler is empty, so items
        // already loaded are never reloaded.
        pullRefresh.setMode(Mode.PULL_FROM_END);
        requestData();
        pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                requestData();

            }
        });

        loadPushMessage = ProgressDialog.show(AllAvailableProductActivity.this, "", "", true, null, AllAvailableProductActivity.this.getResources().getColor(R.color.appbg));
    }

    private void requestData() {
        CustomRequestParams params = new CustomRequestParams();
        params.put("page", page);
        params.put("activity_id", activity_id);
        ApiClient.request(ApiUrls.ACTIVITY_PRODUCTS, params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONArray mlist = json.optJSONArray("list");
                // The null check sits in the loop condition, so a response without a list array
                // adds nothing.
                for (int i = 0; mlist != null && i < mlist.length(); i++) {
                    DayliBean dayBean = new DayliBean(mlist.optJSONObject(i));
                    arrayList.add(dayBean);
                }
                // An empty first page changes nothing, because the footer and disabling apply only
                // from page 2 on; for example, page 3 returning an empty list ends paging with two
                // pages shown.
                if (mlist != null && mlist.length() > 0) {
                    listAdapter.notifyDataSetChanged();
                } else if (page > 1 && (mlist == null || mlist.length() == 0)) {
                    // no more pages: show the empty footer and stop loading
                    pullRefresh.noDataView(pullRefresh.getRefreshableView());
                    pullRefresh.setMode(Mode.DISABLED);
                }
            }

            @Override
            public void onFailure() {
                if (page > 1) {
                    // Undoes the increment from onPullUpToRefresh, so after page 2 fails the next
                    // pull asks for page 2 again; page 1 is never lowered.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list index is position minus one, so this check keeps it at most size - 1; with 10
        // items, position 10 opens the tenth.
        if (position <= arrayList.size()) {
            CommerceHelper.openDailyItem(AllAvailableProductActivity.this, arrayList.get(position - 1));
        }
    }
}
