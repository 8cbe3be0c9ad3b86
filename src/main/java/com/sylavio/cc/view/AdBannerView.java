/*
 * Shows banner images in a ViewPager added once as a header of a pull-to-refresh list. fillView
 * builds and starts the pager on its first call and, on each call, hands the data to setData,
 * which refills the shared banners list and tells the adapter to rebuild its pages. The adapter
 * reads that same list for its count and pages, and each page carries its bean as its tag so a tap
 * can pass it to BannerClickListener.
 */
package com.sylavio.cc.view;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylavio.cc.hub.BannerClickListener;
import com.sylavio.cc.model.MerchanBean;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.view.abstracts.BaseListView;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Banners as a list header: a full-width pager (750:246) that turns every 3 s; a tap opens the
 * banner.
 */
public class AdBannerView extends BaseListView<List<MerchanBean>> {
    private final Activity activity;
    /**
     * Shared with the adapter, which reads it for every count and page, so it is changed only
     * through setData followed by notifyDataSetChanged.
     */
    private final List<MerchanBean> banners = new ArrayList<MerchanBean>();
    private final DisplayImageOptions options = ImageLoaderUtils.createDisplayOptions(0, false);
    private AutoScrollViewsPager pager;

    public AdBannerView(Activity activity, List<MerchanBean> banners) {
        super(activity);
        this.activity = activity;
        if (banners != null) {
            this.banners.addAll(banners);
        }
    }

    @Override
    protected void fillView(List<MerchanBean> data, PullToRefreshListView view) {
        // Only the first call builds and adds the header; later calls just refresh the data.
        if (pager == null) {
            pager = new AutoScrollViewsPager(baseContext);
            // AbsListView.LayoutParams because the pager is a list header. Multiplying before
            // dividing keeps the integer height precise: a 1080 px screen gives 1080 * 246 / 750 =
            // 354.
            pager.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    ScreenUtils.getScreenWidth() * 246 / 750));
            pager.setSlideBorderMode(AutoScrollViewsPager.SLIDE_BORDER_MODE_CYCLE);
            pager.setInterval(3000);
            pager.setAdapter(new BannerAdapter());
            view.getRefreshableView().addHeaderView(pager);
            // The pager keeps its scheduling across detach and reattach, so starting once here is
            // enough.
            pager.startAutoScroll();
        }
        setData(data);
    }

    /**
     * Needs fillView to have run first, since pager is created there. A null list leaves no
     * banners.
     */
    public void setData(List<MerchanBean> data) {
        banners.clear();
        if (data != null) {
            banners.addAll(data);
        }
        pager.getAdapter().notifyDataSetChanged();
    }

    private class BannerAdapter extends PagerAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Pages are rebuilt on every data change.
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop every page after notifyDataSetChanged and build
            // them again from the new list.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The bean travels with the view as its tag for onClick.
            image.setTag(banners.get(position));
            image.setOnClickListener(this);
            ImageLoader.getInstance().displayImage(banners.get(position).getPic(), image, options);
            container.addView(image);
            // The view itself is the page key, which is why isViewFromObject compares by identity.
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onClick(View v) {
            // One listener serves every page; the tapped page's tag names the banner.
            BannerClickListener.dispatchClick(activity, v.getTag(), "2");
        }
    }
}
