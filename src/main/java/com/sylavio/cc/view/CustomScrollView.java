/*
 * Scroll view that reports its vertical scroll offset to an OnScrollListener during touches and
 * keeps reporting after the finger lifts while the view settles. Touch events report the current
 * offset directly. On release a handler polls getScrollY every 5 ms, reporting each change and
 * stopping after six unchanged polls in a row as count runs from MAXCOUNT down to 0.
 * onOverScrolled also reports while no finger is down.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.sylavio.cc.hub.OnScrollListener;

import java.lang.ref.WeakReference;

public class CustomScrollView extends ScrollView {
	private OnScrollListener onScrollListener;
	private boolean touchMode = false;
	private int lastScrollY;
	/**
	 * Any change in offset resets the countdown to this value, so polling only ends after roughly
	 * 30 ms without movement.
	 */
	private static final int MAXCOUNT = 5;
	private Handler handler = new ScrollHandler(this);
	private int count = 0;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onScrollListener != null) {
			int scrollY = this.getScrollY();
			// Saves the offset so the first poll after release can tell whether the view is still
			// moving.
			lastScrollY = scrollY;
			onScrollListener.onScroll(scrollY);
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchMode = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					touchMode = false;
					count = MAXCOUNT;
					handler.sendMessageDelayed(handler.obtainMessage(), 5);
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (onScrollListener != null) {
			if (!touchMode) {
				onScrollListener.onScroll(scrollY);
			}
		}
	}

	/**
	 * True when the visible bottom, height plus scrollY, reaches the full content range; e.g.
	 * height 800 and range 2000 give true from scrollY 1200.
	 */
	public boolean isOnFooter(int scrollY) {
		return (this.getHeight() + scrollY >= computeVerticalScrollRange());
	}

	// Keeps polling the scroll position after the finger lifts until it settles
	private static class ScrollHandler extends Handler {
		WeakReference<CustomScrollView> viewRef;

		public ScrollHandler(CustomScrollView view) {
			viewRef = new WeakReference<CustomScrollView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference lets a detached view be collected while messages are queued, in
			// which case polling simply stops.
			if (viewRef.get() !=  null) {
				CustomScrollView scrollView = viewRef.get();
				int scrollY = scrollView.getScrollY();
				if (scrollView.lastScrollY != scrollY) {
					scrollView.count = MAXCOUNT;
					scrollView.lastScrollY = scrollY;
					scrollView.handler.sendMessageDelayed(scrollView.handler.obtainMessage(), 5);
					scrollView.onScrollListener.onScroll(scrollY);
				} else {
					if (scrollView.count > 0) {
						scrollView.count--;
						scrollView.handler.sendMessageDelayed(scrollView.handler.obtainMessage(), 5);
					}
				}
			}
		}
	}
}
