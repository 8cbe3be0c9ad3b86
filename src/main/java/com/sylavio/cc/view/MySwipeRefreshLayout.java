/*
 * A SwipeRefreshLayout that, on every dispatched, intercepted and handled touch event, asks its
 * parent to stop or resume intercepting according to setDisallowIntercept. It only considers
 * intercepting a move once the finger has travelled down by at least the touch slop.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.sylavio.cc.hub.DisallowIntercept;

public class MySwipeRefreshLayout extends SwipeRefreshLayout implements
		DisallowIntercept {

	private int mTouchSlop;
	private float mInitialDownY;
	private boolean disallowIntercept = false;

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MySwipeRefreshLayout(Context context) {
		this(context, null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 阻止父layout拦截触摸事件
		try {
			// Repeated on each event because the parent clears this request when a new gesture
			// starts.
			getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Upward movement gives a negative difference and is never intercepted here. Example:
			// slop 16, down at 100. A move to 110 is left to the child, and a move to 120 goes to
			// the default check.
			if (ev.getY() - mInitialDownY < mTouchSlop) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setDisallowIntercept(boolean disallowIntercept) {
		this.disallowIntercept = disallowIntercept;
	}

	public int getTouchSlop() {
		return mTouchSlop;
	}

	public void setTouchSlop(int mTouchSlop) {
		this.mTouchSlop = mTouchSlop;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
