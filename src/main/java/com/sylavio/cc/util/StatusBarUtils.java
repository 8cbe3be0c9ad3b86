package com.sylavio.cc.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the status bar of a translucent-status window with a view of the bar's height laid over
 * the top of the decor view. One tint view per window, shared by every instance.
 */
public class StatusBarUtils {

    private static final String TINT_TAG = "status_bar_tint";

    private final View tintView;

    public StatusBarUtils(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View view = decor.findViewWithTag(TINT_TAG);
        if (view == null) {
            view = new View(activity);
            view.setTag(TINT_TAG);
            view.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight(), Gravity.TOP);
            decor.addView(view, params);
        }
        tintView = view;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * @param resId a colour or drawable resource
     */
    public void setStatusBarTintResource(int resId) {
        tintView.setBackgroundResource(resId);
    }
}
