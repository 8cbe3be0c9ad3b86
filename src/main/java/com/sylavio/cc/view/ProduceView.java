/*
 * Grid of items placed as a header of a pull-to-refresh list, backed by items and one
 * ProduceAdapter. fillView inflates the layout and merges each batch into items. It then either
 * attaches the header (first call) or notifies the shared adapter so the header's grid redraws
 * (later calls). Tapping a cell opens the entry at that position in items.
 */
package com.sylavio.cc.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.view.abstracts.BaseListView;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of items added as a header of the pull-to-refresh list. A later fill (a refresh) replaces items.
 */
public class ProduceView extends BaseListView<List<DayliBean>> {
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Owned here and kept across calls. Both the adapter and the click listener index into it.
     */
    private List<DayliBean> items = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Set to 1 on the first fill and never changed elsewhere in this class, so every later fill
     * takes the clearing branch.
     */
    private int page;
    private boolean loaded;
    private ProduceAdapter adapter;

    @Override
    protected void fillView(final List<DayliBean> dayliBeen, PullToRefreshListView view) {
        //布局填充
        View contentView = layoutInflater.inflate(R.layout.layout_produceview, view, false);
        context = view.getContext();
        inflater = layoutInflater;
        imageLoader = ImageLoader.getInstance();
        // An empty batch removes the list view's children but does not return, so the rest still
        // runs with nothing to add. A null batch throws here.
        if (dayliBeen.size() == 0)
            view.removeAllViews();
        //如果不清空原数据则下拉刷新的数据会往后追加
        if (loaded && page == 1)
            items.clear();
        // Appends this batch to what is held, which a refresh has just cleared.
        items.addAll(dayliBeen);
        MyNoScrollGridView gridView = (MyNoScrollGridView) contentView.findViewById(R.id.categorylayoutgrid);
        // The adapter is reused across calls so the grid in the header attached on the first call
        // shows the current items.
        if (adapter == null) adapter = new ProduceAdapter();
        // On later calls this grid belongs to a newly inflated layout that is never attached.
        gridView.setAdapter(adapter);
        // Only the first call adds the header and holds page 1; later calls refresh the grid it shows.
        if (!loaded) {
            // Trace: a first batch of 6 leaves 6 items, and page becomes 1 only after the clear
            // check, so nothing is cleared. A second batch of 4 is cleared and then added, leaving
            // 4.
            loaded = true;
            page = 1;
            view.getRefreshableView().addHeaderView(contentView);
        } else
            adapter.notifyDataSetChanged();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DayliBean bean = items.get(position);
                // The grid position indexes items directly. context must be an Activity for this
                // cast.
                CommerceHelper.openDailyItem((Activity) context, bean);
            }
        });

    }


    protected ProduceView() {
        super(null);
    }

    private class ProduceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reports 0 for a null list. As shown, items starts non-null and is only cleared or
            // appended to.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row index doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A null convertView means there is no row to reuse, so one is inflated and its holder
            // kept in the tag. Otherwise the holder is read back from the tag.
            if (view == null) {
                // Inflating with a null parent drops the layout root's layout_ attributes.
                view = inflater.inflate(R.layout.layout_produce, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            DayliBean bean = items.get(i);
            imageLoader.displayImage(bean.imageUrl, holder.imgPro,
                    ImageLoaderUtils.createDisplayOptions(R.mipmap.resqure_750_246, false));
            holder.proName.setText(bean.title);
            // An empty or null price shows noPriceText in place of both price views.
            if (TextUtils.isEmpty(bean.price)) {
                holder.discount.setVisibility(View.GONE);
                holder.noPrice.setVisibility(View.VISIBLE);
                holder.price.setVisibility(View.GONE);
                holder.noPrice.setText(bean.noPriceText);
            } else {
                // All three visibilities are reset on each bind because the holder may come from a
                // row that took the other branch.
                holder.discount.setVisibility(View.VISIBLE);
                holder.noPrice.setVisibility(View.GONE);
                holder.price.setVisibility(View.VISIBLE);
                holder.discount.setText("￥" + bean.price);
                holder.price.setText("￥" + bean.originPrice);
            }
            holder.shop.setText(bean.seller);
            // bean.freeShipping and bean.ticket must not be null, or equals throws. Only the value "1"
            // shows the tag.
            if (bean.freeShipping.equals("1")) {
                // INVISIBLE rather than GONE keeps the tag's space in the layout.
                holder.baoyou.setVisibility(View.VISIBLE);
            } else {
                holder.baoyou.setVisibility(View.INVISIBLE);
            }
            if (bean.ticket.equals("1")) {
                holder.ticket.setVisibility(View.VISIBLE);
            } else {
                holder.ticket.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        public class ViewHolder {
            private ImageView imgPro;
            private TextView proName;
            private TextView discount;
            private TextView price;
            private TextView shop;
            private TextView ticket;
            private TextView baoyou;
            private TextView noPrice;

            public ViewHolder(View view) {
                imgPro = (ImageView) view.findViewById(R.id.img_pro);
                proName = (TextView) view.findViewById(R.id.tv_proName);
                discount = (TextView) view.findViewById(R.id.tv_discount);
                price = (TextView) view.findViewById(R.id.tv_price);
                shop = (TextView) view.findViewById(R.id.tv_shop);
                ticket = (TextView) view.findViewById(R.id.tv_ticket);
                baoyou = (TextView) view.findViewById(R.id.tv_baoyou);
                noPrice = (TextView) view.findViewById(R.id.tv_noPrice);
            }
        }
    }
}
