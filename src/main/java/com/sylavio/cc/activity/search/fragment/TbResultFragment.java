/*
 * Shows paged search results for a keyword from the "daily/tbSearch" endpoint in a list, with an
 * optional filter popup for sort order and price range. Requests go through searchTb (keyword and
 * category only) or screenTb (adds sort and price params), and both share mPage, requesting and
 * requestSeq. Only the newest request's callbacks change the list: a page-zero response replaces
 * it and later pages are appended. More pages load from the refresh view's load-more callback and
 * from onScroll near the end of the list. A filter picked in PopSreenActivity comes back through
 * onActivityResult, and the reset button returns to an unfiltered search.
 */
package com.sylavio.cc.activity.search.fragment;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.search.PopSreenActivity;
import com.sylavio.cc.activity.search.SearchInterface;
import com.sylavio.cc.adapter.DailyAdapter;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.fragment.abstracts.TabLoadMoreFragment;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.DailyRecordUtils;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.view.pullLibrary.allviewrefresh.XRefreshView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TbResultFragment extends TabLoadMoreFragment implements SearchInterface {

    /**
     * Request code passed to startActivityForResult when the filter popup is opened.
     */
    protected static final int SEND_POP_REQUEST = 302;
    /**
     * Result code that onActivityResult treats as "filter values returned"; any other result code
     * leaves the current results as they are.
     */
    private static final int RESULT_CANCEL = 202;

    private ListView tbListView;
    private XRefreshView xrefresh;
    /**
     * Stays true until the first touch on the root view; while it is true, onScroll never starts a
     * next-page load, so layout passes before any user interaction cannot trigger paging.
     */
    private boolean initStatus = true;
    private LinearLayout lvNodata;
    private TextView tvNo;
    /**
     * True while the list shows filtered results, so the load-more paths call screenTb and keep
     * the same sort and price params. A touch on the root view, the reset button and every
     * non-empty searchTb page set it back to false.
     */
    private boolean isScreen;
    /**
     * Number of pages loaded so far; requests ask for page mPage + 1, and 0 means the next
     * non-empty response replaces the list instead of appending to it.
     */
    private int mPage = 0;
    private DailyAdapter listAdapter;
    private List<DayliBean> listData = new ArrayList<>();
    private List<String> ids = new ArrayList<>();
    /**
     * Set when a request starts and cleared only by the newest request's onFinish; searchTb,
     * search and onScroll check it so loads do not overlap.
     */
    private boolean requesting = false;
    /**
     * Incremented for every request; each callback captures its own value and drops its result
     * once a newer request has started.
     */
    private int requestSeq = 0;

    // screen pop
    private String sort = null;
    /**
     * Price bounds from the popup; 0 means that side is unset, and the display below shows an open
     * upper bound as 99999.
     */
    private int lowPrice = 0;
    private int highPrice = 0;
    private TextView mTvShowPrice;
    private TextView mTvPriceSort;
    private String category;
    private int inAnim;
    private int outAnim;
    private String mKeyWord;
    private Button mBtnSearchReset;
    private ImageButton mImageButtonimgScreen;
    private RelativeLayout mRrScreen;

    /**
     * onCreate reads the "keyword" argument back as the initial search term.
     */
    public static TbResultFragment getFragment(int position, String keyword) {
        TbResultFragment fragment = new TbResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the current keyword, which can differ from the argument after search() runs, so a
        // recreated fragment repeats the latest search.
        if (bundle != null && mKeyWord != null) {
            bundle.putString("keyword", mKeyWord);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("keyword")) {
                mKeyWord = arguments.getString("keyword");
            }
        }
        // Read after the arguments so that the saved keyword wins over the original one.
        if (savedInstanceState != null && savedInstanceState.containsKey("keyword")) {
            mKeyWord = savedInstanceState.getString("keyword");
        }
        initAnim();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tb_result, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any touch enables scroll paging and leaves filtered mode; returning false lets the touch
        // still reach child views.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                initStatus = false;
                isScreen = false;
                return false;
            }
        });
        initView(view);
        // 监听筛选
        mImageButtonimgScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The popup receives the keyword as "TbsearchMsg"; its answer arrives in
                // onActivityResult, and the scale animations apply to this transition.
                Intent screenIntent = new Intent(getActivity(), PopSreenActivity.class);
                screenIntent.putExtra("TbsearchMsg", mKeyWord);
                startActivityForResult(screenIntent, SEND_POP_REQUEST);
                getActivity().overridePendingTransition(inAnim, outAnim);
            }
        });

        // 监听重置按钮
        mBtnSearchReset.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Resets to page 0 so the unfiltered response replaces the list; searchTb also
                // resets the stored filter prefs. If a request is still running, searchTb sends
                // nothing.
                mImageButtonimgScreen.setBackgroundResource(R.drawable.normal_search_screen);
                mPage = 0;
                searchTb(mKeyWord);
                mRrScreen.setVisibility(View.GONE);
                isScreen = false;
            }
        });
    }


    // popWindow 返回的值
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCEL) {
            // A returned filter starts again from the first page, so the next response replaces
            // the list instead of appending to it.
            mPage = 0;
            // data is dereferenced without a null check, so a matching result code requires the
            // popup to return an Intent with extras.
            Bundle extras = data.getExtras();
            sort = extras.getString("Sort");
            lowPrice = extras.getInt("StartPrice");
            highPrice = extras.getInt("EndPrice");
            // An empty sort with both prices at 0 counts as "no filter" and runs a plain search
            // with the bar hidden.
            if (sort == null && lowPrice == 0 && highPrice == 0) {
                mRrScreen.setVisibility(View.GONE);
                mImageButtonimgScreen.setBackgroundResource(R.drawable.normal_search_screen);
                searchTb(mKeyWord);
            } else {
                mImageButtonimgScreen.setBackgroundResource(R.drawable.checked_search_screen);
                mRrScreen.setVisibility(View.VISIBLE);
                // Only these two sort values show a label; any other non-null sort hides the label
                // but is still sent by screenTb.
                if ("total_sales_des".equals(sort)) {
                    mTvPriceSort.setVisibility(View.VISIBLE);
                    mTvPriceSort.setText(R.string.screen_low_2_price); // 按照
                    // 低价-高价

                } else if ("tk_total_sales_des".equals(sort)) {
                    mTvPriceSort.setVisibility(View.VISIBLE);
                    mTvPriceSort.setText(R.string.screen_hegh_2_heat); // 按照
                    // 高价-热度
                } else {
                    mTvPriceSort.setVisibility(View.GONE);
                }
                // Label examples: low 0 and high 50 give "0 - 50元"; low 20 and high 0 give "20 -
                // 99999元"; low 20 and high 50 give "20 - 50元".
                if (lowPrice == 0 && highPrice != 0) {
                    mTvShowPrice.setVisibility(View.VISIBLE);
                    mTvShowPrice.setText("0 - " + highPrice + "元");
                } else if (lowPrice != 0 && highPrice == 0) {
                    mTvShowPrice.setVisibility(View.VISIBLE);
                    mTvShowPrice.setText(lowPrice + " - 99999元");
                } else if (lowPrice != 0 && highPrice != 0) {
                    mTvShowPrice.setVisibility(View.VISIBLE);
                    mTvShowPrice.setText(lowPrice + " - " + highPrice + "元");
                } else {
                    mTvShowPrice.setVisibility(View.GONE);
                }
                // Set before screenTb so that later load-more calls keep the filter; screenTb
                // starts even while another request is pending.
                isScreen = true;
                screenTb(mKeyWord);
                mTvPriceSort.setTextColor(getResources().getColor(R.color.screen_tv_colr));
                mTvShowPrice.setTextColor(getResources().getColor(R.color.screen_tv_colr));
            }
        }
    }


    private void initAnim() {
        inAnim = R.anim.scale_in;
        outAnim = R.anim.scale_out;
    }

    private void initView(View view) {
        initUPTag(view);
        lvNodata = (LinearLayout) view.findViewById(R.id.tb_goods_nodata);
        tvNo = (TextView) view.findViewById(R.id.tb_goods_tv_no);
        xrefresh = (XRefreshView) view.findViewById(R.id.tb_xrefresh);
        tbListView = (ListView) view.findViewById(R.id.tbStickyListHeaders);
        mRrScreen = (RelativeLayout) view.findViewById(R.id.rr_screen);
        mTvPriceSort = (TextView) view.findViewById(R.id.tv_price_sort);
        mTvShowPrice = (TextView) view.findViewById(R.id.tv_show_price);
        mBtnSearchReset = (Button) view.findViewById(R.id.search_reset);
        mImageButtonimgScreen = (ImageButton) view.findViewById(R.id.fragment_imgbtn_screen);

        // Pull-to-refresh is off; the list only grows through load-more at the bottom.
        xrefresh.setPullRefreshEnable(false);
        xrefresh.setPullLoadEnable(true);
        xrefresh.setAutoRefresh(true);
        tbListView.setVisibility(View.VISIBLE);
        xrefresh.setXRefreshViewListener(new XRefreshView.XRefreshListener() {
            @Override
            public void onLoadMore(boolean isSlience) {
                // In filtered mode screenTb runs first and sets requesting, so the searchTb call
                // after it sends nothing. It still resets the prefs and hides the bar until the
                // filtered page arrives and shows the bar again.
                if (isScreen) {
                    mRrScreen.setVisibility(View.VISIBLE);
                    mImageButtonimgScreen.setBackgroundResource(R.drawable.checked_search_screen);
                    screenTb(mKeyWord);
                }
                searchTb(mKeyWord);
            }
        });
        tbListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
                VdsAgent.onItemClick(this, parent, view, posi, id);
                // The bean for the tapped row is read from the row view's tag under
                // R.id.savemoneyitem.
                DayliBean dailyBean = (DayliBean) view.getTag(R.id.savemoneyitem);
                //存储TKID
                ConfigValues.getPrefs().edit().putString("TKID_OPEN_KEY", ConfigValues.getPrefs().getString("TKID_SEARCHKEY", null)).commit();
                // A non-empty taobaoItemId opens the Taobao detail page; otherwise the item's plain link
                // is opened.
                if (!TextUtils.isEmpty(dailyBean.taobaoItemId)) {
                    CommerceHelper.openTaobaoDetail((Activity) getActivity(), dailyBean.taobaoItemId, (Map) null);
                } else {
                    CommerceHelper.openLink(getActivity(), dailyBean.link);
                }
                // Records a view for the item after the open call, whichever branch was taken.
                DailyRecordUtils.recordActivityView(dailyBean.id);
            }
        });
        // Registers this fragment as scroll listener so that onScroll below receives list scroll
        // events.
        xrefresh.setOnAbsListViewScrollListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter wraps the shared listData list; the response callbacks mutate that list in
        // place and then call notifyDataSetChanged.
        listAdapter = new DailyAdapter(getActivity(), listData);
        listAdapter.setEllipsize(true);
        tbListView.setAdapter(listAdapter);
        // First search at page 0, using the keyword from arguments or saved state; it needs the
        // views that initView found in onViewCreated.
        searchTb(mKeyWord);
        isScreen = false;
    }

    @Override
    protected void jumpToTop() {
        if (listAdapter != null) {
            // Refreshes the rows before scrolling to the first position.
            listAdapter.notifyDataSetChanged();
        }
        tbListView.setSelection(0);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Loads when fewer than 3 rows remain below the visible ones, e.g. total 20, first 15,
        // visible 4 leaves 1. It skips when the whole list fits on screen, a request is pending,
        // the list is empty, no touch has happened yet, or the last page was reached.
        if (totalItemCount - firstVisibleItem - visibleItemCount < 3 && totalItemCount != visibleItemCount && !requesting && !listData.isEmpty() && !initStatus && !isLastRefresh()) {
            if (isScreen) {
                mImageButtonimgScreen.setBackgroundResource(R.drawable.checked_search_screen);
                mRrScreen.setVisibility(View.VISIBLE);
                screenTb(mKeyWord);
            }
            searchTb(mKeyWord);
        }
    }

    private void searchTb(String keyword) {
        // The filter prefs are reset and the bar hidden even when the guard below skips the
        // request.
        clearPopScreen();
        mRrScreen.setVisibility(View.GONE);

        // With an empty keyword or a request still pending, nothing is sent and mPage stays as it
        // is.
        if (!requesting && !TextUtils.isEmpty(keyword)) {
            if (tvNo != null) {
                tvNo.setText(R.string.searching_coupon);
            }
            requesting = true;
            final int seq = ++requestSeq;
            // A fresh search clears the end-of-list flag so that scroll paging can resume after an
            // earlier last page.
            if (mPage == 0) {
                setLastRefresh(false);
            }
            CustomRequestParams requestParams = new CustomRequestParams();
            requestParams.put("keyword", keyword);
            requestParams.put("category", category);
            // The server's pages start at 1, so page 0 locally requests page "1".
            requestParams.put("page", Integer.toString(mPage + 1));
            ApiRequest.sendRequest("daily/tbSearch", requestParams, new ApiResponseHandler() {
                @Override
                public void onFinish() {
                    // Only the newest request releases requesting and stops the load-more
                    // indicator.
                    if (seq != requestSeq) {
                        return;
                    }
                    requesting = false;
                    if (isAdded() && xrefresh != null) {
                        xrefresh.stopLoadMore();
                    }
                }

                @Override
                public void onJsonData(JSONObject result) {
                    // Stale responses, and responses arriving after the fragment is detached or
                    // before its views exist, are ignored.
                    if (seq != requestSeq || !isAdded() || lvNodata == null) {
                        return;
                    }
                    JSONArray totalJar = result.optJSONArray("list");
                    List<DayliBean> dataList = new ArrayList<>();

                    // A missing "list" array yields an empty result and takes the empty branch
                    // below.
                    for (int i = 0; totalJar != null && i < totalJar.length(); i++) {
                        dataList.add(new DayliBean(totalJar.optJSONObject(i)));
                    }

                    // An empty first page clears the list and shows the no-goods view. An empty
                    // later page shows a toast only while visible and marks the end so onScroll
                    // stops; mPage is not advanced.
                    if (dataList.isEmpty()) {
                        if (mPage == 0) {
                            listData.clear();
                            ids.clear();
                            listAdapter.notifyDataSetChanged();
                            tvNo.setText(R.string.search_nomore_goods);
                            lvNodata.setVisibility(View.VISIBLE);
                            xrefresh.setVisibility(View.GONE);
                            mImageButtonimgScreen.setVisibility(View.GONE);
                        } else if (isVisible()) {
                            ToastUtils.showToastResource(R.string.nomoregoods);
                            setLastRefresh(true);
                        }
                        return;
                    }
                    // Page zero replaces the earlier results, e.g. a new keyword or a reset
                    // filter.
                    if (mPage == 0) {
                        listData.clear();
                        ids.clear();
                    }
                    lvNodata.setVisibility(View.GONE);
                    xrefresh.setVisibility(View.VISIBLE);
                    mImageButtonimgScreen.setVisibility(View.VISIBLE);
                    listData.addAll(dataList);
                    listAdapter.notifyDataSetChanged();
                    // mPage only advances on a non-empty page, so a failure or empty reply asks
                    // for the same page again.
                    mPage++;
                    // A plain page always leaves filtered mode.
                    isScreen = false;
                }

                @Override
                public void onFailure() {
                    if (isAdded() && tvNo != null) {
                        if (listData.isEmpty()) {
                            tvNo.setText(R.string.no_network_fail);
                        } else {
                            ToastUtils.showToastResource(R.string.no_network_fail);
                        }
                    }
                    mImageButtonimgScreen.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Same page flow as searchTb, but with sort and price params. It has no requesting guard and
     * does not reset the prefs, so its request replaces any pending one through requestSeq.
     */
    private void screenTb(String keyword) {
        mImageButtonimgScreen.setBackgroundResource(R.drawable.checked_search_screen);

        if (!TextUtils.isEmpty(keyword)) {
            if (tvNo != null) {
                tvNo.setText(R.string.searching_coupon);
            }
            requesting = true;
            final int seq = ++requestSeq;
            if (mPage == 0) {
                setLastRefresh(false);
            }
            CustomRequestParams requestParams = new CustomRequestParams();
            requestParams.put("keyword", keyword);
            requestParams.put("category", category);
            requestParams.put("sort", sort);
            // Prices are sent as ints, with 0 for a side that was left unset.
            requestParams.put("start_price", lowPrice);
            requestParams.put("end_price", highPrice);
            requestParams.put("page", Integer.toString(mPage + 1));
            ApiRequest.sendRequest("daily/tbSearch", requestParams, new ApiResponseHandler() {
                @Override
                public void onFinish() {
                    if (seq != requestSeq) {
                        return;
                    }
                    requesting = false;
                    if (isAdded() && xrefresh != null) {
                        xrefresh.stopLoadMore();
                    }
                }

                @Override
                public void onJsonData(JSONObject result) {
                    if (seq != requestSeq || !isAdded() || lvNodata == null) {
                        return;
                    }
                    JSONArray totalJar = result.optJSONArray("list");

                    List<DayliBean> dataList = new ArrayList<>();
                    for (int i = 0; totalJar != null && i < totalJar.length(); i++) {
                        dataList.add(new DayliBean(totalJar.optJSONObject(i)));
                    }
                    // Handles empty pages exactly as searchTb does; isScreen and the bar are left
                    // unchanged here.
                    if (dataList.isEmpty()) {
                        if (mPage == 0) {
                            listData.clear();
                            ids.clear();
                            listAdapter.notifyDataSetChanged();
                            tvNo.setText(R.string.search_nomore_goods);
                            lvNodata.setVisibility(View.VISIBLE);
                            xrefresh.setVisibility(View.GONE);
                            mImageButtonimgScreen.setVisibility(View.GONE);
                        } else if (isVisible()) {
                            ToastUtils.showToastResource(R.string.nomoregoods);
                            setLastRefresh(true);
                        }
                        return;
                    }
                    if (mPage == 0) {
                        listData.clear();
                        ids.clear();
                    }
                    lvNodata.setVisibility(View.GONE);
                    xrefresh.setVisibility(View.VISIBLE);
                    mImageButtonimgScreen.setVisibility(View.VISIBLE);
                    listData.addAll(dataList);
                    listAdapter.notifyDataSetChanged();
                    mPage++;
                    // A non-empty filtered page keeps filtered mode on and shows the filter bar.
                    isScreen = true;
                    mRrScreen.setVisibility(View.VISIBLE);

                }

                @Override
                public void onFailure() {
                    if (isAdded() && tvNo != null) {
                        if (listData.isEmpty()) {
                            tvNo.setText(R.string.no_network_fail);
                        } else {
                            ToastUtils.showToastResource(R.string.no_network_fail);
                        }
                    }
                    mImageButtonimgScreen.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void search(String keyword) {
        // Does nothing before the view exists, after detach, or for an empty keyword.
        if (!isAdded() || getView() == null || TextUtils.isEmpty(keyword)) {
            return;
        }
        // While a request is pending the new keyword is dropped, not queued; only a toast is
        // shown.
        if (requesting) {
            ToastUtils.showToastAtCenter("搜索中");
        } else {
            // A new keyword starts again from page 0, so its results replace the list.
            mPage = 0;
            mKeyWord = keyword;
            searchTb(mKeyWord);
            mRrScreen.setVisibility(View.GONE);
            mImageButtonimgScreen.setBackgroundResource(R.drawable.normal_search_screen);
        }


    }

    @Override
    public void onReSelect() {
    }


    //清楚筛选条件
    private void clearPopScreen() {
        // Resets three stored filter values to 0; each apply writes in the background.
        ConfigValues.getPrefs().edit().putInt("tb_lowprice", 0).apply();
        ConfigValues.getPrefs().edit().putInt("tb_higprice", 0).apply();
        ConfigValues.getPrefs().edit().putInt("tb_radio_state", 0).apply();
    }

    /**
     * Only stores the value; it is sent as "category" with the next request and does not start a
     * search.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public void onResume() {
        super.onResume();
        // In filtered mode the icon follows the stored values, checked only when a sort or a price
        // bound is set.
        if (isScreen) {
            if (sort == null && lowPrice == 0 && highPrice == 0) {
                mImageButtonimgScreen.setBackgroundResource(R.drawable.normal_search_screen);
            } else {
                mImageButtonimgScreen.setBackgroundResource(R.drawable.checked_search_screen);
            }
        } else {
            mImageButtonimgScreen.setBackgroundResource(R.drawable.normal_search_screen);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the filter icon as checked while paused; onResume sets the icon again from
        // isScreen and the stored filter values.
        mImageButtonimgScreen.setBackgroundResource(R.drawable.checked_search_screen);
    }
}
