/*
 * Offers static show() overloads like android.app.ProgressDialog's, but each takes a theme id. It
 * also adds setTransparent() to change the window alpha and the dimming behind it. The shorter
 * overloads pass false for indeterminate and cancelable and no cancel listener. Every overload
 * returns null without showing when the context is a finishing Activity.
 */
package com.sylavio.cc.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class TransparentProgressDialog extends android.app.ProgressDialog {
    public TransparentProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static TransparentProgressDialog show(Context context, int theme, CharSequence title,
                                                 CharSequence message) {
        return show(context, theme, title, message, false);
    }

    public static TransparentProgressDialog show(Context context, int theme, CharSequence title,
                                                 CharSequence message, boolean indeterminate) {
        return show(context, theme, title, message, indeterminate, false, null);
    }

    public static TransparentProgressDialog show(Context context, int theme, CharSequence title,
                                                 CharSequence message, boolean indeterminate,
                                                 boolean cancelable) {
        return show(context, theme, title, message, indeterminate, cancelable, null);
    }

    public static TransparentProgressDialog show(Context context, int theme, CharSequence title,
                                                 CharSequence message, boolean indeterminate,
                                                 boolean cancelable, OnCancelListener cancelListener) {
        //Alert Dialog cannot be launched when Activity is finished
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return null;
            }
        }
        TransparentProgressDialog dialog = new TransparentProgressDialog(context, theme);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // The dialog is already visible on return, so setTransparent() applies to a showing
        // window.
        dialog.show();
        return dialog;
    }


    /**
     * Per WindowManager.LayoutParams, alpha is the dialog window's own opacity and dimAmount the
     * darkening behind it, both from 0 to 1. For example, alpha 1 and dimAmount 0 keep the dialog
     * opaque with no dimming.
     */
    public void setTransparent(float alpha, float dimAmount) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = dimAmount;
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    @Override
    public void setView(View view) {
        super.setView(view);
    }

    @Override
    public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
        super.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
    }
}
