package com.sylavio.cc.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sylavio.cc.R;

/**
 * The hint a guide lays beside its target ("tap here to see the rebate"), placed at an offset in
 * dp from the target's top left corner.
 */
public class LayerComponent {
    private final int xOffset;
    private final int yOffset;

    public LayerComponent(int xOffset, int yOffset) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public View getView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView tip = new TextView(context);
        tip.setText(R.string.widget_guide_rebate);
        tip.setTextColor(0xFFFFFFFF);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = (int) (10 * density);
        tip.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(context.getResources().getColor(R.color.widget_guide_tip));
        bubble.setCornerRadius(16 * density);
        tip.setBackgroundDrawable(bubble);
        return tip;
    }
}
