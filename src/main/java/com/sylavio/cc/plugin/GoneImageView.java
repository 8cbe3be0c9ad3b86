package com.sylavio.cc.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * <p>
 * Description:        GoneImageView
 * </p>
 *     <p>
 *     Produces an empty view with no pixel taken.
 *     method #setVisibility(int visibility) always sets the visibility to
 *     #View.GONE; alpha and background setters are ignored.
 *     </p>
 *
 */
public class GoneImageView extends ImageView {

	public GoneImageView(Context context) {
		this(context, null);
	}

	public GoneImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GoneImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setVisibility(View.GONE);
	}

	/**
	 * No matter what, for #GoneImageView, visibility is just #View.GONE.
	 * Other showing situations would be strip out.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(View.GONE);
	}

	/**
	 * These setters do nothing, so no caller can give the hidden view a look. Image setters are
	 * not overridden and still apply.
	 */
	@Override
    public void setAlpha(int i) {

    }

	@Override
    public void setAlpha(float v) {

    }

	@Override
    public void setBackgroundColor(int color) {

    }

	@Override
    public void setBackground(Drawable background) {

    }

}
