/*
 * Web view that classifies each touch gesture by its larger axis of movement from the down point
 * and keeps horizontal gestures for itself. dispatchTouchEvent records the start and updates the
 * direction before normal dispatch, so onTouchEvent already sees the current direction.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class EventWebView extends WebView {
	private Direction direction = Direction.UnDefineDirection;
	private float startY = 0;
	private float startX = 0;
	public EventWebView(Context context) {
		this(context, null);
	}

	public EventWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EventWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction()==MotionEvent.ACTION_DOWN) {
			// Each new gesture starts undetermined, so the previous gesture's direction never
			// carries over.
			direction = Direction.UnDefineDirection;
			startY = ev.getRawY();
			startX = ev.getRawX();
		} else {
			setDirection(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		switch (direction) {
			case LeftDirection:
			case RightDirection:
				// Horizontal swipes stay with the web view
				getParent().requestDisallowInterceptTouchEvent(true);
				// The event counts as consumed even when the web view itself did not handle it.
				return true;
			default:
				return result;
		}
	}

	private void setDirection(MotionEvent event) {
		float moveY = event.getRawY() - startY;
		float moveX = event.getRawX() - startX;
		// Equal horizontal and vertical movement keeps the previous direction; e.g. dx 30 and dy
		// -10 give RightDirection.
		if (Math.abs(moveY)>Math.abs(moveX)) {
			if (moveY>0) {
				direction = Direction.UpDirection;
			}else if (moveY<0) {
				direction = Direction.DownDirection;
			}
		} else if (Math.abs(moveY)<Math.abs(moveX)) {
			if (moveX>0) {
				direction = Direction.RightDirection;
			}else if (moveX<0) {
				direction = Direction.LeftDirection;
			}
		}
	}
}
