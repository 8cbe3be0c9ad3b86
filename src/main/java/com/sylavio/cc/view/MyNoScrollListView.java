/*
 * A CustomListView that, by default, measures its height to fit all rows instead of scrolling
 * inside a bounded height.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.util.AttributeSet;

public class MyNoScrollListView extends CustomListView {
	public MyNoScrollListView(Context context) {
		super(context);
	}

	public MyNoScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyNoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置不滚动
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isMeasureHeight()) {
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
			heightMeasureSpec = expandSpec;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * 是否在OnMeasure测量height
	 * 
	 * @return
	 */
	protected boolean isMeasureHeight() {
		// Subclasses return false to keep the height spec passed in by the parent.
		return true;
	}
}
