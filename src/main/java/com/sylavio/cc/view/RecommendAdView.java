/*
 * Lays ads out in rows of a fixed number of columns inside a vertical LinearLayout added once as a
 * list header. fillView creates that block on its first call, and setData rebuilds all rows from
 * the given list each time, sizing every image from the screen width, the column count, the gap
 * and the width-to-height ratio. Each image carries its Ad as its tag, and the one click handler
 * passes the tapped ad to BannerClickListener. Subclasses pick another column count and ratio
 * through the protected constructor.
 */
package com.sylavio.cc.view;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylavio.cc.hub.BannerClickListener;
import com.sylavio.cc.model.Ad;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.view.abstracts.BaseListView;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;

import java.util.List;

/**
 * Recommended ads as a list header: images two to a row (300:140 each); a tap opens the ad the
 * way a banner does.
 */
public class RecommendAdView extends BaseListView<List<Ad>> implements View.OnClickListener {
    private final Activity activity;
    private final int columns;
    /**
     * Height divided by width of one image.
     */
    private final float ratio;
    /**
     * Whether the images keep a small gap between them.
     */
    private final boolean spaced;
    private final DisplayImageOptions options = ImageLoaderUtils.createDisplayOptions(0, false);
    /**
     * Created by the first fillView; setData needs it to exist.
     */
    private LinearLayout block;

    public RecommendAdView(Activity activity, boolean spaced) {
        this(activity, spaced, 2, 140f / 300f);
    }

    protected RecommendAdView(Activity activity, boolean spaced, int columns, float ratio) {
        super(activity);
        this.activity = activity;
        this.spaced = spaced;
        this.columns = columns;
        this.ratio = ratio;
    }

    @Override
    protected void fillView(List<Ad> data, PullToRefreshListView view) {
        // Only the first call builds and adds the header; later ones just rebuild the rows.
        if (block == null) {
            block = new LinearLayout(baseContext);
            block.setOrientation(LinearLayout.VERTICAL);
            block.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            view.getRefreshableView().addHeaderView(block);
        }
        setData(data);
    }

    /**
     * Every call clears the old rows first, so a null list leaves the header empty.
     */
    public void setData(List<Ad> data) {
        block.removeAllViews();
        if (data == null) {
            return;
        }
        int gap = spaced ? ScreenUtils.dpToPx(4) : 0;
        // The column width minus the margins on both sides gives the image width, times the ratio.
        // At 1080 px, 2 columns and no gap: 540 * 140 / 300 = 252. The division by columns is an
        // integer one.
        int height = (int) ((ScreenUtils.getScreenWidth() / columns - 2 * gap) * ratio);
        LinearLayout row = null;
        for (int i = 0; i < data.size(); i++) {
            // A new row opens at every multiple of columns; index 0 always opens one, so row is
            // never null below.
            if (i % columns == 0) {
                row = new LinearLayout(baseContext);
                // With the weight sum fixed to the column count, a short last row keeps
                // column-width images: 3 ads in 2 columns leave one half-width image on the second
                // row.
                row.setWeightSum(columns);
                block.addView(row);
            }
            ImageView image = new ImageView(baseContext);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1);
            // The same margin on all sides puts 2 * gap between neighbours and gap at the edges.
            params.setMargins(gap, gap, gap, gap);
            image.setTag(data.get(i));
            image.setOnClickListener(this);
            row.addView(image, params);
            ImageLoader.getInstance().displayImage(data.get(i).picUrl, image, options);
        }
    }

    @Override
    public void onClick(View v) {
        // The tapped image's tag is the Ad placed in setData.
        BannerClickListener.dispatchClick(activity, v.getTag(), "2");
    }
}
