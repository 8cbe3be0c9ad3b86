/*
 * Lists InnerCoupons entries in layout_innercoupse rows, showing the coupon image, title, validity
 * range and whether any coupons remain. getView reuses an InnerCoupseViewHolder from the row tag
 * and then sets every view for the current coupon. When none remain, it switches the row
 * background and hides the two action labels.
 */
package com.sylavio.cc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.model.InnerCoupons;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class InnerCoupseAdapter extends BaseAdapter {

    private Context context;
    private List<InnerCoupons> inner_coupons;
    private LayoutInflater inflater;


    ImageLoader imageLoader = ImageLoader.getInstance();


    public InnerCoupseAdapter(Context context, List<InnerCoupons> inner_coupons) {
        super();
        this.context = context;
        this.inner_coupons = inner_coupons;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return inner_coupons == null ? 0 : inner_coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return inner_coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * defaultBackground keeps the layout's own background, captured before any bind, so that a
     * recycled row that showed the sold-out image can be restored.
     */
    class InnerCoupseViewHolder {
        TextView click, get, title, calendar;
        LinearLayout getCouponLayout, innerCouponLayout;
        ImageView image;
        Drawable defaultBackground;

        public InnerCoupseViewHolder(View view) {
            click = (TextView) view.findViewById(R.id.tv_click);
            get = (TextView) view.findViewById(R.id.tv_get);
            title = (TextView) view.findViewById(R.id.tv_coupseTitle);
            calendar = (TextView) view.findViewById(R.id.tv_coupseCalendar);
            getCouponLayout = (LinearLayout) view
                    .findViewById(R.id.lv_getCoupse);
            innerCouponLayout = (LinearLayout) view
                    .findViewById(R.id.lv_innercoupse);
            image = (ImageView) view.findViewById(R.id.img_coupse);
            defaultBackground = innerCouponLayout.getBackground();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        InnerCoupseViewHolder holder = null;

        if (convertView == null) {
            // With a null parent the layout root's layout_ attributes are not applied.
            convertView = inflater.inflate(R.layout.layout_innercoupse, null);
            holder = new InnerCoupseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InnerCoupseViewHolder) convertView.getTag();
        }

        // 显示图片
        DisplayImageOptions defaultOptions = ImageLoaderUtils.createDisplayOptions(R.mipmap.default_400_400, false,
                ImageScaleType.EXACTLY, Bitmap.Config.ARGB_8888);
        // The display options are rebuilt on every bind, with default_400_400 as the placeholder.
        imageLoader.displayImage(inner_coupons.get(position).pic, holder.image, defaultOptions);
        holder.title.setText(inner_coupons.get(position).title);
        // startDate and endDate go through formatSecondsAsMonthDay and are joined as start-end after the
        // 有效期： label.
        holder.calendar.setText("有效期：" + TimeUtils.formatSecondsAsMonthDay(inner_coupons.get(position).startDate) + "-" + TimeUtils.formatSecondsAsMonthDay(inner_coupons.get(position).endDate));

        // 根据优惠券数量 判断是否已抢光
        if (Integer.parseInt(inner_coupons.get(position).remnantNums) > 0) {

            // This branch runs when remnantNums parses above zero, such as "3"; "0" or a negative
            // count takes the sold-out branch, and text that is not an integer makes parseInt
            // throw NumberFormatException.
            holder.innerCouponLayout.setBackgroundDrawable(holder.defaultBackground);
            holder.click.setVisibility(View.VISIBLE);
            holder.get.setVisibility(View.VISIBLE);

        } else {

            // Swaps in the sold-out background; the branch above restores the saved default
            // because a recycled row keeps this one.
            holder.innerCouponLayout
                    .setBackgroundResource(R.mipmap.detail_coupon_no);
            holder.click.setVisibility(View.GONE);
            holder.get.setVisibility(View.GONE);

        }
        // Fake bold is set on both labels' paints on every bind.
        holder.click.getPaint().setFakeBoldText(true);
        holder.get.getPaint().setFakeBoldText(true);

        return convertView;
    }
}
