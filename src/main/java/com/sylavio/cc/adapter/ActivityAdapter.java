/*
 * Binds a list of ActivityBean items to list rows, one inflated adapter_activity layout per row,
 * reused through a ViewHolder kept in the view's tag. Each bind fills in the title, seller, view
 * count, up to four tag labels and a photo loaded through the shared ImageLoader. It covers
 * sold-out or expired items with an overlay and grays the text of rows that are finished or
 * applied for.
 */
package com.sylavio.cc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.model.ActivityBean;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ActivityAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ActivityBean> followData;
	private DisplayImageOptions imageOptions;
	private Context mContext;
	public ActivityAdapter(Context context, List<ActivityBean> followData) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		this.followData = followData;
		// Built once and shared by every row, so each displayImage call uses the same placeholder
		// and decoding settings.
		imageOptions = ImageLoaderUtils.createDisplayOptions(R.mipmap.default_180_162, true, 0, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return followData == null ? 0 : followData.size();
	}

	@Override
	public Object getItem(int position) {
		return followData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Inflation happens only when there is no view to recycle; the holder saved in the default
		// tag spares the findViewById calls on later binds.
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_activity,parent,false);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);//活动名字
			holder.seller = (TextView) view.findViewById(R.id.seller);//卖家
			holder.viewCount = (TextView) view.findViewById(R.id.view);
			holder.labelSeller = (TextView) view.findViewById(R.id.label_seller);
			holder.toastText = (TextView) view.findViewById(R.id.toast_text);
			holder.photo = (ImageView) view.findViewById(R.id.photo);
			holder.finish = view.findViewById(R.id.finish);
			holder.tagsView = view.findViewById(R.id.tags_view);
			// The layout has exactly four tag slots, which caps how many tags a row can show.
			holder.tags = new TextView[4];
			holder.tags[0] = (TextView) view.findViewById(R.id.tag_0);
			holder.tags[1] = (TextView) view.findViewById(R.id.tag_1);
			holder.tags[2] = (TextView) view.findViewById(R.id.tag_2);
			holder.tags[3] = (TextView) view.findViewById(R.id.tag_3);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		// A position past the end returns the recycled view unchanged, still showing whatever it
		// showed last.
		if (getCount() > position) {
			ActivityBean bean = followData.get(position);
			if (bean != null) {
				// The bean is also stored under R.string.tag2, so code that holds only the row
				// view can get back the item it shows.
				view.setTag(R.string.tag2, bean);
				// A "1" in finish wins over the timeout check. The overlay is hidden in every other
				// case because recycled views keep the last visibility.
				if ("1".equals(bean.finish)) {
					holder.finish.setVisibility(View.VISIBLE);
					holder.toastText.setText("已抢完");
				}else if (isTimeout(bean.endDate)) {//过期
					holder.finish.setVisibility(View.VISIBLE);
					holder.toastText.setText("已过期");
				}else
					holder.finish.setVisibility(View.GONE);
				// Text turns gray when the item is sold out, or when applyTime is positive and
				// accessToken is non-null, and dark otherwise. Both branches set every color
				// because recycled rows keep their old colors.
				if ("1".equals(bean.finish) || (bean.applyTime > 0 && ApiClient.accessToken!=null)) {
					holder.title.setTextColor(0xffbebebe);
					holder.seller.setTextColor(0xffbebebe);
					holder.viewCount.setTextColor(0xffbebebe);
					holder.labelSeller.setBackgroundColor(0xff999999);
				}else{
					holder.title.setTextColor(0xff343434);
					holder.seller.setTextColor(0xff343434);
					holder.viewCount.setTextColor(0xff343434);
					holder.labelSeller.setBackgroundColor(0xff999999);
				}
				holder.title.setText(bean.title);
				holder.seller.setText(bean.seller.title == null ? "" : bean.seller.title);
				holder.viewCount.setText("查看人数：" + bean.viewNums);
				// The image is reloaded only when the photo's imageloader_img_id tag differs from
				// bean.picUrl, so rebinding the same row does not restart the load.
				if (!bean.picUrl.equals(holder.photo.getTag(R.id.imageloader_img_id)))
					ImageLoader.getInstance().displayImage(bean.picUrl,holder.photo,imageOptions);
				// At most four tags are shown and entries beyond four in tags are ignored. Unused
				// slots are hidden.
				for(int i = 0; i < holder.tags.length; i++){
					if (i < bean.tags.size()) {
						holder.tags[i].setVisibility(View.VISIBLE);
						holder.tags[i].setText(bean.tags.get(i));
					}else
						holder.tags[i].setVisibility(View.GONE);
				}
			}
		}
		return view;
	}
	/**
	 * Reads endTime as seconds, so "100" becomes 100000 ms and counts as expired once the clock is
	 * past it. Text that is not a whole number, including null, throws NumberFormatException and
	 * never counts as expired.
	 */
	private boolean isTimeout(String endTime){
		long currectTime = System.currentTimeMillis();
		try {
			return currectTime > (Long.parseLong(endTime) * 1000);
		} catch (NumberFormatException e) {
			return false;
		}
	}
	class ViewHolder{
		ImageView photo;
		TextView title,seller,labelSeller,viewCount,toastText;
		View finish,tagsView;
		TextView[] tags;
	}
}
