/*
 * List row of three ad images, sized 110dp plus the bottom padding dimension. getView inflates
 * once, binds the three image views and tags them with analytics ids built from the label at that
 * moment, so setLabel must precede the first getView. setView fills up to three slots from a list
 * of Ad, so it must follow getView.
 */
package com.sylavio.cc.fragment.assemblys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.sylavio.cc.R;
import com.sylavio.cc.hub.BannerClickListener;
import com.sylavio.cc.model.Ad;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TripleAdAssembly extends BaseAssembly {

	private ImageView[] adImages = new ImageView[3];
	public TripleAdAssembly(Context context) {
		super(context);
	}

	@Override
	public View getView(Object obj) {
		View rootView = getRootView();
		if(rootView == null){
			rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_as_cabbage_price_adview, null);
			rootView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CommerceHelper.dipToPx(getContext(),110f)+getContext().getResources().getDimensionPixelSize(R.dimen.list_item_padding_bottom) ));
			setRootView(rootView);
			adImages[0] = (ImageView)findViewById(R.id.img_ad1);
			adImages[1] = (ImageView)findViewById(R.id.img_ad2);
			adImages[2] = (ImageView)findViewById(R.id.img_ad3);
			// The label is read only here; changing it later does not update these ids.
			adImages[0].setTag(R.id.mobclickid,getLabel()+"26cabbage_ad_1");
			adImages[1].setTag(R.id.mobclickid,getLabel()+"26cabbage_ad_2");
			adImages[2].setTag(R.id.mobclickid,getLabel()+"26cabbage_ad_3");
		}
		return rootView;
	}

	@Override
	public void setView(Object obj) {
		List<Ad> list = ((List<Ad>)obj);
		if(list==null){return ;}
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = ImageLoaderUtils.createDisplayOptions(R.mipmap.square, false);
		// One listener is shared by all three images; they differ only by the Ad set as each
		// view's tag.
		BannerClickListener clickListener = new BannerClickListener("2");
		// Stops at the shorter of the list and the three slots. With two ads, the third image
		// keeps its previous content; extra ads are ignored.
		for (int i = 0; i < list.size() && i < adImages.length; i++) {
			Ad ad = list.get(i);
			imageLoader.displayImage(ad.picUrl, adImages[i],options);
			adImages[i].setOnClickListener(clickListener);
			adImages[i].setTag(ad);
		}
	}

}
