/*
 * List row showing an auto-scrolling, cyclic image pager with dot indicators, fed with a list of
 * MerchanBean. getView inflates once, sizes the row from ScreenUtils.getScaleRatio() plus bottom
 * padding, and configures the pager with a TagPagerAdapter backed by the pages list. setView
 * resizes pages to one per item, binds each image and its tags, reattaches the adapter, rebuilds
 * the indicators and starts auto-scroll. The page-change listener reaches the dots through the
 * shared indicatorHolder. resetNoPadding only matters if called before the first getView.
 */
package com.sylavio.cc.fragment.assemblys;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.adapter.TagPagerAdapter;
import com.sylavio.cc.hub.BannerClickListener;
import com.sylavio.cc.hub.ObjectHolder;
import com.sylavio.cc.hub.ViewPagerOnPageChangeListener;
import com.sylavio.cc.model.MerchanBean;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.view.AutoScrollViewsPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class BannerAssembly extends BaseAssembly {
    private AutoScrollViewsPager pager;
    private ViewGroup indicatorGroup;
    /**
     * updateIndicators replaces the array on each rebuild, so the listener reads the current dots
     * through this holder rather than keeping one array.
     */
    private ObjectHolder<TextView[]> indicatorHolder = new ObjectHolder<TextView[]>(null);
    /**
     * Backing list of the pager adapter; setView grows or shrinks it in place.
     */
    private List<View> pages = new ArrayList<View>();
    private TagPagerAdapter pagerAdapter;
    private boolean noPadding = false;
    public BannerAssembly(Context context) {
        super(context);
    }

    @Override
    public View getView(Object obj) {
        View rootView = getRootView();
        if(rootView == null){
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_as_cabbage_price_banner, null);
            // noPadding is read only here, at first inflation.
            int padding = noPadding?0:getContext().getResources().getDimensionPixelSize(R.dimen.list_item_padding_bottom);
            // Example: a scale ratio of 10 and padding of 8 give (int)(10*35.0)+8 = 358 px.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (ScreenUtils.getScaleRatio()*35.0)+padding);
            rootView.setLayoutParams(params);
            rootView.setPadding(0,0,0,padding);
            setRootView(rootView);
            pager = (AutoScrollViewsPager)findViewById(R.id.DyviewPager);

            pager.setMeasure(false);
            // The pager gets the row's full height, padding included.
            pager.getLayoutParams().height = params.height;
            pager.setLayoutParams(pager.getLayoutParams());
            // Keeps up to 10 pages on each side alive, so cycling does not rebuild banners.
            pager.setOffscreenPageLimit(10);
            pager.setSlideBorderMode(AutoScrollViewsPager.SLIDE_BORDER_MODE_CYCLE);
            pager.setInterval(3000);
            pager.setBorderAnimation(false);
            indicatorGroup = (ViewGroup)findViewById(R.id.DyviewGroup);
            pagerAdapter = new TagPagerAdapter(pages);
            pager.setAdapter(pagerAdapter);
            pager.addOnPageChangeListener(new ViewPagerOnPageChangeListener(indicatorHolder));
        }
        return rootView;
    }

    @Override
    public void setView(Object obj) {
        List<MerchanBean> list = (ArrayList<MerchanBean>)obj;
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each new page wraps one ImageView whose id is its index, which the binding loop uses to
        // find it. Growing from 2 to 4 pages adds ids 2 and 3.
        if(pages.size()<list.size()){
            for (int i = pages.size(); i < list.size(); i++) {
                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                relativeLayout.setLayoutParams(params);
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(R.mipmap.resqure_750_350);
                imageView.setLayoutParams(params1);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setId(i);
                imageView.setOnClickListener(new BannerClickListener("2"));
                relativeLayout.addView(imageView);
                pages.add(relativeLayout);
            }
        }else if(pages.size()>list.size()){
            // Removes pages from the end until counts match; 5 pages and 3 items removes two.
            for (int i = pages.size(); i > list.size(); i--) {
                pages.remove(pages.size()-1);
            }
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Both sizes are equal here, so list.get(i) stays in range. Each image gets its item as
        // the plain tag and a 1-based analytics id under mobclickid.
        for (int i = 0; i < pages.size(); i++) {
            ImageView iv= (ImageView)pages.get(i).findViewById(i);
            iv.setTag(R.id.mobclickid,getLabel()+"29cab_banner_"+(i+1));
            iv.setTag(list.get(i));
            imageLoader.displayImage(list.get(i).getPic(), iv,ImageLoaderUtils.createDisplayOptions(R.mipmap.resqure_750_350, false, ImageScaleType.EXACTLY, Bitmap.Config.ARGB_8888));
        }
        // Setting the adapter again makes the pager reload the changed page list.
        pager.setAdapter(pagerAdapter);
        updateIndicators();
        setAutoScroll(true);
    }

    public void resetNoPadding(){
        noPadding = true;
    }

    /**
     * Does nothing with zero or one page, or before getView has created the pager.
     */
    public void setAutoScroll(boolean auto){
        if(pages.size()<=1){return;}
        if(pager == null){return;}
        if(auto){
            pager.startAutoScroll(1500);
        }else{
            pager.stopAutoScroll();
        }
    }

    private void updateIndicators(){
        indicatorGroup.removeAllViews();
        // The group is emptied first, so shrinking to one page leaves no dots. Dots appear only
        // for two or more pages, and the first starts selected to match page 0.
        if(pages.size()<=1){return;}
        indicatorHolder.setValue(new TextView[pages.size()]);
        for (int i = 0; i < pages.size(); i++) {
            indicatorHolder.getValue()[i] = new TextView(getContext());
            LinearLayout.LayoutParams thisParams =
                    new LinearLayout.LayoutParams((int)getContext().getResources().getDimension(R.dimen.tagwidth),(int)getContext().getResources().getDimension(R.dimen.tagwidth));
            thisParams.setMargins(0, 5, 10, 5);
            indicatorHolder.getValue()[i].setLayoutParams(thisParams);
            indicatorHolder.getValue()[i].setBackgroundResource(R.drawable.radio_selector);
            indicatorHolder.getValue()[i].setSelected(i==0);
            indicatorGroup.addView(indicatorHolder.getValue()[i]);
        }
    }

}
