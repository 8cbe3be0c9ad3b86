/*
 * Shows DayliBean products two per row in layout_produce; the second card uses the "_2" view IDs.
 * getCount turns the item count into rows, and getView binds items 2*position and 2*position+1.
 * The right card is hidden on a last row that has no partner. The adapter keeps its own list,
 * filled by the constructor and changed by add, addItem and clear, each of which calls
 * notifyDataSetChanged. A card tap records an analytics entry through ApiClient.saveAnalysis, then
 * opens the item with CommerceHelper.openDailyItem.
 */
package com.sylavio.cc.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.view.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class WorthBuyingFindNewAdapter extends BaseAdapter {

    /**
     * The adapter's own list of items. The constructor copies the given list's elements into it,
     * so later changes to the caller's list are not seen.
     */
    private List<DayliBean> mListData = new ArrayList<>();
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Cast to Activity in the click handlers, so it must be an Activity.
     */
    private final Context context;
    /**
     * Placeholder default_180_162 with EXACTLY scaling, shared by both cards.
     */
    private DisplayImageOptions imageOptions;
    public ArrayList<DayliBean> activities;

    public WorthBuyingFindNewAdapter(Context context, List<DayliBean> activities) {
        this.context = context;
        this.mListData.addAll(activities);
        inflater = LayoutInflater.from(this.context);
        imageOptions = ImageLoaderUtils.createDisplayOptions(R.mipmap.default_180_162,false, ImageScaleType.EXACTLY);
    }

    /**
     * Replaces all items, unlike addItem, which appends.
     */
    public void add(List<DayliBean> activitiesNew) {
        this.mListData.clear();
        this.mListData.addAll(activitiesNew);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing items, so existing rows keep their positions.
     */
    public void addItem(List<DayliBean> activitiesNew) {
        this.mListData.addAll(activitiesNew);
        notifyDataSetChanged();
    }

    public void clear() {
        if(mListData != null ) {
            mListData.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // two products are shown per row
        int count = 0;
        // Rows are size/2 rounded up: 5 items give 5/2+1 = 3 rows, 4 give 2, 1 gives 1, and an
        // empty list gives 0.
        if (mListData != null) {
            if (mListData.size() == 1) {
                count = 1;
            } else if(mListData.size()>1){
                if (mListData.size() % 2 == 1)
                    count = mListData.size() / 2 + 1;
                else if (mListData.size() % 2 == 0)
                    count = mListData.size() / 2;
            }

        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the left item of the row, so position 1 gives item 2.
        return mListData.get(2 * position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemCount = 0;
        PairProductViewHolder holder = null;
        // Inflated only when no recycled row is given; the holder then comes from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_produce, null);
            holder = new PairProductViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (PairProductViewHolder) convertView.getTag();
        }

        // The left image is a square whose side is half the dipToPx value for the screen width
        // minus 20.
        ViewGroup.LayoutParams params = holder.productImage.getLayoutParams();
        int width = CommerceHelper.dipToPx(context, ScreenUtils.getScreenWidth() - 20);
        params.height = width / 2;
        params.width = width / 2;
        holder.productImage.setLayoutParams(params);

        final DayliBean bean;
        final DayliBean bean1;
        // Row position uses items 2*position and 2*position + 1. For example, row 2 shows items 4
        // and 5. The second item is null on the last row when the count is odd.
        itemCount = 2 * (position) + 1;

        bean = mListData.get(itemCount - 1);
        // The right item exists only while itemCount is below the size: with 5 items, row 2 gives
        // itemCount 5, so bean1 is null.
        if (itemCount < mListData.size())
            bean1 = mListData.get(itemCount);
        else
            bean1 = null;
        String url = bean.imageUrl;
        // An empty image URL skips displayImage, so a recycled view keeps the image it had.
        if (!TextUtils.isEmpty(url))
            imageLoader.displayImage(bean.imageUrl, holder.productImage, imageOptions);
        // INVISIBLE keeps the right card's space, so the left card keeps its width and place.
        if(bean1 == null){
            holder.cardLayout2.setVisibility(View.INVISIBLE);
        }else {
            holder.cardLayout2.setVisibility(View.VISIBLE);
        }
        holder.productName.setText(bean.title);
        // A null or empty price hides both price views and shows noPriceText instead.
        if (TextUtils.isEmpty(bean.price)) {
            holder.discountPrice.setVisibility(View.GONE);
            holder.originalPrice.setVisibility(View.GONE);
            holder.noPriceTag.setVisibility(View.VISIBLE);
            String noPriceTagStr = bean.noPriceText;
            holder.noPriceTag.setText(noPriceTagStr);
        } else {
            holder.discountPrice.setVisibility(View.VISIBLE);
            holder.originalPrice.setVisibility(View.VISIBLE);
            holder.noPriceTag.setVisibility(View.GONE);
            if (TextUtils.isEmpty(bean.price)) {
                holder.discountPrice.setText("￥" + "0.0");
            } else {
                holder.discountPrice.setText("￥" + bean.price);
            }

            // A missing original price is shown as "￥0.0".
            if (TextUtils.isEmpty(bean.originPrice)) {
                holder.originalPrice.setText("￥" + "0.0");
            } else {
                holder.originalPrice.setText("￥" + bean.originPrice);
            }
            // Adds strike-through to the existing paint flags and keeps the others.
            holder.originalPrice.setPaintFlags(holder.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        holder.shopName.setText(bean.seller);
        holder.otherText.setText(bean.sellerNote);
        // GONE removes the tag's space, unlike the INVISIBLE used for the hidden right card.
        if (bean.freeShipping.equals("1")) {
            holder.freeShippingTag.setVisibility(View.VISIBLE);
        } else {
            holder.freeShippingTag.setVisibility(View.GONE);
        }
        if (bean.ticket.equals("1")) {
            holder.ticketTag.setVisibility(View.VISIBLE);
        } else {
            holder.ticketTag.setVisibility(View.GONE);
        }

        // This is the params object already sized for the left image, so both images share one
        // LayoutParams instance and one size.
        ViewGroup.LayoutParams params1 = holder.productImage.getLayoutParams();
        int width1 = CommerceHelper.dipToPx(context, ScreenUtils.getScreenWidth() - 20);
        params1.height = width1 / 2;
        params1.width = width1 / 2;
        holder.productImage2.setLayoutParams(params1);

        // When bean1 is null, the right card keeps the texts from an earlier bind, hidden by
        // INVISIBLE.
        if (mListData.size() > 1 && bean1 != null) {
            url = bean1.imageUrl;
            if (!TextUtils.isEmpty(url))
                imageLoader.displayImage(bean1.imageUrl, holder.productImage2, imageOptions);
            holder.productName2.setText(bean1.title);

            if (TextUtils.isEmpty(bean1.price)) {
                holder.discountPrice2.setVisibility(View.GONE);
                holder.originalPrice2.setVisibility(View.GONE);
                holder.noPriceTag2.setVisibility(View.VISIBLE);
                holder.noPriceTag2.setText(bean1.noPriceText);
            } else {
                holder.discountPrice2.setVisibility(View.VISIBLE);
                holder.originalPrice2.setVisibility(View.VISIBLE);
                holder.noPriceTag2.setVisibility(View.GONE);
                if (TextUtils.isEmpty(bean1.price)) {
                    holder.discountPrice2.setText("￥" + "0.0");
                } else {
                    holder.discountPrice2.setText("￥" + bean1.price);
                }

                if (TextUtils.isEmpty(bean1.originPrice)) {
                    holder.originalPrice2.setText("￥" + "0.0");
                } else {
                    holder.originalPrice2.setText("￥" + (bean1.originPrice));
                }
                holder.originalPrice2.setPaintFlags(holder.originalPrice2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            holder.shopName2.setText(bean1.seller);
            holder.otherText2.setText(bean1.sellerNote);
            if (bean1.freeShipping.equals("1")) {
                holder.freeShippingTag2.setVisibility(View.VISIBLE);
            } else {
                holder.freeShippingTag2.setVisibility(View.GONE);
            }
            if (bean1.ticket.equals("1")) {
                holder.ticketTag2.setVisibility(View.VISIBLE);
            } else {
                holder.ticketTag2.setVisibility(View.GONE);
            }
        }
        // New listeners on every bind capture the row's current beans, so recycled cards open the
        // items they now show.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records an analytics entry for the item through ApiClient.saveAnalysis before
                // opening it.
                ApiClient.saveAnalysis(context, CommerceHelper.createStatRecord("2", bean.id, "list", "0"));
                CommerceHelper.openDailyItem((Activity) context, bean);
            }
        });
        // Registered only when more than one item exists; with a single item the right card gets
        // no listener here.
        if (mListData.size() > 1) {
            holder.cardLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApiClient.saveAnalysis(context, CommerceHelper.createStatRecord("2", bean1.id, "list", "0"));
                    CommerceHelper.openDailyItem((Activity) context, bean1);
                }
            });
        }

        return convertView;

    }

    /**
     * Holds the views of both cards, found once per inflated row.
     */
    public class PairProductViewHolder {
        private ImageView productImage;
        private TextView productName;
        private TextView discountPrice;
        private TextView originalPrice;
        private TextView shopName;
        private TextView ticketTag;
        private TextView freeShippingTag;
        private TextView noPriceTag;
        private LinearLayout cardLayout;
        private TextView otherText;
        private ImageView productImage2;
        private TextView productName2;
        private TextView discountPrice2;
        private TextView originalPrice2;
        private TextView shopName2;
        private TextView ticketTag2;
        private TextView freeShippingTag2;
        private TextView noPriceTag2;
        private LinearLayout cardLayout2;
        private TextView otherText2;

        public PairProductViewHolder(View convertView) {
            // Both image views are cast to SelectableRoundedImageView, so the layout must use that
            // class for them.
            productImage = (SelectableRoundedImageView) convertView.findViewById(R.id.img_pro);
            productName = (TextView) convertView.findViewById(R.id.tv_proName);
            discountPrice = (TextView) convertView.findViewById(R.id.tv_discount);
            originalPrice = (TextView) convertView.findViewById(R.id.tv_price);
            shopName = (TextView) convertView.findViewById(R.id.tv_shop);
            ticketTag = (TextView) convertView.findViewById(R.id.tv_ticket);
            freeShippingTag = (TextView) convertView.findViewById(R.id.tv_baoyou);
            noPriceTag = (TextView) convertView.findViewById(R.id.tv_noPrice);
            cardLayout = (LinearLayout) convertView.findViewById(R.id.lv_card);
            otherText = (TextView) convertView.findViewById(R.id.tv_other);

            productImage2 = (SelectableRoundedImageView) convertView.findViewById(R.id.img_pro_2);
            productName2 = (TextView) convertView.findViewById(R.id.tv_proName_2);
            discountPrice2 = (TextView) convertView.findViewById(R.id.tv_discount_2);
            originalPrice2 = (TextView) convertView.findViewById(R.id.tv_price_2);
            shopName2 = (TextView) convertView.findViewById(R.id.tv_shop_2);
            ticketTag2 = (TextView) convertView.findViewById(R.id.tv_ticket_2);
            freeShippingTag2 = (TextView) convertView.findViewById(R.id.tv_baoyou_2);
            noPriceTag2 = (TextView) convertView.findViewById(R.id.tv_noPrice_2);
            cardLayout2 = (LinearLayout) convertView.findViewById(R.id.lv_card_2);
            otherText2 = (TextView) convertView.findViewById(R.id.tv_other_2);

        }
    }
}
