/*
 * List view that exposes whether it is currently inside onMeasure, so code called while measuring
 * can tell a measuring pass from other calls through isOnMeasure.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListView extends ListView {
	private boolean measure = false;
	public CustomListView(Context context) {
		super(context);
	}
	
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public boolean isOnMeasure() {
		return measure;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measure = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measure = false;
	}
}
