/*
 * Linear layout that can force its own size from two styleable dimensions, overriding the parent's
 * constraints when either one is set.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sylavio.cc.R;

public class FixedView extends LinearLayout {
	private static final String TAG = "FixedView";
	private int fixed_width = 0;
	private int fixed_height = 0;

	public FixedView(Context context) {
		this(context, null);
	}

	public FixedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FixedView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.fixed_size);
		try {
			// Indices 0 and 1 are the first two attributes of R.styleable.fixed_size; each stays 0
			// when absent.
			fixed_width = typed.getDimensionPixelSize(0, fixed_width);
			fixed_height = typed.getDimensionPixelSize(1, fixed_height);
		} finally {
			typed.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Setting only one dimension forces the other to exactly 0; e.g. a width of 120 px with no
		// height measures as 120 by 0.
		if (fixed_width != 0 || fixed_height != 0) {
			widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(fixed_width, View.MeasureSpec.EXACTLY);
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(fixed_height, View.MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
