/*
 * Shows an AlertDialog whose content is replaced after show() by an animated loading image. A
 * nonzero backColor selects the loading_dialog style and a window the size of the screen minus the
 * status bar, painted in that color. The static show() methods return null for a finishing
 * Activity or when showing throws. cancel() and dismiss() stop the frame animation and drop the
 * image view, and each show() inflates the view again in initView().
 */
package com.sylavio.cc.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sylavio.cc.R;
import com.sylavio.cc.util.ScreenUtils;

public class ProgressDialog extends AlertDialog {
    private ImageView loadingView;
    private CharSequence mMessage;
    private int backColor;

    public ProgressDialog(Context context) {
        super(context);
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }


    public static ProgressDialog show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, false, null, 0);
    }

    public static ProgressDialog show(Context context, CharSequence title,
                                      CharSequence message, boolean cancelable) {
        return show(context, title, message, cancelable, null, 0);
    }

    public static ProgressDialog show(Context context, CharSequence title,
                                      CharSequence message, boolean cancelable, OnCancelListener cancelListener, int backColor) {
        //Alert Dialog cannot be launched when Activity is finished
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return null;
            }
        }
        // Example: backColor 0xFF000000 is nonzero, so the loading_dialog style and full-screen
        // layout are used; 0 gives the traditional theme and a wrap-content layout.
        ProgressDialog dialog = new ProgressDialog(context, backColor == 0 ? AlertDialog.THEME_TRADITIONAL : R.style.loading_dialog);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.setBackColor(backColor);
        // Touching outside cancels the dialog exactly when it is cancelable.
        dialog.setCanceledOnTouchOutside(cancelable);
        // A RuntimeException while showing makes the method return null instead of a dialog.
        try {
            dialog.show();
        } catch (RuntimeException e) {
            dialog = null;
        }
        return dialog;
    }


    private void setBackColor(int color) {
        backColor = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Because setMessage is overridden below, this call only stores the same text again;
        // AlertDialog itself never receives a message.
        if (mMessage != null) {
            setMessage(mMessage);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        // initView runs after super.show() because AlertDialog installs its layout during its
        // first show; setting the content view afterwards replaces that layout.
        super.show();
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.progress_dialog, null);
        loadingView = (ImageView) contentView.findViewById(R.id.loading_view);
        if (backColor != 0) {
            // Example: a 1080 by 1920 screen with a 72-pixel status bar gives params of 1080 by
            // 1848.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight() - ScreenUtils.getStatusBarHeight());
            setContentView(contentView, params);
            contentView.setBackgroundColor(backColor);
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            setContentView(contentView, params);
        }
        loadingView.setBackgroundResource(R.drawable.loading_anim);
        // The cast relies on loading_anim being an AnimationDrawable, set as the background just
        // above.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getBackground();
        animationDrawable.start();
    }

    @Override
    public void setMessage(CharSequence message) {
        // Only records the text and does not call super.
        mMessage = message;
    }

    @Override
    public void cancel() {
        stopAnimation();
        super.cancel();
    }

    /**
     * An IllegalArgumentException from super.dismiss(), such as a view not attached to the window
     * manager, is ignored so dismissing never throws it.
     */
    @Override
    public void dismiss() {
        stopAnimation();
        try {
            super.dismiss();
        } catch (IllegalArgumentException ignore) {
        }
    }

    /**
     * Stops the frames, detaches the drawable's callback and nulls loadingView, so a second call
     * does nothing.
     */
    private void stopAnimation() {
        if (loadingView != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getBackground();
            if (animationDrawable != null) {
                animationDrawable.stop();
                animationDrawable.setCallback(null);
            }
            loadingView.setBackgroundDrawable(null);
            loadingView = null;
        }
    }
}
