/*
 * Edit text that draws a light gray stroke two pixels above its bottom edge, after the normal text
 * drawing.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTExtLine extends EditText {
	private Paint paint = new Paint();
	/**
	 * Only the attribute-set constructor exists, so the view is created by layout inflation rather
	 * than in code.
	 */
	public EditTExtLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.LTGRAY);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawLine(0, getHeight()-2, getWidth()-2, getHeight()-2, paint);
	}
}
