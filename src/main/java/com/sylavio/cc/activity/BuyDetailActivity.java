/*
 * Shows the detail screen for one deal, taken from the launching intent either as a parcelled bean
 * or as a bare id. With a bean, initViews runs and bindBasicInfo fills the header at once; a full
 * DayliDetailBean is then drawn by renderDetail, and anything else is fetched by id through
 * loadDetail. Share data comes from the bean's own share or from a JSON query parameter in its
 * URL. Clicks on favor, join and tag chips send API requests or open other screens, and
 * joinActivityById stores activityId before login or requestJoin.
 */
package com.sylavio.cc.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.activity.base.BaseActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiPath;
import com.sylavio.cc.api.RequestParams;
import com.sylavio.cc.util.CommonUtil;
import com.sylavio.cc.util.DataFormatException;
import com.sylavio.cc.util.DateFormatUtil;
import com.sylavio.cc.util.DetailWebViewClient;
import com.sylavio.cc.util.DownloadHandler;
import com.sylavio.cc.util.ImageOptions;
import com.sylavio.cc.util.LoginUtil;
import com.sylavio.cc.util.ScreenUtil;
import com.sylavio.cc.util.ToastUtil;
import com.sylavio.cc.dialog.LoadingDialog;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.model.DayliDetailBean;
import com.sylavio.cc.model.DayliTopicBean;
import com.sylavio.cc.model.ShareBean;
import com.sylavio.dayli.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 单品/白菜价详情
 * 
 * 
 */
public class BuyDetailActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * The selected state mirrors whether the deal id is in the "localfavor" preference set, and it
     * blocks a second favor request.
     */
    TextView favorView;
    private ImageView photoView, bbLogoView;
    private TextView titleView, cometypeView, inforView, dollarsView, saveMoneyView;
    private ListView goodsListView, themeListView;
    private WebView detailWebView;
    private View joinButton;
    private FlowLayout tagFlowLayout;
    /**
     * Set in onCreate only when the intent bean is a DayliDetailBean; while it is null, a favor
     * click shows a failure toast and a join click finishes the screen.
     */
    DayliDetailBean detailBean;
    /**
     * The id sent as "id" to the detail API.
     */
    String goodId;

    /**
     * At most one dialog is kept, because loadDetail closes the previous dialog before showing a
     * new one.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved under the keys "goodbean" and "goodid".
        outState.putParcelable("goodbean", detailBean);
        outState.putString("goodid", goodId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_buydetail, false);
        setTitleText("商品详情");

        // A "bean" extra lets the header fill before any network call.
        if (getIntent().hasExtra("bean"))
        {
            DayliBean dayliBean = getIntent().getParcelableExtra("bean");
            // A plain DayliBean still supplies the id, title, share data and URL, so only its
            // detail is loaded later by id.
            if (dayliBean instanceof DayliDetailBean)
            {
                detailBean = (DayliDetailBean) dayliBean;
            }

            if (dayliBean.share != null)
            {
                setShareBean(dayliBean.share);
                updateShareContent(dayliBean.share.content);
            }

            // This runs after the bean's own share, so share data parsed from the URL replaces it.
            handleShareUrl(dayliBean.url);

            goodId = dayliBean.id;
            initViews();
            bindBasicInfo(dayliBean);
        }
        else if (getIntent().hasExtra("id"))
        {
            goodId = getIntent().getStringExtra("id");
        }

        // Without a bean the "id" extra is needed, and an empty id closes the screen.
        if (TextUtils.isEmpty(goodId) && detailBean == null)
        {
            finish();
            return;
        }

        setRightButton(R.drawable.actionbar_share, new BuyDetailShareListener(this));

        // The bean branch already called initViews, so this call makes sure the views also exist
        // on the id-only path.
        if (!getIntent().hasExtra("bean"))
        {
            initViews();
        }

        if (detailBean != null)
        {
            renderDetail();
        }
        else
        {
            loadDetail();
        }
    }

    /**
     * Fills the header fields that list and detail beans share; initViews must have run first.
     */
    private void bindBasicInfo(DayliBean data)
    {
        titleView.setText(data.title);
        String nowDate = DateFormatUtil.format("MM月dd日", System.currentTimeMillis());
        String date;
        try
        {
            // data.time is in seconds, so it is multiplied by 1000 to get milliseconds; an
            // unparseable or null value falls back to the current time.
            date = DateFormatUtil.format("MM月dd日HH:mm", Long.parseLong(data.time) * 1000);
        }
        catch (Exception e)
        {
            date = DateFormatUtil.format("MM月dd日HH:mm", System.currentTimeMillis());
        }
        // A time from today shows only its clock part, so nowDate followed by "14:30" becomes
        // "14:30"; other days keep everything up to and including "日" and drop the time.
        if (date.startsWith(nowDate))
        {
            date = date.replace(nowDate, "");
        }
        else
        {
            date = date.substring(0, date.indexOf("日") + 1);
        }
        // Builds an info line such as "mall topic | 14:30"; the topic and its space are left out
        // when the topic is empty.
        inforView.setText(data.mall + (TextUtils.isEmpty(data.topic) ? "" : (" " + data.topic)) + " | " + date);

        // With no price, priceDesc is shown in smaller text and the struck-through original price
        // is hidden.
        if (TextUtils.isEmpty(data.price))
        {
            saveMoneyView.setVisibility(View.GONE);
            dollarsView.setText(data.priceDesc);
            dollarsView.setTextSize(16);
        }
        else
        {
            saveMoneyView.setVisibility(View.VISIBLE);
            dollarsView.setTextSize(18);
            // An empty original price becomes "0", so that field shows "￥0.00".
            if (TextUtils.isEmpty(data.originalPrice))
                data.originalPrice = "0";

            try
            {
                // A numeric price is formatted to two decimals, so "12.5" becomes "￥12.50";
                // non-numeric text is shown as it is.
                double price = Double.valueOf(data.price);
                dollarsView.setText("￥" + String.format("%.2f", price));
            }
            catch (NumberFormatException e)
            {
                dollarsView.setText(data.price);
            }

            try
            {
                double marketPrice = Double.valueOf(data.originalPrice);
                saveMoneyView.setText("￥" + String.format("%.2f", marketPrice));
            }
            catch (NumberFormatException e)
            {
                saveMoneyView.setText(data.originalPrice);
            }
        }

        // OR-ing the flag adds the strike-through and keeps the paint's other flags.
        saveMoneyView.getPaint().setFlags(saveMoneyView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        if (TextUtils.isEmpty(data.comeType))
        {
            cometypeView.setVisibility(View.GONE);
        }
        else
        {
            cometypeView.setVisibility(View.VISIBLE);
            cometypeView.setText(data.comeType);
            // The selected state is false only when the come type is exactly "白菜价".
            cometypeView.setSelected(!"白菜价".equals(data.comeType));
        }
    }

    /**
     * Looks up the views, wires their listeners, and derives the photo size and paddings from
     * ScreenUtil.getScale().
     */
    private void initViews()
    {
        photoView = (ImageView) findViewById(R.id.photo);
        bbLogoView = (ImageView) findViewById(R.id.bblogo);
        titleView = (TextView) findViewById(R.id.title);
        inforView = (TextView) findViewById(R.id.infor);
        dollarsView = (TextView) findViewById(R.id.dollars);
        saveMoneyView = (TextView) findViewById(R.id.savemoney);
        goodsListView = (ListView) findViewById(R.id.listview1);
        themeListView = (ListView) findViewById(R.id.themelist);
        detailWebView = (WebView) findViewById(R.id.detailview);
        detailWebView.setWebViewClient(new DetailWebViewClient(true));
        detailWebView.setDownloadListener(new DownloadHandler(this));
        favorView = (TextView) findViewById(R.id.favor);
        joinButton = findViewById(R.id.join_btn);
        cometypeView = (TextView) findViewById(R.id.cometype);
        tagFlowLayout = (FlowLayout) findViewById(R.id.flowlayout);

        favorView.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        themeListView.setOnItemClickListener(new ThemeItemClickListener(this));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
        // The photo is a square of 40 × scale pixels and pad is a tenth of that; at scale 3.0 the
        // photo is 120 px, pad is 12 px, and the goods layout's bottom padding is 6 px.
        double photoWidth = 40.0 * ScreenUtil.getScale();
        params.width = (int) photoWidth;
        params.height = (int) photoWidth;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        photoView.setLayoutParams(params);

        View goodslayout = findViewById(R.id.goodslayout);
        View tagslayout = findViewById(R.id.tagslayout);
        int pad = (int) (photoWidth / 10);
        goodslayout.setPadding(pad, 0, pad, pad / 2);
        goodsListView.setPadding(pad, pad, pad, 0);
        View emptyView = findViewById(R.id.emptyview2);
        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) emptyView.getLayoutParams();
        lp.setMargins(pad, pad, pad, 0);
        emptyView.setLayoutParams(lp);
        tagslayout.setPadding(pad, 0, pad, pad);
    }

    final void loadDetail()
    {
        if (loadingDialog != null)
        {
            loadingDialog.close();
            loadingDialog = null;
        }

        loadingDialog = LoadingDialog.show(this, "加载中...");

        RequestParams params = new RequestParams();
        params.put("id", goodId);
        // DetailLoadCallback receives this activity and handles the response.
        ApiClient.request(ApiPath.GOODS_DETAIL, params, new DetailLoadCallback(this));
    }

    /**
     * Reads the "all_free_json" query parameter, decodes it with CommonUtil.decode, and parses its
     * "share" object. A parse or decode failure, or a non-object value, is only printed and leaves
     * the current share data unchanged.
     */
    private void handleShareUrl(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            Uri origin = Uri.parse(url);
            String shareString = origin.getQueryParameter("all_free_json");
            if (!TextUtils.isEmpty(shareString))
            {
                try
                {
                    JSONObject json = (JSONObject) new JSONTokener(CommonUtil.decode(shareString)).nextValue();
                    if (json != null)
                    {
                        JSONObject itemJson = json.optJSONObject("share");
                        ShareBean item = new ShareBean(itemJson);
                        setShareBean(item);
                        updateShareContent(item.content);
                    }
                }
                catch (ClassCastException e)
                {
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (DataFormatException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills every detail view from detailBean and does nothing while detailBean is null.
     */
    final void renderDetail()
    {
        if (detailBean != null)
        {
            bindBasicInfo(detailBean);
            ImageLoader il = ImageLoader.getInstance();
            if (!TextUtils.isEmpty(detailBean.imageUrl))
            {
                photoView.setVisibility(View.VISIBLE);
                il.displayImage(detailBean.imageUrl, photoView, ImageOptions.create(R.mipmap.default_400_400, false,
                        ImageScaleType.EXACTLY, Bitmap.Config.ARGB_8888));
            }
            else
            {
                photoView.setVisibility(View.GONE);
            }
            il.displayImage(detailBean.logoUrl, bbLogoView, ImageOptions.create(0, false));

            // An empty coupon list hides both the list and the emptyview2 spacer that goes with
            // it.
            if (detailBean.coupons.isEmpty())
            {
                goodsListView.setVisibility(View.GONE);
                findViewById(R.id.emptyview2).setVisibility(View.GONE);
            }
            else
            {
                goodsListView.setVisibility(View.VISIBLE);
                findViewById(R.id.emptyview2).setVisibility(View.VISIBLE);
                goodsListView.setAdapter(new CouponAdapter(this, this, detailBean.coupons, R.layout.layout_buycoupon));
            }

            detailWebView.loadUrl(detailBean.detailUrl);

            // The theme list holds topicList first, then the bean's topic wrapped as a
            // DayliTopicBean, then relatedList. The adapter is set only when the list is
            // non-empty.
            List goods = new ArrayList(detailBean.topicList);
            if (!TextUtils.isEmpty(detailBean.topic))
            {
                goods.add(new DayliTopicBean(detailBean.topic));
            }
            goods.addAll(detailBean.relatedList);
            if (!goods.isEmpty())
            {
                themeListView.setAdapter(new ThemeListAdapter(this, this, goods, R.layout.layout_themelist));
            }

            if (detailBean.tags != null && !detailBean.tags.isEmpty())
            {
                tagFlowLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.labels).setVisibility(View.VISIBLE);
                // Clearing the chips first stops a second render from adding duplicates.
                tagFlowLayout.removeAllViews();
                LayoutInflater flater = LayoutInflater.from(this);
                FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin1 = CommonUtil.dpToPx(this, 8);
                int margin2 = CommonUtil.dpToPx(this, 5);
                // One LayoutParams instance with 8 dp side and 5 dp vertical margins is shared by
                // all chips.
                lp.setMargins(margin1, margin2, margin1, margin2);
                for (int i = 0, size = detailBean.tags.size(); i < size; i++)
                {
                    TextView childView = (TextView) flater.inflate(R.layout.adapter_searchtag3, null);
                    String label = detailBean.tags.get(i);
                    childView.setText(label);
                    childView.setOnClickListener(this);
                    // The label stored as the tag is what the R.id.sort case of onClick passes to
                    // the search screen.
                    childView.setTag(label);
                    tagFlowLayout.addView(childView, lp);
                }
            }
            else
            {
                findViewById(R.id.labels).setVisibility(View.GONE);
                tagFlowLayout.setVisibility(View.GONE);
            }

            // favor
            Set<String> localFavor = PreferenceManager.getDefaultSharedPreferences(this).getStringSet("localfavor",
                    new HashSet<String>());
            // The favor state comes only from the local preference set, not from the server.
            if (localFavor.contains(detailBean.id))
            {
                favorView.setSelected(true);
            }
            else
            {
                favorView.setSelected(false);
            }
            favorView.setText(detailBean.favorCount + "个值");
        }
    }

    @Override
    protected void startTask()
    {
        // Runs BuyDetailTask with argument 2 on the thread pool, so it does not wait behind the
        // serial AsyncTask queue.
        new BuyDetailTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
    }

    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
        case R.id.favor:
            if (detailBean == null)
            {
                ToastUtil.showFailure("操作失败");
                break;
            }

            // A favor request is sent only when the view is not already selected; FavorCallback
            // handles the result.
            if (!favorView.isSelected())
            {
                RequestParams params = new RequestParams();
                params.put("id", detailBean.id);
                ApiClient.request(ApiPath.GOODS_FAVOR, params, new FavorCallback(this));
            }

            break;
        case R.id.join_btn:
            if (detailBean == null)
            {
                finish();
                break;
            }

            // When parseJumpUrl returns null, the raw deal URL opens in WebRedirectActivity with
            // "dayli"; otherwise the parsed URL goes to CommonUtil.openUrl.
            String joinUrl = CommonUtil.parseJumpUrl(detailBean.url);
            if (joinUrl == null)
            {
                WebRedirectActivity.start(this, detailBean.url, "dayli");
            }
            else
            {
                CommonUtil.openUrl((Activity) this, joinUrl, (Map) null);
            }
            break;
        case R.id.sort:
            // 搜索
            BuySearchActivity.start(this, (String) v.getTag());
            break;
        default:
            break;
        }
    }

    /**
     * Stores the id in activityId, then either starts login with request code 9882 or, if the user
     * is already logged in, calls requestJoin directly.
     */
    public void joinActivityById(String id)
    {
        if (TextUtils.isEmpty(id))
        {
            ToastUtil.show("非法参数:id为空");
        }
        else
        {
            this.activityId = id;
            if (!LoginUtil.isLogin())
            {
                LoginUtil.login(this, 9882);
            }
            else
            {
                requestJoin();
            }
        }
    }

    /**
     * Starts the same task as startTask but with argument 4. If the executor rejects it, a "再试一次"
     * toast is shown instead of the exception propagating.
     */
    final void retryLoad()
    {
        try
        {
            new BuyDetailTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 4);
        }
        catch (RejectedExecutionException e)
        {
            e.printStackTrace();
            ToastUtil.show("再试一次");
        }
    }

    /**
     * Does nothing while activityId is empty; otherwise it sends the join request with
     * activity_type "0" and lets JoinCallback handle the reply.
     */
    final void requestJoin()
    {
        if (!TextUtils.isEmpty(activityId))
        {
            RequestParams params = new RequestParams();
            params.put("activity_id", activityId);
            params.put("activity_type", "0");
            ApiClient.request(ApiPath.JOIN_ACTIVITY, params, new JoinCallback(this));
        }
    }

}
