/*
 * Lists DayliBean products one per row in layout_produce, binding the image, title, prices, seller
 * and tags in getView. Rows with a price show the current price and the struck-through original
 * price; rows without one show noPriceText instead. A tap on a card passes the bean to
 * CommerceHelper.openDailyItem. addItem and clearOld change the list without calling
 * notifyDataSetChanged, so callers must notify the view themselves.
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
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class WorthBuyingFindAdapter extends BaseAdapter{
    /**
     * Shared with the caller, since the constructor keeps the given list instead of copying it.
     */
    private ArrayList<DayliBean> activities;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Cast to Activity on click, so the adapter must be built with an Activity.
     */
    private Context context;

    public WorthBuyingFindAdapter(Context context, ArrayList<DayliBean> activities) {
        this.context = context;
        this.activities = activities;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Appends in place; the caller must call notifyDataSetChanged.
     */
    public void addItem(ArrayList<DayliBean> activitiesNew) {
        this.activities.addAll(activitiesNew);
    }

    /**
     * Replaces the contents in place and keeps the same list object.
     */
    public void clearOld(ArrayList<DayliBean> activitiesNew) {
        this.activities.clear();
        this.activities.addAll(activitiesNew);
    }

    @Override
    public int getCount() {
        return activities == null ? 0 : activities.size();
    }

    @Override
    public Object getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductViewHolder holder;
        // Views are inflated only when no recycled view is given; the holder kept in the tag saves
        // repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_produce, null);
            holder = new ProductViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }
        final DayliBean bean = activities.get(position);

        ViewGroup.LayoutParams params = holder.productImage.getLayoutParams();
        // The image is a square, each side half the pixel value that CommerceHelper.dipToPx
        // returns for the screen width minus 20; for example, 700 px gives 350 by 350.
        int width = CommerceHelper.dipToPx(context, ScreenUtils.getScreenWidth()-20);
        params.height = width/2;
        params.width = width/2;
        holder.productImage.setLayoutParams(params);

        imageLoader.displayImage(bean.imageUrl, holder.productImage, ImageLoaderUtils.createDisplayOptions(R.mipmap.square_circular, false));
        holder.productName.setText(bean.title);
        // A null or empty price hides both price views and shows noPriceText.
        if(TextUtils.isEmpty(bean.price)){
            holder.discountPrice.setVisibility(View.GONE);
            holder.originalPrice.setVisibility(View.GONE);
            holder.noPriceTag.setVisibility(View.VISIBLE);
            holder.noPriceTag.setText(bean.noPriceText);
        } else {
            holder.discountPrice.setVisibility(View.VISIBLE);
            holder.originalPrice.setVisibility(View.VISIBLE);
            holder.noPriceTag.setVisibility(View.GONE);
            holder.discountPrice.setText("￥"+bean.price);
            holder.originalPrice.setText("￥"+bean.originPrice);
            // Strike-through is added to the paint's existing flags, so the others remain.
            holder.originalPrice.getPaint().setFlags(holder.originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        holder.shopName.setText(bean.seller);

        // freeShipping and ticket must not be null. Only "1" shows each tag, and INVISIBLE keeps
        // the tag's space so the row does not shift.
        if(bean.freeShipping.equals("1")){
            holder.freeShippingTag.setVisibility(View.VISIBLE);
        } else {
            holder.freeShippingTag.setVisibility(View.INVISIBLE);
        }
        if(bean.ticket.equals("1")) {
            holder.ticketTag.setVisibility(View.VISIBLE);
        } else {
            holder.ticketTag.setVisibility(View.INVISIBLE);
        }
        // Set on every bind so a recycled card opens the bean it now shows, not the one it was
        // first bound to.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommerceHelper.openDailyItem((Activity) context, bean);
            }
        });

        return convertView;
    }

    /**
     * Looks up the card's views once per inflated layout.
     */
    public class ProductViewHolder {
        private ImageView productImage;
        private TextView productName;
        private TextView discountPrice;
        private TextView originalPrice;
        private TextView shopName;
        private TextView ticketTag;
        private TextView freeShippingTag;
        private TextView noPriceTag;
        private LinearLayout cardLayout;

        public ProductViewHolder(View convertView) {
            productImage = (ImageView) convertView.findViewById(R.id.img_pro);
            productName = (TextView) convertView.findViewById(R.id.tv_proName);
            discountPrice = (TextView) convertView.findViewById(R.id.tv_discount);
            originalPrice = (TextView) convertView.findViewById(R.id.tv_price);
            shopName = (TextView) convertView.findViewById(R.id.tv_shop);
            ticketTag = (TextView) convertView.findViewById(R.id.tv_ticket);
            freeShippingTag = (TextView) convertView.findViewById(R.id.tv_baoyou);
            noPriceTag = (TextView) convertView.findViewById(R.id.tv_noPrice);
            cardLayout = (LinearLayout) convertView.findViewById(R.id.lv_card);
        }
    }
}
