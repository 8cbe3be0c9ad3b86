/*
 * List row showing one banner image, sized 100dp plus the bottom padding dimension and inflated
 * once in getView. setView shows only the first Ad, stores it as the image's tag with an analytics
 * id under mobclickid, and attaches a BannerClickListener, so it must follow getView.
 */
package com.sylavio.cc.fragment.assemblys;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.sylavio.cc.R;
import com.sylavio.cc.hub.BannerClickListener;
import com.sylavio.cc.model.Ad;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class SingleAdAssembly extends BaseAssembly {

	private ImageView bannerImage;
	public SingleAdAssembly(Context context) {
		super(context);
	}

	@Override
	public View getView(Object obj) {
		View rootView = getRootView();
		if(rootView == null){
			rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_as_cabbage_price_ad1, null);
			rootView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CommerceHelper.dipToPx(getContext(),100f)+getContext().getResources().getDimensionPixelSize(R.dimen.list_item_padding_bottom) ));
			setRootView(rootView);
			bannerImage = (ImageView)findViewById(R.id.banner_coupon);
		}
		return rootView;
	}

	@Override
	public void setView(Object obj) {
		List<Ad> list = ((List<Ad>)obj);
		// Null or empty input keeps the previous image and tags.
		if(list == null || list.isEmpty()){return;}
		// Any items after the first are ignored.
		Ad ad = list.get(0);
		ImageLoader.getInstance().displayImage(ad.picUrl, bannerImage, ImageLoaderUtils.createDisplayOptions(R.mipmap.default_300_140, false, ImageScaleType.EXACTLY, Bitmap.Config.ARGB_8888));
		bannerImage.setTag(ad);
		bannerImage.setTag(R.id.mobclickid,getLabel()+"29cab_ad1");
		// A new listener replaces the old one on every setView.
		bannerImage.setOnClickListener(new BannerClickListener("2"));
	}

}
