/*
 * Text view that counts its lines once per text and, when the text runs past four lines, draws a
 * small arrow in its bottom-right corner: one drawable while selected, the other otherwise. The
 * first draw with non-empty text paints nothing; it sets bigline and calls the TextLayoutListener,
 * and later draws paint normally. setTag resets this step, so a reused view can be given a new tag
 * to force a fresh line count.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.util.CommerceHelper;

public class CoverTextView extends TextView {
	private boolean initRect = false;
	private Drawable topDrawable = null;
	private Drawable bottomDrawable = null;
	private Rect rbRect;
	private Rect rtRect;
	private boolean bigline = false;
	private final int ONEDIMEN;
	private TextLayoutListener textLayoutListener;
	public CoverTextView(Context context) {
		this(context, null);
	}

	public CoverTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CoverTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		topDrawable = context.getResources().getDrawable(R.mipmap.icon_up);
		bottomDrawable = context.getResources().getDrawable(R.mipmap.icon_down);
		ONEDIMEN = CommerceHelper.dipToPx(context, 3);

		rbRect = new Rect();
		rtRect = new Rect();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Each rect takes its drawable's intrinsic size anchored at the bottom-right corner, then
		// both shift up and left by ONEDIMEN, the result of CommerceHelper.dipToPx for 3.
		rbRect.set(this.getWidth()-topDrawable.getIntrinsicWidth(), this.getHeight()-topDrawable.getIntrinsicHeight(), this.getWidth(), this.getHeight());
		rtRect.set(this.getWidth()-bottomDrawable.getIntrinsicWidth(), this.getHeight()-bottomDrawable.getIntrinsicHeight(), this.getWidth(), this.getHeight());
		rbRect.offset(-ONEDIMEN, -ONEDIMEN);
		rtRect.offset(-ONEDIMEN, -ONEDIMEN);
	}

	public void setOnTextLayoutListener(TextLayoutListener listener){
		textLayoutListener = listener;
	}
	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		initRect = false;
	}

	public boolean isBigline() {
		return bigline;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Empty text leaves initRect false, so the view keeps skipping all drawing until some text
		// is present.
		if (!initRect) {
			if (this.length() != 0) {
				bigline = getLineCount() > 4;
				initRect = true;
				if(textLayoutListener != null)
					textLayoutListener.readySetText(this);
			}
		} else {
			super.onDraw(canvas);
			if (bigline) {
				if (isSelected()) {

					if (topDrawable != null) {
						topDrawable.setBounds(rbRect);
						topDrawable.draw(canvas);
					}
				} else {
					if (bottomDrawable != null) {
						bottomDrawable.setBounds(rtRect);
						bottomDrawable.draw(canvas);
					}
				}
			}
		}
	}

	public interface TextLayoutListener
	{
		public void readySetText(CoverTextView textView);
	}

}
