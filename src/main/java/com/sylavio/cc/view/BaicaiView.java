/*
 * Header for a pull-to-refresh list that shows items in a horizontal RecyclerView, with "change"
 * and "more" buttons. On the first call, fillView inflates the layout and attaches it as a list
 * header. Later calls point items at the new list and redraw it through the shared adapter. The
 * change button fetches another page from the API, replaces the contents of items in place and
 * advances page. "More" forwards to the hosting context if that context implements IClickListner.
 */
package com.sylavio.cc.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiUrls;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.ResponseCallback;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.model.DayliHomeBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.view.abstracts.BaseListView;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class BaicaiView extends BaseListView<ArrayList<DayliBean>> {
    /**
     * This is the list passed to fillView itself, not a copy, so the change button's clear and
     * addAll also alter the caller's list.
     */
    private ArrayList<DayliBean> items;
    private ImageLoader imageLoader;
    /**
     * The adapter is created once and reused, so the RecyclerView in the header attached on the
     * first call redraws the latest items.
     */
    private MyRecycleView adapter;
    private Context context;
    /**
     * Starts at 0, is sent as the page parameter, and is raised by one when each change request
     * finishes.
     */
    private int page;
    private boolean loaded;


    @Override
    protected void fillView(ArrayList<DayliBean> dayliBeen, PullToRefreshListView view) {
        context = view.getContext();
        imageLoader = ImageLoader.getInstance();
        //布局填充
        final View contentView = layoutInflater.inflate(R.layout.layout_baicai, view, false);
        items = dayliBeen;
        final RecyclerView mrecyclerView = (RecyclerView) contentView.findViewById(R.id.my_recycler_view);
        LinearLayout lvChange = (LinearLayout) contentView.findViewById(R.id.lv_change);
        LinearLayout lvMore = (LinearLayout) contentView.findViewById(R.id.lv_more);
        final ImageView imageView = (ImageView) contentView.findViewById(R.id.img_rocket);
        final ProgressBar progress = (ProgressBar) contentView.findViewById(R.id.progress);
        if (adapter == null) adapter = new MyRecycleView();
        //设置水平方向
        LinearLayoutManager  linearLayoutManager  = new LinearLayoutManager (context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL );
        mrecyclerView.setLayoutManager(linearLayoutManager);
        mrecyclerView.setAdapter(adapter);
        // Only the first call attaches the layout. Later calls inflate a new layout that is never
        // added; the header already on screen is redrawn from the new items by
        // notifyDataSetChanged.
        if (!loaded) {
            loaded = true;
            // ListView headers take AbsListView.LayoutParams. Here the width fills the list and
            // the height wraps the content.
            contentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            view.getRefreshableView().addHeaderView(contentView);
        } else
            adapter.notifyDataSetChanged();

        //换一换
        lvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rocket icon is swapped for a spinner until onFinish restores it.
                imageView.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                CustomRequestParams params = new CustomRequestParams();
                params.put("page", page);
                params.put("orderby", "白菜价");
                ApiClient.get(ApiUrls.WORTH_BUY_CHANGE, params, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        MobclickAgent.onEvent(context, "26worthbuychange");
                        //更新数据
                        items.clear();
                        items.addAll(new DayliHomeBean(response).dailys);
                        mrecyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onFinish() {
                        imageView.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        // page is raised in onFinish. Starting from 0, two taps that each finish
                        // before the next send page 0 and then page 1.
                        page++;
                    }
                });
            }
        });

        //更多
        lvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context mcontext = view.getContext();
                // The tap does nothing unless the view's context implements IClickListner, and it
                // always passes true.
                if (mcontext instanceof  BaicaiView.IClickListner) {
                    ((BaicaiView.IClickListner) mcontext).click(true);
                }
            }
        });
    }


    protected BaicaiView() {
        super(null);
    }

    public interface IClickListner {
        void click(boolean isMore);
    }

    /**
     * The adapter reads the outer items field at bind time, so a replaced or refilled list appears
     * after notifyDataSetChanged.
     */
    private class MyRecycleView extends RecyclerView.Adapter<MyRecycleView.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //  创建ViewHolder
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_cabbagerecommend, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // 绑定ViewHolder
            imageLoader.displayImage(items.get(position).imageUrl, holder.imgCabbage,
                    ImageLoaderUtils.createDisplayOptions(R.mipmap.square, false, 6, ImageScaleType.EXACTLY, Bitmap.Config.ARGB_8888));
            holder.tvProname.setText(items.get(position).title);
            holder.tvDiscount.setText(items.get(position).price);
            holder.tvPrice.setText(items.get(position).originPrice);
            final DayliBean bean = items.get(position);
            // An empty or null price hides both price views and shows noPriceText in their place.
            if (TextUtils.isEmpty(bean.price)) {
                holder.tvDiscount.setVisibility(View.GONE);
                holder.lvPrice.setVisibility(View.GONE);
                holder.tvNoPrice.setVisibility(View.VISIBLE);
                holder.tvNoPrice.setText(bean.noPriceText);
            } else {
                // When originPrice is empty, tvDiscount keeps whatever visibility the recycled
                // holder last had.
                if (!TextUtils.isEmpty(bean.originPrice)){
                holder.tvDiscount.setVisibility(View.VISIBLE);}
                holder.lvPrice.setVisibility(View.VISIBLE);
                holder.tvNoPrice.setVisibility(View.GONE);
                // This replaces the raw price set above with one prefixed by ￥.
                holder.tvDiscount.setText("￥" + bean.price);//特价
                holder.tvDiscount.getPaint().setFakeBoldText(true);
                holder.tvPrice.setText("￥" + bean.originPrice);//原价
                // OR-ing in the strike-through flag keeps the paint's other flags, and repeating
                // it on a recycled holder changes nothing.
                holder.tvPrice.getPaint().setFlags(holder.tvPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中划线
                holder.tvPrice.getPaint().setFakeBoldText(true);//粗体
            }
            //item单击事件
            holder.lvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Event names are 1-based: the item at position 0 logs "26cabbagerecommend_1".
                    MobclickAgent.onEvent(baseContext, "26cabbagerecommend_" + (position + 1));
                    // context comes from the list view and must be an Activity, or this cast
                    // throws.
                    CommerceHelper.openDailyItem((Activity) context, bean);
                    ApiClient.saveAnalysis(context, CommerceHelper.createStatRecord("2", bean.id, "list", "0"));
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imgCabbage;
            TextView tvProname;
            TextView tvDiscount;
            TextView tvPrice;
            LinearLayout lvPrice;
            TextView tvNoPrice;
            LinearLayout lvItem;

            public MyViewHolder(View itemView) {
                super(itemView);
                imgCabbage = (ImageView) itemView.findViewById(R.id.img_cabbage);
                tvProname = (TextView) itemView.findViewById(R.id.tv_proname);
                tvDiscount = (TextView) itemView.findViewById(R.id.tv_discount);
                tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
                lvPrice = (LinearLayout) itemView.findViewById(R.id.lv_price);
                tvNoPrice = (TextView) itemView.findViewById(R.id.tv_noPrice);
                lvItem = (LinearLayout) itemView.findViewById(R.id.lv_item);
            }
        }
    }


}
