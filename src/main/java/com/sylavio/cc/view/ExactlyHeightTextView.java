/*
 * Text view forced to a fixed height, built from its height field (40) by CommerceHelper.dipToPx
 * as an EXACTLY spec. A light gray line is drawn across its top after everything else.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sylavio.cc.util.CommerceHelper;

public class ExactlyHeightTextView extends TextView {
	private int height = 40;
	private Paint paint;
	private int lineheight = 0;
	public ExactlyHeightTextView(Context context) {
		this(context, null);
	}

	public ExactlyHeightTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExactlyHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The line's stroke width and its y position both use this value, so the stroke straddles
		// y = lineheight near the view's top.
		lineheight = CommerceHelper.dipToPx(context, 0.5f);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(lineheight);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(CommerceHelper.dipToPx(getContext(), height), View.MeasureSpec.EXACTLY));
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Drawn in draw rather than onDraw, so it lies over the background and the text, and it
		// spans the measured width.
		canvas.drawLine(0, lineheight, this.getMeasuredWidth(), lineheight, paint);
	}
}
