/*
 * Shows daily product items two per list row, each row holding a left card and a right card bound
 * from consecutive list entries. getView maps row r to entries 2r and 2r+1, loads images through
 * the shared ImageLoader, fills in title, price, rebate and free-shipping tag, and wires taps on
 * each card. A tap records the view, then either opens the item by its Taobao item id or, without
 * one, logs a stat event and decodes a JSON payload from the item's link to open the Alibaba SDK
 * web view activity. pageType and ellipsize are read during binding and clicks, so set them before
 * the list renders.
 */
package com.sylavio.cc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.ui.web.AliSdkWebViewProxyActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.DailyRecordUtils;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.view.SelectableRoundedImageView;
import com.sylavio.cc.view.TailTextView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 返利页面的布局
 */
public class RebateAdapter extends BaseAdapter {

    private final Context context;
    private List<DayliBean> mListData;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions;
    /**
     * Only the value 1 changes behaviour: on card taps it copies a stored preference value before
     * the click is recorded.
     */
    private int pageType = 0;
    /**
     * When true, each card's tail view truncates at the end; when false, ellipsizing is turned
     * off.
     */
    private boolean ellipsize = false;


    public RebateAdapter(Context context, List<DayliBean> datas,
                         Bitmap.Config bitmapConfig) {
        this.context = context;
        this.mListData = datas;
        inflater = LayoutInflater.from(RebateAdapter.this.context);
        // Both cards share these options, with default_180_162 as placeholder, exact scaling and
        // the bitmap config passed in.
        imageOptions = ImageLoaderUtils.createDisplayOptions(
                R.mipmap.default_180_162, true, 0, ImageScaleType.EXACTLY,
                bitmapConfig);
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setEllipsize(boolean ellipsize) {
        this.ellipsize = ellipsize;
    }

    @Override
    public int getCount() {

        // Row count is the item count halved and rounded up: 1 item gives 1 row, 5 items give 3
        // rows (5/2+1), and 4 items give 2 rows; null or empty data gives 0.
        int currentPageSize = 0;

        if (mListData != null) {
            if (mListData.size() == 1) {
                currentPageSize = 1;
            } else if (mListData.size() > 1 && mListData.size() % 2 == 1) {
                currentPageSize = mListData.size() / 2 + 1;
            } else if (mListData.size() % 2 == 0) {
                currentPageSize = mListData.size() / 2;
            }
        }

        return currentPageSize;

    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RebateViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_rebate, null);
            viewHolder = new RebateViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RebateViewHolder) convertView.getTag();
        }

        // 每行显示两个商品
        final int constBasePos = position * 2 + 1;
        final int listSize = mListData.size();

        final DayliBean bean = mListData.get(constBasePos - 1);
        // The right card is empty only on the last row of an odd count. For example, with 5 items,
        // row 2 gives constBasePos 5, which is not below 5, so bean2 is null.
        final DayliBean bean2 = constBasePos<listSize?mListData.get(constBasePos):null;

        // ----------------------------------------
        // 下载图片
        // ----------------------------------------
        if (!TextUtils.isEmpty(bean.imageUrl)
                && !bean.imageUrl.equals(viewHolder.image
                .getTag(R.id.imageloader_img_id))) {
            // The image is requested only when the URL differs from the one held in the view's
            // imageloader_img_id tag, so a recycled row rebound to the same item does not load the
            // picture again.
            imageLoader.displayImage(bean.imageUrl, viewHolder.image, imageOptions);
        } else if (TextUtils.isEmpty(bean.imageUrl)) {
            // With no URL, any pending load is cancelled and the tag cleared before the
            // placeholder is set, so a late download cannot overwrite the placeholder and the next
            // non-empty URL loads again.
            imageLoader.cancelDisplayTask(viewHolder.image);
            viewHolder.image.setTag(R.id.imageloader_img_id, null);
            viewHolder.image.setImageResource(R.mipmap.default_180_162);
        }

        if (bean2 == null) {
            // INVISIBLE rather than GONE keeps the empty slot's space in the row's layout.
            viewHolder.card2.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.card2.setVisibility(View.VISIBLE);
        }
        // ----------------------------------------
        // 设置商品名字
        // ----------------------------------------
        if (ellipsize) {
            viewHolder.tailView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            viewHolder.tailView.setEllipsize(null);
        }
        viewHolder.title.setTailView(viewHolder.tailView);
        viewHolder.title.setText(bean.title);

        // ----------------------------------------
        // 设置商品折扣
        // ----------------------------------------
        if (TextUtils.isEmpty(bean.price)) {
            // The discount view shows the price with a yuan sign and the price view shows the
            // rebate text; each falls back to 0.0 when its field is empty.
            viewHolder.discount.setText("0.0");
        } else {
            viewHolder.discount.setText("￥" + bean.price);
        }

        // ----------------------------------------
        // 设置商品价格
        // ----------------------------------------
        if (TextUtils.isEmpty(bean.rebate)) {
            viewHolder.price.setText("0.0");
        } else {
            viewHolder.price.setText(bean.rebate);
        }

        // ----------------------------------------
        // 设置标签
        // ----------------------------------------
        if ("1".equals(bean.freeShipping)) {
            // Only the exact string 1 shows the free-shipping tag; any other value, including
            // null, hides it.
            viewHolder.shippingTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.shippingTag.setVisibility(View.GONE);
        }

        // The right card's fields are rebound only when a second entry exists; otherwise the
        // invisible card keeps whatever a recycled row last showed.
        if (listSize > 1 && bean2 != null) {
            // -----------------------------------------
            // 下载图片 1
            // ----------------------------------------
            if (!TextUtils.isEmpty(bean2.imageUrl)
                    && !bean2.imageUrl.equals(viewHolder.image2
                    .getTag(R.id.imageloader_img_id))) {

                imageLoader.displayImage(bean2.imageUrl, viewHolder.image2,
                        imageOptions);
            } else if (TextUtils.isEmpty(bean2.imageUrl)) {
                imageLoader.cancelDisplayTask(viewHolder.image2);
                viewHolder.image2.setTag(R.id.imageloader_img_id, null);
                viewHolder.image2.setImageResource(R.mipmap.default_180_162);
            }

            // ----------------------------------------
            // 设置商品名字 1
            // ----------------------------------------
            if (ellipsize) {
                viewHolder.tailView2.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                viewHolder.tailView2.setEllipsize(null);
            }
            viewHolder.title2.setTailView(viewHolder.tailView2);
            viewHolder.title2.setText(bean2.title);

            // ----------------------------------------
            // 设置商品折扣1
            // ----------------------------------------
            if (TextUtils.isEmpty(bean2.price)) {
                viewHolder.discount2.setText("0.0");
            } else {
                viewHolder.discount2.setText("￥" + bean2.price);
            }

            // ----------------------------------------
            // 设置商品价格1
            // ----------------------------------------
            if (TextUtils.isEmpty(bean2.rebate)) {
                viewHolder.price2.setText("0.0");
            } else {
                viewHolder.price2.setText(bean2.rebate);
            }

            // ----------------------------------------
            // 设置标签
            // ----------------------------------------
            if ("1".equals(bean2.freeShipping)) {
                viewHolder.shippingTag2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.shippingTag2.setVisibility(View.GONE);
            }

        }

        // ----------------------------------------
        // 设置商品点击
        // ----------------------------------------

        viewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Before recording, a page type of 1 copies the preference stored under
                // TKID_CBPKEY into TKID_OPEN_KEY, or null if none is stored.
                VdsAgent.onClick(this, v);
                //商品点击记录
                if (pageType == 1) {
                    //商品点击查询标识
                    ConfigValues.getPrefs().edit().putString("TKID_OPEN_KEY", ConfigValues.getPrefs().getString("TKID_CBPKEY", null)).apply();
                }
                DailyRecordUtils.recordActivityView(bean.id);
                LogUtils.logDebug("============1111111111111请求的商品id" + bean.id);
                // Items without a Taobao item id log a stat record and are opened through their
                // link's JSON payload; items with one open the Taobao detail directly, which needs
                // the context to be an Activity.
                if (TextUtils.isEmpty(bean.taobaoItemId)) {
                    ApiClient.recordEventType1(context, CommerceHelper
                            .createStatRecord("2", bean.id, "list", "0"));
                    analysisGoodsUrl(bean);
                } else {
                    CommerceHelper.openTaobaoDetail((Activity) context, bean.taobaoItemId,
                            null);
                }

            }
        });

        // --------------------------------------------
        // 商品点击记录
        // --------------------------------------------
        if (listSize > 1) {
            // This listener is attached only when the data has more than one entry, and it repeats
            // the left card's tap flow for bean2.
            viewHolder.card2.setOnClickListener(new View.OnClickListener() {
                 @Override
                 @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);

                    //商品点击记录
                    if (pageType == 1) {
                        //商品点击查询标识
                        ConfigValues.getPrefs().edit().putString("TKID_OPEN_KEY", ConfigValues.getPrefs().getString("TKID_CBPKEY", null)).apply();
                    }
                     DailyRecordUtils.recordActivityView(bean2.id);
                     LogUtils.logDebug("============22222222222222请求的 商品id" + bean2.id);

                     if (TextUtils.isEmpty(bean2.taobaoItemId)) {
                         ApiClient.recordEventType1(context, CommerceHelper
                                 .createStatRecord("2", bean2.id, "list", "0"));
                         analysisGoodsUrl(bean2);
                     } else {
                         CommerceHelper.openTaobaoDetail(
                                 (Activity) context, bean2.taobaoItemId, null);
                     }

                }
            });
        }

        return convertView;

    }


    /**
     * 对商品链接进行解析
     */
    private void analysisGoodsUrl(DayliBean dayliBean) {
        String result = null;
        String url = dayliBean.link;
        // Reads the all_free_json query parameter from the item link. Uri.parse throws
        // NullPointerException on a null link, and getQueryParameter throws
        // UnsupportedOperationException for non-hierarchical URIs. Both are reported to the
        // analytics service with the link as the message, and result stays null, so nothing opens.
        try {
            Uri uri = Uri.parse(url);
            result = uri.getQueryParameter("all_free_json");
        } catch (UnsupportedOperationException e) {
            MobclickAgent.reportError(context, new UnsupportedOperationException(url));
        } catch (NullPointerException e) {
            MobclickAgent.reportError(context, new NullPointerException(url));
        }

        // A payload made only of digits is skipped; otherwise the commerce helper decodes it and
        // the result is parsed as JSON.
        if (result != null && !TextUtils.isDigitsOnly(result)) {
            try {
                final JSONObject jsonObject = (JSONObject) new JSONTokener(CommerceHelper.decodeShareJson(result)).nextValue();
                if (jsonObject != null) {
                    //json 数据解析
                    String taoUrl = jsonObject.optString("tao_url", null);
                    // A missing, empty or 0 tao_url leaves the tap without effect; a usable one
                    // first saves the payload as share config, then opens the SDK web view.
                    if (!TextUtils.isEmpty(taoUrl) && !"0".equals(taoUrl)) {
                        CommerceHelper.saveShareConfig(jsonObject);
                        LogUtils.logDebug("=====================页面跳转啦+tao_url" + taoUrl);
                        //跳转到阿里百川SDK 的
                        StartAliWebActivity(taoUrl, dayliBean.title, dayliBean.rebate, dayliBean.price, dayliBean.id);
                    }
                }
            } catch (JSONException e) {
                // Parse failures and ToastException from the helper calls are only printed, so the
                // tap silently does nothing.
                e.printStackTrace();
            } catch (ToastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 跳转开启阿里sdk界面
     */
    private void StartAliWebActivity(String tao_url, String titles, String Price, String discount, String code) {
        // The call site passes rebate into the Price parameter and price into discount, so the
        // extras keys rebate and price still carry the item's rebate and price fields.
        Intent intent = new Intent(context, AliSdkWebViewProxyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", tao_url);
        bundle.putString("title", titles);
        bundle.putString("rebate", Price);
        bundle.putString("price", discount);
        bundle.putString("id", code);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Holds both cards' views for one row; they are looked up once per inflated row and kept as
     * the row's tag.
     */
    public class RebateViewHolder {

        private LinearLayout card;

        private ImageView image;
        private TextView shippingTag;
        private TailTextView title;
        private TextView tailView;
        private TextView discount;
        private TextView price;

        private LinearLayout card2;

        private ImageView image2;
        private TextView shippingTag2;
        private TailTextView title2;
        private TextView tailView2;
        private TextView discount2;
        private TextView price2;

        public RebateViewHolder(View v) {
            // -----------------------------------------
            // 第一个Card
            // ----------------------------------------
            card = (LinearLayout) v.findViewById(R.id.lv_card);

            // The image views are cast to the rounded image view class, so the layout must use
            // that type for img_pro and img_pro_2.
            image = (SelectableRoundedImageView) v
                    .findViewById(R.id.img_pro);
            shippingTag = (TextView) v.findViewById(R.id.tv_baoyou);

            // title is the tail-aware text view, and tailView is the plain text view linked to it
            // during binding.
            title = (TailTextView) v.findViewById(R.id.tv1_proName);
            tailView = (TextView) v.findViewById(R.id.tv_proName);

            discount = (TextView) v.findViewById(R.id.tv_discount);
            price = (TextView) v.findViewById(R.id.tv_price);

            // -----------------------------------------
            // 第二个Card
            // ----------------------------------------
            card2 = (LinearLayout) v.findViewById(R.id.lv_card_2);
            image2 = (SelectableRoundedImageView) v.findViewById(R.id.img_pro_2);
            shippingTag2 = (TextView) v.findViewById(R.id.tv_baoyou_2);

            title2 = (TailTextView) v.findViewById(R.id.tv2_proName);
            tailView2 = (TextView) v.findViewById(R.id.tv_proName_2);

            discount2 = (TextView) v.findViewById(R.id.tv_discount_2);
            price2 = (TextView) v.findViewById(R.id.tv_price_2);

        }
    }

}
