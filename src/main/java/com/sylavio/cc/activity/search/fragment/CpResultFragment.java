/*
 * Shows paged keyword search results from the "activity/search" endpoint in a list, with a no-data
 * panel for empty or failed searches. The keyword comes from the arguments or saved state, and the
 * first page is requested in onActivityCreated once the adapter is attached. Further pages are
 * requested from the XRefreshView load-more callback or from onScroll near the list end. The
 * requesting flag allows one request at a time and is cleared in onFinish. mPage counts pages
 * loaded so far, and search() resets it to 0 so the next response replaces the list.
 */
package com.sylavio.cc.activity.search.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.DetailActivity;
import com.sylavio.cc.activity.search.SearchInterface;
import com.sylavio.cc.adapter.ActivityAdapter;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.fragment.abstracts.TabLoadMoreFragment;
import com.sylavio.cc.model.ActivityBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.view.pullLibrary.allviewrefresh.XRefreshView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CpResultFragment extends TabLoadMoreFragment implements SearchInterface{
    private String mKeyWord;
    private XRefreshView xrefresh;
    private ListView dayliStickyListHeaders;
    /**
     * Stays true until the user first touches the view, so onScroll does not page before any user
     * interaction.
     */
    private boolean initStatus = true;
    private LinearLayout lvNodata;
    private TextView tvNo;
    private ActivityAdapter listAdapter;
    /**
     * Backing list shared with listAdapter and indexed directly by item-click positions; it is
     * cleared in place so the adapter keeps the same reference.
     */
    private List<ActivityBean> listData = new ArrayList<ActivityBean>();
    private List<String> ids = new ArrayList<String>();
    /**
     * Number of pages already merged; the request sends mPage + 1, so the first request asks for
     * page 1.
     */
    private int mPage = 0;

    public static CpResultFragment getFragment(int position, String keyword) {
        CpResultFragment fragment = new CpResultFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current keyword, which may have been changed by search(), so onCreate can
        // restore it.
        if (outState != null && mKeyWord != null) {
            outState.putString("keyword", mKeyWord);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("keyword")) {
            mKeyWord = args.getString("keyword");
        }
        // Read after the arguments so a restored keyword overrides the one the fragment was
        // created with.
        if (savedInstanceState != null && savedInstanceState.containsKey("keyword")) {
            mKeyWord = savedInstanceState.getString("keyword");
        }
    }

    private boolean requesting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cp_result, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // once the user touches the view, scrolling may trigger loading more
                initStatus = false;
                return false;
            }
        });
        initView(view);
    }

    private void initView(View view) {
        initUPTag(view);
        lvNodata = (LinearLayout) view.findViewById(R.id.cp_nodata);
        tvNo = (TextView) view.findViewById(R.id.cp_tv_no);
        xrefresh = (XRefreshView) view.findViewById(R.id.cp_xrefresh);
        dayliStickyListHeaders = (ListView) view.findViewById(R.id.cpStickyListHeaders);
        xrefresh.setPullRefreshEnable(false);
        xrefresh.setPullLoadEnable(true);
        // Load-more must be enabled here because onLoadMore fetches the next page through
        // searchCoupse.
        xrefresh.setAutoRefresh(true);
        dayliStickyListHeaders.setVisibility(View.VISIBLE);
        xrefresh.setXRefreshViewListener(new XRefreshView.XRefreshListener() {
            @Override
            public void onLoadMore(boolean isSilence) {
                searchCoupse(mKeyWord);
            }
        });
        dayliStickyListHeaders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Positions map straight into listData because the adapter is built on that same
                // list.
                ActivityBean bean = CpResultFragment.this.listData.get(position);
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("item", bean);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                ApiClient.saveAnalysis(getActivity(), CommerceHelper.createStatRecord("1", bean.activityId, "search", "0"));
            }
        });
        xrefresh.setOnAbsListViewScrollListener(this);
    }

    @Override
    public void onReSelect() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run after initView has found the ListView; the first search is issued only once the
        // adapter is in place, because the response handler calls notifyDataSetChanged on it.
        listAdapter = new ActivityAdapter(getActivity(), listData);
        dayliStickyListHeaders.setAdapter(listAdapter);
        searchCoupse(mKeyWord);
    }

    @Override
    protected void jumpToTop() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        dayliStickyListHeaders.setSelection(0);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Pages when fewer than 3 rows remain below the screen. For example, 20 items with rows
        // 10–17 visible gives 20 - 10 - 8 = 2, so a request is sent. The list must not fit
        // entirely on screen, must hold data, must not be busy, must have been touched and must
        // not have hit the last page.
        if (totalItemCount - firstVisibleItem - visibleItemCount < 3  && totalItemCount != visibleItemCount && !requesting && !listData.isEmpty() && !initStatus && !isLastRefresh()) {
            searchCoupse(mKeyWord);
        }
    }


    private void searchCoupse(String keyword) {
        // An empty keyword sends nothing, and a request in flight blocks any new one.
        if (requesting || TextUtils.isEmpty(keyword)) {
            return;
        }
        if (tvNo != null) {
            tvNo.setText(R.string.searching_coupon);
        }
        requesting = true;
        // A fresh search clears the end-of-results mark so paging can resume.
        if (mPage == 0) {
            setLastRefresh(false);
        }
        CustomRequestParams params = new CustomRequestParams();
        params.put("keyword", keyword);
        params.put("page", Integer.toString(mPage + 1));
        ApiRequest.sendRequest("activity/search", params, new ApiResponseHandler() {

            @Override
            public void onJsonData(JSONObject json) {
                // The callback can arrive after the fragment is detached or before its views
                // exist, so it returns early.
                if (!isAdded() || lvNodata == null){
                    return;
                }
                JSONArray objects = json.optJSONArray("list");
                List<ActivityBean> list = new ArrayList<ActivityBean>();
                for (int i = 0; objects != null && i < objects.length(); i++) {
                    list.add(new ActivityBean(objects.optJSONObject(i)));
                }
                if (list.isEmpty()) {
                    // An empty first page empties the list and shows the no-data panel. An empty
                    // later page marks the end of results, but only while the fragment is visible,
                    // which is also when the toast is shown.
                    if (mPage == 0) {
                        listData.clear();
                        ids.clear();
                        listAdapter.notifyDataSetChanged();
                        tvNo.setText(R.string.search_nomore_coupon);
                        lvNodata.setVisibility(View.VISIBLE);
                        xrefresh.setVisibility(View.GONE);
                    } else if (isVisible()) {
                        ToastUtils.showToastResource(R.string.nomore_couons);
                        setLastRefresh(true);
                    }
                } else {
                    // On page 0 the new results replace the old ones instead of being appended.
                    if(mPage == 0){
                        listData.clear();
                        ids.clear();
                    }
                    lvNodata.setVisibility(View.GONE);
                    xrefresh.setVisibility(View.VISIBLE);

                    CommerceHelper.mergeUniqueById(list, listData, ids, listAdapter);

                    // Advances only after a non-empty page, so an empty or failed page is
                    // requested again with the same number.
                    mPage++;
                }
            }

            @Override
            public void onFailure() {
                if(!isAdded() || tvNo == null){
                    return;
                }
                // Without results the error goes into the no-data text; otherwise the list stays
                // and a toast is shown.
                if (listData.isEmpty()) {
                    tvNo.setText(R.string.no_network_fail);
                } else {
                    ToastUtils.showToastResource(R.string.no_network_fail);
                }
            }

            @Override
            public void onFinish() {
                // Cleared before the isAdded check so a detached fragment does not stay locked out
                // of requests.
                requesting = false;
                if(!isAdded() ||  xrefresh == null){
                    return;
                }
                xrefresh.stopLoadMore();
            }
        });
    }

    @Override
    public void search(String keyword) {
        if(!isAdded() || getView() == null || TextUtils.isEmpty(keyword)){
            return;
        }
        // A new keyword is refused rather than queued while a request is running.
        if(requesting){
            ToastUtils.showToastAtCenter("搜索中");
            return;
        }
        // Resetting the page makes the next response replace the current list.
        mPage = 0;
        mKeyWord = keyword;
        searchCoupse(keyword);
    }
}
