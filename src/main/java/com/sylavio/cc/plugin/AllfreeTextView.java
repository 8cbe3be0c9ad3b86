/*
 * Text view whose text is blanked while the shared preference bc_title_set_switch is false. The
 * flag is read once at construction, defaulting to true, and stays fixed for the view's life.
 * Detaching the view sets the preference back to true through TitleSetSwitch.
 */
package com.sylavio.cc.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sylavio.cc.api.ConfigValues;

public class AllfreeTextView extends TextView {
    private boolean canbeSet = true;

    public AllfreeTextView(Context context) {
        this(context, null);
    }

    public AllfreeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllfreeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        canbeSet = ConfigValues.getPrefs().getBoolean("bc_title_set_switch", true);
        if (canbeSet == true) {
            setText("加载中...");
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TitleSetSwitch.enableTitleSet();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // While the super constructor runs, field initializers have not run yet, so canbeSet is
        // still false and any text set there is replaced by an empty string.
        if (canbeSet) {
            super.setText(text, type);
        } else {
            super.setText("", type);
        }
    }
}
