/*
 * Feeds a ViewPager with a fixed list of ImageViews. With more than one image it reports
 * Integer.MAX_VALUE pages and maps each page to an image by modulo, so the pager can keep
 * scrolling. Pages reuse the same ImageView objects, which instantiateItem moves into the
 * container and destroyItem never removes.
 */
package com.sylavio.cc.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class HeaderAdAdapter extends PagerAdapter {

    private List<ImageView> ivList;
    // 图片的数量
    private int count = 1;
    private Context mContext;

    /**
     * @param ivList   图片集合
     */
    public HeaderAdAdapter(Context mContext, List<ImageView> ivList) {
        this.mContext = mContext;
        this.ivList = ivList;
        if (this.ivList != null && this.ivList.size() > 0) {
            this.count = this.ivList.size();
        }
    }

    @Override
    public int getCount() {
        return this.count == 1 ? this.count : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so identity is the match.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //  由于是通过remove的方式实现中间无限轮播效果，所以这里不必再销毁图片。
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView iv = null;
        // With 3 images, page 7 shows image 7 % 3 = 1.
        position = position % count;
        if (position < this.ivList.size()) {
            iv = ivList.get(position);

            //防止图片重复添加出现异常。如果imageView有父组件，移除并重新添加到container中。
            container.removeView(iv);
            container.addView(iv);

        }
        return iv;

    }

}
