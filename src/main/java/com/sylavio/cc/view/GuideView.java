/*
 * Full-screen guide overlay added on top of an activity's decor view, which dims the screen and
 * draws one image per GuideLocation, placed by one corner at an anchor point. attachWindow sizes
 * each location and adds the view, but nothing is drawn until initDrawables loads the drawables.
 * close tears the overlay down. The drawables list stays index-aligned with the locations list,
 * and images are scaled so that baseWidth maps to the screen width.
 */
package com.sylavio.cc.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GuideView extends View{
	private static final String TAG = "GuideView";
	/**
	 * ARGB fill painted over the whole view before the images.
	 */
	private int back_color = 0xaa000000;
	private List<GuideLocation> locations;
	private List<Drawable> drawables = new ArrayList<>();
	private boolean close = false;
	public static GuideView attachWindow(Activity activity, List<GuideLocation> locations){
		GuideView guide = new GuideView(activity);
		guide.setLocations(locations);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// Added with match-parent params, so the overlay covers the activity's content.
		decor.addView(guide, params);
		return guide;
	}

	private GuideView(Context context) {
		this(context, null);
	}

	private GuideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}

	public void setLocations(List<GuideLocation> locations){
		Resources res = getResources();
		final DisplayMetrics metrics = res.getDisplayMetrics();
		for(GuideLocation location : locations){
			Point p = location.getImageSize();
			// Locations that already carry a size keep their size and scale, so sizing runs once
			// per location even if the list is set again.
			if (p == null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decoding with inJustDecodeBounds only fills outWidth and outHeight without
				// loading the bitmap.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), location.getResId(), options);
				location.setImageSize(new Point(options.outWidth, options.outHeight));
				// Scale maps baseWidth to the screen width; e.g. a 1080-pixel screen and baseWidth
				// 720 give 1.5.
				double scale = metrics.widthPixels * 1.0 / location.getBaseWidth();
				location.setScale(scale);
			}
		}
		this.locations = locations;
	}

	public void initDrawables(){
		// A null or empty list only releases leftover drawables, leaving draw with nothing to
		// paint.
		if(locations == null || locations.isEmpty()){
			release();
			return;
		}
		int size = locations.size();
		Resources res = getResources();
		// Drawables are added in location order, so drawables.get(i) matches locations.get(i) in
		// draw.
		for(int i = 0; i < size; i++){
			GuideLocation location = locations.get(i);
			drawables.add(res.getDrawable(location.getResId()));
		}
		postInvalidate();
	}

	private void release(){
		if(!drawables.isEmpty()){
			Iterator<Drawable> iterator = drawables.iterator();
			while(iterator.hasNext()){
				// Clearing the callback detaches each drawable from this view before it is dropped
				// from the list.
				iterator.next().setCallback(null);
				iterator.remove();
			}
		}
	}

	public void close(){
		// The flag makes close run only once and stops draw from painting after release.
		if(!close) {
			close = true;
			release();
			if (locations != null && !locations.isEmpty()) {
				// This clears the same list object the caller passed in, since setLocations stored
				// it directly.
				locations.clear();
			}
			ViewGroup parent = (ViewGroup) getParent();
			if (parent != null) {
				parent.removeView(this);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Nothing is painted, not even the dim color, until initDrawables has loaded at least one
		// drawable.
		if(close || drawables.isEmpty()){
			return;
		}
		canvas.drawColor(back_color);
		int size = locations.size();
		for(int i = 0; i < size; i++){
			GuideLocation location = locations.get(i);
			Point imageSize = location.getImageSize();
			Drawable drawable = drawables.get(i);
			Point p = location.getOrigin();
			switch (location.getDirection()) {
				// The direction says which corner of the image sits on the origin; e.g. right_top
				// with origin (300, 200), size 100 by 40 and scale 1.5 gives bounds (150, 200) to
				// (300, 260).
				case left_top:
					drawable.setBounds(p.x, p.y,
								(int)(p.x + imageSize.x * location.getScale()),
								(int)(p.y + imageSize.y * location.getScale()));
					break;
				case right_top:
					drawable.setBounds((int)(p.x - imageSize.x * location.getScale()), p.y,
							p.x, (int)(p.y + imageSize.y * location.getScale()));
					break;
				case left_bottom:
					drawable.setBounds(p.x, (int)(p.y - imageSize.y * location.getScale()),
							(int)(p.x + imageSize.x * location.getScale()), p.y);
					break;
				case right_bottom:
					drawable.setBounds((int)(p.x - imageSize.x * location.getScale()), (int)(p.y - imageSize.y * location.getScale()),
							p.x, p.y);
					break;
				default:
					Log.i(TAG, "unkown draw direction");
					// Unknown directions skip their image but keep the index pairing for the
					// locations after them.
					continue;
			}
			drawable.draw(canvas);
		}
	}

	public enum Direction{
		left_top,//图片在左上角
		right_top,//图片在右上角
		left_bottom,//图片在左下角
		right_bottom,//图片在右下角
		unknown
	}

	/**
	 * One guide image: its resource, anchor point, anchored corner and base width; imageSize and
	 * scale are filled in by setLocations.
	 */
	public static class GuideLocation {
		private Point origin;//图片位置参考点
		private int resId;//图片资源
		private Point imageSize;
		private Direction direction;
		private double scale;
		private int baseWidth;//目标图片缩放时的基础屏幕宽

		public Point getOrigin() {
			return origin;
		}

		public int getResId() {
			return resId;
		}

		public Point getImageSize() {
			return imageSize;
		}

		public Direction getDirection() {
			return direction;
		}

		public double getScale() {
			return scale;
		}

		protected void setImageSize(Point imageSize) {
			this.imageSize = imageSize;
		}

		protected void setScale(double scale) {
			this.scale = scale;
		}

		public int getBaseWidth() {
			return baseWidth;
		}

		public void setOrigin(Point origin) {
			this.origin = origin;
		}

		public void setResId(int resId) {
			this.resId = resId;
		}

		public void setDirection(Direction direction) {
			this.direction = direction;
		}

		public void setBaseWidth(int baseWidth) {
			this.baseWidth = baseWidth;
		}
	}
}
