/*
 * Binds a list of DayliBean items into rows of two product cards for a ListView, so getCount
 * reports rows and getView maps row r to items 2r and 2r+1. Each getView call reuses or inflates a
 * layout_produce row with its CabbagePriceViewHolder and loads both cards' images through the
 * shared ImageLoader. It then fills the price, coupon, seller and tag views and attaches fresh
 * click listeners that capture the bound beans. The pageType and ellipsize setters only change
 * state read at the next bind or click, so callers set them before the list redraws. A click
 * either opens the item inside the app or passes taobaoItemId to CommerceHelper.openTaobaoDetail,
 * using the context as an Activity.
 */
package com.sylavio.cc.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.DailyRecordUtils;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.view.SelectableRoundedImageView;
import com.sylavio.cc.view.TailTextView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

/**
 * 双列商品列表，每行显示两个商品
 */
public class CabbagePriceAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<DayliBean> mListData;
    private final Context context;
    /**
     * Shared singleton loader; Universal Image Loader must have been initialised before the first
     * displayImage call.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in the constructor and used for every card image, with default_180_162 as the
     * placeholder and the caller's Bitmap.Config.
     */
    private DisplayImageOptions imageOptions;
    /**
     * Only the value 1 changes behaviour: clicks then copy the TKID_CBPKEY preference into
     * TKID_OPEN_KEY before navigating.
     */
    private int pageType = 0;
    /**
     * Read on every bind, so a change reaches rows only as they are rebound.
     */
    private boolean ellipsize = false;

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setEllipsize(boolean ell) {
        this.ellipsize = ell;
    }

    /**
     * The context is cast to Activity when a card is clicked, so it must be an Activity even
     * though the parameter only asks for a Context.
     */
    public CabbagePriceAdapter(Context context, List<DayliBean> mListData, Bitmap.Config config) {
        this.context = context;
        this.mListData = mListData;
        inflater = LayoutInflater.from(this.context);

        //设置图片属性
        imageOptions = ImageLoaderUtils.createDisplayOptions(R.mipmap.default_180_162, true, 0, ImageScaleType.EXACTLY, config);
    }

    /**
     * Counts rows of two, rounding up: 5 items give 5/2+1 = 3 rows, 4 items give 2, 1 item gives
     * 1, and a null or empty list gives 0.
     */
    @Override
    public int getCount() {
        int size = 0;
        if (mListData != null) {
            if (mListData.size() == 1) {
                size = 1;
            } else if (mListData.size() > 1 && mListData.size() % 2 == 1) {
                size = (mListData.size() / 2) + 1;
            } else if (mListData.size() % 2 == 0) {
                size = (mListData.size() / 2);
            }
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds both cards' views for one row, looked up once per inflated row; unsuffixed fields
     * belong to the left card and 2-suffixed ones to the right. discount and rebatePrice on the
     * left, and discount2 and price2 on the right, hold the current and crossed-out prices.
     */
    public class CabbagePriceViewHolder {
        private ImageView image;
        private TextView name;
        private TailTextView tailName;
        private TextView discount;
        private TextView rebatePrice;
        private TextView shop;
        private TextView ticket;
        private TextView baoyou;
        private TextView noPrice;
        private LinearLayout cardLayout;
        private TextView other;

        private ImageView image2;
        private TextView name2;
        private TailTextView tailName2;
        private TextView discount2;
        private TextView price2;
        private TextView shop2;
        private TextView ticket2;
        private TextView baoyou2;
        private TextView noPrice2;
        private LinearLayout cardLayout2;
        private TextView other2;

        private View newTag1;
        private TextView couponValue1, couponSave1;
        private View newTag2;
        private TextView couponValue2, couponSave2;

        public CabbagePriceViewHolder(View v) {
            image = (SelectableRoundedImageView) v.findViewById(R.id.img_pro);
            name = (TextView) v.findViewById(R.id.tv_proName);
            tailName = (TailTextView) v.findViewById(R.id.tv1_proName);
            discount = (TextView) v.findViewById(R.id.tv_discount);
            rebatePrice = (TextView) v.findViewById(R.id.total_rebate_price);
            shop = (TextView) v.findViewById(R.id.tv_shop);
            ticket = (TextView) v.findViewById(R.id.tv_ticket);
            baoyou = (TextView) v.findViewById(R.id.tv_baoyou);
            noPrice = (TextView) v.findViewById(R.id.tv_noPrice);
            cardLayout = (LinearLayout) v.findViewById(R.id.lv_card);
            other = (TextView) v.findViewById(R.id.tv_other);

            image2 = (SelectableRoundedImageView) v.findViewById(R.id.img_pro_2);
            name2 = (TextView) v.findViewById(R.id.tv_proName_2);
            tailName2 = (TailTextView) v.findViewById(R.id.tv2_proName);
            discount2 = (TextView) v.findViewById(R.id.tv_discount_2);
            price2 = (TextView) v.findViewById(R.id.tv_price_2);
            shop2 = (TextView) v.findViewById(R.id.tv_shop_2);
            ticket2 = (TextView) v.findViewById(R.id.tv_ticket_2);
            baoyou2 = (TextView) v.findViewById(R.id.tv_baoyou_2);
            noPrice2 = (TextView) v.findViewById(R.id.tv_noPrice_2);
            cardLayout2 = (LinearLayout) v.findViewById(R.id.lv_card_2);
            other2 = (TextView) v.findViewById(R.id.tv_other_2);

            newTag1 = v.findViewById(R.id.tag_new1);
            couponValue1 = (TextView) v.findViewById(R.id.coupon_value1);
            couponSave1 = (TextView) v.findViewById(R.id.coupon_save1);

            newTag2 = v.findViewById(R.id.tag_new2);
            couponValue2 = (TextView) v.findViewById(R.id.coupon_value2);
            couponSave2 = (TextView) v.findViewById(R.id.coupon_save2);

        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CabbagePriceViewHolder holder = null;
        if (convertView == null) {
            // With a null parent the layout root's layout_ attributes are not applied to the row.
            convertView = inflater.inflate(R.layout.layout_produce, null);
            holder = new CabbagePriceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CabbagePriceViewHolder) convertView.getTag();
        }

        // Row r covers items 2r and 2r+1: for row 2, realPos is 5, bean is item 4 and bean2 is
        // item 5, which exists only when the list has at least 6 items.
        int realPos = 2 * position + 1;
        final int count = mListData.size();
        final DayliBean bean = mListData.get(realPos - 1);

        DayliBean bean2 = null;
        if (realPos < count) {
            bean2 = mListData.get(realPos);
        }

        // Loading is skipped when the view's imageloader_img_id tag already holds bean.imageUrl, so
        // rebinding the same row does not reload and flicker. An empty bean.imageUrl shows the
        // default image.
        if (!TextUtils.isEmpty(bean.imageUrl) && !bean.imageUrl.equals(holder.image.getTag(R.id.imageloader_img_id))) { //防抖
            imageLoader.displayImage(bean.imageUrl, holder.image, imageOptions);
        } else if (TextUtils.isEmpty(bean.imageUrl)) {
            imageLoader.cancelDisplayTask(holder.image);
            holder.image.setTag(R.id.imageloader_img_id, null);
            holder.image.setImageResource(R.mipmap.default_180_162);
        }

        // INVISIBLE rather than GONE keeps the empty right slot's space on the last row of an
        // odd-length list.
        if (bean2 == null) {
            holder.cardLayout2.setVisibility(View.INVISIBLE);
        } else {
            holder.cardLayout2.setVisibility(View.VISIBLE); //复用时需恢复可见
        }

        // Set on every bind because a recycled row keeps whatever ellipsize the previous item
        // left.
        if (ellipsize) {
            holder.name.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            holder.name.setEllipsize(null);
        }
        holder.tailName.setTailView(holder.name);
        holder.tailName.setText(bean.title);

        // Only the exact string "1" in couponFlag shows the new tag with couponValue and noPriceText. Any other value,
        // including null, takes the price layout.
        if ("1".equals(bean.couponFlag)) {
            holder.newTag1.setVisibility(View.VISIBLE);
            holder.couponValue1.setText(bean.couponValue);
            holder.couponSave1.setText(bean.noPriceText);
        } else {
            holder.newTag1.setVisibility(View.GONE);
            // Without price, the discount and crossed-out price are hidden and noPrice shows noPriceText
            // instead.
            if(TextUtils.isEmpty(bean.price)){
                holder.discount.setVisibility(View.GONE);
                holder.rebatePrice.setVisibility(View.GONE);
                holder.noPrice.setVisibility(View.VISIBLE);
                holder.noPrice.setText(bean.noPriceText);
            }else {
                holder.discount.setVisibility(View.VISIBLE);
                holder.rebatePrice.setVisibility(View.VISIBLE);
                holder.noPrice.setVisibility(View.GONE);
                if (TextUtils.isEmpty(bean.price)) {
                    holder.discount.setText("");
                } else {
                    holder.discount.setText("￥" + bean.price);
                }

                if (TextUtils.isEmpty(bean.originPrice)) {
                    holder.rebatePrice.setText("");
                } else {
                    holder.rebatePrice.setText("￥" + bean.originPrice);
                }
                // OR-ing keeps the paint's other flags; this file never clears the strike-through
                // flag, so it stays on once set.
                holder.rebatePrice.getPaint().setFlags(holder.rebatePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

        }
        // Seller and note are set outside the coupon branch, so they refresh for every item.
        holder.shop.setText(bean.seller);
        holder.other.setText(bean.sellerNote);

        // Only the string "1" shows the free-shipping tag; the ticket tag below follows the same
        // rule.
        if ("1".equals(bean.freeShipping)) {
            holder.baoyou.setVisibility(View.VISIBLE);
        } else {
            holder.baoyou.setVisibility(View.GONE);
        }

        if ("1".equals(bean.ticket)) {
            holder.ticket.setVisibility(View.VISIBLE);
        } else {
            holder.ticket.setVisibility(View.GONE);
        }

        // 第二个布局数据
        if (count > 1 && bean2 != null) {

            if (!TextUtils.isEmpty(bean2.imageUrl) && !bean2.imageUrl.equals(holder.image2.getTag(R.id.imageloader_img_id))) { //防抖
                imageLoader.displayImage(bean2.imageUrl, holder.image2, imageOptions);
            } else if (TextUtils.isEmpty(bean2.imageUrl)) {
                imageLoader.cancelDisplayTask(holder.image2);
                holder.image2.setTag(R.id.imageloader_img_id, null);
                holder.image2.setImageResource(R.mipmap.default_180_162);
            }

            if (ellipsize) {
                holder.name2.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                holder.name2.setEllipsize(null);
            }
            holder.tailName2.setTailView(holder.name2);
            holder.tailName2.setText(bean2.title);

            if ("1".equals(bean2.couponFlag)) {
                holder.newTag2.setVisibility(View.VISIBLE);
                holder.couponValue2.setText(bean2.couponValue);
                holder.couponSave2.setText(bean2.noPriceText);
            } else {
                holder.newTag2.setVisibility(View.GONE);
            if(TextUtils.isEmpty(bean2.price)){
                holder.discount2.setVisibility(View.GONE);
                holder.price2.setVisibility(View.GONE);
                holder.noPrice2.setVisibility(View.VISIBLE);
                holder.noPrice2.setText(bean2.noPriceText);

            }else {
                holder.discount2.setVisibility(View.VISIBLE);
                holder.price2.setVisibility(View.VISIBLE);
                holder.noPrice2.setVisibility(View.GONE);
                if (TextUtils.isEmpty(bean2.price)) {
                    holder.discount2.setText("");
                } else {
                    holder.discount2.setText("￥" + bean2.price);
                }

                if (TextUtils.isEmpty(bean2.originPrice)) {
                    holder.price2.setText("");
                } else {
                    holder.price2.setText("￥" + bean2.originPrice);
                }
                holder.price2.getPaint().setFlags(
                        holder.price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            }
            holder.shop2.setText(bean2.seller);
            holder.other2.setText(bean2.sellerNote);
            if ("1".equals(bean2.freeShipping)) {
                holder.baoyou2.setVisibility(View.VISIBLE);
            } else {
                holder.baoyou2.setVisibility(View.GONE);
            }

            if ("1".equals(bean2.ticket)) {
                holder.ticket2.setVisibility(View.VISIBLE);
            } else {
                holder.ticket2.setVisibility(View.GONE);
            }
        }

        // A new listener is set on every bind so it captures this row's bean, replacing the one
        // left by the previous item on a recycled view.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // The click is handed to VdsAgent before any navigation.
                VdsAgent.onClick(this, v);
                if (pageType == 1){
                    // commit writes synchronously, so the copied key is stored before the item is
                    // opened.
                    ConfigValues.getPrefs().edit().putString("TKID_OPEN_KEY",ConfigValues.getPrefs().getString("TKID_CBPKEY",null)).commit();
                }
                DailyRecordUtils.recordActivityView(bean.id);
                // An empty taobaoItemId records the list click and opens the item inside the app. Otherwise
                // only taobaoItemId is passed on and no event is recorded.
                if (TextUtils.isEmpty(bean.taobaoItemId)) { // 本地跳转
                    ApiClient.recordEventType1(context, CommerceHelper.createStatRecord("2", bean.id, "list", "0"));
                    // The cast requires the adapter's context to be an Activity.
                    CommerceHelper.openDailyItem((Activity) context, bean);
                } else {
                    CommerceHelper.openTaobaoDetail((Activity) context, bean.taobaoItemId, (Map) null);
                }
            }
        });

        if (count > 1) {
            // bean2 is reassigned above, so it is not effectively final and must be copied into a
            // final local for the anonymous listener to capture it.
            final DayliBean finalBean2 = bean2;
            holder.cardLayout2.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);

                    if(pageType == 1){
                        // apply writes to disk asynchronously but updates the in-memory
                        // preferences at once, unlike the commit in the left card's listener.
                        ConfigValues
                                .getPrefs()
                                .edit()
                                .putString("TKID_OPEN_KEY",ConfigValues.getPrefs().getString("TKID_CBPKEY",null)).apply();
                    }

                    DailyRecordUtils.recordActivityView(finalBean2.id);
                    // Same routing as the left card: an empty taobaoItemId records the list click
                    // and opens the item in the app, otherwise only the detail call and a debug
                    // log follow.
                    if (TextUtils.isEmpty(finalBean2.taobaoItemId)) {
                        ApiClient.recordEventType1(context, CommerceHelper.createStatRecord("2", finalBean2.id, "list", "0"));
                        CommerceHelper.openDailyItem((Activity) context, finalBean2);

                    } else {
                        CommerceHelper.openTaobaoDetail((Activity) context, finalBean2.taobaoItemId, (Map) null);
                        LogUtils.logDebug("====================粉丝福利购");
                    }
                }
            });
        }

        return convertView;
    }

}
