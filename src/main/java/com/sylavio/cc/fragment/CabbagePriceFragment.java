/*
 * Shows one category tab of daily deal items as a paged pull-to-refresh list, with header views
 * (banner, ad blocks, category keywords, an image strip) built from the first page's response.
 * onCreate reads the category and tab position from the arguments, and onViewCreated wires the
 * list and either rebuilds headers from a kept response or starts a refresh. Pull-down, pull-up,
 * scroll-to-end and the retry button all go through requestHomePage, which the requesting flag
 * keeps to one request at a time. Each response updates page, stores time stamps in preferences
 * and fills listData, a list the adapter holds by reference. Subclasses change endpoint,
 * parameters and display through the protected hooks.
 */
package com.sylavio.cc.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.ui.MainActivity;
import com.sylavio.cc.adapter.CabbagePriceAdapter;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.dialog.MaterialLoadingDialog;
import com.sylavio.cc.eventbus.BusProvider;
import com.sylavio.cc.eventbus.Event;
import com.sylavio.cc.eventbus.IntPair;
import com.sylavio.cc.fragment.abstracts.BaseFragment;
import com.sylavio.cc.fragment.assemblys.AdGridAssembly;
import com.sylavio.cc.fragment.assemblys.BannerAssembly;
import com.sylavio.cc.fragment.assemblys.BaseAssembly;
import com.sylavio.cc.fragment.assemblys.CategoryAssembly;
import com.sylavio.cc.fragment.assemblys.SingleAdAssembly;
import com.sylavio.cc.fragment.assemblys.TripleAdAssembly;
import com.sylavio.cc.hub.LoadMoreScrollListener;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.model.DayliHomeBean;
import com.sylavio.cc.util.ActivityUtils;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.util.TimeUtils;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CabbagePriceFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = CabbagePriceFragment.class.getCanonicalName();
    /**
     * Label prefix handed to every header assembly through setLabel; showGuide only runs while it
     * still equals "cbp_".
     */
    private String EventBase = "cbp_";
    /**
     * Tab index from the arguments: it picks the endpoint and orderby for tab 0, the preference
     * key for time stamps, the header image and the category index (position + 1).
     */
    private int position = 0;
    /**
     * Count of pages already loaded: requests send page + 1, and a value of 0 makes the response
     * replace the list instead of appending to it. It only grows when a response has items.
     */
    private int page = 0;
    /**
     * True while upTagView is hidden, so the scroll listener changes its visibility once per
     * crossing of row 2 rather than on every scroll event.
     */
    private boolean mIsShowTitle = true;
    /**
     * Set in requestHomePage and cleared in onFinish; it drops overlapping requests and stops page
     * from being reset while a request is running.
     */
    private boolean requesting = false;
    private MaterialLoadingDialog loadingDialog;

    /**
     * Last mode passed to setPullRefresh, kept so initView can apply it again to a recreated list;
     * it is null on the first creation, so nothing is applied then.
     */
    private PullToRefreshBase.Mode mMode;

    private RelativeLayout upTagView;
    private PullToRefreshListView pullRefresh;
    private CabbagePriceAdapter listAdapter;
    /**
     * The adapter is given this same list object, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<DayliBean> listData = new ArrayList<>();
    /**
     * Ids already in listData, used by mergeUniqueById to skip repeats across pages; cleared
     * together with listData.
     */
    private List<String> ids = new ArrayList<>();
    private LinearLayout lvTime;
    private TextView tvTime;
    private int mNewNum;
    /**
     * True only for a pull-down made after a first response exists, and reset in onFinish, so the
     * update-count toast never shows on the first load or on later pages.
     */
    private boolean mToastNewNum;
    /**
     * First-page response. It lives on the fragment, not the view, so onViewCreated can rebuild
     * the headers after the view is recreated; load-more on scroll also waits until it is set.
     */
    DayliHomeBean dayli;
    private RelativeLayout rlAnew;
    /**
     * Header builders: each one is created and added to the list once, then refreshed with setView
     * on later first pages.
     */
    private BaseAssembly adSlotOne, adSlotFour, banner, seller3, priceCategory, adView;
    private ImageView imageToast;
    private String category;
    MainActivity mainActivity;
    /**
     * lastTime from the latest response; saved under the tab's key and used as the default when
     * that key is not yet stored.
     */
    private int mlastTime;
    /**
     * Used only to post delayed runnables on the creating thread's looper; the callback consumes
     * any plain message.
     */
    Handler mHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });

    /**
     * The category and position put here are read back in onCreate.
     */
    public static BaseFragment getTabFragment(int position, String category) {
        Bundle arguments = new Bundle();
        arguments.putString("category", category);
        arguments.putInt("position", position);
        CabbagePriceFragment tabFragment = new CabbagePriceFragment();
        tabFragment.setArguments(arguments);
        return tabFragment;
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    public String getEventBase() {
        return EventBase;
    }

    public void setEventBase(String EventBase) {
        this.EventBase = EventBase;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the values only when a category is known.
        if (outState != null && category != null) {
            outState.putString("category", category);
            outState.putLong("position", position);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // getArguments returns null when no arguments were set, so the fragment must be built with
        // arguments, as getTabFragment does.
        if (arguments.containsKey("category")) {
            category = arguments.getString("category");
        }
        if (arguments.containsKey("position")) {
            position = arguments.getInt("position", 0);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cabbageprice, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // A kept response means a new ListView with no headers, so they are rebuilt with isReWrite
        // true; a fresh creation shows the refreshing state after 500 ms; a restore with no data
        // requests page 1 at once.
        if (dayli != null) {
            keepViewStatus(true);
        } else if (savedInstanceState == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view may be gone after the 500 ms delay, hence the null check.
                    if (pullRefresh != null) {
                        pullRefresh.setRefreshing();
                        page = 0;
                    }
                }
            }, 500);
        } else {
            if (page == 0) {
                setPullRefresh(PullToRefreshBase.Mode.BOTH);
                page = 0;
                requestHomePage();
            }
        }
        // Registers for Otto events so onSelect is called; onDestroyView unregisters.
        BusProvider.getBus().register(this);
    }

    @Subscribe
    public void onSelect(IntPair event) {
        // Banner auto-scroll runs only while the selected tab is this one and pauses when another
        // is chosen.
        if (event.getFirst() == Event.TYPE_SCROLLBANNER) {
            SwitchScrollBanner(event.getSecond() == Event.SELECT_CabbagePrice);
        }
    }

    protected void SwitchScrollBanner(boolean enable) {
        if (banner != null) {
            ((BannerAssembly) banner).setAutoScroll(enable);
        }
    }

    @Override
    public void onReSelect() {
        super.onReSelect();
        // Scrolls back to the top, restores pull-from-start and the normal footer, and after 500
        // ms shows the refreshing state unless a request is already running.
        if (isAdded() && pullRefresh != null) {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pullRefresh.resetFootView(pullRefresh.getRefreshableView());
            pullRefresh.getRefreshableView().setSelection(0);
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
    }

    private void initView(@NonNull View view) {
        upTagView = (RelativeLayout) view.findViewById(R.id.upTagView);
        rlAnew = (RelativeLayout) view.findViewById(R.id.rl_anew);
        pullRefresh = (PullToRefreshListView) view.findViewById(R.id.list_port_refresh);
        lvTime = (LinearLayout) view.findViewById(R.id.lv_time);
        tvTime = (TextView) view.findViewById(R.id.tv_time);

        View upTop = view.findViewById(R.id.upTop);
        upTop.setOnClickListener(this);
        View viewById = view.findViewById(R.id.tv_anew);
        viewById.setOnClickListener(this);
        upTagView.setVisibility(View.GONE);
        loadingDialog = new MaterialLoadingDialog(getActivity());
        setPullRefresh(mMode);
        pullRefresh.getRefreshableView().setOnScrollListener(new LoadMoreScrollListener(3) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, boolean isSufficientlyIdle) {
                // Date badge for the top row: at firstVisibleItem 2 it shows listData[0], at 3 it
                // shows listData[2]; the size check skips rows beyond the loaded items.
                if (showDatetime() && firstVisibleItem >= 2) {
                    if (listData != null && !listData.isEmpty()) {
                        if (firstVisibleItem * 2 - 4 < listData.size()) {
                            lvTime.setVisibility(View.VISIBLE);
                            tvTime.setText(TimeUtils.formatSecondsAsMonthDay(listData.get(firstVisibleItem * 2 - 4).time));
                        }
                    }
                }

                if (firstVisibleItem >= 2 && mIsShowTitle) {
                    mIsShowTitle = false;
                    upTagView.setVisibility(View.VISIBLE);
                } else if (firstVisibleItem < 2) {
                    mIsShowTitle = true;
                    upTagView.setVisibility(View.GONE);
                }
                // Loads the next page only when the list is idle enough, no request is running, a
                // first page exists and no no-data footer is set, which setPullRefresh adds after
                // an empty page.
                if (isSufficientlyIdle && !requesting && dayli != null && pullRefresh.getNoDataView() == null) {
                    requestHomePage();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The date badge only shows while scrolling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    lvTime.setVisibility(View.GONE);
                }
            }
        });
        pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // BOTH mode also restores the normal footer, so load-more resumes after an earlier
                // empty page.
                setPullRefresh(PullToRefreshBase.Mode.BOTH);
                // The update count is shown once the response of this refresh arrives.
                mToastNewNum = dayli != null;
                if (!requesting) {
                    page = 0;
                    requestHomePage();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps page as it is, so this requests the next page.
                requestHomePage();
                lvTime.setVisibility(View.GONE);
            }
        });
        LogUtils.logDebug("================listData" + listData);
        // The adapter shares listData; showCategory changes it and notifies.
        listAdapter = new CabbagePriceAdapter(getActivity(), listData, getBitmapConfig());
        listAdapter.setPageType(getPageType());
        listAdapter.setEllipsize(getEllip());
        pullRefresh.setAdapter(listAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops banner auto-scroll and unregisters from the bus before the views are released.
        SwitchScrollBanner(false);
        BusProvider.getBus().unregister(this);
        System.gc();
    }

    private void requestHomePage() {
        // Calls made while a request is running are dropped. onFinish must clear requesting, or
        // every later refresh, scroll and retry would be ignored.
        if (!requesting) {
            requesting = true;
            ApiRequest.sendRequest(getApi(), getParams(),
                    new ApiResponseHandler() {
                        @Override
                        public void onFailure() {
                            // Shows the retry panel whose tv_anew button calls onClick.
                            if (isAdded() && rlAnew != null) {
                                rlAnew.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFinish() {
                            requesting = false;
                            mToastNewNum = false;
                            if (isAdded()) {
                                if (pullRefresh != null) {
                                    pullRefresh.onRefreshComplete();
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onJsonData(@NonNull JSONObject response) {
                            //本地存储请求时间
                            ConfigValues.getPrefs().edit().putLong("lastvisit" + TAG + category, System.currentTimeMillis() / 1000).apply();
                            if (isAdded()) {
                                rlAnew.setVisibility(View.GONE);
                                showGuide();
                                // This local shadows the field; the field is only set by
                                // showCategory when page is 0.
                                DayliHomeBean dayli = getDayli(response);
                                mNewNum = dayli.newNum;
                                // page is still 0 here for a refresh, because it is only
                                // incremented below.
                                if (mToastNewNum && page == 0) {
                                    ToastUtils.showCountToast("已更新" + mNewNum + "件商品", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                }
                                mlastTime = dayli.lastTime;
                                SaveTimeStamp();
                                // An empty page switches to pull-from-start with a no-data footer,
                                // which also stops load-more on scroll; page is not incremented.
                                if (dayli.dailys.isEmpty()) {
                                    setPullRefresh(PullToRefreshBase.Mode.PULL_FROM_START);
                                } else {
                                    showCategory(dayli);
                                    page++;
                                }
                            }
                        }
                    });
        }
    }

    /*
     * 保存时间戳
     */
    private void SaveTimeStamp() {
        // Maps positions 0 to 12 to a preference key; any other position stores nothing.
        if (position == 0) {
            ConfigValues.getPrefs().edit().putInt("cabbageprice_recommend_lasttime", mlastTime).apply();
        } else if (position == 1) {
            ConfigValues.getPrefs().edit().putInt("cabbageprice_man_lasttime", mlastTime).apply();
        } else if (position == 2) {
            ConfigValues.getPrefs().edit().putInt("cabbageprice_woman_lasttime", mlastTime).apply();
        }
        if (position == 3) {
            ConfigValues.getPrefs().edit().putInt("cabbageprice_shoe_lasttime", mlastTime).apply();
        } else if (position == 4) {
            ConfigValues.getPrefs().edit().putInt("cabbageprice_cases_lasttime", mlastTime).apply();
        } else if (position == 5) {
            ConfigValues.getPrefs().edit().putInt("cabbageprice_numerical_lasttime", mlastTime).apply();
        }
        if (position == 6) {
            ConfigValues.getPrefs().edit().putInt("cabbageprice_home_lasttime", mlastTime).apply();
        } else if (position == 7) {
            ConfigValues.getPrefs().edit().putInt("cabbageprice_mom_lasttime", mlastTime).apply();
        } else if (position == 8) {
            ConfigValues.getPrefs().edit().putInt("cabbageprice_woman_lasttime", mlastTime).apply();
        }
        if (position == 9) {
            ConfigValues.getPrefs().edit().putInt("cabbageprice_adorn_lasttime", mlastTime).apply();
        } else if (position == 10) {
            ConfigValues.getPrefs().edit().putInt("cabbageprice_book_lasttime", mlastTime).apply();
        } else if (position == 11) {
            ConfigValues.getPrefs().edit().putInt("cabbageprice_other_lasttime", mlastTime).apply();
        } else if (position == 12) {
            ConfigValues.getPrefs().edit().putInt("cabbageprice_old_lasttime", mlastTime).apply();
        }
    }

    @NonNull
    protected DayliHomeBean getDayli(@NonNull JSONObject response) {
        return new DayliHomeBean(response);
    }

    protected void setPullRefresh(PullToRefreshBase.Mode mode) {
        // The mode is recorded even when the list does not exist yet, so initView can apply it
        // later; BOTH restores the normal footer and PULL_FROM_START shows the no-data footer.
        mMode = mode;
        if (mode != null && pullRefresh != null) {
            if (mode == PullToRefreshBase.Mode.BOTH) {
                pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                pullRefresh.resetFootView(pullRefresh.getRefreshableView());
            } else if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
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

    @NonNull
    protected CustomRequestParams getParams() {
        // Example for tab 0 on its first request: page=1, ad_type=1, orderby set, lasttime from
        // the recommend key (default mlastTime), size=10, and lastvisit 0 if nothing is stored
        // yet.
        CustomRequestParams params = new CustomRequestParams();
        params.put("page", page + 1);
        params.put("ad_type", "1");
        int lastime = 0;
        if (position == 0) {
            params.put("orderby", "白菜价");
            lastime = ConfigValues.getPrefs().getInt("cabbageprice_recommend_lasttime", mlastTime);
        } else if (position == 1) {
            lastime = ConfigValues.getPrefs().getInt("cabbageprice_man_lasttime", mlastTime);
        } else if (position == 2) {
            lastime = ConfigValues.getPrefs().getInt("cabbageprice_woman_lasttime", mlastTime);
        } else if (position == 3) {
            lastime = ConfigValues.getPrefs().getInt("cabbageprice_shoe_lasttime", mlastTime);
        } else if (position == 4) {
            lastime = ConfigValues.getPrefs().getInt("cabbageprice_cases_lasttime", mlastTime);
        } else if (position == 5) {
            lastime = ConfigValues.getPrefs().getInt("cabbageprice_numerical_lasttime", mlastTime);
        } else if (position == 6) {
            lastime = ConfigValues.getPrefs().getInt("cabbageprice_home_lasttime", mlastTime);
        } else if (position == 7) {
            lastime = ConfigValues.getPrefs().getInt("cabbageprice_mom_lasttime", mlastTime);
        } else if (position == 8) {
            lastime = ConfigValues.getPrefs().getInt("cabbageprice_woman_lasttime", mlastTime);
        } else if (position == 9) {
            lastime = ConfigValues.getPrefs().getInt("cabbageprice_adorn_lasttime", mlastTime);
        } else if (position == 10) {
            lastime = ConfigValues.getPrefs().getInt("cabbageprice_book_lasttime", mlastTime);
        } else if (position == 11) {
            lastime = ConfigValues.getPrefs().getInt("cabbageprice_other_lasttime", mlastTime);
        } else if (position == 12) {
            lastime = ConfigValues.getPrefs().getInt("cabbageprice_old_lasttime", mlastTime);
        }
        putLastTime(lastime, params);
        putOtherParams(params);
        params.put("size", "10");
        params.put("lastvisit", ConfigValues.getPrefs().getLong("lastvisit" + TAG + category, 0));
        return params;
    }

    private void putOtherParams(@NonNull CustomRequestParams params) {
        params.put("classify", "白菜价");
        params.put("category", category);
    }

    private void putLastTime(int lasttime, @NonNull CustomRequestParams params) {
        if (("").equals(lasttime)) {
            params.put("lasttime", 0);
        } else {
            params.put("lasttime", lasttime);
        }
    }

    protected int getPageType() {
        return 0;
    }

    protected String getApi() {
        // Read at request time, so tab 0 uses activity/discountDaily for page 1 and
        // activity/getDailyTopicList after that; every other tab uses daily/getlist.
        return position == 0 ? (page == 0 ? "activity/discountDaily" : "activity/getDailyTopicList") :
                "daily/getlist";
    }

    public int getPosition() {
        return position;
    }

    protected Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.RGB_565;
    }

    protected int getPage() {
        return page;
    }

    public String getCategory() {
        return category;
    }

    private void showGuide() {
        // Only for the first page of tab 0 with the default label; after 500 ms it checks that the
        // activity is alive, is MainActivity and shows CabbageHomeFragment, then shows either the
        // cart guide on the parent fragment's view or the activity's own guide.
        if (getPosition() == 0
                && getPage() == 0
                && "cbp_".equals(getEventBase())) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final FragmentActivity activity = getActivity();
                    if (!ActivityUtils.isActivityDead(activity)) {
                        if (activity instanceof MainActivity) {
                            mainActivity = ((MainActivity) activity);
                            if (CabbageHomeFragment.TAG.equals(mainActivity.getCurrentTab())) {
                                if (PackageUtils.isDayliApp()) {
                                    if (getParentFragment() != null) {
                                        CommerceHelper.showCartGuide(activity, getParentFragment().getView());
                                    }
                                } else {
                                    ((MainActivity) activity).LoadGuide();
                                }
                            }
                        }
                    }
                }
            }, 500);

        }
    }

    private void showCategory(@NonNull DayliHomeBean dayli) {
        // A first page (page not yet incremented) replaces the list, keeps the response and
        // updates the headers with isReWrite false, so existing assemblies are reused and not
        // added twice.
        if (isAdded() && page == 0) {
            ids.clear();
            listData.clear();
            this.dayli = dayli;
            keepViewStatus(false);
        }
        if (needUniqueId()) {
            // Later pages are appended, skipping any id already listed.
            CommerceHelper.mergeUniqueById(dayli.dailys, listData, ids, listAdapter);
        } else {
            if (dayli.dailys != null) {
                // The identity check keeps the list from being appended to itself.
                if (dayli.dailys != listData) {
                    listData.addAll(dayli.dailys);
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Requires dayli and pullRefresh to be set. isReWrite true creates new assemblies for a new
     * ListView; false only creates those still missing. The order of the addHeaderView calls sets
     * the header order: banner, triple ad, grid, single ad, category, image.
     */
    protected void keepViewStatus(boolean isReWrite) {
        boolean hasSellers = !dayli.sellerTops.isEmpty();

        if (!dayli.banners.isEmpty()) {
            if (banner == null || isReWrite) {
                // Stops the old banner's auto-scroll before replacing it.
                SwitchScrollBanner(false);
                BannerAssembly banner = new BannerAssembly(getActivity());
                // Drops the banner padding when seller tops exist.
                if (hasSellers) {
                    banner.resetNoPadding();
                }
                this.banner = banner;
                this.banner.setLabel(getEventBase());
                pullRefresh.getRefreshableView().addHeaderView(this.banner.getView(dayli.banners));
            }
            this.banner.setView(dayli.banners);
        }

        if (!dayli.ads.isEmpty()) {
            if (adView == null || isReWrite) {
                adView = new TripleAdAssembly(getActivity());
                adView.setLabel(getEventBase());
                pullRefresh.getRefreshableView().addHeaderView(adView.getView(dayli.ads));
            }
            adView.setView(dayli.ads);
        }

        if (!dayli.adBlocks.isEmpty()) {
            if (adSlotFour == null || isReWrite) {
                adSlotFour = new AdGridAssembly(getActivity());
                adSlotFour.setLabel(getEventBase());
                pullRefresh.getRefreshableView().addHeaderView(adSlotFour.getView(dayli.adBlocks));
            }
            adSlotFour.setView(dayli.adBlocks);
        }

        if (!dayli.adBanners.isEmpty()) {
            if (adSlotOne == null || isReWrite) {
                adSlotOne = new SingleAdAssembly(getActivity());
                adSlotOne.setLabel(getEventBase());
                pullRefresh.getRefreshableView().addHeaderView(adSlotOne.getView(dayli.adBanners));
            }
            adSlotOne.setView(dayli.adBanners);
        }

        if (!dayli.keywords.isEmpty()) {
            if (priceCategory == null || isReWrite) {
                CategoryAssembly categoryAssembly = new CategoryAssembly(getActivity());
                categoryAssembly.setLabel(getEventBase());
                categoryAssembly.setCategoryIndex(getPosition() + 1);
                pullRefresh.getRefreshableView().addHeaderView(categoryAssembly.getView(dayli.keywords));
                priceCategory = categoryAssembly;
            }
            priceCategory.setView(dayli.keywords);
        }

        int resId = getImageResId();
        if (resId != -1) {
            if (imageToast == null || isReWrite) {
                imageToast = new ImageView(getActivity());
                AbsListView.LayoutParams layoutParams =
                        new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (4.0 * ScreenUtils.getScaleRatio()));
                imageToast.setLayoutParams(layoutParams);
                imageToast.setImageResource(resId);
                pullRefresh.getRefreshableView().addHeaderView(imageToast);
            }
        }
    }

    /**
     * Only tab 0 has a header image; -1 means none.
     */
    protected int getImageResId() {
        int resId;
        if (position == 0) {
            resId = R.mipmap.pic_123;
        } else {
            resId = -1;
        }
        return resId;
    }

    /**
     * Hook: false hides the date badge while scrolling.
     */
    protected boolean showDatetime() {
        return true;
    }

    /**
     * Hook: false appends pages without the id check.
     */
    protected boolean needUniqueId() {
        return true;
    }

    /**
     * Hook passed to the adapter in initView.
     */
    protected boolean getEllip() {
        return false;
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        // upTop scrolls to the first row; tv_anew resets page only when no request is running,
        // shows the loading dialog and requests, and onFinish dismisses the dialog.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.upTop:
                if (pullRefresh != null) {
                    pullRefresh.getRefreshableView().setSelection(0);
                    lvTime.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_anew:
                if (!requesting) {
                    page = 0;
                }
                loadingDialog.show();
                requestHomePage();
                break;
        }
    }
}
