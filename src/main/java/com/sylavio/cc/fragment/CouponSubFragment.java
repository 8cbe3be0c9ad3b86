/*
 * Shows one coupon tab: a pull-to-refresh list of activities loaded page by page and, only for the
 * tab at index 0, a header with a rotating banner pager, category buttons, a notice marquee, three
 * theme images, an ad grid and a bottom banner. requestActvityList asks the server for the page
 * after page, and its handler passes the parsed HomeData to loadData. loadData redraws the header
 * sections from the stored first-page home and passes the activities to listData, the list behind
 * listAdapter. The requesting flag lets only one request run at a time, and pull-down, reselect
 * and retry each reset page to zero before asking again. The fragment is registered on the event
 * bus between onActivityCreated and onDestroyView, and events received there switch the banner
 * auto-scroll.
 */
package com.sylavio.cc.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.ActivityListActivity;
import com.sylavio.cc.activity.DetailActivity;
import com.sylavio.cc.activity.ui.MainActivity;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.adapter.ActivityAdapter;
import com.sylavio.cc.adapter.TagPagerAdapter;
import com.sylavio.cc.adapter.absadapter.AbsBaseAdapter;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.Modules;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.eventbus.BusProvider;
import com.sylavio.cc.eventbus.Event;
import com.sylavio.cc.eventbus.IntPair;
import com.sylavio.cc.fragment.abstracts.TabLoadMoreFragment;
import com.sylavio.cc.hub.BannerClickListener;
import com.sylavio.cc.hub.ObjectHolder;
import com.sylavio.cc.hub.ViewPagerOnPageChangeListener;
import com.sylavio.cc.model.ActivityBean;
import com.sylavio.cc.model.AdBean;
import com.sylavio.cc.model.CategoryBean;
import com.sylavio.cc.model.CouponAd;
import com.sylavio.cc.model.HomeData;
import com.sylavio.cc.util.ActivityUtils;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.Constants;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.view.AutoScrollViewsPager;
import com.sylavio.cc.view.LoadingView;
import com.sylavio.cc.view.MarqueeView;
import com.sylavio.cc.view.MyNoScrollGridView;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;
import com.db.ta.sdk.BannerTmView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 * 只有首页才有banner区
 *
 */
@Deprecated
public class CouponSubFragment extends TabLoadMoreFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Canonical class name; it is also part of the preference key that stores the last visit time
     * for each category.
     */
    public final static String TAG = CouponSubFragment.class.getCanonicalName();

    /**
     * Stands in for the list while it is empty and shows the loading, failure and no-coupon
     * states; clicking it retries through onClick.
     */
    private LoadingView empty_view;
    /**
     * Optional blocking dialog, created in onCreate when the "loading" argument is true and
     * dismissed after the first request finishes.
     */
    private ProgressDialog loading;

    /**
     * Zero-based count of pages already loaded: the request sends page + 1, and page is raised
     * only after a response has been merged.
     */
    private int page = 0;
    /**
     * Restored from saved state and overwritten by the "totalnum" field of each response.
     */
    private int total_num = 0;
    /**
     * Tab position; 0 selects the home endpoint and the header, and -1 stays when no "index"
     * argument or saved value exists.
     */
    private int index = -1;
    /**
     * Set while a request is in flight and cleared in onFinish, whatever the outcome.
     */
    private boolean requesting = false;
    /**
     * Sent as "category" when the host is ActivityListActivity and as "orderby" otherwise.
     */
    private String category;
    //返回数据
    private HomeData home;
    /**
     * Activities shown by listAdapter; it is cleared on every first-page response and filled
     * through CommerceHelper.mergeUniqueById.
     */
    private List<ActivityBean> listData = new ArrayList<>();
    /**
     * Kept alongside listData and cleared with it, then passed together to mergeUniqueById.
     */
    private List<String> ids = new ArrayList<>();
    private ActivityAdapter listAdapter;

    /**
     * Adapter over list, the banner page views; showBanners sets it on the pager again after
     * resizing list.
     */
    private TagPagerAdapter tagPagerAdapter;
    private MyNoScrollGridView categoryGridView;
    /**
     * Backing list of the category grid adapter; showCategoryBtns refills it in place so the same
     * adapter can be notified.
     */
    private List<CategoryBean> categoryList = new ArrayList<>();
    /**
     * pagerView
     */
    private ViewGroup viewGroup;
    /**
     * Only created for index 0, so every use outside initView checks it or runs on the index 0
     * path.
     */
    private AutoScrollViewsPager viewPager;
    /**
     * Holds the indicator dots shared with ViewPagerOnPageChangeListener; tag_init replaces the
     * array whenever the banner count changes.
     */
    private ObjectHolder<TextView[]> textViews = new ObjectHolder<>(null);

    /**
     * One RelativeLayout page per banner, resized by showBanners to match the number of
     * recommends.
     */
    private List<View> list = new ArrayList<>();

    private PullToRefreshListView pullRefresh;

    private GridView banners_grid;
    private View notifycenter;
    private MarqueeView messageContent;
    private ImageView[] images = null;//主题3个广告
    private ImageView banner_coupon;

    /**
     * Server cursor sent as "lasttime"; it is read back from preferences before each request and
     * saved from each response.
     */
    private int lasttime;
    private int newnum;
    /**
     * True only between a pull-down and the end of the request it starts, so the new-coupon count
     * toast appears only after a manual refresh.
     */
    private boolean toastNewnum;
    /**
     * Container of the bottom banner; it holds either the app's own ad image or the BannerTmView.
     */
    private FrameLayout mLast_banner;
    private BannerTmView mBannerView;

    /**
     * Saves the same three keys that onCreate reads back, so a recreated fragment keeps its tab,
     * category and total.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", index);
        outState.putString("category", category);
        outState.putInt("totalnum", total_num);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments must be set, because they are read without a null check. Saved state is read
        // after them, so restored values win over the originals.
        super.onCreate(savedInstanceState);
        shownum = false;
        Bundle args = getArguments();
        if (args.containsKey("category")) {
            category = args.getString("category");
        }
        if (args.containsKey("index")) {
            index = args.getInt("index");
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("index")) {
                index = savedInstanceState.getInt("index");
            }
            if (savedInstanceState.containsKey("totalnum")) {
                total_num = savedInstanceState.getInt("totalnum");
            }
            if (savedInstanceState.containsKey("category")) {
                category = savedInstanceState.getString("category");
            }
        }

        // A true "loading" argument shows a blocking progress dialog until onFinish of the next
        // request dismisses it.
        if (args.containsKey("loading")) {
            if (args.getBoolean("loading", false)) {
                loading = ProgressDialog.show(getActivity(), "",
                        "加载中...", true, null, getResources().getColor(R.color.appbg));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon_sub, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView has to run first, because both branches below use pullRefresh and the empty
        // view it creates.
        super.onActivityCreated(savedInstanceState);
        initView(getView());

        // home and listData survive on the fragment when only its view is recreated. A request is
        // sent only when nothing has been loaded; otherwise the kept data is shown again, and the
        // footer is switched to "no more" when no further pages remain.
        if (home == null) {
            if (listData.isEmpty()) {
                page = 0;
                requestActvityList();
            } else {
                if (!isLastRefresh()) {
                    pullRefresh.noDataView(pullRefresh.getRefreshableView());
                    pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        } else {
            // Calling loadData with the stored home leaves lastRefresh alone, because home equals
            // this.home, and it redraws the index 0 header from the kept data.
            loadData(home);
            if (!listData.isEmpty() && !isLastRefresh()) {
                pullRefresh.noDataView(pullRefresh.getRefreshableView());
                pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
        // Registered here and unregistered in onDestroyView, so bus events only arrive while a
        // view exists.
        BusProvider.getBus().register(this);
    }

    private void initView(View v) {
        initUPTag(v);
        empty_view = (LoadingView) v.findViewById(R.id.empty_view);

        //上拉下拉刷新
        pullRefresh = (PullToRefreshListView) v.findViewById(R.id.mListView);
        // Universal Image Loader keeps loading during slow scrolls, pauses on flings and forwards
        // scroll events to this fragment, so onScroll still drives loading more.
        pullRefresh.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, this));
        pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts at the first page. Mode BOTH undoes the PULL_FROM_START
                // mode set once no pages remain, and the footer is reset from its "no more" state.
                page = 0;
                empty_view.setStatus(LoadingView.Status.none);
                pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                pullRefresh.resetFootView(pullRefresh.getRefreshableView());
                // The update count is shown once the response of this refresh arrives.
                toastNewnum = true;
                requestActvityList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up only loads when more pages may exist; otherwise the spinner is ended
                // at once.
                if (isLastRefresh()) {
                    requestActvityList();
                } else {
                    refreshView.onRefreshComplete();
                }
            }
        });
        pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);

        ListView listView = pullRefresh.getRefreshableView();
        listView.setEmptyView(empty_view);
        // The whole header, with banners, categories, notices, themes, ad grid and bottom banner,
        // exists only for the tab at index 0.
        if (index == 0) {//首页才显示头部
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.include_coupon_home, null);
            View root = header.findViewById(R.id.DyviewPagerView);
            viewPager = (AutoScrollViewsPager) header.findViewById(R.id.DyviewPager);
            viewPager.setMeasure(false);
            // The banner keeps a 750:246 aspect ratio of the screen width; for example, a 1080 px
            // wide screen gives (int)(1080 × 246 / 750) = 354 px.
            root.getLayoutParams().height = viewPager.getLayoutParams().height = (int) ((ScreenUtils.getScreenWidth()) * 246 * 1.0 / 750);
            root.setLayoutParams(root.getLayoutParams());
            viewPager.setLayoutParams(viewPager.getLayoutParams());
            // Keeps up to ten pages on each side attached, so the cycling banner pages are not
            // rebuilt while rotating.
            viewPager.setOffscreenPageLimit(10);
            viewPager.setSlideBorderMode(AutoScrollViewsPager.SLIDE_BORDER_MODE_CYCLE);
            viewPager.setInterval(3000);
            viewPager.setBorderAnimation(false);// 取消缩放动画
            viewGroup = (ViewGroup) header.findViewById(R.id.DyviewGroup);
            // 实例化ViewPager的适配器
            tagPagerAdapter = new TagPagerAdapter(list);

            // 填充ViewPager的数据适配器
            viewPager.setAdapter(tagPagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPagerOnPageChangeListener(textViews));

            categoryGridView = (MyNoScrollGridView) header.findViewById(R.id.categoryTypeGridView);
            categoryGridView.setForbedinScroll(true);
            // Rows show the title and picture of each CategoryBean from categoryList, which
            // showCategoryBtns refills.
            categoryGridView.setAdapter(new AbsBaseAdapter<CategoryBean>(getActivity(), categoryList, R.layout.layout_homecategoryitem) {
                @Override
                protected boolean onItemAdapter(ViewHolder viewholder, CategoryBean data, int position) {
                    viewholder.setText(R.id.item_text, data.title);
                    ImageLoader.getInstance().displayImage(data.picUrl, viewholder.findImageView(R.id.item_pic), (DisplayImageOptions) getOptions());
                    return false;
                }
            }.setOptions(ImageLoaderUtils.createArgbDisplayOptions(R.drawable.item_selector, true)));
            categoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    // Reads the CategoryBean stored on the row view under absadapter_id and sends
                    // an analytics event numbered from 1 for the clicked position before opening
                    // the category list.
                    CategoryBean bean = (CategoryBean) view.getTag(R.id.absadapter_id);
                    MobclickAgent.onEvent(getActivity(), "26event_category" + Integer.toString(position + 1));
                    Intent inIntent = new Intent(getActivity(), ActivityListActivity.class);
                    inIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    inIntent.putExtra("category", bean);
                    inIntent.putExtra("title", bean.title);
                    startActivity(inIntent);
                }
            });

            // The three theme images share one height, from 218/750 of the screen width (1080 px
            // gives 313 px), and one listener. Each image carries its own analytics id under
            // mobclickid.
            images = new ImageView[3];
            images[0] = (ImageView) header.findViewById(R.id.image1);
            images[1] = (ImageView) header.findViewById(R.id.image2);
            images[2] = (ImageView) header.findViewById(R.id.image3);
            LinearLayout.LayoutParams childparams = (LinearLayout.LayoutParams) images[0].getLayoutParams();
            childparams.height = (int) ((ScreenUtils.getScreenWidth()) * 1.0 / 750 * 218);
            images[0].setLayoutParams(childparams);
            images[1].setLayoutParams(childparams);
            images[2].setLayoutParams(childparams);
            images[0].setTag(R.id.mobclickid, "26c_recommand_left");
            images[1].setTag(R.id.mobclickid, "26c_recommand_center");
            images[2].setTag(R.id.mobclickid, "26c_recommand_right");
            BannerClickListener listener = new BannerClickListener("1");
            images[0].setOnClickListener(listener);
            images[1].setOnClickListener(listener);
            images[2].setOnClickListener(listener);

            banners_grid = (GridView) header.findViewById(R.id.banners_grid);
            banners_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked block's data is read from the row tag and passed to
                    // BannerClickListener.dispatchClick with the same "1" argument the other
                    // banners use.
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    MobclickAgent.onEvent(getActivity(), "26d_dymicgrid_" + (position + 1));
                    BannerClickListener.dispatchClick(getActivity(), view.getTag(R.id.absadapter_id), "1");
                }
            });

            mLast_banner = (FrameLayout) header.findViewById(R.id.last_banner);
            banner_coupon = (ImageView) header.findViewById(R.id.banner_coupon);
            banner_coupon.setTag(R.id.mobclickid, "26d_dymic_1");
            banner_coupon.setOnClickListener(listener);
            // A BannerTmView left from an earlier view of this fragment is destroyed before the
            // field points to the new one.
            if (mBannerView != null) {
                mBannerView.destroy();
            }
            mBannerView = ((BannerTmView) header.findViewById(R.id.bannerView));
            // The ad id passed to loadAd depends on which app variant PackageUtils.isDayliApp
            // reports; showImagebanner repeats the same choice.
            if (PackageUtils.isDayliApp()) {
                mBannerView.loadAd(543);
            } else {
                mBannerView.loadAd(568);
            }

            notifycenter = header.findViewById(R.id.message_notifycenter);
            messageContent = (MarqueeView) header.findViewById(R.id.messagecontent);
            messageContent.setTextColor(getActivity().getResources().getColor(R.color.profile_txt));
            // The notice row opens the link that showMessageCenter stores in its tag.
            notifycenter.setOnClickListener(this);
            listView.addHeaderView(header);
        }

        // The adapter wraps listData itself, so merges into that list show up once the adapter is
        // notified.
        listAdapter = new ActivityAdapter(getActivity(), listData);
        pullRefresh.setAdapter(listAdapter);
        pullRefresh.setOnItemClickListener(this);

        empty_view.setOnClickListener(this);
    }

    public void onResume() {
        super.onResume();
        // Both checks matter because the pager and marquee only exist for index 0, and the marquee
        // only resumes once a notice text has been set.
        if (viewPager != null) {
            viewPager.startAutoScroll(1500);
        }
        if (messageContent != null && messageContent.getText() != null) {
            messageContent.resume(3000);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Loads the next page when fewer than three rows remain below the visible ones. For
        // example, 20 rows with 15 first and 3 visible leave 2, which starts a load. The other
        // conditions skip lists that fit on screen, empty lists, the state with no more pages, and
        // a request already in flight.
        if ((totalItemCount - firstVisibleItem - visibleItemCount) < 3
                && totalItemCount != visibleItemCount
                && !listData.isEmpty()
                && isLastRefresh()
                && !requesting) {
            requestActvityList();
        }
    }

    @Subscribe
    public void onSelect(IntPair intpair) {
        // Only banner-scroll events matter; scrolling is switched on when the second value selects
        // the home coupon tab and off for any other value.
        if(intpair.getFirst() == Event.TYPE_SCROLLBANNER){
            SwitchScrollBanner(intpair.getSecond() == Event.SELECT_HOMECOUPON);
        }

    }

    /***
     * 切换自动滚动
     * @param switchOn
     */
    protected void SwitchScrollBanner(boolean switchOn) {
        // No-op for tabs other than 0, which have no pager.
        if (viewPager != null) {
            if(switchOn){
                viewPager.startAutoScroll();
            }else{
                viewPager.stopAutoScroll();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (messageContent != null) {
            messageContent.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the banner and leaves the bus, which onActivityCreated registered for this view.
        SwitchScrollBanner(false);
        BusProvider.getBus().unregister(this);
        System.gc();
    }

    public void requestActvityList() {
        // A call is dropped while a request is running.
        if (requesting) {
            return;
        }
        requesting = true;
        // Only a first-page load shows the loading state in the empty view; later pages rely on
        // the pull-to-refresh footer.
        if (page == 0) {
            empty_view.setStatus(LoadingView.Status.loading);
        }
        CustomRequestParams params = new CustomRequestParams();
        // The cursor comes from the "recommend_lasttime" preference, saved from the previous
        // response, and falls back to the current field when the key is missing.
        int lasttmp = ConfigValues.getPrefs().getInt("recommend_lasttime", lasttime);
        if ("".equals(lasttime)) {
            lasttime = 0;
        } else {
            lasttime = lasttmp;
        }
        // The server counts pages from 1, so page 0 is sent as "1".
        params.put("page", Integer.toString(page + 1));
        params.put("ad_type", "1");
        params.put("lasttime", lasttime);
        if (getActivity() instanceof ActivityListActivity) {
            params.put("category", category);
        } else {
            params.put("orderby", category);
        }
        // The last visit time is stored separately for each category, in seconds, under a key
        // built from TAG and the category.
        params.put("lastvisit", ConfigValues.getPrefs().getLong("lastvisit" + TAG + category, 0));
        // Tab 0 asks for the homepage data with its header sections; other tabs ask for a plain
        // activity list.
        ApiRequest.sendRequest(index != 0 ? "activity/getlist" : "activity/homepage", params, new ApiResponseHandler() {
            @Override
            public void onJsonData(JSONObject jsonObject) {
                // Responses that arrive after the fragment is detached are dropped, because
                // loadData touches views and resources.
                if (!CouponSubFragment.this.isAdded()) {
                    return;
                }
                if (page == 0) {
                    // After a first-page response on the home tab, and only in the app variant
                    // that isDayliApp reports, the guide is started 500 ms later. It is started
                    // only if the activity is still alive, is MainActivity and still shows the
                    // CouponHomeFragment tab.
                    if (index == 0 && PackageUtils.isDayliApp()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FragmentActivity activity = getActivity();
                                if (ActivityUtils.isActivityDead(activity))
                                    return;
                                if (activity instanceof MainActivity) {//如果不在首页就取消加载
                                    if (CouponHomeFragment.TAG.equals(((MainActivity) activity).getCurrentTab())) {
                                        ((MainActivity) activity).LoadGuide();
                                    }
                                }
                            }
                        }, 500);
                    }
                    // A first-page response replaces the whole list, and home is cleared so that
                    // loadData stores the new one for the header.
                    home = null;
                    ids.clear();
                    listData.clear();
                }
                total_num = jsonObject.optInt("totalnum");
                lasttime = jsonObject.optInt("lasttime");
                newnum = jsonObject.optInt("newnum");
                // The new-coupon toast shows only after a manual pull-down (toastNewnum) and only
                // for its first page.
                if (toastNewnum && page == 0) {
                    if (newnum == 0) {
                        ToastUtils.showCountToast("没有新的优惠券啦", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    } else {
                        ToastUtils.showCountToast("已更新" + newnum + "张优惠券", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    }
                }
                // The visit time and the new cursor are saved, so the next request, even after a
                // restart, sends them back.
                ConfigValues.getPrefs().edit().putLong("lastvisit" + TAG + category, System.currentTimeMillis() / 1000).apply();
                ConfigValues.getPrefs().edit().putInt("recommend_lasttime", lasttime).apply();
                int added_nums = jsonObject.optInt("added_nums");
                if (added_nums > 0 && getParentFragment() instanceof CouponHomeFragment) {
                    ((CouponHomeFragment) getParentFragment()).showInfo(added_nums + "个新活动");
                }
                // loadData runs while page still counts the pages before this one, so it treats
                // page 0 as the first page; the increment comes after.
                loadData(new HomeData(jsonObject));
                page++;
            }

            @Override
            public void onFailure() {
                if (!CouponSubFragment.this.isAdded()) {
                    return;
                }
                if (page == 0) {
                    empty_view.setEnabled(true);
                    // Failure only changes the empty view for a first-page load, making it
                    // clickable for a retry; a failed later page just ends the spinner in
                    // onFinish.
                    empty_view.setStatus(LoadingView.Status.loadingfail);
                    empty_view.setText("加载失败啦!点我刷新");
                }
            }

            @Override
            public void onFinish() {
                // These resets run even when the fragment is detached, so the flags and the dialog
                // never outlive the request.
                requesting = false;
                toastNewnum = false;
                if (loading != null) {
                    loading.dismiss();
                    loading = null;
                }
                if (!CouponSubFragment.this.isAdded()) {
                    return;
                }
                if (pullRefresh != null) {
                    pullRefresh.onRefreshComplete();
                }
            }
        });
    }

    private void loadData(HomeData home) {
        // An empty page marks that no more pages exist. After at least one page it shows the "no
        // more" footer and leaves only pull-down. On the first page it fills the empty view with
        // the no-coupons text and stops it from reacting to clicks.
        if (home.activities.isEmpty()) {
            setLastRefresh(false);
            if (page > 0) {
                empty_view.setStatus(LoadingView.Status.none);
                pullRefresh.noDataView(pullRefresh.getRefreshableView());
                pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                empty_view.setEnabled(false);
                empty_view.setStatus(LoadingView.Status.loading);
                empty_view.setText(R.string.nomore_couons);
            }
        } else if (this.home != home) {
            setLastRefresh(true);
        }
        // Only the first page is stored in this.home, and every show method reads this.home, so
        // later pages redraw the header from first-page data.
        if (index == 0) {
            if (page == 0) {
                this.home = home;
            }
            //banners
            showBanners();
            showCategoryBtns();
            //notifi center
            showMessageCenter();
            //三主题活动
            showCouponThemes();
            //rc
            showRecommand();
            //底部banner
            showImagebanner();
        }

        // Hands this page's activities, listData, the ids list and the adapter to mergeUniqueById,
        // which fills the shown list.
        CommerceHelper.mergeUniqueById(home.activities, listData, ids, listAdapter);
    }

    private void showBanners() {
        if (!isAdded()) {
            return;
        }
        // app轮播图
        if (home == null || home.recommends.isEmpty()) {
            return;
        }
        // Page views are reused. Missing ones are created with their ImageView id set to the page
        // index, so the loop below can find them again with findViewById(i). For example, 2 views
        // and 4 recommends add views with ids 2 and 3, while 5 views and 3 recommends drop the
        // last two.
        ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (list.size() < home.recommends.size()) {
            for (int i = list.size(); i < home.recommends.size(); i++) {
                RelativeLayout layout = new RelativeLayout(getActivity());
                layout.setLayoutParams(layoutParams);
                ImageView view = new ImageView(getActivity());
                view.setImageResource(R.mipmap.resqure_750_246);
                view.setLayoutParams(relParams);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setId(i);
                view.setOnClickListener(new BannerClickListener("1", "26banner_" + (i + 1)));

                layout.addView(view);
                list.add(layout);

            }
        } else if (list.size() > home.recommends.size()) {
            for (int i = list.size(); i > home.recommends.size(); i--) {
                list.remove(list.size() - 1);
            }
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        List<String> bannnerList = new ArrayList<String>();

        for (int i = 0; i < list.size(); i++) {
            ImageView view = (ImageView) list.get(i).findViewById(i);
            // Each banner image carries its recommend as the tag and gets a matching GrowingIO
            // label numbered from 0.
            view.setTag(home.recommends.get(i));
            imageLoader.displayImage(home.recommends.get(i).pic, view,
                    ImageLoaderUtils.createDisplayOptions(R.mipmap.resqure_750_246, false, ImageScaleType.EXACTLY, Bitmap.Config.ARGB_8888));
            bannnerList.add("优惠券第" + i + "个banner");
        }
        GrowingIO.getInstance().trackBanner(viewPager, bannnerList);
        // Setting the adapter again makes the pager pick up the resized page list; tag_init then
        // rebuilds the dots to match.
        viewPager.setAdapter(tagPagerAdapter);
        tag_init();
    }

    private void showCategoryBtns() {
        // The grid hides when there is no first-page data or no category; otherwise it shows five
        // columns over the refilled list.
        if (!isAdded() || home == null || home.categories.isEmpty()) {
            categoryGridView.setVisibility(View.GONE);
        } else {
            categoryGridView.setVisibility(View.VISIBLE);
            categoryList.clear();
            categoryList.addAll(home.categories);
            categoryGridView.setNumColumns(5);
            ((AbsBaseAdapter) categoryGridView.getAdapter()).notifyDataSetChanged();
        }
    }

    private void showMessageCenter() {
        if (!isAdded()) {
            return;
        }
        if (home == null) {
            return;
        }
        // Without notices the row hides, the marquee pauses and the link tag is cleared, so a
        // stale link cannot be opened.
        if (home.homeNotices.isEmpty()) {
            notifycenter.setVisibility(View.GONE);
            messageContent.pause();
            notifycenter.setTag(null);
            return;
        }
        notifycenter.setVisibility(View.VISIBLE);
        // Only the first notice is shown; its link goes into the row tag that onClick reads.
        JSONObject json = home.homeNotices.get(0);
        MarqueeView.NoticeText text = messageContent.new NoticeText(json);
        messageContent.setText(text);
        messageContent.resume(0);
        notifycenter.setTag(text.getLink());
    }

    private void showCouponThemes() {
        if (!isAdded()) {
            return;
        }
        if (home == null) {
            return;
        }
        if (home.ads.isEmpty()) {
            return;
        }
        // At most three ads fill the three theme images; extra ads are skipped. With fewer ads,
        // the remaining images keep their earlier picture and tag.
        List<CouponAd> ads = new ArrayList<>(home.ads);
        for (int i = 0; i < ads.size() && i < 3; i++) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            images[i].setTag(ads.get(i));
            imageLoader.displayImage(ads.get(i).pic, images[i], ImageLoaderUtils.createDisplayOptions(R.mipmap.default_150_150, false));
        }
    }

    private void showRecommand() {
        if (!isAdded() || home == null || home.adBlocks.isEmpty()) {
            banners_grid.setVisibility(View.GONE);
            return;
        }
        banners_grid.setVisibility(View.VISIBLE);

        // A new adapter over a copy of adBlocks is set on every call; the block data shown on each
        // row is what the grid click listener dispatches.
        banners_grid.setAdapter(new AbsBaseAdapter<AdBean>(getActivity(), new ArrayList<>(home.adBlocks), R.layout.layout_home_rc) {
            @Override
            protected boolean onItemAdapter(ViewHolder viewholder, AdBean data, int position) {
                ImageLoader.getInstance().displayImage(data.pic, viewholder.findImageView(R.id.image),
                        ImageLoaderUtils.createDisplayOptions(R.mipmap.default_300_140, false, ImageScaleType.EXACTLY, Bitmap.Config.ARGB_8888));
                return false;
            }
        });
    }

    private void showImagebanner() {
        if (!isAdded() || home == null) {
            mLast_banner.setVisibility(View.GONE);
            return;
        }
        // The app's own bottom ad takes priority: its image shows with the ad as its tag, and the
        // BannerTmView is hidden.
        if (!home.adBanners.isEmpty()) {
            mLast_banner.setVisibility(View.VISIBLE);
            banner_coupon.setVisibility(View.VISIBLE);
            banner_coupon.setOnClickListener(new BannerClickListener("1"));
            mBannerView.setVisibility(View.GONE);
            mBannerView.setTag(null);
            CouponAd ad = home.adBanners.get(0);
            banner_coupon.setTag(ad);
            ImageLoader.getInstance().displayImage(ad.pic, banner_coupon,
                    ImageLoaderUtils.createDisplayOptions(R.mipmap.resqure_750_246, false, ImageScaleType.EXACTLY, Bitmap.Config.ARGB_8888));
        } else {
            // Without an own ad, the "tuia" status in the stored "tuia_banner" JSON decides.
            // Status 1 hides the own image and loads the BannerTmView with the same variant ad id
            // as initView, and status 2 hides the whole bottom area. Any other value, a missing
            // key or JSON that cannot be parsed leaves the views as they are.
            String tuia = ConfigValues.getPrefs().getString("tuia_banner", "{}");
            if (tuia.contains("tuia")) {
                try {
                    int status = new JSONObject(tuia).optInt("tuia");
                    if (status == 1) {//有数据，展示
                        banner_coupon.setVisibility(View.GONE);
                        banner_coupon.setOnClickListener(null);
                        banner_coupon.setTag(null);
                        if(PackageUtils.isDayliApp()){
                            mBannerView.setVisibility(View.VISIBLE);
                            mBannerView.loadAd(543);
                        }else{
                            mBannerView.setVisibility(View.VISIBLE);
                            mBannerView.loadAd(568);
                        }
                    } else if (status == 2) {//无数据，不展示
                        mLast_banner.setVisibility(View.GONE);
                        banner_coupon.setVisibility(View.GONE);
                        banner_coupon.setOnClickListener(null);
                        banner_coupon.setTag(null);
                        mBannerView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 点位
     */
    private void tag_init() {
        // Dots are rebuilt from scratch, and only when there are at least two banners; the first
        // dot starts selected, matching page 0.
        viewGroup.removeAllViews();
        if (list.size() > 1) {//只有一个banner时，不显示
            textViews.setValue(new TextView[list.size()]);
            for (int i = 0; i < list.size(); i++) {
                textViews.getValue()[i] = new TextView(getActivity());
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams((int) getActivity().getResources().getDimension(R.dimen.tagwidth),
                        (int) getActivity().getResources().getDimension(R.dimen.tagwidth));
                lParams.setMargins(0, 5, 10, 5);
                textViews.getValue()[i].setLayoutParams(lParams);
                textViews.getValue()[i].setBackgroundResource(R.drawable.radio_selector);
                textViews.getValue()[i].setSelected(i == 0 ? true : false);
                viewGroup.addView(textViews.getValue()[i]);
            }
        }
    }


    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // Only rows whose view carries an ActivityBean under tag2 open the detail screen; other
        // clicks do nothing.
        Object obj = view.getTag(R.string.tag2);
        if (obj instanceof ActivityBean) {
            // Analytics ids are numbered from 1 for both the tab and the clicked position.
            MobclickAgent.onEvent(getActivity(), "26couponrecom_" + (index + 1));
            MobclickAgent.onEvent(getActivity(), "26cm_index_" + (index + 1) + "_" + (position + 1));
            ActivityBean bean = (ActivityBean) obj;
            ApiClient.recordEventType1(getActivity(),bean.activityId, Modules.list.toString(),null);
            Intent intents = new Intent(getActivity(), DetailActivity.class);
            intents.putExtra("item", bean);
            intents.putExtra("category", category);
            intents.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intents, Constants.ACTIVITYOPENREQUESTCODE.REQUESTCODE_OPENDETAIL);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Object obj = v.getTag();
        switch (v.getId()) {
            case R.id.message_notifycenter:
                MobclickAgent.onEvent(getActivity(), "26b_message");
                // The tag is the notice link that showMessageCenter set, or null when notices are
                // hidden; empty or null links open nothing.
                if (!TextUtils.isEmpty((String) obj)) {
                    WebRedirectActivity.openWebview(getActivity(), (String) obj ,null);
                }
                break;
            case R.id.empty_view:
                // A retry restarts at the first page; a click is dropped by requestActvityList if
                // a request is already running.
                page = 0;
                empty_view.setText("用力加载中......");
                requestActvityList();
                break;
        }
    }

    @Override
    protected void jumpToTop() {
        MobclickAgent.onEvent(getActivity(), "26b_topbuttondl_" + (index + 1));
        // The adapter is notified before jumping to the first row.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        pullRefresh.getRefreshableView().setSelection(0);
    }

    @Override
    public void onReSelect() {
        if (!isAdded()) {
            return;
        }
        // Scrolls to the top and allows only pull-down. When idle, it resets to the first page
        // and, after 500 ms, puts the list into its refreshing state through mHandler.
        if (pullRefresh != null) {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pullRefresh.resetFootView(pullRefresh.getRefreshableView());
            pullRefresh.getRefreshableView().setSelection(0);
            if (!requesting) {
                page = 0;
                empty_view.setStatus(LoadingView.Status.none);
                mHandler.sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    /**
     * Runs on the main thread; it checks again that the fragment is attached and the list exists
     * before starting the refresh.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isAdded() && pullRefresh != null) {
                pullRefresh.setRefreshing();
            }
            return true;
        }
    });

    @Subscribe
    public void freshActivity(String ActivityId) {
        // Bus subscriber for activity ids: the first matching activity gets the current time in
        // seconds as applyTime, and the list is redrawn.
        for (ActivityBean bean : listData) {
            if (bean.activityId.equals(ActivityId)) {
                bean.applyTime = System.currentTimeMillis() / 1000;
                listAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner ad view, including one kept from the last created view.
        if (mBannerView != null) {
            mBannerView.destroy();
        }
        super.onDestroy();
    }
}
