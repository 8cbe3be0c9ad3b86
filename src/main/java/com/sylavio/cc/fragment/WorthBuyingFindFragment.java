/*
 * Shows the discovery feed: a paged list from WORTH_BUYING_FIND with pull-down refresh, pull-up
 * paging, a floating date label and a back-to-top button. initView wires the views and, after 500
 * ms, puts the list into its refreshing state. The refresh listener moves page and calls
 * requestData, whose callback hands each response to setAdapterData and records the day entries in
 * timeDayLi for the date label. The page counter and the isSelect flag are shared by the
 * listeners, requestData and the public setters called by the parent. When isSelect is true,
 * pull-up only advances page and sends no request.
 */
package com.sylavio.cc.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sylavio.cc.R;
import com.sylavio.cc.adapter.WorthBuyingFindAdapter;
import com.sylavio.cc.adapter.WorthBuyingFindNewAdapter;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiUrls;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.ResponseCallback;
import com.sylavio.cc.dialog.MaterialLoadingDialog;
import com.sylavio.cc.fragment.abstracts.TabFragment;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.model.DayliHomeBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.TimeUtils;
import com.sylavio.cc.view.Direction;
import com.sylavio.cc.view.DirectionListener;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WorthBuyingFindFragment extends TabFragment {
    public static final String TAG = WorthBuyingFindFragment.class.getCanonicalName();
    private TextView tvAnew, tvTime; //重新请求,日期
    private ImageView upTop;//返回顶部
    private RelativeLayout rlAnew, upTagView;//rlAnew重新加载页布局
    private PullToRefreshListView pullRefresh;//刷新
    private WorthBuyingFindNewAdapter newAdapter;
    private WorthBuyingFindAdapter findAdapter;
    /**
     * isSelect is set by setSort and cleared by setHide, pull-down and retry; while true, the date
     * label reads timeSelect instead of timeDayLi.
     */
    private boolean isSelect, isRequest;
    private MaterialLoadingDialog loadingDialog;
    /**
     * 1-based page number sent with each request; page 1 also resets the id list and swaps in a
     * new adapter.
     */
    private int page = 1;
    private boolean isToolHide = false;
    private boolean isShowUp;
    private List<DayliBean> listData = new ArrayList<>();
    /**
     * Ids already shown, kept across pages and cleared only when page 1 arrives.
     */
    private List<String> ids = new ArrayList<>();//去重用的

    /**
     * Day entries from every loaded page, in arrival order, used to pick the text of the floating
     * date label.
     */
    private ArrayList<DayliBean> timeDayLi = new ArrayList<>();//所有天
    private ArrayList<DayliBean> timeSelect = new ArrayList<>();//所有新鲜度

    /**
     * Sort key sent as "orderby", read from the second entry of the "worth_bar" preference.
     */
    private String tvFind;

    float viewSlop;

    @Override
    public String getTagName() {
        return TAG;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_worthbuyingfind, container, false);
        initView(view);
        return view;
    }

    /**
     * Also leaves select mode, so the next pull-up fetches from the server again.
     */
    public void setHide(boolean isShow) {
        isToolHide = isShow;
        isSelect = false;
    }

    /**
     * Sends no request itself. It only resets page to 1, shows the loading dialog, allows both
     * pull directions and logs an analytics event. It reads tvTime without a null check, so it
     * must be called after onCreateView.
     */
    public void setSort(String select, String category) {
        isSelect = true;
        page = 1;
        if (loadingDialog != null)
            loadingDialog.show();
        if (pullRefresh != null) {
            pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
            pullRefresh.resetFootView(pullRefresh.getRefreshableView());
        }
        // The date label is hidden for the "最热" sort and shown for any other.
        if (select.equals("最热")) {
            tvTime.setVisibility(View.GONE);
        } else {
            tvTime.setVisibility(View.VISIBLE);
        }
        if (select.equals("最新")) {
            MobclickAgent.onEvent(getActivity(), "26worthbuy_all_new");
        } else if (select.equals("最热")) {
            MobclickAgent.onEvent(getActivity(), "26worthbuy_all_hot");
        } else if (!category.equals("全部")) {
            MobclickAgent.onEvent(getActivity(), "26worthbuy_all_category");
        }
    }

    public void setGoTopReFresh() {
        if (pullRefresh != null) {
            if (pullRefresh != null) {
                // Limits the list to pull-down so the refresh set off below cannot be read as a
                // pull-up.
                pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                pullRefresh.getRefreshableView().setSelection(0);
            }
            this.page = 1;
            // The 500 ms delay lets the jump to the top take effect before the refreshing state is
            // set; the null check covers the view being gone by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pullRefresh != null)
                        pullRefresh.setRefreshing();
                }
            }, 500);
        }
    }

    private void initView(View view) {
        loadingDialog = new MaterialLoadingDialog(getActivity());
        pullRefresh = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_find);
        rlAnew = (RelativeLayout) view.findViewById(R.id.rl_anew);
        tvAnew = (TextView) view.findViewById(R.id.tv_anew);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        upTagView = (RelativeLayout) view.findViewById(R.id.upTagView);
        upTagView.setVisibility(View.GONE);
        upTop = (ImageView) view.findViewById(R.id.upTop);
        upTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListView mListView = pullRefresh.getRefreshableView();
                mListView.setSelection(0);
                upTagView.setVisibility(View.GONE);
                tvTime.setVisibility(View.GONE);
            }
        });
        tvAnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelect = false;
                loadingDialog.show();
                requestData();
            }
        });
        viewSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
        pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Sets the refreshing state 500 ms after the view is built, and leaves select mode.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pullRefresh != null) {
                    pullRefresh.setRefreshing();
                    isSelect = false;
                }
            }
        }, 500);

        pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up stays off while the request is in flight; onFinish sets the mode back to
                // BOTH.
                pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//设置只有下拉刷新模式
                page = 1;
                isSelect = false;
                requestData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //加载更多
                if (isSelect) {
                    // In select mode the page number still moves forward, but the pull is ended on
                    // the next message loop pass without a request.
                    page++;
                    pullRefresh.post(new Runnable() {
                        @Override
                        public void run() {
                            pullRefresh.onRefreshComplete();
                        }
                    });
                } else {
                    page++;
                    requestData();
                }
            }
        });
        setListener();
    }

    private void setListener() {
        pullRefresh.setDirectionListener(new DirectionListener() {
            @Override
            public void onDirectionChange(Direction oldDirection, Direction newDirection) {
                if (newDirection == Direction.UpDirection) {
                    if (isToolHide) {
                    }
                } else if (newDirection == Direction.DownDirection) {
                    if (!isToolHide) {
                    }
                }
            }
        });

        pullRefresh.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滑动停止后隐藏日期
                if (scrollState == SCROLL_STATE_IDLE) {
                    tvTime.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Outside select mode the label shows the day entry at twice the first visible
                // position, within range. Example: first visible row 3 with 10 entries reads index
                // 6, while row 5 reads index 10, which is out of range, so the text stays as it
                // was.
                if (firstVisibleItem >=0&&timeDayLi!=null&&timeDayLi.size()>0&&firstVisibleItem<timeDayLi.size()){
                    if(!isSelect) {
                        if(firstVisibleItem*2<timeDayLi.size())
                        tvTime.setText(TimeUtils.formatSecondsSmart(timeDayLi.get(firstVisibleItem * 2).time));
                    }
                }
                if (firstVisibleItem >=0&&timeSelect!=null&&timeSelect.size()>0&&firstVisibleItem < timeSelect.size() && isSelect) {
                    tvTime.setText(TimeUtils.formatSecondsSmart(timeSelect.get(firstVisibleItem).time));
                }
                // The button appears past row 10 and hides below row 3. Rows 3 to 10 keep its
                // current state, and isShowUp stops the visibility from being set again on every
                // scroll event.
                if (firstVisibleItem > 10 && !isShowUp) {
                    upTagView.setVisibility(View.VISIBLE);
                    isShowUp = true;
                } else if (firstVisibleItem < 3 && isShowUp) {
                    upTagView.setVisibility(View.GONE);
                    isShowUp = false;
                }
            }
        });


        // "worth_bar" is a JSON string array; only its second entry is used here. This runs inside
        // initView before the delayed refresh, so tvFind is set before the first request.
        String bars = ConfigValues.getPrefs().getString("worth_bar", null);
        if (!TextUtils.isEmpty(bars)) {
            List<String> list = JSON.parseArray(bars, String.class);
            if (list != null && list.size() > 1) {
                tvFind = list.get(1);
            }
        }
    }

    private void requestData() {

        CustomRequestParams param = new CustomRequestParams();
        param.put("page", page);
        param.put("orderby", tvFind);
        ApiClient.request(ApiUrls.WORTH_BUYING_FIND, param, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject ret) {
                // The retry layout is hidden before the isAdded check, so it also clears when a
                // late response arrives.
                if (rlAnew != null) {
                    rlAnew.setVisibility(View.GONE);
                }
                if (!isAdded())
                    return;

                // Stores the visit time in seconds under a key made of "lastvisit" plus this
                // class's TAG.
                ConfigValues.getPrefs().edit().putLong("lastvisit" + TAG, System.currentTimeMillis() / 1000).commit();
                DayliHomeBean dayliHomeBean = new DayliHomeBean(ret);

                setAdapterData(dayliHomeBean);
                // A first page restarts the day list, and later pages append, so its indexes
                // follow the loaded rows.
                if (page == 1) {
                    timeDayLi.clear();
                }
                timeDayLi.addAll(dayliHomeBean.dailys);

            }

            @Override
            public void onFinish() {
                // Runs after success or error. It ends the pull, allows both directions again and
                // closes any loading dialog.
                isRequest = true;
                if (pullRefresh != null) {
                    pullRefresh.onRefreshComplete();
                    pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError() {
                if (rlAnew != null) {
                    // The retry layout stays visible until a later request succeeds; tapping
                    // tvAnew sends one.
                    rlAnew.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    public void setAdapterData(DayliHomeBean dayliHomeBean) {
        // listData holds only the current batch: it is cleared on every call and is not the
        // adapter's full contents.
        listData.clear();
        if (page == 1) {
            ids.clear();
            // Page 1 starts a new id list and binds a fresh adapter, so a refresh replaces
            // everything shown before.
            CommerceHelper.mergeUniqueById(dayliHomeBean.dailys, listData, ids, null);
            newAdapter = new WorthBuyingFindNewAdapter(getActivity(), listData);
            pullRefresh.setAdapter(newAdapter);
        } else {
            // Later pages pass the ids gathered so far and the current adapter, then append only
            // this batch through addItem.
            CommerceHelper.mergeUniqueById(dayliHomeBean.dailys, listData, ids, newAdapter);
            if (newAdapter!=null){
                newAdapter.addItem(listData);
            }
        }
    }

}
