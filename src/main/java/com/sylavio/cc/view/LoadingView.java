/*
 * Shows one of two lazily inflated child views inside a frame: a loading indicator or a
 * load-failure view. setStatus stores the requested state and rebuilds the children. Everything is
 * removed, then the view for the new state is inflated once, cached in a field and re-added, so
 * switching back and forth reuses the same instances.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.util.CommerceHelper;

/**
 * 自定义显示加载中等提示
 * 
 * 
 */
public class LoadingView extends FrameLayout {
	public enum Status {
		/**
		 * Loading
		 */
		loading,
		/**
		 * Loading Failed,please try again
		 */
		loadingfail,
		/**
		 * None
		 */
		none
	}

	private View loading, loading_fail;
	Status status = Status.none;

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 设置状态，注意{@link LoadingView#status none}本质上只是去除所有子View，并没有其他效果
	 * 
	 * @param status
	 */
	public void setStatus(Status status) {
		this.status = status;
		invalidateStatus();
	}

	private void invalidateStatus() {
		if (0 == getChildCount()) // 没有子View时不处理
			return;
		removeAllViews();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		switch (status) {
		case loading:
			initloading();
			params.setMargins(0, CommerceHelper.dipToPx(getContext(), 150.0F), 0,
					0);
			// The loading view is pushed 150 dp down from the top. The failure view below is added
			// with the same params but no margin.
			addView(loading, params);
			break;
		case loadingfail:
			if (loading_fail == null) {
				loading_fail = LayoutInflater.from(getContext()).inflate(
						R.layout.layout_lodingfail, this, false);
				loading_fail.setVisibility(VISIBLE);
			}
			addView(loading_fail, params);
			break;
		default:
			break;
		}
	}

	private void initloading() {
		if (loading == null) {
			loading = LayoutInflater.from(getContext()).inflate(
					R.layout.layout_loading_view, this, false);
			loading.setVisibility(VISIBLE);
		}
	}

	public void setText(String text) {
		initloading();
		// Precondition: the root of layout_loading_view must be a TextView, or this cast throws.
		// Calling setText before any status inflates the view but does not add it.
		TextView text_loading = (TextView) loading;
		text_loading.setText(text);
	}

	public void setText(int res) {
		setText(getResources().getString(res));
	}
}
