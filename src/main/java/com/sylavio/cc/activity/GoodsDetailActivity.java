/*
 * Shows one product's detail page. The product comes from the launching intent either as a bean or
 * as an id. A full detail bean is bound at once; anything else gets a quick preview and a request
 * to "activity/dailyDetail". Once detail exists it fills the texts, tags, topic rows, coupon
 * lists, image carousel and customer-service group. Coupon taps and the buy button start a chain:
 * log in if needed, fetch the activity with viewActivity, then run one numbered JoinTask in the
 * background and handle its result on the main thread. goodbean, goodid, item and activity_id are
 * shared across these asynchronous steps and can still be null when a handler runs.
 */
package com.sylavio.cc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.auth.third.ui.context.CallbackContext;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.ShareDialogActivity;
import com.sylavio.cc.activity.search.SearchResultActivity;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.adapter.HeaderAdAdapter;
import com.sylavio.cc.adapter.InnerCoupseAdapter;
import com.sylavio.cc.adapter.OutCoupseAdapter;
import com.sylavio.cc.adapter.absadapter.AbsBaseAdapter;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.dialog.LoadingDialog;
import com.sylavio.cc.hub.CustomWebViewDownloadListener;
import com.sylavio.cc.hub.OnScrollListener;
import com.sylavio.cc.hub.OpenBrowserWebViewClient;
import com.sylavio.cc.hub.RetryJSObject;
import com.sylavio.cc.model.ActivityBean;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.model.DayliDetailBean;
import com.sylavio.cc.model.DayliTopicBean;
import com.sylavio.cc.model.JoinResultBean;
import com.sylavio.cc.model.ShareBean;
import com.sylavio.cc.model.ShareInfo;
import com.sylavio.cc.model.enums.EsGroup;
import com.sylavio.cc.util.ActivityUtils;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.Constants;
import com.sylavio.cc.util.DialogUtil;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.util.TimeUtils;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.UserManager;
import com.sylavio.cc.view.CustomScrollView;
import com.sylavio.cc.view.MyNoScrollListView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wefika.flowlayout.FlowLayout;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements its own click, pre-draw and scroll listeners. findView and initView register them, so
 * every button click ends up in onClick and every scroll in onScroll.
 */
public class GoodsDetailActivity extends ShareDialogActivity implements
        View.OnClickListener, ViewTreeObserver.OnPreDrawListener, OnScrollListener {
    /**
     * The bean from the "bean" extra, used for the preview and share setup. It stays null when the
     * activity is opened with only an "id" extra.
     */
    private DayliBean bean = null;
    private View detailActionBar;
    private TextView seller;
    private TextView seller_time;
    private MyNoScrollListView lvOutCoupse;
    private MyNoScrollListView lvInnerCoupse;
    private TextView title;
    private TextView tvOriginprice;
    private TextView tvDetailtitle;
    private TextView cometype;
    private TextView favor;
    private TextView tvGolink;
    private TextView tvPrice;
    /**
     * The loading dialog for loadData. It is dismissed and set to null before each new show and
     * again in onFinish, so retries never leave more than one open.
     */
    private LoadingDialog dialog;
    private ImageView imgService;
    private ImageView photo;
    private WebView web;
    /**
     * The full detail. It is set from the intent when the extra is already a DayliDetailBean,
     * otherwise from the dailyDetail response, so click handlers check it for null while the
     * request is pending.
     */
    private DayliDetailBean goodbean;
    private CustomScrollView scroll;
    private MyNoScrollListView themelist;
    private FlowLayout flFlowlayout;
    private View upTopView;
    /**
     * The product id sent to dailyDetail and written into stat records. loadData overwrites it
     * with the id in the response.
     */
    private String goodid;
    /**
     * Shown when the title bar's alpha reaches the 255 clamp in onScroll and hidden when the alpha
     * is 0. Values in between leave it as it was.
     */
    private View view;
    /**
     * Guide overlay shown only on the first open, as recorded by the "guide" preference. Both a
     * tap on it and the back key hide it.
     */
    private LinearLayout lvGuide;
    /**
     * The "classify" value from the "item" object inside the link's all_free_json parameter.
     * service sets it, and the customer-service button passes it with EsGroup.def to
     * EsGroup.optGroup.
     */
    private String mClassify;

    /**
     * Writes the detail bean and id into the state bundle under the keys "goodbean" and "goodid".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("goodbean", goodbean);
        outState.putString("goodid", goodid);
    }

    /*
     * 广告轮播控件
     */
    private ViewPager vpAd;
    /**
     * Holds one dot per carousel image. Dots are added only when there are at least two images.
     */
    private LinearLayout ll_index_container;
    /**
     * The page views handed to HeaderAdAdapter. dealWithTheView clears and refills this list, and
     * the page listener checks that it is non-empty before moving the dots.
     */
    private List<ImageView> ivList = new ArrayList<ImageView>();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * getIntentData must run before initView, which picks its path from bean and goodbean.
     * findView must run before initView, which uses the view fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail, true);
        LogUtils.logDebug("==============打开 ===GoodsDetailActivity");
        getIntentData();
        findView();
        initView();

    }

    /**
     * A "bean" extra takes precedence over an "id" extra. When the bean is already a
     * DayliDetailBean it serves as the full detail, and initView then makes no request.
     */
    private void getIntentData() {
        if (getIntent().hasExtra("bean")) {
            bean = (DayliBean) getIntent().getParcelableExtra("bean");
            if (bean instanceof DayliDetailBean) {
                goodbean = (DayliDetailBean) bean;
            }
            // The bean's own share goes in first. loadSharefromUrl runs next and replaces it
            // whenever the link carries share JSON that parses, so the link's share wins.
            if (bean.share != null) {
                setShare(bean.share);
                setSharePic(bean.share.pic);
            }
            loadSharefromUrl(bean.link);
            goodid = bean.id;
        } else if (getIntent().hasExtra("id")) {
            goodid = getIntent().getStringExtra("id");
        }
        activity_id = getIntent().getStringExtra("activity_id");
        // Example: an intent with "id" set to "" and no "bean" leaves goodid empty and goodbean
        // null, so the activity finishes.
        if (TextUtils.isEmpty(goodid) && goodbean == null) {
            finish();
        }
    }

    /**
     * Backing list of the themelist adapter. The adapter is built on this same list instance, so
     * bindDataToView clears and refills it in place and then calls notifyDataSetChanged instead of
     * replacing it.
     */
    private List<DayliTopicBean> topics = new ArrayList<DayliTopicBean>();

    private void initView() {
        // Without full detail, the list bean (if any) is shown as a preview and loadData fetches
        // the rest. With full detail, everything is bound immediately and no request is made.
        if (goodbean == null) {
            if (bean != null) {
                preLoad(bean);
            }
            loadData();
        } else { // goodbean不为空

            service(goodbean);
            web.loadUrl(goodbean.descriptionLink);
            bindDataToView();
            dealWithTheView(goodbean.images);

        }

        themelist
                .setAdapter(new AbsBaseAdapter<DayliTopicBean>(this, topics, R.layout.layout_themelist) {

                    @Override
                    protected boolean onItemAdapter(ViewHolder holder, DayliTopicBean item, int position) {
                        // The label depends on which field is set. A non-empty id gives the brand
                        // wording, otherwise a non-empty link gives "included in" wording, and
                        // otherwise the category wording is used. The title is highlighted in red
                        // through Html.fromHtml.
                        if (!TextUtils.isEmpty(item.id)) {
                            holder.findTextView(R.id.title)
                                    .setText(Html.fromHtml("查看<font color='#f22f4a'>" + item.title + "</font>品牌中的其他商品"));
                        } else if (!TextUtils.isEmpty(item.link)) {
                            holder.findTextView(R.id.title)
                                    .setText(Html.fromHtml("此商品包含在<font color='#f22f4a'>" + item.title + "</font>中"));
                        } else {
                            holder.findTextView(R.id.title).setText(Html.fromHtml(
                                            "查看<font color='#f22f4a'>" + item.title + "</font>分类中的其他商品"));
                        }
                        return false;
                    }

                });
        // The web view gets a client, a download listener, and a RetryJSObject exposed to page
        // JavaScript under the name "WebViewLoad".
        web.setWebViewClient(new OpenBrowserWebViewClient(true));
        web.setDownloadListener(new CustomWebViewDownloadListener(this));
        web.addJavascriptInterface(new RetryJSObject(web), "WebViewLoad");
        scroll.setOnScrollListener(this);

        // The header title starts fully transparent. onScroll raises its alpha as the page
        // scrolls.
        tvDetailtitle.setTextColor(Color.TRANSPARENT);
        // The pre-draw listener fills paddingHeight before drawing. onDestroy removes it again.
        getWindow().getDecorView().getViewTreeObserver()
                .addOnPreDrawListener(this);
        themelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Reads the row's item back from the view tag stored under R.id.absadapter_id, not
                // from the position.
                DayliTopicBean item = (DayliTopicBean) view.getTag(R.id.absadapter_id);
                // Routing order is: link opens the web page, then id opens the brand page, then an
                // empty title just finishes. Anything else searches by the title as a category.
                if (!TextUtils.isEmpty(item.link)) {
                    WebRedirectActivity.openWebview(view.getContext(), item.link, null);
                } else if (!TextUtils.isEmpty(item.id)) {
                    Intent intent = new Intent(GoodsDetailActivity.this, BrandDetailActivity.class);
                    intent.putExtra("id", item.id);
                    intent.putExtra("title", item.title);
                    startActivity(intent);
                } else if (TextUtils.isEmpty(item.title)) {
                    finish();
                } else {
                    Intent intent = new Intent(GoodsDetailActivity.this, SearchResultActivity.class);
                    intent.putExtra("category", item.title);
                    startActivity(intent);
                }

            }
        });
        // A missing preference counts as false, so the guide appears on the very first open. The
        // flag is then set to true unconditionally, so it never appears again.
        if (!ConfigValues.getPrefs().getBoolean("guide", false)) {
            lvGuide.setVisibility(View.VISIBLE);
        }
        ConfigValues.getPrefs().edit().putBoolean("guide", true).apply();
    }

    /**
     * Binds every view field and sends all button clicks to onClick. initView, preLoad and
     * bindDataToView use these fields without null checks, so this must run first.
     */
    private void findView() {
        ll_index_container = (LinearLayout) findViewById(R.id.ll_index_container);
        vpAd = (ViewPager) findViewById(R.id.vp_ad);
        imgService = (ImageView) findViewById(R.id.img_service);
        photo = (ImageView) findViewById(R.id.photo);
        title = (TextView) findViewById(R.id.title);
        tvPrice = (TextView) findViewById(R.id.total_rebate_price);
        web = (WebView) findViewById(R.id.web);
        tvGolink = (TextView) findViewById(R.id.tv_golink);
        tvGolink.setOnClickListener(this);
        seller = (TextView) findViewById(R.id.seller);
        seller_time = (TextView) findViewById(R.id.seller_time);
        tvOriginprice = (TextView) findViewById(R.id.tv_originprice);
        scroll = (CustomScrollView) findViewById(R.id.scroll);
        detailActionBar = findViewById(R.id.rl_detailTitle);
        tvDetailtitle = (TextView) findViewById(R.id.tv_detailtitle);
        flFlowlayout = (FlowLayout) findViewById(R.id.fl_flowlayout);
        themelist = (MyNoScrollListView) findViewById(R.id.themelist);
        favor = (TextView) findViewById(R.id.favor);
        cometype = (TextView) findViewById(R.id.cometype);
        upTopView = findViewById(R.id.upTagView);
        lvInnerCoupse = (MyNoScrollListView) findViewById(R.id.lv_innerCoupse);
        lvOutCoupse = (MyNoScrollListView) findViewById(R.id.lv_outCoupse);
        view = findViewById(R.id.view);
        lvGuide = (LinearLayout) findViewById(R.id.lv_guide);
        lvGuide.setOnClickListener(this);
        imgService.setOnClickListener(this);
        findViewById(R.id.favorBtn).setOnClickListener(this);
        findViewById(R.id.img_left).setOnClickListener(this);
        findViewById(R.id.img_right).setOnClickListener(this);
        findViewById(R.id.upTop).setOnClickListener(this);
    }

    /**
     * Fills the header from the list bean while the full detail loads, using the same formatting
     * as bindDataToView. Example: seller "S" with note "N" gives " N | " plus the formatted time.
     * An empty seller gives " | " plus the time and drops the note even if it is set.
     */
    private void preLoad(DayliBean item) {
        title.setText(item.title);
        seller.setText(item.seller);
        seller_time
                .setText(((TextUtils.isEmpty(item.seller)) ? "" : " " + item.sellerNote)
                        + " | " + TimeUtils.formatSecondsSmart(item.time));
        cometype.setText(item.comeType);
        if (!TextUtils.isEmpty(item.price)) {
            // An empty price shows noPriceText instead. A missing original price hides that view
            // entirely.
            tvPrice.setText("" + item.price);
        } else {
            tvPrice.setText(item.noPriceText);
        }
        if (!TextUtils.isEmpty(item.originPrice)) {
            tvOriginprice.setVisibility(View.VISIBLE);
            tvOriginprice.setText("" + item.originPrice);
        } else {
            tvOriginprice.setVisibility(View.GONE);
        }
        // Adds the strike-through flag with a bitwise OR, so the paint's other flags are kept.
        tvOriginprice.getPaint().setFlags(tvOriginprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 删除线
    }

    private void bindDataToView() {
        // Needs goodbean. Returns silently while it is null, so calling this early has no effect.
        if (goodbean == null) {
            return;
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!TextUtils.isEmpty(goodbean.imageUrl)) {
            imageLoader
                    .displayImage(
                            goodbean.imageUrl,
                            photo,
                            ImageLoaderUtils
                                    .createDisplayOptions(
                                            R.mipmap.default_400_400,
                                            false,
                                            ImageScaleType.EXACTLY,
                                            Bitmap.Config.ARGB_8888));
        }
        seller.setText(goodbean.seller);
        seller_time
                .setText(((TextUtils.isEmpty(goodbean.seller)) ? "" : " "
                        + goodbean.sellerNote)
                        + " | "
                        + TimeUtils.formatSecondsSmart(goodbean.time));
        cometype.setText(goodbean.comeType);
        title.setText(goodbean.title);
        if (!TextUtils.isEmpty(goodbean.price)) {
            tvPrice.setText("" + goodbean.price);
        } else {
            tvPrice.setText(goodbean.noPriceText);
        }
        if (!TextUtils.isEmpty(goodbean.originPrice)) {
            tvOriginprice.setVisibility(View.VISIBLE);
            tvOriginprice.setText("" + goodbean.originPrice);
        } else {
            tvOriginprice.setVisibility(View.GONE);
        }
        tvOriginprice.getPaint().setFlags(tvOriginprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 删除线
        // One layout-params object with 5dp margins on every side is shared by all tag views.
        FlowLayout.LayoutParams lip = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = CommerceHelper.dipToPx(this, 5);
        lip.setMargins(padding, padding, padding, padding);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        int size = goodbean.tags.size();
        for (int i = 0; i < size; i++) {
            final TextView tv = (TextView) layoutInflater.inflate(
                    R.layout.layout_flagitem, null);
            String s = goodbean.tags.get(i);
            tv.setText(s);
            // The tag text is stored as the view tag, so a click routed to onClick's tv_flag
            // branch can read it back as the search category.
            tv.setOnClickListener(this);
            tv.setTag(s);
            flFlowlayout.addView(tv, lip);
        }
        // 相关主题
        List<DayliTopicBean> td = new ArrayList<>(goodbean.topics);
        // Topic rows are ordered as the detail's topics, then the seller wrapped as a topic, then
        // the brands. Example: two topics, seller "S" and one brand give four rows, with the
        // seller row third. An empty seller adds no row.
        if (!TextUtils.isEmpty(goodbean.seller)) {
            td.add(new DayliTopicBean(goodbean.seller));
        }
        td.addAll(goodbean.brands);
        topics.clear();
        topics.addAll(td);
        // The two coupon lists below are configured only inside this branch. With an empty topic
        // list neither coupon list is touched.
        if (!topics.isEmpty()) {
            themelist.setVisibility(View.VISIBLE);
            AbsBaseAdapter<DayliTopicBean> adapter = (AbsBaseAdapter<DayliTopicBean>) themelist
                    .getAdapter();
            adapter.notifyDataSetChanged();
            // 站外优惠券
            if (goodbean.outerCoupons != null && goodbean.outerCoupons.size() > 0) {
                // The outer coupon list is shown only when the detail has at least one outer
                // coupon, and is otherwise hidden.
                lvOutCoupse.setVisibility(View.VISIBLE);
                OutCoupseAdapter outAdapter = new OutCoupseAdapter(GoodsDetailActivity.this,
                        goodbean.outerCoupons);
                lvOutCoupse.setAdapter(outAdapter);
            } else {
                lvOutCoupse.setVisibility(View.GONE);
            }
            // 站内优惠券
            if (goodbean.innerCoupons != null && goodbean.innerCoupons.size() > 0) {
                // The inner coupon list is visible only when the list has entries. Each tap works
                // with the coupon at that position.
                lvInnerCoupse.setVisibility(View.VISIBLE);
                InnerCoupseAdapter innerAdapter = new InnerCoupseAdapter(GoodsDetailActivity.this,
                        goodbean.innerCoupons);
                lvInnerCoupse.setAdapter(innerAdapter);
                lvInnerCoupse
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            @Instrumented
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                VdsAgent.onItemClick(this, parent, view, position, id);
                                // activity_id is stored before the login check, so the coupon's id
                                // is already known when login returns. The stat record below is
                                // sent on every tap, logged in or not.
                                activity_id = goodbean.innerCoupons.get(position).id;//获取活动id
                                if (!UserManager.isLoggedIn()) {
                                    UserManager.loginForResult(GoodsDetailActivity.this, Constants.ACTIVITYOPENREQUESTCODE.LOGINCODE2);
                                } else {
                                    getCouponByActivityID(goodbean.innerCoupons.get(position).id);
                                }
                                ApiClient.saveAnalysis(GoodsDetailActivity.this, CommerceHelper.createStatRecord("1", activity_id, "daily", goodid));
                            }
                        });
            } else {
                lvInnerCoupse.setVisibility(View.GONE);
            }
        }
        // Whether the product counts as liked comes only from the local "localfavor" set of
        // product ids. The server is not asked.
        Set<String> praises = ConfigValues.getPrefs().getStringSet("localfavor", new HashSet<String>());

        favor.setSelected(praises.contains(goodbean.id));
        favor.setText("" + goodbean.praiseCount);
        // A haitao flag of "1" relabels the buy button. Its click then goes through login and
        // JoinTask type 1 instead of opening the link directly.
        if ("1".equals(goodbean.haitao)) {
            tvGolink.setText("海淘直达");
        }
    }

    /**
     * Runs before every frame is drawn and sets paddingHeight to half the screen width, the scroll
     * distance at which the title bar becomes opaque. Example: a 1080px-wide screen gives 540.
     * Returning true lets the draw go ahead.
     */
    @Override
    public boolean onPreDraw() {
        paddingHeight = (ScreenUtils.getScreenWidth()) / 2;
        return true;
    }

    /**
     * Starts JoinTask type 2. For an activity not yet applied to, this applies with
     * checkCodeValue.
     */
    @Override
    protected void checkCode() {
        new JoinTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
    }

    /**
     * 轮播图的处理
     */
    private void dealWithTheView(final List<String> images) {
        // Builds one ImageView per image URL, sets the pager adapter, and then adds the dots and
        // the page listener. The dots and the listener both receive the image count, not the page
        // count. An empty list creates no pages and no dots, and the modulo below is never
        // reached.
        ivList.clear();
        int size = images.size();
        // Two images get a second pair of views: the pager keeps three pages, and they may not share one.
        for (int i = 0; i < (size == 2 ? 4 : size); i++) {
            // i % size wraps the extra pages back onto the real images. Example: two images give
            // pages 0, 1, 2, 3 showing images 0, 1, 0, 1.
            String url = images.get(i % size);
            ImageView img = createImageView(url, i % size);// 创建ImageView
            ivList.add(img);// 添加到集合
        }
        HeaderAdAdapter vpAdapter = new HeaderAdAdapter(this, ivList);
        vpAd.setAdapter(vpAdapter);
        addIndicatorImageViews(size);

        setViewPagerChangeListener(size);
    }

    /**
     * 指示器
     */
    private void addIndicatorImageViews(int size) {
        // Creates 6dp dots with a 7dp left margin on all but the first, and only the first starts
        // enabled. The container is cleared first so repeated calls do not pile up dots.
        ll_index_container.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommerceHelper.dipToPx(
                    this, 6),
                    CommerceHelper.dipToPx(this, 6));

            if (i != 0) {
                params.leftMargin = CommerceHelper.dipToPx(this, 7);
            }

            iv.setLayoutParams(params);
            iv.setBackgroundResource(R.drawable.xml_round_red);
            iv.setEnabled(false);
            // 默认显示第0个时,指示器也指向第一个
            if (i == 0) {
                iv.setEnabled(true);
            }
            // 当只有一张图片的时候,不显示指示器
            if (size > 1) {
                // With a single image the dot is created but never added, so no indicator is
                // shown.
                ll_index_container.addView(iv);
            }

        }

    }

    /**
     * 监听ViewPager的选中页面 用于改变指示器
     */
    private void setViewPagerChangeListener(final int size) {
        // Maps the selected page to a dot with position % size. Example: two images on four pages,
        // so page 3 lights dot 1. Every dot is disabled and then the matching one enabled. The
        // child-count guards cover the single-image case, where the container is empty.
        vpAd.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 判断集合是否有图片
                if (ivList != null && ivList.size() > 0) {
                    // size is the image count, not the page count, so duplicated pages map back to
                    // their original image's dot.
                    int index = position % (size);
                    for (int i = 0; i < size; i++) {
                        if (ll_index_container != null && ll_index_container.getChildCount() > i) {
                            ll_index_container.getChildAt(i).setEnabled(false);

                        }
                        if (i == index) {
                            if (ll_index_container != null && ll_index_container.getChildCount() > i) {
                                ll_index_container.getChildAt(i).setEnabled(true);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 创建一个滚动ImgView
     */
    private ImageView createImageView(String url, int i) {
        // Each carousel page has a white background, uses the resqure_750_246 placeholder while
        // loading, and decodes in ARGB_8888 with EXACTLY scaling.
        ImageView iv = new ImageView(this);
        iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        iv.setBackgroundColor(getResources().getColor(R.color.white));
        imageLoader
                .displayImage(
                        url,
                        iv,
                        ImageLoaderUtils
                                .createDisplayOptions(
                                        R.mipmap.resqure_750_246,
                                        false,
                                        ImageScaleType.EXACTLY,
                                        Bitmap.Config.ARGB_8888));
        return iv;
    }

    /**
     * Stays 0 until the first onPreDraw, and onScroll divides by it.
     */
    private int paddingHeight = 0;

    /**
     * Reads the "all_free_json" query parameter, decodes it with CommerceHelper.decodeShareJson
     * and parses it. Its "share" object becomes the current share and share picture. A null or
     * empty URL or parameter, a non-object top level (ClassCastException), bad JSON and
     * ToastException all leave the current share unchanged.
     */
    private void loadSharefromUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String json = uri.getQueryParameter("all_free_json");
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject root = (JSONObject) new JSONTokener(
                            CommerceHelper.decodeShareJson(json)).nextValue();
                    if (root != null) {
                        ShareBean nsb = new ShareBean(
                                root.optJSONObject("share"));
                        setShare(nsb);
                        setSharePic(nsb.pic);
                    }
                } catch (ClassCastException | JSONException
                        | ToastException e) {
                }
            }
        }
    }

    /**
     * Dismisses any open loading dialog before showing a new one, so a retry from the failure
     * dialog does not stack dialogs. The request carries the current goodid.
     */
    private void loadData() {
        if (dialog != null) {
            dialog.dismissDialog();
            dialog = null;
        }
        dialog = LoadingDialog.show(this, "加载中...");
        CustomRequestParams params = new CustomRequestParams();
        params.put("id", goodid);
        ApiRequest.sendRequest("activity/dailyDetail", params,
                new ApiResponseHandler() {
                    @Override
                    public void onJsonData(JSONObject root) {
                        // service runs first so mClassify is ready. goodid is then replaced by the
                        // response's id, the share is taken from the returned link, and finally
                        // the web description, texts and carousel are bound.
                        goodbean = new DayliDetailBean(root);
                        service(goodbean);
                        goodid = goodbean.id;
                        loadSharefromUrl(goodbean.link);
                        web.loadUrl(goodbean.descriptionLink);
                        bindDataToView();
                        dealWithTheView(goodbean.images);
                    }

                    @Override
                    public void onFailure() {
                        // No dialog is attached to a window that is finishing. Its confirm button
                        // calls loadData again, so the user can retry any number of times.
                        if (!isFinishing()) {
                            DialogUtil.showConfirmDialog(
                                    GoodsDetailActivity.this, "加载失败",
                                    "无法获取商品详情，请重试",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        @Instrumented
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            VdsAgent.onClick(this, dialog, which);
                                            loadData();
                                        }

                                    });
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after either success or failure and closes the loading dialog from
                        // the latest loadData call.
                        if (dialog != null) {
                            dialog.dismissDialog();
                            dialog = null;
                        }
                    }
                });
    }

    private void service(DayliDetailBean detail) {
        // Parses the same "all_free_json" parameter as loadSharefromUrl but reads item.classify.
        // optString with a null default leaves mClassify null when the key is absent. Parse
        // failures are swallowed and leave mClassify as it was.
        if (detail != null) {
            Uri uri = Uri.parse(detail.link);
            String json = uri.getQueryParameter("all_free_json");
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject root = (JSONObject) new JSONTokener(
                            CommerceHelper.decodeShareJson(json)).nextValue();
                    if (root != null && root.has("item")) {
                        mClassify = root.getJSONObject("item").optString(
                                "classify", null);
                    }
                } catch (ClassCastException | JSONException
                        | ToastException e) {
                }
            }
        }
    }

    //----------------优惠券参与相关--------------------

    public void getCouponByActivityID(String activityID) {
        // An empty id only shows a toast. Otherwise the id is stored first and then either login
        // starts (LOGINCODE2) or viewActivity runs at once.
        if (TextUtils.isEmpty(activityID)) {
            ToastUtils.showToastAtCenter("活动不存在");
        } else {
            this.activity_id = activityID;
            if (!UserManager.isLoggedIn()) {
                UserManager.loginForResult(this,
                        Constants.ACTIVITYOPENREQUESTCODE.LOGINCODE2);
            } else {
                viewActivity();
            }
        }
    }

    /**
     * Starts JoinTask type 4. The thread pool executor throws RejectedExecutionException when it
     * cannot accept more work, and that case is turned into a "system busy" toast.
     */
    private void getActivityType() {
        try {
            new JoinTask()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 4);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            ToastUtils.showToastAtCenter("系统繁忙，请稍后再试");
        }
    }

    /**
     * Takes effect only the first time, while applyTime is 0. It stamps applyTime in seconds
     * (12,345,678 ms becomes 12,345), increments joinNum, decrements remainNum, and returns
     * RESULT_OK with the activity id to the caller.
     */
    private void setJoinActivity() {
        if (null != item && item.applyTime == 0) {
            item.applyTime = System.currentTimeMillis() / 1000L;
            item.joinNum++;
            item.remainNum--;
            Intent intent = new Intent();
            intent.putExtra("activity_id", item.activityId);
            setResult(RESULT_OK, intent);
        }
    }

    private void viewActivity() {
        // Does nothing when activity_id is empty. Otherwise it fetches the activity with
        // activity_type "0".
        if (!TextUtils.isEmpty(activity_id)) {
            CustomRequestParams params = new CustomRequestParams();
            params.put("activity_id", activity_id);
            params.put("activity_type", "0");
            ApiRequest.sendRequest("activity/viewActivity", params,
                    new ApiResponseHandler() {
                        @Override
                        public void onJsonData(JSONObject obj) {
                            ActivityBean itemNew = new ActivityBean(
                                    obj);
                            // The current item is replaced only when the response has an
                            // activityId, so an empty response keeps the previous item.
                            if (!TextUtils.isEmpty(itemNew.activityId)) {
                                item = itemNew;
                                activity_id = item.activityId;
                            }
                            // Installer activities go straight to JoinTask type 4. Others use type
                            // 2 when applyTime shows an earlier apply, and type 4 otherwise.
                            if (item != null && "installer".equals(item.playType)) {
                                if (!(item == null && TextUtils
                                        .isEmpty(activity_id))) {
                                    getActivityType();
                                } else {
                                    ToastUtils.showToastAtCenter("当前页错误,请重试");
                                    finish();
                                }
                            } else {
                                if (item != null && item.applyTime > 0) {
                                    new JoinTask()
                                            .executeOnExecutor(
                                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                                    2);
                                } else {
                                    // The else path shows a toast and finishes only when there is
                                    // neither an item nor an activity_id.
                                    if (!(item == null && TextUtils
                                            .isEmpty(activity_id))) {
                                        getActivityType();
                                    } else {
                                        ToastUtils.showToastAtCenter("当前页错误,请重试");
                                        finish();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            // Calls the base failure handling first, then shows a bottom toast.
                            super.onFailure();
                            ToastUtils.showToastAtBottom("无法获取活动详情");
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Forwards every result to the SDK's CallbackContext. A NullPointerException thrown
            // there is swallowed, so the code below still runs.
            CallbackContext.onActivityResult(requestCode, resultCode, data);
        } catch (NullPointerException e) {

        }
        // A successful LOGINCODE3 login resumes the haitao purchase that the buy button began.
        if (requestCode == Constants.ACTIVITYOPENREQUESTCODE.LOGINCODE3
                && resultCode == RESULT_OK) {
            joinHaitao();
        }
    }

    /**
     * 按任务类型执行参与活动相关的请求,结果在主线程处理
     */
    private class JoinTask extends AsyncTask<Integer, Void, Boolean> {
        /**
         * Copied from the first execute argument in doInBackground and used by onPostExecute to
         * pick its branch. 1 resolves the haitao URL, 2 applies to the activity, 3 claims the
         * share reward, 4 applies for the activity.
         */
        private int taskType = 1;
        /**
         * Holds the ToastException from a failed request. In types 3 and 4 a false result comes
         * only from a catch, so this is set whenever those branches read it.
         */
        private ToastException errorCause;
        private double amount;
        /**
         * Filled by types 2 and 4. It stays null when type 4 fails with code 20061.
         */
        private JoinResultBean joinResult = null;
        private String userId;
        private String targetUrl = null;

        /**
         * Runs on the main thread and copies crawlUrl and uid before the background thread starts,
         * so doInBackground reads only these copies.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (goodbean != null) {
                targetUrl = goodbean.crawlUrl;
            }
            if (ApiClient.currentUser != null) {
                userId = ApiClient.currentUser.uid;
            }
        }

        @Override
        protected Boolean doInBackground(Integer... arg0) {
            // Expects exactly one Integer argument. All of the class's execute calls pass one.
            taskType = arg0[0];
            switch (taskType) {
                case 1:
                    // Needs both the crawl URL and a user id. It posts type, uid, app ("1" or "2"
                    // from isDayliApp) and crawl_url to "daily/haitaoUrl". A non-empty "url" in
                    // the reply replaces targetUrl and returns true. Any other outcome, including
                    // a swallowed ToastException, returns false.
                    if (targetUrl != null && userId != null) {
                        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                        params.add(new BasicNameValuePair("type", "1"));
                        params.add(new BasicNameValuePair("uid", userId));
                        params.add(new BasicNameValuePair("app",
                                PackageUtils.isDayliApp() ? "1"
                                        : "2"));
                        try {
                            params.add(new BasicNameValuePair("crawl_url",
                                    targetUrl));
                            String url = ApiClient.requestJsonObject(params,
                                    "daily/haitaoUrl").optString(
                                    "url", null);
                            if (!TextUtils.isEmpty(url)) {
                                targetUrl = url;
                                return true;
                            }
                        } catch (ToastException e) {
                        }
                    }
                    return false;
                case 2:
                    try {
                        // A null item fails with errorCause still null. onPostExecute then
                        // refetches the activity or finishes.
                        if (item == null)
                            return false;
                        // An activity already applied to is sent without a check code. Otherwise
                        // checkCodeValue goes with the request.
                        if (item.applyTime > 0) {// 已参加
                            joinResult = ApiClient.applyActivity(item.activityId, null);
                        } else {
                            joinResult = ApiClient.applyActivity(item.activityId,
                                    checkCodeValue);
                        }
                    } catch (ToastException e) {
                        errorCause = e;
                        return false;
                    }
                    break;
                case 3:
                    try {
                        amount = ApiClient.claimShareReward(item.activityId);
                    } catch (ToastException e) {
                        errorCause = e;
                        return false;
                    }
                    break;
                case 4:
                    try {
                        // Prefers activity_id and falls back to item.activityId.
                        JSONObject root = ApiClient.applyForActivity(
                                (TextUtils.isEmpty(activity_id)) ? item.activityId
                                        : activity_id, null);
                        joinResult = new JoinResultBean(root);
                    } catch (ToastException e) {
                        errorCause = e;
                        // Error 20061 still counts as success with joinResult left null.
                        // onPostExecute then skips both null-guarded branches and calls
                        // getCheckCode.
                        return (e.getErrorCode() == 20061) ? true : false;
                    }
                    break;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // Skips all handling, including the super call, when the activity is finishing.
            if (!isFinishing()) {
                switch (taskType) {
                    case 1:
                        // Opens the resolved haitao URL when type 1 succeeded, otherwise the
                        // product's link. Then it records a buy stat.
                        if (goodbean != null || success) {
                            ActivityUtils.openWebPage(GoodsDetailActivity.this,
                                    (success) ? targetUrl : goodbean.link,
                                    false);
                            ApiClient
                                    .saveAnalysis(
                                            GoodsDetailActivity.this,
                                            CommerceHelper
                                                    .createStatRecord(
                                                            "2",
                                                            goodid,
                                                            "buy",
                                                            "0"));
                        }
                        break;
                    case 2:
                        // After marking the join locally, a "url" play type opens the web page
                        // when a URL exists. A "download" play type opens CardActivity with the
                        // result, reordering an existing instance to the front.
                        if (success) {
                            setJoinActivity();
                            //如果是url跳转
                            if ("url".equals(joinResult.playType)) {
                                if (!TextUtils.isEmpty(joinResult.url)) {
                                    Intent intent = new Intent(GoodsDetailActivity.this, WebRedirectActivity.class);
                                    intent.putExtra("title", "参与活动");
                                    intent.putExtra("url", joinResult.url);
                                    startActivity(intent);
                                }
                            } else if ("download".equals(joinResult.playType)) {
                                Intent intent = new Intent(GoodsDetailActivity.this, CardActivity.class);
                                intent.putExtra("item", joinResult);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                                return;
                            }
                        } else {
                            // Error 20044 opens BindPhoneActivity for a result. Any other error
                            // shows its message. With no error at all, the item was missing: an
                            // empty activity_id finishes, otherwise viewActivity fetches the item
                            // again.
                            if (errorCause != null
                                    && errorCause.getErrorCode() == 20044) {
                                Intent intent = new Intent(
                                        GoodsDetailActivity.this,
                                        BindPhoneActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivityForResult(
                                        intent,
                                        Constants.ACTIVITYOPENREQUESTCODE.BINDPHONEAC);
                            } else {
                                if (errorCause != null) {
                                    ToastUtils.showToastAtCenter(errorCause.getMessage());
                                } else {
                                    if (TextUtils.isEmpty(activity_id)) {
                                        finish();
                                        return;
                                    } else {
                                        viewActivity();
                                    }
                                }
                            }
                        }
                        break;
                    case 3:
                        if (success) {
                            // The coin toast needs both a positive claimed amount and a positive
                            // coin value on the item's share. Otherwise a plain success toast is
                            // shown.
                            if (amount > 0 && item.share.coin > 0) {
                                ToastUtils.showToastAtCenter("获得"
                                        + item.share.coin + "金币");
                            } else {
                                ToastUtils.showToastAtCenter("分享成功");
                            }
                        } else {
                            ToastUtils.showToastAtCenter(errorCause.getMessage());
                        }
                        break;
                    case 4:
                        // Installer results download through CardActivity.downloadFileByWebview. A
                        // "url" result with a non-empty URL marks the join and opens the web page.
                        // "download" results and a null result call getCheckCode. Any other play
                        // type does nothing.
                        if (success) {
                            if (joinResult != null
                                    && "installer".equals(joinResult.playType)) {
                                CardActivity.downloadFileByWebview(
                                        GoodsDetailActivity.this,
                                        joinResult, joinResult.url);
                                return;
                            } else if (joinResult != null
                                    && !"download"
                                    .equals(joinResult.playType)) {
                                if ("url".equals(joinResult.playType)
                                        && joinResult.url != null
                                        && !"".equals(joinResult.url)) {
                                    setJoinActivity();
                                    Intent intent = new Intent(
                                            GoodsDetailActivity.this,
                                            WebRedirectActivity.class);
                                    intent.putExtra("title", "参与活动");
                                    intent.putExtra("url",
                                            joinResult.url);
                                    startActivity(intent);
                                }
                            } else {
                                getCheckCode();
                            }

                        } else {
                            // Same handling as type 2: error 20044 goes to phone binding and any
                            // other error shows its message.
                            if (errorCause.getErrorCode() == 20044) {
                                Intent intent = new Intent(
                                        GoodsDetailActivity.this,
                                        BindPhoneActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivityForResult(
                                        intent,
                                        Constants.ACTIVITYOPENREQUESTCODE.BINDPHONEAC);
                            } else {
                                ToastUtils.showToastAtCenter(errorCause.getMessage());
                            }
                        }
                        break;
                }
                super.onPostExecute(success);
            }
        }

    }

    /**
     * Removes the pre-draw listener added in initView, so the decor view no longer calls back into
     * this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().getDecorView().getViewTreeObserver()
                .removeOnPreDrawListener(this);
    }

    /**
     * Runs JoinTask type 1, which resolves the haitao URL and then opens it.
     */
    private void joinHaitao() {
        new JoinTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
    }

    @Override
    public void onScroll(float scrollY) {
        // 设置导航栏透明度
        int tran = (int) (scrollY * 1.0 / (paddingHeight) * 255.0);
        // alpha = scrollY / paddingHeight * 255, clamped to 255. Example: paddingHeight 540 and
        // scrollY 270 give 127, hex "7f", so the background is 0x7fffffff and the text 0x7f3d4245.
        // Before onPreDraw, a positive scroll divides by 0 to Infinity, which casts to
        // Integer.MAX_VALUE and is clamped to 255. A zero scroll gives NaN, which casts to 0.
        if (tran > 255) {
            view.setVisibility(View.VISIBLE);
            tran = 255;
        }
        if (tran == 0) {
            view.setVisibility(View.GONE);
        }
        // Alpha values below 16 give a single hex digit. Example: 10 becomes "a" + "ffffff", which
        // parses as 0x0affffff, still the intended alpha. The long-to-int cast keeps the low 32
        // bits as the ARGB color.
        String stTran = Integer.toHexString(tran);
        long bgColor = Long.valueOf(stTran + "ffffff", 16);
        long textColor = Long.valueOf(stTran + "3d4245", 16);
        detailActionBar.setBackgroundColor((int) bgColor);
        tvDetailtitle.setTextColor((int) textColor);
        // The back-to-top button appears once the scroll passes 1.5 screen heights. Example: a
        // 1920px screen needs 2880.
        if (scrollY >= 1.5 * ScreenUtils.getScreenHeight()) {
            upTopView.setVisibility(View.VISIBLE);
        } else {
            upTopView.setVisibility(View.GONE);
        }
        tvDetailtitle.setText("商品详情");
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.favorBtn:
                //喜欢事件
                if (goodbean == null) {
                    ToastUtils.showToastAtBottom("商品信息加载中，请稍后");
                } else {
                    // A tap on an already-liked product does nothing. Otherwise
                    // "activity/dailyZan" is called, and only a result of "1" counts as success.
                    if (!favor.isSelected()) {//没有赞过
                        CustomRequestParams params = new CustomRequestParams();
                        params.put("id", goodbean.id);

                        ApiRequest.sendRequest("activity/dailyZan",
                                params, new ApiResponseHandler() {
                                    @Override
                                    public void onJsonData(JSONObject obj) {
                                        if ("1".equals(obj.optString("result", "0"))) {
                                            // The preference set is copied before adding, because
                                            // the set returned by getStringSet must not be
                                            // modified in place.
                                            Set<String> praises = new HashSet<String>(ConfigValues.getPrefs().getStringSet("localfavor", new HashSet<String>()));
                                            praises.add(goodbean.id);
                                            ConfigValues.getPrefs().edit().putStringSet("localfavor", praises).apply();
                                            goodbean.praiseCount++;
                                            favor.setSelected(true);
                                            favor.setText("" + goodbean.praiseCount);
                                        } else {
                                            // A reply whose result is not "1" is treated like a
                                            // network failure and shows the same retry toast.
                                            onFailure();
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        ToastUtils.showToastAtBottom("点赞失败，请重试");
                                    }

                                });
                    }
                }
                break;
            case R.id.img_left:
                finish();
                break;
            case R.id.img_service:
                // The current share's content and title are passed to customer service, when a
                // share exists, along with the group chosen from mClassify.
                ShareBean share = getShare();
                ShareInfo info = null;
                if (share != null) {
                    info = new ShareInfo(share.content, share.title);
                }
                CommerceHelper.openCustomerService(this, info, EsGroup.optGroup(mClassify, EsGroup.def));
                break;
            case R.id.img_right:
                // The share stat is recorded even when no share is set. The dialog opens only when
                // one exists.
                ApiClient.saveAnalysis(this, CommerceHelper.createStatRecord("2", goodid, "share", "0"));
                if (getShare() != null) {
                    showShareDialog();
                }
                break;
            case R.id.tv_golink:
                // Finishes the page if the detail has not loaded. Haitao products need login first
                // (LOGINCODE3, resumed in onActivityResult) and then JoinTask type 1. Other
                // products open the link directly and record a buy stat.
                if (goodbean == null) {
                    finish();
                    break;
                }
                if ("1".equals(goodbean.haitao)) {
                    if (!UserManager.isLoggedIn()) {
                        UserManager.loginForResult(this,
                                Constants.ACTIVITYOPENREQUESTCODE.LOGINCODE3);
                    } else {
                        joinHaitao();
                    }

                } else {
                    CommerceHelper.openLink(this, goodbean.link);
                    ApiClient.saveAnalysis(this, CommerceHelper.createStatRecord("2", goodid, "buy", "0"));
                }
                break;
            case R.id.lv_guide:
                lvGuide.setVisibility(View.GONE);
                break;
            case R.id.upTop:
                // scrollTo takes x then y, so the y of 0 returns the content to the top.
                scroll.scrollTo(scroll.getHeight(), 0);
                break;
            case R.id.tv_flag:
                Intent intent = new Intent(this, SearchResultActivity.class);
                intent.putExtra("category", (String) v.getTag());
                startActivity(intent);
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is fully handled here. A visible guide is hidden instead of leaving the
        // page, and otherwise the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (lvGuide.getVisibility() == View.VISIBLE) {
                lvGuide.setVisibility(View.GONE);
            } else
                finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
