/*
 * Full-screen image viewer that fits an image file to the screen, animates it between a
 * caller-supplied start rect and the fitted rect, and lets the user pan and pinch-zoom it.
 * setImage computes the fitted bounds from the file's dimensions and starts the opening animation
 * through scaleRoll, and cancelView plays it in reverse before notifying a listener. One shared
 * ValueAnimator writes interpolated edges into bounds, and while it runs draw paints bounds and
 * the gesture handlers ignore input. Otherwise draw paints cropRect, the user's panned and zoomed
 * copy of bounds, which is rebuilt from bounds whenever it is null.
 */
package com.sylavio.cc.view;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sylavio.cc.view.abstracts.GestureView;

import java.io.File;

public class AlbumView extends GestureView {
    /**
     * Upper limit for zoom, as cropRect width divided by fitted bounds width; checked in
     * getScaleRect.
     */
    public static final double BIGVALUE = 1.5;
    public static final int DURATION = 300;
    /**
     * Lowest allowed value for smallValue, the lower zoom limit.
     */
    public static final double SMALLVALUE = 0.5;

    private Drawable drawable;
    private double smallValue = SMALLVALUE;
    /**
     * When true, releasing a pinch animates the image back to the fitted bounds.
     */
    private boolean scallRoleback = false;

    ValueAnimator animator = new ValueAnimator();
    /**
     * Fitted image rect, and the rect the animator writes into frame by frame.
     */
    private RectF bounds = new RectF();
    /**
     * User-transformed rect; null means it will be copied from bounds on the next draw.
     */
    private RectF cropRect = null;
    /**
     * Set while the closing animation from cancelView runs; blocks setImage and a second
     * cancelView.
     */
    private boolean isCanceling = false;
    /**
     * True only while a drag began inside cropRect, so only such drags pan the image.
     */
    private boolean press = false;
    /**
     * Set during a pinch so draw applies the pending zoom through getScaleRect.
     */
    private boolean scale = false;
    /**
     * Incremental zoom factor from the last scale event, consumed and reset to 1 by getScaleRect.
     */
    private float mScaleValue = 1.0f;
    private OnAnimatorEndListener onAnimatorEndListener;
    private Rect startloc;
    private String path;
    private View.OnClickListener onClickListener;

    public interface OnAnimatorEndListener {
        void scaleAnimationEnd(AlbumView view);
    }

    public final static String TAG = AlbumView.class.getCanonicalName();
    private final static String RECTLEFT = "left";
    private final static String RECTTOP = "top";
    private final static String RECTRIGHT = "right";
    private final static String RECTBOTTOM = "bottom";


    private final int ScreenWidth;
    private final int ScreenHeight;

    public AlbumView(Context context, AttributeSet attrs,
                     int defStyle) {
        super(context, attrs, defStyle);
        // The real size includes system bar areas on API 17 and above; older versions only offer
        // the usable size.
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            w.getDefaultDisplay().getRealSize(outSize);
        } else {
            w.getDefaultDisplay().getSize(outSize);
        }
        ScreenWidth = outSize.x;
        ScreenHeight = outSize.y;
    }

    //附加一个GestureView到Activity的上边，参数依次为 Activity，视图背景色

    public static AlbumView attachWindow(Activity activity, int color) {
        AlbumView scaleView = new AlbumView(activity);
        scaleView.setBackgroundColor(color);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup container = (ViewGroup) activity.getWindow().getDecorView();
        container.addView(scaleView, params);
        return scaleView;
    }


    public AlbumView(Context context) {
        this(context, null);
    }

    public AlbumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (drawable != null) {
            drawable.setCallback(null);
        }
    }

    public void setImage(String imagePath, Rect startloc) {
        final File imageFile = new File(imagePath);

        if (!imageFile.exists() || !imageFile.isFile()) {
            return;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the dimensions are read here, so the full bitmap is not decoded just to size the
        // bounds.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // A new image is refused while the closing animation runs, leaving the current image and
        // bounds untouched.
        if (isCanceling) {
            Log.i(TAG, "setImage: current view is scaling,fail to set new image");
            return;
        }

        // The fit scales either by width or by height. For a 1080x1920 screen and a 1000x500
        // image, scalex is 1.08 and height is 540, and the screen's aspect ratio 1.78 exceeds the
        // image's 0.5, so bounds become (0, 690, 1080, 1230).
        double scalex=ScreenWidth*1.0/options.outWidth;
        double scaley=ScreenHeight*1.0/options.outHeight;
        double height=scalex*options.outHeight;
        double width=scaley*options.outWidth;
        // An image no larger than the screen is still scaled to fit the screen, not drawn at
        // its own size.
        if(options.outWidth<=ScreenWidth&&options.outHeight<=ScreenHeight){
            if(ScreenHeight*1.0/ScreenWidth>options.outHeight*1.0/options.outWidth){
                bounds.set(0,(float)((ScreenHeight-height)/2),ScreenWidth,(float)(height+(ScreenHeight-height)/2));
            }else{
                bounds.set((float)((ScreenWidth-width)/2),0,(float)(width+(ScreenWidth-width)/2),ScreenHeight);
            }
        }else {
            // Oversized images are logged, then fitted by the same aspect rule as above.
            Log.i(TAG, "setImage: imagesize is too large," + options.outWidth + "x" + options.outHeight);
            if(ScreenHeight*1.0/ScreenWidth>options.outHeight*1.0/options.outWidth){
                bounds.set(0,(float)((ScreenHeight-height)/2),ScreenWidth,(float)(height+(ScreenHeight-height)/2));
            }else{
                bounds.set((float)((ScreenWidth-width)/2),0,(float)(width+(ScreenWidth-width)/2),ScreenHeight);
            }
        }
        path = imagePath;
        this.startloc = startloc;
        // Detaching the old drawable's callback before replacing it keeps it from invalidating
        // this view.
        if (drawable != null) {
            drawable.setCallback(null);
        }
        drawable = Drawable.createFromPath(path);
        // Clearing cropRect drops any earlier pan or zoom, so the next draw starts from the new
        // bounds.
        cropRect = null;
        if (animator.isRunning()) {
            animator.cancel();
        }
        // Removing every listener also drops any one-shot listener left by cancelView, so only the
        // listeners added below apply to the new image.
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting cropRect at the end of any animation makes the next static draw copy
                // the final animated bounds.
                cropRect = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cropRect = null;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // With a start rect, the image zooms from it to the fitted bounds over DURATION
        // milliseconds; without one it simply redraws.
        if (startloc != null) {
            scaleRoll(startloc, new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom),DURATION);
        } else {
            invalidate();
        }
    }

    public void cancelView(OnAnimatorEndListener listener) {
        // Closing only happens when there is a start rect to return to and no animation is in
        // progress, so repeated calls during the animation are ignored.
        if (startloc != null && !animator.isRunning() && !isCanceling) {
            isCanceling = true;
            this.onAnimatorEndListener = listener;
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The listener removes itself so it fires only once, whether the animation
                    // ends or is cancelled.
                    animation.removeListener(this);
                    isCanceling = false;
                    if (onAnimatorEndListener != null)
                        onAnimatorEndListener.scaleAnimationEnd(AlbumView.this);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animation.removeListener(this);
                    isCanceling = false;
                    if (onAnimatorEndListener != null)
                        onAnimatorEndListener.scaleAnimationEnd(AlbumView.this);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // The reverse animation starts from bounds, not cropRect, so any zoom or pan is
            // dropped at the first frame.
            scaleRoll(new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom), startloc,DURATION);
        }
    }
    /**
     * Clamps the lower zoom limit to [0.5, 1.0]; for example 0.3 becomes 0.5 and 2 becomes 1.0.
     */
    public void setSmallValue(double smallValue){
        if (smallValue >= 1.0) {
            this.smallValue = 1.0;
        } else if (smallValue < SMALLVALUE) {
            this.smallValue = SMALLVALUE;
        } else {
            this.smallValue = smallValue;
        }
    }
    public void setCanScaleRollBack(boolean scallRoleback){
        this.scallRoleback=scallRoleback;
    }
    /**
     * Animates four integer edges from start to end on the shared animator; each frame is copied
     * into bounds and triggers a redraw.
     */
    private void  scaleRoll(Rect start, Rect end,long duration) {
        animator.setValues(
                PropertyValuesHolder.ofInt(RECTLEFT, start.left, end.left),
                PropertyValuesHolder.ofInt(RECTTOP, start.top, end.top),
                PropertyValuesHolder.ofInt(RECTRIGHT, start.right, end.right),
                PropertyValuesHolder.ofInt(RECTBOTTOM, start.bottom, end.bottom)
        );
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writing into bounds is what draw reads while the animator runs.
                bounds.set(
                        (Integer) animation.getAnimatedValue(RECTLEFT),
                        (Integer) animation.getAnimatedValue(RECTTOP),
                        (Integer) animation.getAnimatedValue(RECTRIGHT),
                        (Integer) animation.getAnimatedValue(RECTBOTTOM));
                invalidate();
            }
        });
        animator.setDuration(duration);
        animator.start();

    }
    @Override
    public void setOnClickListener(View.OnClickListener l){
        this.onClickListener=l;
    }
    @Override
    protected boolean onSingleTapConfirmed(MotionEvent event) {
        if(onClickListener!=null){
            onClickListener.onClick(AlbumView.this);
        }
        return super.onSingleTapConfirmed(event);
    }

    @Override
    protected boolean onDown(MotionEvent event) {
        if (cropRect != null && !animator.isRunning()) {
            // A drag pans the image only if it begins inside the current image rect.
            press = cropRect.contains(event.getX(), event.getY());
        }
        return super.onDown(event);
    }

    @Override
    protected boolean onUp(MotionEvent event) {
        press = false;
        return super.onUp(event);
    }

    @Override
    protected boolean onDoubleTap(MotionEvent e) {
        if (!animator.isRunning()) {
            // Double tap undoes any pan or zoom by copying the fitted bounds; it returns true to
            // consume the event.
            cropRect = new RectF(bounds);
            invalidate();
        }
        return true;
    }

    @Override
    protected boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (press && !animator.isRunning()) {
            // Scroll distance is the previous position minus the current one, so it is negated and
            // truncated: a distanceX of 3.7 moves the rect 3 pixels left.
            cropRect.offset(-(int) distanceX, -(int) distanceY);
            invalidate();
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    protected boolean onScaleBegin(ScaleGestureDetector detector) {
        scale = true;
        return super.onScaleBegin(detector);
    }

    @Override
    protected boolean onScale(ScaleGestureDetector detector) {
        if (detector.getScaleFactor() != 1 && !animator.isRunning()) {
            // Returning true makes the detector measure the next factor against this event, so
            // each stored value is an increment that draw applies once.
            mScaleValue = detector.getScaleFactor();
            invalidate();
            return true;
        }
        return super.onScale(detector);
    }

    @Override
    protected void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        scale = false;
        // Rolls back from the zoomed cropRect to bounds in 100 ms; the end listener from setImage
        // then clears cropRect so the fitted rect is shown.
        if(scallRoleback&&cropRect!=null){
            scaleRoll(new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom),
                    new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom), 100);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (drawable != null) {
            // While animating, the rounded bounds are drawn; otherwise the pending zoom is applied
            // during a pinch, or the current cropRect is drawn.
            if (animator.isRunning()) {
                Rect rect = new Rect();
                bounds.round(rect);
                drawable.setBounds(rect);
            } else
                drawable.setBounds(scale ? getScaleRect() : getCropRect());
            drawable.draw(canvas);
        }
    }

    /**
     * Lazily seeds cropRect from bounds, so null always means the fitted position.
     */
    public Rect getCropRect() {
        if (cropRect == null) {
            cropRect = new RectF(bounds);
        }
        Rect rect = new Rect();
        cropRect.round(rect);
        return rect;
    }

    /**
     * Scales cropRect about its own centre by the pending mScaleValue, which is then reset to 1.
     */
    private Rect getScaleRect() {
        Rect rect = null;
        if (cropRect == null) {
            rect = getCropRect();
        } else {
            Matrix matrix = new Matrix();
            matrix.postTranslate(-cropRect.centerX(), -cropRect.centerY());
            matrix.postScale(mScaleValue, mScaleValue);
            mScaleValue = 1.0f;
            matrix.postTranslate(cropRect.centerX(), cropRect.centerY());
            RectF f = new RectF(cropRect);
            matrix.mapRect(f);
            // A zoom step is kept only if the new width stays between smallValue and 1.5 times the
            // fitted width. With a bounds width of 1080, a width of 1000 times 1.2 gives 1.11 and
            // is kept, while 1500 times 1.2 gives 1.67 and is discarded, and that factor is lost
            // since it was already reset.
            float _small_scale = f.width() / bounds.width();
            if (_small_scale >= smallValue && _small_scale <= BIGVALUE) {
                cropRect.set(f);
            }

            rect = new Rect();
            cropRect.round(rect);
        }
        return rect;
    }
}
