/*
 * Binds DayliBean items one per row into adapter_daily views for a ListView, showing title, seller
 * line, shipping and ticket tags, formatted prices and two images. getView reuses a
 * DailyViewHolder stored as the row's tag. It also stores the bound bean under R.id.savemoneyitem,
 * so code holding the row view can read it back. DailyAdapterStick extends this class and relies
 * on inflater, mContext and getLists.
 */
package com.sylavio.cc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class DailyAdapter extends BaseAdapter {

    public Context mContext;
    protected LayoutInflater inflater;
    private List<DayliBean> lists;
    private boolean ellipsize = false;
    private DisplayImageOptions imgoptions;

    public DailyAdapter(Context context, List<DayliBean> lists) {
        super();
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.lists = lists;
        // Built once, with default_180_162 as the placeholder and ARGB_8888 bitmaps.
        imgoptions = ImageLoaderUtils.createDisplayOptions(R.mipmap.default_180_162, true, 0,
                ImageScaleType.EXACTLY, Bitmap.Config.ARGB_8888);
    }

    protected Context getContext() {
        return mContext;
    }

    // 设置是否显示省略号
    public void setEllipsize(boolean ellipsize) {
        this.ellipsize = ellipsize;
    }

    public List<DayliBean> getLists() {
        return lists;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        DailyViewHolder holder = null;
        if (view == null) {
            holder = new DailyViewHolder();
            // Inflating against parent without attaching keeps the layout root's layout_
            // attributes.
            view = inflater.inflate(R.layout.adapter_daily, parent, false);
            holder.saveMoney = (TextView) view.findViewById(R.id.savemoney);
            holder.price = (TextView) view.findViewById(R.id.dollars);
            holder.tag = (TextView) view.findViewById(R.id.tag_0);
            holder.seller = (TextView) view.findViewById(R.id.seller);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.photo = (ImageView) view.findViewById(R.id.photo);
            holder.sellerIcon = (ImageView) view.findViewById(R.id.seller_ico);
            holder.sellerLabel = (TextView) view.findViewById(R.id.label_seller);
            view.setTag(holder);
        } else {
            holder = (DailyViewHolder) view.getTag();
        }

        //根据开关，设置标题省略还是显示全部
        if (ellipsize) {
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            holder.title.setEllipsize(null);
        }

        final DayliBean item = lists.get(position);
        holder.title.setText(item.title);
        // The seller line is seller, plus a space and sellerNote when that is not empty. For example, "A" and
        // "B" give "A B".
        holder.seller.setText(item.seller + (TextUtils.isEmpty(item.sellerNote) ? "" : " " + item.sellerNote));

        //包邮
        if ("1".equals(item.freeShipping)) {
            holder.tag.setVisibility(View.VISIBLE);
        } else {
            holder.tag.setVisibility(View.GONE);
        }
        holder.sellerLabel.setVisibility("1".equals(item.ticket) ? View.VISIBLE : View.GONE);
        // Without price, only noPriceText is shown, at 16sp, and saveMoney is hidden. With price, both prices are
        // shown at 18sp.
        if (TextUtils.isEmpty(item.price)) {
            holder.saveMoney.setVisibility(View.GONE);
            holder.price.setText(item.noPriceText);
            holder.price.setTextSize(16);
        } else {
            holder.saveMoney.setVisibility(View.VISIBLE);
            holder.price.setTextSize(18);
            if (TextUtils.isEmpty(item.originPrice)) {
                // An empty originPrice is written back into the bean as "0", so it shows as ￥0.00
                // now and stays "0" on later binds.
                item.originPrice = "0";
            }

            // Prices parse as doubles and print with two decimals, so "12.5" shows as ￥12.50; text
            // that does not parse is shown as it stands.
            try {
                holder.price.setText(StringUtils.formatString("￥%.2f", Double.valueOf(item.price)));
            } catch (NumberFormatException e) {
                holder.price.setText(item.price);
            }

            try {
                holder.saveMoney.setText(StringUtils.formatString("￥%.2f", Double.valueOf(item.originPrice)));
            } catch (NumberFormatException e) {
                holder.saveMoney.setText(item.originPrice);
            }
        }
        // Applied in both branches; OR-ing keeps the paint's other flags.
        holder.saveMoney.getPaint().setFlags(holder.saveMoney.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        holder.photo.setTag(item.imageUrl); //防抖，prevents flickering
        // The reload is skipped when the loader's keyed tag already holds this URL; the plain tag
        // set above uses a different slot and does not affect this check.
        if (!item.imageUrl.equals(holder.photo.getTag(R.id.imageloader_img_id))) {
            ImageLoader.getInstance().displayImage(item.imageUrl, holder.photo, imgoptions);
        }
        // The seller icon uses the loader's default options and is requested on every bind.
        ImageLoader.getInstance().displayImage(item.sellerIcon, holder.sellerIcon);

        view.setTag(R.id.savemoneyitem, item);
        return view;
    }

    class DailyViewHolder {
        TextView saveMoney;
        TextView price;
        TextView tag;
        TextView seller;
        TextView title;
        ImageView photo;
        ImageView sellerIcon;
        TextView sellerLabel;


    }
}
