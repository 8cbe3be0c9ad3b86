/*
 * Puts an overlay over the whole window on show(): it takes the target's position, grows it by the
 * padding, dims everything else and places the builder's components from the target's top-left
 * corner. dismiss() detaches the overlay and forgets it, so show() can run again.
 */
package com.sylavio.cc.view.guideview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sylavio.cc.view.LayerComponent;

/**
 * An overlay over the whole window that dims everything but the target view and shows the
 * builder's components beside it. Any tap closes it.
 */
public class GuideView {
    private final GuideBuilder builder;
    private boolean checkLocationInWindow = true;
    /**
     * Non-null only between show() and dismiss().
     */
    private Overlay overlay;

    GuideView(GuideBuilder builder) {
        this.builder = builder;
    }

    /**
     * true measures the target within the window, false on the screen (with the status bar).
     */
    public void setCheckLocationInWindow(boolean inWindow) {
        this.checkLocationInWindow = inWindow;
    }

    public void show(Activity activity) {
        // A second show() while the guide is up adds nothing.
        if (overlay != null || builder.targetView == null) {
            return;
        }
        // Padding and corner are in dp; at density 2 a padding of 8 grows each side of the lit
        // area by 16 px.
        float density = activity.getResources().getDisplayMetrics().density;
        int[] location = new int[2];
        if (checkLocationInWindow) {
            builder.targetView.getLocationInWindow(location);
        } else {
            builder.targetView.getLocationOnScreen(location);
        }
        float padding = builder.targetPadding * density;
        RectF target = new RectF(location[0] - padding, location[1] - padding,
                location[0] + builder.targetView.getWidth() + padding,
                location[1] + builder.targetView.getHeight() + padding);
        overlay = new Overlay(activity, target, builder.targetCorner * density);
        for (LayerComponent component : builder.components) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Offsets count from the unpadded top-left corner: with the target at x 100, an offset
            // of 10 and density 2, leftMargin is 120.
            params.leftMargin = (int) (location[0] + component.getXOffset() * density);
            params.topMargin = (int) (location[1] + component.getYOffset() * density);
            overlay.addView(component.getView(activity), params);
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        // Cleared even when the overlay had no parent, so the next show() builds afresh.
        overlay = null;
    }

    private class Overlay extends FrameLayout {
        private final RectF target;
        private final float corner;
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(Activity activity, RectF target, float corner) {
            super(activity);
            this.target = target;
            this.corner = corner;
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // A FrameLayout skips onDraw otherwise, and the dimming would never appear.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The offscreen layer makes the CLEAR paint erase only the dimming drawn here, so the
            // target beneath shows through the hole.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(Color.argb(builder.alpha, 0, 0, 0));
            if (!builder.overlayTarget) {
                canvas.drawRoundRect(target, corner, corner, clearPaint);
            }
            canvas.restoreToCount(layer);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // With outside touches on, the first event already closes the guide and is handed back
            // unconsumed.
            if (builder.outsideTouchable) {
                // The touch goes on to the screen under the guide.
                dismiss();
                return false;
            }
            // Otherwise the overlay keeps the whole gesture to itself and closes when the finger
            // lifts.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
    }
}
