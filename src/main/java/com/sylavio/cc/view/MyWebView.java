/*
 * A WebView that reports its vertical scroll offset to an OnScrollListener while touched and while
 * a fling continues. Touch events report the offset directly. After the finger lifts,
 * ScrollHandler polls getScrollY every 5 ms and reports each change, and onOverScrolled reports
 * offsets only when no finger is down.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.sylavio.cc.hub.OnScrollListener;

import java.lang.ref.WeakReference;

public class MyWebView extends WebView {
	/**
	 * Created without a looper, so it runs on the thread that builds the view.
	 */
	private Handler handler = new ScrollHandler(this);
	private int lastScrollY;
	private OnScrollListener onScrollListener;
	private int count = 0;
	private static final int MAXCOUNT = 5;
	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	private boolean touchMode = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (onScrollListener != null) {
			lastScrollY = getScrollY();
			onScrollListener.onScroll(lastScrollY);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchMode = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touchMode = false;
				// Polling stops once the offset has stayed the same for six polls in a row: count
				// runs 5, 4, 3, 2, 1, 0, and nothing is sent at 0. Any change sets it back to 5.
				count = MAXCOUNT;
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (onScrollListener != null && !touchMode) {
			onScrollListener.onScroll(scrollY);
		}
	}

	private static class ScrollHandler extends Handler {
		/**
		 * Held weakly so that queued messages do not keep the view alive.
		 */
		WeakReference<MyWebView> viewRef;

		public ScrollHandler(MyWebView myWebView) {
			viewRef = new WeakReference<MyWebView>(myWebView);
		}

		@Override
		public void handleMessage(Message msg) {
			if (viewRef.get() != null) {
				MyWebView view = viewRef.get();
				int scrollY = view.getScrollY();
				if (view.lastScrollY != scrollY) {
					view.count = MAXCOUNT;
					view.lastScrollY = scrollY;
					view.handler.sendMessageDelayed(view.handler.obtainMessage(), 5);
					view.onScrollListener.onScroll(scrollY);
				} else {
					if (view.count > 0) {
						view.count--;
						view.handler.sendMessageDelayed(view.handler.obtainMessage(), 5);
					}
				}
			}
		}
	}
}
