/*
 * A GridView that measures itself to its full content height and can have drag scrolling switched
 * off with setForbedinScroll.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyNoScrollGridView extends GridView {

	private boolean forbedinScroll = false;
	public MyNoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyNoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyNoScrollGridView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a MeasureSpec can hold (its top two bits carry the mode)
		// lets the grid measure every row, as needed inside a scroll view.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only move events are swallowed, so taps still reach the items.
		if(forbedinScroll && ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public void setForbedinScroll(boolean forbedinScroll) {
		this.forbedinScroll = forbedinScroll;
	}
	public boolean isForbedinScroll() {
		return forbedinScroll;
	}
}
