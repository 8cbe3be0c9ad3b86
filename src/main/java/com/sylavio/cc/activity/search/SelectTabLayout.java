/*
 * Tab view that draws a red rounded bar along its bottom edge while it is selected, on top of its
 * children. The bar's thickness is chosen once from screen density in the constructor. Its width
 * comes from the indicator type: the full width between paddings, the width of the tracked
 * TextView child, or a fixed 30 dp. onViewAdded and onViewRemoved keep that child reference up to
 * date so dispatchDraw can read its width.
 */
package com.sylavio.cc.activity.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.util.CommerceHelper;

public class SelectTabLayout extends RelativeLayout {
    public static final int INDICATOR_FILL = 1;
    public static final int INDICATOR_MATCH_CONTENT = 2;
    public static final int INDICATOR_FIX = 3;
    /**
     * Fixed bar width in pixels, converted from 30 dp once per view.
     */
    private final int INDICATOR_WIDTH;
    private Paint paint;
    private RectF outerRect;
    /**
     * Bar thickness in pixels, also used as the corner radius when drawing.
     */
    private int height = 8;
    private boolean fill_indicator = true;
    private int indicator_type = INDICATOR_FIX;
    private View child = null;

    public SelectTabLayout(Context context) {
        this(context, null);
    }

    public SelectTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        INDICATOR_WIDTH = CommerceHelper.dipToPx(context, 30f);
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Thresholds pick the thickness: up to 320 dpi gives 6 px, up to 480 gives 8, and up to
        // 640 gives 10. Anything denser keeps the initial 8. For example, a 420 dpi screen gets 8
        // px.
        if (metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            height = 6;
        } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            height = 8;
        } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_XXXHIGH) {
            height = 10;
        }
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        outerRect = new RectF();
    }

    public void setIndicatorType(int indicator_type) {
        this.indicator_type = indicator_type;
    }

    public int getIndicatorType() {
        return indicator_type;
    }

    @Deprecated
    public void setIndicatorFill(boolean fill_indicator) {
        this.fill_indicator = fill_indicator;
    }

    @Deprecated
    public boolean isFillIndicator() {
        return fill_indicator;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only TextView children are tracked, and a later one replaces an earlier one, so
        // MATCH_CONTENT measures the last TextView added.
        if (child instanceof TextView) {
            this.child = child;
        }
    }

    @Override
    public void onViewRemoved(View child) {
        // Removing any TextView child clears the reference, and drawing then uses the fixed width.
        if (child instanceof TextView) {
            this.child = null;
        }
        super.onViewRemoved(child);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the bar lands over them; the selected state is toggled by whoever
        // owns the tab row.
        super.dispatchDraw(canvas);
        if (isSelected()) {
            // identify how to draw
            if (indicator_type == INDICATOR_FILL) {
                // The rectangle reaches height px below the bottom edge, so on a canvas clipped to
                // the view only a strip height px tall shows, with rounded top corners and a
                // square bottom.
                outerRect.set(getPaddingLeft(), getHeight() - height, getWidth() - getPaddingRight(), getHeight() + height);
            } else {
                // Every type except FILL is centred, and MATCH_CONTENT without a tracked TextView
                // falls back to the fixed width. Example: a 200 px wide tab with a 90 px wide
                // label gives left = (200 - 90) / 2 = 55 and right = 145.
                int indicatorWidth = (indicator_type == INDICATOR_MATCH_CONTENT && child != null) ? child.getWidth() : INDICATOR_WIDTH;
                int left = (getWidth() - indicatorWidth) / 2;
                outerRect.set(left, getHeight() - height, left + indicatorWidth, getHeight() + height);
            }
            canvas.drawRoundRect(outerRect, height, height, paint);
        }
    }
}
