/*
 * Lets a vertical scroll view stretch when dragged past an edge, by moving its single child with a
 * translation instead of scrolling. onTouchEvent tracks the finger between events, feeds a share
 * of each move into the child's translationY while at an edge or already displaced, and eats those
 * events so the scroll view does not also scroll. On release or cancel the child animates back to
 * no translation, and every other event goes to the normal scroll handling.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A CustomScrollView whose content stretches along with a pull past its top or bottom edge and
 * springs back on release.
 */
public class ElasticityScrollView extends CustomScrollView {
    /**
     * The content follows the finger at this fraction of its travel beyond an edge.
     */
    private static final float ELASTICITY = 0.4f;
    private static final int SPRING_BACK_DURATION = 250;
    private float lastY;
    /**
     * False between gestures, so a move arriving without a prior down adds no distance.
     */
    private boolean dragging;

    public ElasticityScrollView(Context context) {
        super(context);
    }

    public ElasticityScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ElasticityScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no child there is nothing to stretch, so events go straight to the scroll view.
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getY();
                    dragging = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Distance since the previous event. When no down was seen, such as when the
                    // scroll view takes over mid-gesture, the first move counts as zero so the
                    // content does not jump.
                    float dy = dragging ? ev.getY() - lastY : 0;
                    lastY = ev.getY();
                    dragging = true;
                    boolean atTop = !canScrollVertically(-1);
                    boolean atBottom = !canScrollVertically(1);
                    float translation = content.getTranslationY();
                    // Stretch when pulling down at the top, pulling up at the bottom, or while
                    // already displaced, so a pull back is followed too.
                    if ((atTop && dy > 0) || (atBottom && dy < 0) || translation != 0) {
                        // At the top a 50 px downward move adds 50 * 0.4 = 20 px of translation.
                        float next = translation + dy * ELASTICITY;
                        // Pulling back towards the edge gives the scroll to the view again.
                        if (translation != 0 && Math.signum(next) != Math.signum(translation)) {
                            // With translation 10 and a move of -30, next would be -2; it is set
                            // to 0 instead of stretching the other edge.
                            next = 0;
                        }
                        content.setTranslationY(next);
                        if (next != 0) {
                            // Consumed so the scroll view does not scroll as well; once back at 0
                            // the move falls through and normal scrolling resumes.
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    if (content.getTranslationY() != 0) {
                        // Animates back over 250 ms, and the event still goes to the scroll view.
                        content.animate().translationY(0).setDuration(SPRING_BACK_DURATION).start();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
