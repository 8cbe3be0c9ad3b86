/*
 * List row showing a non-scrolling grid of category keywords, each an image with a name, fed with
 * a list of KeywordBean. getView inflates once and caches the root, so setView must follow the
 * first getView. A tap logs an analytics event that includes categoryIndex and the 1-based
 * position. It then starts SellerListActivity with the tapped KeywordBean, read from the view tag
 * under absadapter_id, as the "category" extra.
 */
package com.sylavio.cc.fragment.assemblys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.goods.SellerListActivity;
import com.sylavio.cc.adapter.absadapter.AbsBaseAdapter;
import com.sylavio.cc.model.KeywordBean;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.view.MyNoScrollGridView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CategoryAssembly extends BaseAssembly {

    private MyNoScrollGridView grid;
    private List<KeywordBean> keywords = new ArrayList<>();
    /**
     * Used only in the click event id. It is read at click time, so a later setCategoryIndex
     * affects subsequent events.
     */
    private int categoryIndex;

    public CategoryAssembly(Context context) {
        super(context);
    }


    @Override
    public View getView(Object obj) {
        View rootView = getRootView();
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_as_cabbage_price_category, null);
            rootView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            setRootView(rootView);
            grid = (MyNoScrollGridView) rootView.findViewById(R.id.price_category_grid);
            grid.setForbedinScroll(true);
            // The adapter holds the keywords list itself, so setView's in-place refill plus notify
            // updates the grid.
            grid.setAdapter(new AbsBaseAdapter<KeywordBean>(getContext(), keywords, R.layout.layout_price_categoryitem) {
                @Override
                protected boolean onItemAdapter(ViewHolder holder, KeywordBean obj,
                                                int position) {
                    ImageLoader.getInstance().displayImage(obj.imageUrl, holder.findImageView(R.id.item_pic),
                            ImageLoaderUtils.createDisplayOptions(R.mipmap.default_150_150, false, ImageScaleType.EXACTLY, Bitmap.Config.ARGB_8888));
                    holder.setText(R.id.item_text, obj.name);
                    return false;
                }
            });
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    // Example: with an empty label, index 2 and position 0, the id is
                    // 29cab_category_2_1.
                    MobclickAgent.onEvent(getContext(), getLabel() + "29cab_category_" + getCategoryIndex() + "_" + (position + 1));
                    Intent intent = new Intent(getContext(), SellerListActivity.class);
                    intent.putExtra("category", (KeywordBean) view.getTag(R.id.absadapter_id));
                    getContext().startActivity(intent);
                }
            });
        }
        return rootView;
    }

    public void setCategoryIndex(int i) {
        this.categoryIndex = i;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    @Override
    public void setView(Object obj) {
        List<KeywordBean> list = (List<KeywordBean>) obj;
        // Null or empty input keeps the keywords already shown.
        if (list == null || list.isEmpty()) {
            return;
        }
        keywords.clear();
        keywords.addAll(list);
        ((AbsBaseAdapter) grid.getAdapter()).notifyDataSetChanged();
    }

}
