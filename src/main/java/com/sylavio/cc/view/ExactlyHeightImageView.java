/*
 * Image view whose height is forced through an EXACTLY spec built from its height field (70) by
 * CommerceHelper.dipToPx, whatever its layout params request, while the parent's width spec passes
 * through unchanged.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sylavio.cc.util.CommerceHelper;

public class ExactlyHeightImageView extends ImageView {
	private int height = 70;
	public ExactlyHeightImageView(Context context) {
		this(context, null);
	}

	public ExactlyHeightImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExactlyHeightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(CommerceHelper.dipToPx(getContext(), height), View.MeasureSpec.EXACTLY));
	}

}
