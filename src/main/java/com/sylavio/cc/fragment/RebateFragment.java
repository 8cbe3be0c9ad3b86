/*
 * Shows a pull-to-refresh list of rebate items with a banner header and a top bar giving the
 * user's rebate status. Each request fetches one page: the first page (page 0) goes to one
 * endpoint and replaces the list, banner and stored response in dayli, and later pages go to
 * another endpoint and are appended by scrolling near the end. Pull-down, reselecting the tab, a
 * bus event and the retry button all reset page to 0 and refetch. The requesting flag allows only
 * one request at a time. The fragment instance keeps dayli and the list data when its view is
 * recreated, so the banner header is rebuilt from them.
 */
package com.sylavio.cc.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.RebateLoginActivity;
import com.sylavio.cc.activity.RebateRecordActivity;
import com.sylavio.cc.adapter.RebateAdapter;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.dialog.MaterialLoadingDialog;
import com.sylavio.cc.eventbus.BusProvider;
import com.sylavio.cc.eventbus.IntPair;
import com.sylavio.cc.fragment.abstracts.BaseFragment;
import com.sylavio.cc.fragment.assemblys.BaseAssembly;
import com.sylavio.cc.fragment.assemblys.BannerAssembly;
import com.sylavio.cc.hub.LoadMoreScrollListener;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.model.DayliHomeBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.Constants;
import com.sylavio.cc.util.DialogUtil;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.TimeUtils;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.UserManager;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RebateFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = RebateFragment.class.getCanonicalName();
    private String EventBase = "rebate_";
    private String category;
    private int position = 0;
    /**
     * Number of pages loaded so far. 0 means the next request fetches the first page, and it goes
     * up only after a non-empty response.
     */
    private int page = 0;
    /**
     * Set before each send and cleared in onFinish. While true, requestHomePage returns at once,
     * which also cancels calls made from inside onJsonData.
     */
    private boolean requesting = false;
    private PullToRefreshListView pullRefresh;
    /**
     * Tracks whether the back-to-top view is hidden, so onScroll changes its visibility only when
     * the list crosses the second row.
     */
    private boolean mIsShowTitle = true;
    private RelativeLayout mRebateTop;
    private TextView mRebateTv;
    private Button mRebateLogin;
    private Button mRebateCheck;
    private static final int requestCode = 0;
    /**
     * Response of the last successful first-page load. It stays null until one arrives, and the
     * load-more check and the top-bar text depend on it.
     */
    DayliHomeBean dayli;
    /**
     * The adapter receives this same list, so clearing or adding to it and then notifying the
     * adapter changes what is shown.
     */
    private List<DayliBean> listData = new ArrayList<>();
    /**
     * Ids already merged into listData. It is cleared together with listData on each first-page
     * load.
     */
    private List<String> ids = new ArrayList<>();
    private RebateAdapter listAdapter;
    private RelativeLayout rlAnew;
    private LinearLayout lvTime;
    private TextView tvTime;
    private int mTouchSlop;
    private Animator mAnimatorTitle;
    private Animator mAnimatorTvTime;
    private Animator mAnimatorContent;
    private float mFirstY;
    private float mCurrentY;
    private int mNewNum;
    /**
     * Set only by a pull-down that happens after data exists, and cleared in onFinish, so the
     * update-count toast appears once for that refresh.
     */
    private boolean mToastNewNum;
    private BaseAssembly banner;
    /**
     * The last mode passed to setPullRefresh. initView applies it again, so a recreated view keeps
     * the earlier mode.
     */
    private PullToRefreshBase.Mode mMode;
    private int mlastTime;
    private RelativeLayout upTagView;
    private MaterialLoadingDialog loadingDialog;

    /**
     * Builds the tab instance with its category and position in the arguments, which onCreate
     * reads back.
     */
    public static BaseFragment getTabFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("category", "返利");
        bundle.putInt("position", 0);
        RebateFragment fragment = new RebateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    public String getEventBase() {
        return EventBase;
    }

    /**
     * The callback consumes every message without acting on it. Runnables passed to postDelayed
     * skip the callback and run directly on this looper.
     */
    private Handler mHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null && category != null) {
            outState.putString("category", category);
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from getTabFragment. The category restored here is used in the
        // lastvisit preference key and as the orderby parameter.
        Bundle bundle = getArguments();
        if (bundle.containsKey("category")) {
            category = bundle.getString("category");
            LogUtils.logDebug("=====================111category" + category);
        }
        if (bundle.containsKey("position")) {
            position = bundle.getInt("position", 0);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup parent, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_rebate, parent, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // dayli is set only when the fragment instance survived with a previous view, so the
        // banner header is rebuilt for the new list.
        if (dayli != null) {
            keepViewStatus(true);
        } else {
            mRebateTop.setVisibility(View.GONE);
            // On a fresh start, the refresh begins 500 ms later through setRefreshing rather than
            // by calling requestHomePage directly.
            if (savedInstanceState == null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pullRefresh != null) {
                            pullRefresh.setRefreshing();
                            page = 0;
                            LogUtils.logDebug("================刷新完成");
                        }
                    }
                }, 500);
                LogUtils.logDebug("================刷新中");
            } else {
                // When state is restored but nothing has loaded, the footer is reset and the first
                // page is requested at once, without the delay.
                if (page == 0) {
                    setPullRefresh(PullToRefreshBase.Mode.BOTH);
                    page = 0;
                    requestHomePage();
                }
            }
        }
        // Registered only after the view exists, because onSelect reaches the list and banner.
        // onDestroyView unregisters it.
        BusProvider.getBus().register(this);
    }


    @Subscribe
    public void onSelect(IntPair selected) {
        // Only events whose first value is 2 are handled. The second value decides whether the
        // banner auto-scrolls, and each such event refetches the first page.
        if (selected.getFirst() == 2) {
            SwitchScrollBanner(selected.getSecond() == 1026);
        }

    }

    /**
     * Besides switching the banner's auto-scroll, this resets page and requests the first page.
     * The request is dropped if one is already running.
     */
    private void SwitchScrollBanner(boolean to) {
        if (banner != null) {
            ((BannerAssembly) banner).setAutoScroll(to);
        }
        page = 0;
        requestHomePage();
    }

    @Override
    public void onReSelect() {
        super.onReSelect();
        // Does nothing if the fragment is detached or its view has not been set up.
        if (!isAdded() || pullRefresh == null) {
            return;
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }

        // Goes back to pull-from-start mode, resets the footer and jumps to the first row before
        // the delayed refresh.
        pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefresh.resetFootView(pullRefresh.getRefreshableView());
        pullRefresh.getRefreshableView().setSelection(0);
        // When no request is running, page is reset and a refresh starts after 500 ms.
        if (!requesting) {
            page = 0;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && pullRefresh != null) {
                        pullRefresh.setRefreshing();
                    }
                }
            }, 500);
        }


    }

    /**
     * Binds views, wires the click, scroll and refresh listeners, and hands listData to a new
     * adapter. It must run before any request because the callbacks use these fields.
     */
    private void initView(View view) {
        upTagView = (RelativeLayout) view.findViewById(R.id.upTagView);
        rlAnew = (RelativeLayout) view.findViewById(R.id.rl_anew);
        pullRefresh = (PullToRefreshListView) view.findViewById(R.id.list_port_refresh);
        mRebateTop = (RelativeLayout) view.findViewById(R.id.rebate_top);
        mRebateTop.setVisibility(View.GONE);
        mRebateTv = (TextView) view.findViewById(R.id.rebate_tv);
        mRebateLogin = (Button) view.findViewById(R.id.rebate_login);
        mRebateCheck = (Button) view.findViewById(R.id.rebate_check);
        mRebateLogin.setOnClickListener(this);
        mRebateCheck.setOnClickListener(this);
        lvTime = (LinearLayout) view.findViewById(R.id.lv_time);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        view.findViewById(R.id.upTop).setOnClickListener(this);
        view.findViewById(R.id.tv_anew).setOnClickListener(this);
        upTagView.setVisibility(View.GONE);
        loadingDialog = new MaterialLoadingDialog(getActivity());
        // mMode is null on the first creation, and setPullRefresh then changes nothing.
        setPullRefresh(mMode);
        mTouchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
        // The handler's hasMorePages flag drives paging, so data loads while the user scrolls
        // without needing a pull-up.
        pullRefresh.getRefreshableView().setOnScrollListener(new LoadMoreScrollListener(3) {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, boolean hasMorePages) {
                // Maps the first visible row to a list index as firstVisibleItem * 2 - 4. For
                // example, row 2 gives index 0 and row 5 gives index 6. The size check prevents
                // reading past the loaded data.
                if (showDatetime() && firstVisibleItem >= 2 && listData != null
                        && !listData.isEmpty() && (firstVisibleItem * 2 - 4) < listData.size()) {
                    lvTime.setVisibility(View.VISIBLE);
                    tvTime.setText(TimeUtils.formatSecondsAsMonthDay(listData.get(firstVisibleItem * 2 - 4).time));
                }
                if (firstVisibleItem >= 2 && mIsShowTitle) {
                    mIsShowTitle = false;
                    upTagView.setVisibility(View.VISIBLE);
                } else if (firstVisibleItem < 2) {
                    mIsShowTitle = true;
                    upTagView.setVisibility(View.GONE);
                }
                // Loads more only when no request is running, the first page is loaded, and no
                // no-data footer has been added by an empty response.
                if (hasMorePages) {
                    if (!requesting && dayli != null) {
                        if (pullRefresh.getNoDataView() == null) {
                            requestHomePage();
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The floating date shows only during scrolling.
                if (scrollState == SCROLL_STATE_IDLE) {
                    lvTime.setVisibility(View.GONE);

                }
            }
        });

        pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down resets the footer to BOTH mode and refreshes user info before
                // fetching page 1 again.
                setPullRefresh(PullToRefreshBase.Mode.BOTH);
                UserManager.refreshUserInfo();
                page = 0;
                // The update count is shown once the response of this refresh arrives.
                mToastNewNum = dayli != null;
                requestHomePage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up continues from the current page value, so it appends the next page.
                requestHomePage();
                lvTime.setVisibility(View.GONE);
            }
        });


        // The three overridable hooks below supply the bitmap config, page type and ellipsize
        // setting to the adapter.
        listAdapter = new RebateAdapter(getActivity(), listData, getBitmapConfig());
        listAdapter.setPageType(getPageType());
        listAdapter.setEllipsize(getEllip());
        pullRefresh.setAdapter(listAdapter);


    }

    protected boolean getEllip() {
        return false;
    }

    protected int getPageType() {
        return 0;
    }

    protected Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.RGB_565;
    }


    /**
     * Builds the endpoint and parameters from the current page value before sending. Results and
     * UI updates arrive in the handler's callbacks.
     */
    private void requestHomePage() {
        LogUtils.logDebug("================请求数据");
        if (requesting) {
            return;
        }
        requesting = true;
        ApiRequest.sendRequest(getApi(), getParams(), new ApiResponseHandler() {

            @Override
            public void onJsonData(JSONObject response) {
                // Written in seconds before the isAdded check, so the next getParams sends this
                // visit time even if the view is gone.
                ConfigValues.getPrefs().edit().putLong("lastvisit" + TAG + category, System.currentTimeMillis() / 1000).apply();

                if (isAdded()) {
                    rlAnew.setVisibility(View.GONE);
                    LogUtils.logDebug("================111111加载引导页");
                    DayliHomeBean dailys = getDayli(response);
                    mNewNum = dailys.newNum;
                    // Only a first-page response shows the new-item count, because later pages
                    // keep page above 0.
                    if (mToastNewNum && page == 0) {
                        ToastUtils.showCountToast("已更新" + mNewNum + "件商品", Gravity.CENTER | Gravity.TOP);
                    }
                    // The server's lastTime is saved so the next first-page request can send it as
                    // lasttime.
                    mlastTime = dailys.lastTime;
                    ConfigValues.getPrefs().edit().putInt("rebate_lasttime", mlastTime).apply();
                    // An empty page switches to pull-from-start with the no-data footer. This
                    // stops load-more in onScroll, and page does not advance.
                    if (dailys.dailys.isEmpty()) {
                        setPullRefresh(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        showCategory(dailys);
                        // Counted only after the items are shown. A first-page success therefore
                        // leaves page at 1, which the header block in onFinish checks.
                        page++;
                    }

                }
            }

            @Override
            public void onFailure() {
                if (isAdded()) {
                    if (rlAnew != null) {
                        rlAnew.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onFinish() {
                // Runs after either outcome. It allows the next request and ends the one-time
                // toast.
                requesting = false;
                mToastNewNum = false;
                if (isAdded()) {
                    if (pullRefresh != null) {
                        pullRefresh.onRefreshComplete();
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        showDialog();
                        LogUtils.logDebug("================关闭刷新动画");
                        // page == 1 with dayli set means the first page has just loaded, so the
                        // rebate bar is filled in and shown.
                        if (page == 1 && dayli != null) {
                            if (UserManager.isLoggedIn()) {
                                // The cast truncates, so a usableRebate of 0.5 becomes 0 and shows
                                // the no-rebate text instead of the amount. The same applies to
                                // allRebate below.
                                if ((int) dayli.usableRebate == 0) {
                                    mRebateTv.setText("您还没有返利金哦,快去买买买吧!!!");
                                } else {
                                    mRebateTv.setText("可用返利金额为:" + dayli.usableRebate + "元");
                                }
                                mRebateLogin.setVisibility(View.GONE);
                                mRebateCheck.setVisibility(View.VISIBLE);
                            } else {
                                if ((int) dayli.allRebate == 0) {
                                    mRebateTv.setText("今日您还可以领取1999元返利金,快去买买买吧!!!");
                                } else {
                                    mRebateTv.setText("今日您还可以领取" + dayli.allRebate + "元奖励金");
                                }
                                mRebateLogin.setVisibility(View.VISIBLE);
                                mRebateCheck.setVisibility(View.GONE);
                            }
                            mRebateTop.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
        });
    }

    /**
     * Shows the rebate dialog once: the preference flag is set before showing, so later calls skip
     * it.
     */
    private void showDialog() {
        String prefKey = Constants.rebateDialogKey;
        if (!ConfigValues.getPrefs().getBoolean(prefKey, false)) {
            ConfigValues.getPrefs().edit().putBoolean(prefKey, true).apply();
            DialogUtil.showRebateDialog(getActivity());
        }
    }

    private DayliHomeBean getDayli(JSONObject response) {
        return new DayliHomeBean(response);
    }


    /**
     * Stores the mode even when the list is not yet bound, so initView can apply it later. A null
     * mode only clears the stored value.
     */
    protected void setPullRefresh(PullToRefreshBase.Mode mode) {
        mMode = mode;
        if (mode != null && pullRefresh != null) {
            if (mode == PullToRefreshBase.Mode.BOTH) {
                pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                pullRefresh.resetFootView(pullRefresh.getRefreshableView());
            } else if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                // The no-data footer is added before switching mode, and BOTH mode later removes
                // it through resetFootView.
                pullRefresh.noDataView(pullRefresh.getRefreshableView());
                pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else if (mode == PullToRefreshBase.Mode.DISABLED) {
                pullRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
            } else if (mode == PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY) {
                pullRefresh.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
            } else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
                pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }
    }

    /**
     * Sends ad_type and lasttime only for the first page. orderby is the fragment's category in
     * both cases.
     */
    private CustomRequestParams getParams() {
        int lasttime = ConfigValues.getPrefs().getInt("rebate_lasttime", 0);
        CustomRequestParams params = new CustomRequestParams();
        if (page == 0) {
            params.put("ad_type", "1");
            putLastTime(lasttime, params);
            params.put("orderby", getCategory());
        } else {
            params.put("orderby", getCategory());
        }
        // page counts loaded pages from 0, but the server gets a 1-based number: page 0 sends 1.
        params.put("page", page + 1);
        params.put("size", "10");
        // The key combines TAG and category, so each category keeps its own last visit time,
        // written in onJsonData.
        params.put("lastvisit", ConfigValues.getPrefs().getLong("lastvisit" + TAG + category, 0));
        return params;
    }

    /**
     * Puts the stored lasttime, which is 0 when no response has saved one yet.
     */
    private void putLastTime(int lasttime, CustomRequestParams params) {
        if (lasttime == 0) {
            params.put("lasttime", 0);
        } else {
            params.put("lasttime", lasttime);
        }
    }

    /**
     * The endpoint is chosen from page, so getParams and getApi must both be read before
     * onJsonData changes page.
     */
    private String getApi() {
        return page == 0 ? "activity/discountDaily" :
                "activity/getDailyTopicList";
    }

    public String getCategory() {
        return category;
    }


    /**
     * On the first page, this clears the list and ids, keeps the response and rebuilds the banner
     * before merging. Later pages only merge their items.
     */
    private void showCategory(DayliHomeBean dayli) {

        // keepViewStatus(false) calls SwitchScrollBanner, which calls requestHomePage. That call
        // returns at once because requesting stays true until onFinish.
        if (isAdded() && page == 0) {
            ids.clear();
            listData.clear();
            this.dayli = dayli;
            keepViewStatus(false);
        }

        // By default, items are merged through CommerceHelper using the ids list, which keeps the
        // ids of items already added.
        if (needUniqueId()) {
            CommerceHelper.mergeUniqueById(dayli.dailys, listData, ids, listAdapter);
        } else {
            // Guards against adding the list to itself.
            if (dayli.dailys != null && dayli.dailys != listData) {
                listData.addAll(dayli.dailys);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * resume is true when the view was recreated. In that case a new banner header is always
     * added, because the old one belonged to the previous list.
     */
    private void keepViewStatus(boolean resume) {


        boolean top = false;
        // When seller tops exist, the banner is built without padding.
        if (!dayli.sellerTops.isEmpty()) {
            top = true;
        }
        if (!dayli.banners.isEmpty()) {
            // The first-page path creates the header only once. After that, the same banner just
            // receives new data through setView.
            if (banner == null || resume) {
                SwitchScrollBanner(false);
                BannerAssembly bannerAssembly = new BannerAssembly(getActivity());
                if (top) {
                    bannerAssembly.resetNoPadding();
                }
                banner = bannerAssembly;
                banner.setLabel(getEventBase());
                pullRefresh.getRefreshableView().addHeaderView(banner.getView(dayli.banners));
            }
            banner.setView(dayli.banners);
        }


    }

    protected boolean needUniqueId() {
        return true;
    }

    protected boolean showDatetime() {
        return true;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before handling it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rebate_check:
                startActivity(new Intent(getActivity(), RebateRecordActivity.class));
                break;
            case R.id.rebate_login:
                // Opens login with requestCode 0.
                startActivityForResult(new Intent(getActivity(), RebateLoginActivity.class), requestCode);
                break;
            // Scrolls smoothly to the top, hides the floating date and shows the rebate bar.
            case R.id.upTop:
                if (pullRefresh != null) {
                    pullRefresh.getRefreshableView().smoothScrollToPosition(0);
                    lvTime.setVisibility(View.GONE);
                    mRebateTop.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_anew:
                // Setting page to 0 makes the retry fetch the first page again, so the header
                // block in onFinish runs on success.
                page = 0;
                loadingDialog.show();
                requestHomePage();
                break;
        }
    }

    /**
     * Cancels any running animators first so the new animations start from the current
     * translations.
     */
    private void showHideTitleBar(int wich) {
        if (mAnimatorTitle != null && mAnimatorTitle.isRunning()) {
            mAnimatorTitle.cancel();
        }
        if (mAnimatorContent != null && mAnimatorContent.isRunning()) {
            mAnimatorContent.cancel();
        }
        if (mAnimatorTvTime != null && mAnimatorTvTime.isRunning()) {
            mAnimatorTvTime.cancel();
        }
        // With 1, the bar and date slide to 0 and the list moves down by title_height. With 2,
        // they slide up by the bar's height and the list returns to 0. Any other value restarts
        // the previous animators.
        if (wich == 1) {

            mAnimatorTitle = ObjectAnimator.ofFloat(mRebateTop, "translationY",
                    mRebateTop.getTranslationY(), 0);
            mAnimatorTvTime = ObjectAnimator.ofFloat(lvTime, "translationY",
                    lvTime.getTranslationY(), 0);
            mAnimatorContent = ObjectAnimator.ofFloat(pullRefresh, "translationY",
                    pullRefresh.getTranslationY(), getResources().getDimension(R.dimen.title_height));
        } else if (wich == 2) {
            mAnimatorTitle = ObjectAnimator.ofFloat(mRebateTop, "translationY",
                    mRebateTop.getTranslationY(), -mRebateTop.getHeight());
            mAnimatorContent = ObjectAnimator.ofFloat(pullRefresh, "translationY",
                    pullRefresh.getTranslationY(), 0);
            mAnimatorTvTime = ObjectAnimator.ofFloat(lvTime, "translationY",
                    lvTime.getTranslationY(), -mRebateTop.getHeight());
        }
        // Each animator runs for 200 ms. They are null only if no earlier call set them.
        if (mAnimatorTitle != null) {
            mAnimatorTitle.setDuration(200);
            mAnimatorTitle.start();
        }
        if (mAnimatorContent != null) {
            mAnimatorContent.setDuration(200);
            mAnimatorContent.start();
        }
        if (mAnimatorTvTime != null) {
            mAnimatorTvTime.setDuration(200);
            mAnimatorTvTime.start();
        }
    }

    /**
     * Estimates the scroll offset, assuming every row has the height of the first visible one.
     */
    private int getScrollY() {
        int scrollY;
        View c = pullRefresh.getRefreshableView().getChildAt(0);
        if (c == null) {
            scrollY = 0;
        } else {
            int firstVisiblePosition = pullRefresh.getRefreshableView().getFirstVisiblePosition();
            // For example, a first visible position of 3, a row height of 100 and a child top of
            // -40 give 40 + 300 = 340.
            scrollY = -c.getTop() + firstVisiblePosition * c.getHeight();
        }
        return scrollY;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only banner auto scroll is stopped here. No request is started for the destroyed view.
        if (banner != null) {
            ((BannerAssembly) banner).setAutoScroll(false);
        }
        BusProvider.getBus().unregister(this);
        // Only asks the VM to collect. Whether it does is up to the runtime.
        System.gc();
    }
}
