package com.sylavio.cc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sylavio.cc.R;

/**
 * An icon button with a red dot at its top right corner that tells of something new (unread
 * messages); hiddenWarn(true) takes the dot away.
 */
public class WarnView extends ImageView {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean warnHidden;

    public WarnView(Context context) {
        this(context, null);
    }

    public WarnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(getResources().getColor(R.color.widget_warn_dot));
    }

    public void hiddenWarn(boolean hidden) {
        if (warnHidden != hidden) {
            warnHidden = hidden;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!warnHidden) {
            float radius = 4 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() - getPaddingRight() - radius, getPaddingTop() + radius, radius, dotPaint);
        }
    }
}
