/*
 * Full-screen highlight overlay on an activity's decor view that paints translucent rectangles and
 * images from a list of HighlightLocation entries. Entries with id -1 paint only a dim rectangle.
 * Any other id names a drawable resource, which initDrawables loads and draw paints inside the
 * entry's rect over a dim band across the screen. Nothing is drawn until initDrawables has loaded
 * at least one drawable, and close removes the overlay.
 */
package com.sylavio.cc.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sylavio.cc.util.ScreenUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GuideView2 extends View{
	private static final String TAG = "GuideView2";
	private List<HighlightLocation> locations;
	/**
	 * Keyed by resource id, so entries sharing an id share one drawable instance.
	 */
	private Map<Integer,Drawable> drawables = new HashMap<Integer, Drawable>();
	private boolean close = false;
	private Paint paint;
	public static GuideView2 attachWindow(Activity activity,List<HighlightLocation> locations){
		GuideView2 guide = new GuideView2(activity);
		guide.setLocations(locations);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(guide, params);
		return guide;
	}

	private GuideView2(Context context) {
		this(context, null);
	}

	private GuideView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private GuideView2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint = new Paint();
		paint.setColor(0xaa000000);
	}

	private void setLocations(List<HighlightLocation> locations){
		this.locations = locations;
	}

	public void initDrawables(){
		if(locations == null || locations.isEmpty()){
			release();
			return;
		}
		int size = locations.size();
		Resources res = getResources();
		for(int i = 0; i < size; i++){
			HighlightLocation location = locations.get(i);
			// Id -1 marks a plain dim rectangle with no image to load.
			if(location.getId() != -1){
				drawables.put(location.getId(), res.getDrawable(location.getId()));
			}
		}
		postInvalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}

	private void release(){
		if(!drawables.isEmpty()){
			Iterator<Integer> keys = drawables.keySet().iterator();
			while(keys.hasNext()){
				int key = keys.next();
				// Callbacks are cleared through the key iterator, whose remove also drops the map
				// entry.
				drawables.get(key).setCallback(null);
				keys.remove();
			}
		}
	}

	public void close(){
		if(!close) {
			close = true;
			release();
			if (locations != null && !locations.isEmpty()) {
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
		// A list holding only -1 entries never loads a drawable, so it draws nothing at all.
		if(close || drawables.isEmpty()){
			return;
		}
		int size = locations.size();
		for(int i = 0; i < size; i++){
			HighlightLocation location = locations.get(i);
			if(location.getId() == -1){
				canvas.drawRect(location.getRect(), paint);
			}else{
				Drawable drawable = drawables.get(location.getId());
				if(drawable == null){
					continue;
				}
				Rect r = location.getRect();
				// The band covers the rect's rows from x 0 to ScreenUtils.getScreenWidth(), then
				// the image is drawn on top; e.g. rect (40, 300, 200, 380) dims every column from
				// 0 to that width between rows 300 and 380.
				canvas.drawRect(0, r.top, ScreenUtils.getScreenWidth(), r.bottom, paint);
				drawable.setBounds(r);
				drawable.draw(canvas);
			}
		}
	}

	public static class HighlightLocation{
		private Rect rect;//图片位置区域
		private int id = -1;//图片资源

		public HighlightLocation(int id, Rect rect) {
			this.id = id;
			this.rect = rect;
		}

		public int getId() {
			return id;
		}

		public Rect getRect() {
			return rect;
		}
	}
}
