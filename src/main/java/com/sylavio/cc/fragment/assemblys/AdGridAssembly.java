/*
 * Builds a list row holding a non-scrolling grid of ad images and refreshes it from a list of Ad.
 * getView inflates once and caches the root through setRootView, so setView must follow the first
 * getView because grid is null until then. A click logs an analytics event and passes the Ad, read
 * from the view tag under absadapter_id, to BannerClickListener.dispatchClick.
 */
package com.sylavio.cc.fragment.assemblys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.sylavio.cc.R;
import com.sylavio.cc.adapter.absadapter.AbsBaseAdapter;
import com.sylavio.cc.hub.BannerClickListener;
import com.sylavio.cc.model.Ad;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.view.MyNoScrollGridView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AdGridAssembly extends BaseAssembly {

	private MyNoScrollGridView grid;
	private List<Ad> ads = new ArrayList<Ad>();
	public AdGridAssembly(Context context) {
		super(context);
	}

	@Override
	public View getView(Object obj) {
		View rootView = getRootView();
		// The obj argument is unused, and each call after the first returns the same cached row.
		if(rootView == null){
			rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_as_cabbage_price_ad4, null);
			rootView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			setRootView(rootView);			
			grid = (MyNoScrollGridView)rootView.findViewById(R.id.better_coupon_grid);
			grid.setForbedinScroll(true);
			// The adapter holds the ads list itself, so setView refills that list in place and
			// notifies instead of building a new adapter.
			grid.setAdapter(new AbsBaseAdapter<Ad>(getContext(), ads,R.layout.layout_home_rc) {
				@Override
				protected boolean onItemAdapter(ViewHolder holder, Ad obj,
						int position) {
					ImageLoader.getInstance().displayImage(obj.picUrl, holder.findImageView(R.id.image),
							ImageLoaderUtils.createDisplayOptions(R.mipmap.default_300_140, false, ImageScaleType.EXACTLY, Bitmap.Config.ARGB_8888));
					return false;
				}
			});
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				@Instrumented
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					VdsAgent.onItemClick(this, parent, view, position, id);
					// The event id is the label, a fixed text and the 1-based position; position 0
					// gives suffix 1.
					MobclickAgent.onEvent(getContext(), getLabel()+"29cab_ad4_"+(position+1));
					// The cast requires the clicked view to have been created with an Activity
					// context.
					BannerClickListener.dispatchClick((Activity) view.getContext(),view.getTag(R.id.absadapter_id),"2");
				}
			});
		}
		return rootView;
	}

	@Override
	public void setView(Object obj) {
		List<Ad> list = ((List<Ad>)obj);
		// Null or empty input keeps the ads already shown rather than clearing the grid.
		if(list == null || list.isEmpty()){return;}
		ads.clear();
		ads.addAll( list);		
		((AbsBaseAdapter)grid.getAdapter()).notifyDataSetChanged();
	}

}
