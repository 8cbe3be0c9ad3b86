/*
 * Feeds every touch on the view to a scale detector and then to a gesture detector, and passes
 * each of their callbacks on to a protected method of the same name, so a subclass reacts to taps,
 * double taps, drags and pinches by overriding those methods only; onUp is raised from the raw
 * event stream, not by a detector.
 */
package com.sylavio.cc.view.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * A view that turns its touches into gesture callbacks (tap, double tap, drag, pinch, finger
 * down and up) for a subclass to override.
 */
public class GestureView extends View {
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public GestureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return GestureView.this.onDown(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return GestureView.this.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return GestureView.this.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return GestureView.this.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return GestureView.this.onScaleBegin(detector);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return GestureView.this.onScale(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                GestureView.this.onScaleEnd(detector);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees each event before the gesture detector, and both see every event
        // whatever the other returns.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Cancel counts as a lift too, so onUp runs whenever the finger leaves or the gesture is
        // taken away.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            onUp(event);
        }
        // Returning true on ACTION_DOWN is what keeps the rest of the gesture coming to this view.
        return true;
    }

    protected boolean onDown(MotionEvent event) {
        return true;
    }

    protected boolean onUp(MotionEvent event) {
        return true;
    }

    /**
     * Fires only once the double-tap timeout has passed without a second tap.
     */
    protected boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    protected boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    protected boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    protected boolean onScaleBegin(ScaleGestureDetector detector) {
        // True lets the detector go on to report onScale; false would make it ignore the rest of
        // this pinch.
        return true;
    }

    /**
     * False leaves the scale factor accumulating until a call returns true.
     */
    protected boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    protected void onScaleEnd(ScaleGestureDetector detector) {
    }
}
