/*
 * LinearLayout subclass whose constructors chain to the three-argument form with a null attribute
 * set and a zero default style, and keep the context. Its measure and layout overrides defer
 * straight to LinearLayout, so it lays out children exactly like a plain LinearLayout.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BottomLinearLayout extends LinearLayout {

    private Context mContext;

    public BottomLinearLayout(Context context) {
        this(context, null);
    }

    public BottomLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Measuring and layout add nothing beyond the superclass behaviour.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
