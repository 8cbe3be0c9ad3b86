/*
 * Shows paged search results for one keyword in a sticky-header list, loading each page from the
 * "activity/dailySearch" endpoint either plainly (searchGoods) or with sort and price filters
 * (screenGoods) chosen in PopSreenActivity. Both request paths share mPage, requesting, isScreen,
 * listData and ids. mPage 0 makes the next non-empty response replace the list, and each non-empty
 * response advances it. searchGoods sends nothing while requesting is set. Loads start from
 * onActivityCreated, search(), the load-more listener, near-end scrolling, the reset button and
 * returned filter choices, and the filter state is mirrored in the screen bar and the filter
 * button's background.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.search.PopSreenActivity;
import com.sylavio.cc.activity.search.SearchInterface;
import com.sylavio.cc.adapter.DailyAdapterStick;
import com.sylavio.cc.api.ApiClient;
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

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class GoodsResultFragment extends TabLoadMoreFragment implements SearchInterface {

    /**
     * Count of pages already merged into listData; requests send mPage + 1, so 0 asks for page
     * "1", and 0 also tells the response handlers to clear listData and ids before merging.
     */
    private int mPage = 0;

    private List<DayliBean> listData = new ArrayList<DayliBean>();
    /**
     * Kept in step with listData: both are cleared together on page 0 and handed together to
     * CommerceHelper.mergeUniqueById.
     */
    private List<String> ids = new ArrayList<String>();

    private DailyAdapterStick dailyAdapterStick;
    private XRefreshView xrefresh;
    private StickyListHeadersListView dayliStickyListHeaders;
    private LinearLayout lvNodata;
    private TextView tvNo;

    /**
     * Chooses which request paging uses: true after a filtered request succeeds or filters come
     * back from PopSreenActivity; false after a plain success, the reset button, onActivityCreated
     * or any touch on the root view.
     */
    private boolean isScreen;
    /**
     * Set when a request is sent and cleared only in onFinish; searchGoods and the paging triggers
     * skip work while it is set.
     */
    private boolean requesting = false;
    private RelativeLayout mRrScreen;
    private TextView mTvPriceSort;
    private TextView mTvShowPrice;
    private Button mBtnSearchReset;
    private ImageButton mImageButtonimgScreen;

    /**
     * A null sort with both prices 0 means no filter; onActivityResult and onResume test exactly
     * this combination.
     */
    private String sort=null;
    private int lowPrice=0;
    private int highPrice=0;
    protected static final int SEND_POP_REQUEST = 301;
    private static final int RESULT_CANCEL = 201;

    private int inAnim;
    private int outAnim;

    private String mKeyWord;

    /**
     * Stays true until the root view is first touched; onScroll starts no page load before that.
     */
    private boolean initStatus = true;

    /**
     * Only the "keyword" argument is read back, in onCreate.
     */
    public static GoodsResultFragment getFragment(int position, String keyword) {
        GoodsResultFragment fragment = new GoodsResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Saved under the same key as the argument so that a keyword changed later by search() is what
     * onCreate restores.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null && mKeyWord != null) {
            outState.putString("keyword", mKeyWord);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("keyword")) {
            mKeyWord = bundle.getString("keyword");
        }
        // Checked after the arguments so a saved keyword overrides the one the fragment was
        // created with.
        if (savedInstanceState != null && savedInstanceState.containsKey("keyword")) {
            mKeyWord = savedInstanceState.getString("keyword");
        }
        initAnim();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_result, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returns false so the touch is not consumed; any touch turns off initStatus and isScreen,
        // sending later paging down the plain search path.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                initStatus = false;
                isScreen = false;
                return false;
            }
        });
        initView(view);
        // Opens the filter screen with the current keyword; its choices return through
        // onActivityResult under SEND_POP_REQUEST.
        mImageButtonimgScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(getActivity(),PopSreenActivity.class);
                intent.putExtra("GoodsSearchMsg",mKeyWord);
                startActivityForResult(intent,SEND_POP_REQUEST);
                getActivity().overridePendingTransition(inAnim,outAnim);
            }
        });
        // Drops the filter view: restores the normal icon, restarts from page 0 with a plain
        // search and hides the screen bar.
        mBtnSearchReset.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mImageButtonimgScreen.setBackgroundResource(R.drawable.normal_search_screen);
                mPage=0;
                searchGoods(mKeyWord);
                mRrScreen.setVisibility(View.GONE);
                isScreen=false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Filter choices come back under this result code. They reset mPage so the next
        // response replaces the list.
        if (resultCode == RESULT_CANCEL) {
            mPage = 0;
            Bundle bundle = data.getExtras();
            sort = bundle.getString("Sort");
            lowPrice = bundle.getInt("StartPrice");
            highPrice = bundle.getInt("EndPrice");
            // Any sort or non-zero price counts as an active filter and triggers a filtered
            // reload; otherwise the bar is hidden and a plain search runs from page 0.
            if (sort != null || lowPrice != 0 || highPrice != 0) {
                mImageButtonimgScreen.setBackgroundResource(R.drawable.checked_search_screen);
                mRrScreen.setVisibility(View.VISIBLE);
                if ("asc".equals(sort)) {
                    mTvPriceSort.setVisibility(View.VISIBLE);
                    mTvPriceSort.setText(R.string.screen_low_2_low);
                } else if ("desc".equals(sort)) {
                    mTvPriceSort.setVisibility(View.VISIBLE);
                    mTvPriceSort.setText(R.string.screen_hegh_2_high);
                } else {
                    mTvPriceSort.setVisibility(View.GONE);
                }
                // Label examples: low 0, high 200 gives "0 - 200元"; low 50, high 0 gives "50 -
                // 99999元", so a 0 upper price is labelled with 99999.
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
                mTvPriceSort.setTextColor(getResources().getColor(R.color.screen_tv_colr));
                mTvShowPrice.setTextColor(getResources().getColor(R.color.screen_tv_colr));
                // Must be set before screenGoods, which returns without requesting when isScreen
                // is false.
                isScreen = true;
                screenGoods(mKeyWord);
            } else {
                mRrScreen.setVisibility(View.GONE);
                mImageButtonimgScreen.setBackgroundResource(R.drawable.normal_search_screen);
                searchGoods(mKeyWord);
            }
        }
    }

    private void initAnim() {


        inAnim = R.anim.scale_in;
        outAnim = R.anim.scale_out;
    }

    private void initView(View view) {
        initUPTag(view);

        lvNodata = (LinearLayout) view.findViewById(R.id.goods_nodata);
        tvNo = (TextView) view.findViewById(R.id.goods_tv_no);
        // Pull-to-refresh is off and load-more is on, so this view only ever asks for further
        // pages through onLoadMore.
        xrefresh = (XRefreshView) view.findViewById(R.id.xrefresh);
        mRrScreen = (RelativeLayout) view.findViewById(R.id.rr_screen);
        mTvPriceSort = (TextView)view.findViewById(R.id.tv_price_sort);
        mTvShowPrice = (TextView)view.findViewById(R.id.tv_show_price);
        mBtnSearchReset =(Button)view.findViewById(R.id.search_reset);
        mImageButtonimgScreen =(ImageButton)view.findViewById(R.id.fragment_imgbtn_screen);
        dayliStickyListHeaders = (StickyListHeadersListView) view.findViewById(R.id.dayliStickyListHeaders);
        xrefresh.setPullRefreshEnable(false);
        xrefresh.setPullLoadEnable(true);
        xrefresh.setAutoRefresh(true);
        dayliStickyListHeaders.setVisibility(View.VISIBLE);
        xrefresh.setXRefreshViewListener(new XRefreshView.XRefreshListener() {
            @Override
            public void onLoadMore(boolean isSilence) {
                // When filtering and idle, screenGoods sets requesting, so the searchGoods call
                // below sends nothing; otherwise searchGoods loads the next plain page.
                // searchGoods still clears the stored filter preferences either way.
                if (isScreen && !requesting) {
                    mRrScreen.setVisibility(View.VISIBLE);
                    mImageButtonimgScreen.setBackgroundResource(R.drawable.checked_search_screen);
                    screenGoods(mKeyWord);
                }
                searchGoods(mKeyWord);
            }

        });

        dayliStickyListHeaders
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        VdsAgent.onItemClick(this, parent, view, position, id);
                        // The clicked bean is read from the row view's tag; it is opened, logged
                        // as a "search" stat record and recorded as viewed.
                        DayliBean bean = (DayliBean) view.getTag(R.id.savemoneyitem);
                        CommerceHelper.openDailyItem(getActivity(), bean);
                        ApiClient.saveAnalysis(getActivity(),
                                CommerceHelper.createStatRecord("2", bean.id, "search", "0"));
                        DailyRecordUtils.recordActivityView(bean.id);
                    }
                });
        // This fragment is the scroll listener, so onScroll below drives near-end paging.
        dayliStickyListHeaders.setOnScrollListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is given listData itself, so the handlers' in-place clears and merges show
        // up once the adapter is notified.
        dailyAdapterStick = new DailyAdapterStick(getActivity(), listData);
        dayliStickyListHeaders.setAdapter(dailyAdapterStick);
        // First load for the keyword from the arguments or saved state; isScreen is cleared
        // afterwards so paging starts in plain mode.
        searchGoods(mKeyWord);
        isScreen = false;
    }

    @Override
    protected void jumpToTop() {
        // Does nothing until onActivityCreated has built the adapter.
        if (dailyAdapterStick != null) {
            dayliStickyListHeaders.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Rows below the visible window: with 20 rows, first visible 12 and 6 visible, 20 - 12 - 6
        // = 2, under 3, so a load starts. When every row fits on screen (total equals visible)
        // nothing loads.
        int lastItemOrientation = totalItemCount - firstVisibleItem - visibleItemCount;
        if (lastItemOrientation < 3 && totalItemCount!=visibleItemCount) {
            if (!requesting && !listData.isEmpty()) {
                // isLastRefresh becomes true after a later page comes back empty, which stops
                // further scroll-triggered requests until a page-0 request resets it.
                if(!initStatus && !isLastRefresh()) {
                    // Same pairing as onLoadMore: a filtered request sets requesting, which turns
                    // the following searchGoods call into a no-op.
                    if (isScreen) {
                        mRrScreen.setVisibility(View.VISIBLE);
                        mImageButtonimgScreen.setBackgroundResource(R.drawable.checked_search_screen);
                        screenGoods(mKeyWord);
                    }
                    searchGoods(mKeyWord);
                }
            }
        }

    }

    private void searchGoods(final String keyword) {
        // Runs before the guard, so the stored filter preferences are reset even when no request
        // is sent.
        clearPopScreen();
        if (!requesting && !TextUtils.isEmpty(keyword)) {
            if(tvNo!=null){
                tvNo.setText(R.string.searching_coupon);
            }
            // A fresh search clears the end-of-list flag and hides the filter button until a
            // non-empty first page shows it again.
            if (mPage == 0) {
                setLastRefresh(false);
                mImageButtonimgScreen.setVisibility(View.GONE);
            }
            requesting = true;

            CustomRequestParams params = new CustomRequestParams();
            params.put("keyword", keyword);
            params.put("page", Integer.toString(mPage + 1));

            ApiRequest.sendRequest("activity/dailySearch", params, new ApiResponseHandler() {
                @Override
                public void onJsonData(JSONObject data) {
                    // The response can arrive after the fragment is detached or before its views
                    // exist; then it is dropped and only onFinish takes effect.
                    if (isAdded() && lvNodata != null) {
                        JSONArray jlist = data.optJSONArray("list");

                        List<DayliBean> list = new ArrayList<>();
                        // The response's "list" holds groups, each with its own "list" of items,
                        // flattened in order: groups of 3 and 2 items give 5 beans.
                        if (jlist != null && jlist.length() > 0) {
                            for (int i = 0; i < jlist.length(); i++) {
                                JSONObject jgroup = jlist.optJSONObject(i);
                                if (jgroup != null) {
                                    JSONArray jarray = jgroup.optJSONArray("list");
                                    for (int j = 0; jarray != null && j < jarray.length(); j++) {
                                        JSONObject item = jarray.optJSONObject(j);
                                        list.add(new DayliBean(item));
                                    }
                                }
                            }
                        }

                        // An empty first page clears the list and shows the no-results view; an
                        // empty later page only shows a toast and marks the end, and only while
                        // the fragment is visible.
                        if (list.isEmpty()) {
                            if (mPage == 0) {
                                listData.clear();
                                ids.clear();
                                dailyAdapterStick.notifyDataSetChanged();
                                tvNo.setText(R.string.search_nomore_goods);
                                lvNodata.setVisibility(View.VISIBLE);
                                xrefresh.setVisibility(View.GONE);
                                mImageButtonimgScreen.setVisibility(View.GONE);
                            } else {
                                if (isVisible()) {
                                    ToastUtils.showToastResource(R.string.nomoregoods);
                                    setLastRefresh(true);
                                }
                            }
                        } else {
                            if (mPage == 0) {
                                listData.clear();
                                ids.clear();
                            }
                            lvNodata.setVisibility(View.GONE);
                            xrefresh.setVisibility(View.VISIBLE);
                            mImageButtonimgScreen.setVisibility(View.VISIBLE);

                            CommerceHelper.mergeUniqueById(list, listData, ids, dailyAdapterStick);
                            // mPage advances only on a non-empty page, so an empty or failed page
                            // is asked for again on the next trigger.
                            mPage++;
                            // A plain success returns paging to the plain path even if filters
                            // were set before.
                            isScreen = false;
                        }
                    }
                }

                @Override
                public void onFailure() {
                    // With nothing listed the error goes into the empty-view text; otherwise a
                    // toast keeps the existing rows visible.
                    if (isAdded() && tvNo!=null) {
                        if (listData.isEmpty()) {
                            tvNo.setText(R.string.no_network_fail);
                        } else {
                            ToastUtils.showToastResource(R.string.no_network_fail);
                        }
                    }
                    mImageButtonimgScreen.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                    // The only place requesting is cleared; the load-more spinner is stopped here
                    // as well.
                    requesting = false;
                    if (isAdded() && xrefresh != null) {
                        xrefresh.stopLoadMore();
                    }
                }
            });
        }
    }

    /**
     * Sets the checked icon even when it returns early; it does not test requesting itself, so its
     * callers check that first.
     */
    private void screenGoods(final String keyword) {
        mImageButtonimgScreen.setBackgroundResource(R.drawable.checked_search_screen);
        if (!isScreen || TextUtils.isEmpty(keyword)) return;

        if(tvNo!=null){
            tvNo.setText(R.string.searching_coupon);
        }
        if (mPage == 0) {
            setLastRefresh(false);
        }
        requesting = true;

        CustomRequestParams params = new CustomRequestParams();
        params.put("keyword", keyword);
        // Filter values are sent as chosen, a 0 price included; the page counter is shared with
        // plain search.
        params.put("sort", sort);
        params.put("start_price", lowPrice);
        params.put("end_price", highPrice);
        params.put("page", Integer.toString(mPage + 1));

        ApiRequest.sendRequest("activity/dailySearch", params, new ApiResponseHandler() {
            @Override
            public void onJsonData(JSONObject data) {
                if (isAdded() && lvNodata != null) {
                    JSONArray jlist = data.optJSONArray("list");

                    List<DayliBean> list = new ArrayList<>();
                    if (jlist != null && jlist.length() > 0) {
                        for (int i = 0; i < jlist.length(); i++) {
                            JSONObject jgroup = jlist.optJSONObject(i);
                            if (jgroup != null) {
                                JSONArray jarray = jgroup.optJSONArray("list");
                                for (int j = 0; jarray != null && j < jarray.length(); j++) {
                                    JSONObject item = jarray.optJSONObject(j);
                                    list.add(new DayliBean(item));
                                }
                            }
                        }
                    }

                    if (list.isEmpty()) {
                        if (mPage == 0) {
                            listData.clear();
                            ids.clear();
                            dailyAdapterStick.notifyDataSetChanged();
                            tvNo.setText(R.string.search_nomore_goods);
                            lvNodata.setVisibility(View.VISIBLE);
                            xrefresh.setVisibility(View.GONE);
                            mImageButtonimgScreen.setVisibility(View.GONE);
                        } else {
                            if (isVisible()) {
                                ToastUtils.showToastResource(R.string.nomoregoods);
                                setLastRefresh(true);
                            }
                        }
                    } else {
                        if (mPage == 0) {
                            listData.clear();
                            ids.clear();
                        }

                        lvNodata.setVisibility(View.GONE);
                        xrefresh.setVisibility(View.VISIBLE);
                        mImageButtonimgScreen.setVisibility(View.VISIBLE);

                        CommerceHelper.mergeUniqueById(list, listData, ids, dailyAdapterStick);
                        mPage++;
                        // Keeps paging on the filtered path and the screen bar shown after each
                        // filtered page.
                        isScreen = true;
                        mRrScreen.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure() {
                if (isAdded() && tvNo!=null) {
                    // Same error handling as searchGoods: empty-view text when nothing is listed,
                    // a toast otherwise.
                    if (listData.isEmpty()) {
                        tvNo.setText(R.string.no_network_fail);
                    } else {
                        ToastUtils.showToastResource(R.string.no_network_fail);
                    }
                }
                mImageButtonimgScreen.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                requesting = false;
                if (isAdded() && xrefresh != null) {
                    xrefresh.stopLoadMore();
                }
            }
        });
    }

    @Override
    public void search(String keyword) {
        // Ignored until the view exists or when the keyword is empty; while a request is running
        // the new keyword is dropped and a centered toast is shown instead.
        if (isAdded() && getView() != null && !TextUtils.isEmpty(keyword)) {
            if (!requesting) {
                // A new keyword restarts from page 0 so the first response replaces the current
                // results, and the filter bar and icon return to the unfiltered look.
                mPage = 0;
                mKeyWord = keyword;
                searchGoods(keyword);
                mRrScreen.setVisibility(View.GONE);
                mImageButtonimgScreen.setBackgroundResource(R.drawable.normal_search_screen);
            } else{
            	ToastUtils.showToastAtCenter("搜索中");
            }
        }
    }

    @Override
    public void onReSelect() {
    }

    /**
     * Resets three stored filter values to 0, each through its own editor and apply call.
     */
    private void clearPopScreen() {
        ConfigValues.getPrefs().edit().putInt("goods_lowprice", 0).apply();
        ConfigValues.getPrefs().edit().putInt("goods_higprice", 0).apply();
        ConfigValues.getPrefs().edit().putInt("radio_goods_state", 0).apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The icon is checked only when filtered paging is on and at least one of sort, lowPrice
        // or highPrice is set.
        if (!isScreen) {
            mImageButtonimgScreen.setBackgroundResource(R.drawable.normal_search_screen);
        } else {
            if (null == sort && 0 == lowPrice && 0 == highPrice) {
                mImageButtonimgScreen.setBackgroundResource(R.drawable.normal_search_screen);
            } else {
                mImageButtonimgScreen.setBackgroundResource(R.drawable.checked_search_screen);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shows the checked icon while paused; onResume sets the icon again from isScreen and the
        // filter values.
        mImageButtonimgScreen.setBackgroundResource(R.drawable.checked_search_screen);
    }
}
