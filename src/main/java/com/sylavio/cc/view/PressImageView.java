/*
 * An ImageView that darkens itself while pressed by drawing a translucent black layer over the
 * image.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 用于按下时的图片变化
 * 
 * 
 */
public class PressImageView extends ImageView {

	private boolean PressState = true;

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Forces a redraw so onDraw can add or remove the overlay as the pressed state changes.
		if (PressState)
			invalidate();
	}

	public PressImageView(Context context) {
		this(context, null);
	}

	public PressImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PressImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isPressed() && PressState)
			canvas.drawColor(0x22000000);
	}

}
