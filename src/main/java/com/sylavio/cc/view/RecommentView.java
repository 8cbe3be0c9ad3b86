/*
 * Header for a pull-to-refresh list that shows banner images in a horizontal RecyclerView, with a
 * "more" link. The first fillView builds and attaches the header. Later fillView or setData calls
 * only swap the items reference and redraw through the same adapter. A tap dispatches the banner
 * through BannerClickListener, logs a 1-based analytics event and, for type "2", saves a stat
 * record. "More" opens moreUrl in WebRedirectActivity.
 */
package com.sylavio.cc.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.model.MerchanBean;
import com.sylavio.cc.hub.BannerClickListener;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.view.abstracts.BaseListView;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class RecommentView extends BaseListView<List<MerchanBean>> {
    private List<MerchanBean> items;
    private boolean loaded;
    private MyRecycleView adapter;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    ImageView imageView = null;
    private boolean flag;
    private String moreUrl;
    private Context context;

    /**
     * activity goes to the base class and is kept as context. That context is used for the layout
     * manager, item views, the web page and the Activity casts on click.
     */
    public RecommentView(Activity activity, String moreUrl) {
        super(activity);
        flag = flag;
        this.moreUrl = moreUrl;
        this.context = activity;
    }

    @Override
    protected void fillView(List<MerchanBean> data, PullToRefreshListView view) {
        // After the first call the method stops here, so the layout, listeners and header are set
        // up only once.
        if (loaded) {
            items = data;
            adapter.notifyDataSetChanged();
            return;
        }
        //布局填充
        View contentView = layoutInflater.inflate(R.layout.layout_recommend, view, false);
        LinearLayout lvMiniMore = (LinearLayout) contentView.findViewById(R.id.lv_miniMore);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        // The list is held by reference.
        items = data;
        adapter = new MyRecycleView();
        //设置水平方向
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        if (!loaded) {
            loaded = true;
            contentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            view.getRefreshableView().addHeaderView(contentView);
        } else
            adapter.notifyDataSetChanged();

        //更多
        lvMiniMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no moreUrl, the tap does nothing.
                if (moreUrl != null) {
                    WebRedirectActivity.openWebview(context, moreUrl, null);
                }
            }
        });
    }

    /**
     * Must follow the first fillView, since adapter is null until then.
     */
    public void setData(List<MerchanBean> data) {
        items = data;
        adapter.notifyDataSetChanged();
    }

    private class MyRecycleView extends RecyclerView.Adapter<MyRecycleView.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 按750宽的设计稿缩放图片尺寸
            double scale = 750.0 / ScreenUtils.getScreenWidth();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (300.0 / scale), (int) (140.0 / scale));
            // The same 4 dp margin is applied on every side, converted to pixels.
            int margin = CommerceHelper.dipToPx(context, 4.0F);
            params.setMargins(margin, margin, margin, margin);
            // The field ends up holding only the most recently created item view.
            imageView = new ImageView(context);
            imageView.setLayoutParams(params);
            return new MyViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Each item view is the ImageView itself, so it is recovered by casting itemView.
            ImageView itemImage = (ImageView) holder.itemView;
            imageLoader.displayImage(items.get(position).getPic(), itemImage,
                    ImageLoaderUtils.createDisplayOptions(R.mipmap.rectangle_rounded, false, 3, ImageScaleType.EXACTLY, Bitmap.Config.ARGB_8888));
            //item单击事件
            itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the value captured at bind time; the item at position 0 logs
                    // "26recommend_item_1".
                    MobclickAgent.onEvent(context, "26recommend_item_" + (position + 1));
                    BannerClickListener.dispatchClick((Activity) context, items.get(position), "0");
                    // Items are read at click time, so after setData the click uses the new list's
                    // entry at that position. Only type "2" also records a click stat.
                    if ("2".equals(items.get(position).getType())) {
                        ApiClient.saveAnalysis(baseContext,
                                CommerceHelper.createStatRecord("2", items.get(position).getDailyId(), "banner", "0"));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the current items, so the count follows setData once notifyDataSetChanged
            // runs.
            return items.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public MyViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
