/*
 * Shows a small loading window built from the progress layout, with a message that falls back to
 * the default loading text. show() replaces any earlier window, and dismissDialog() clears the
 * reference. It dismisses the window only while the owning Activity is not finishing. The static
 * show() methods return null for a finishing Activity.
 */
package com.sylavio.cc.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.growingio.android.sdk.agent.VdsAgent;

public class LoadingDialog {
    final Context context;
    private AlertDialog dialog;
    private String message = "加载中...";
    private boolean canceledOnTouchOutside = false;

    /**
     * Only null keeps the default text; an empty string is used as given.
     */
    public LoadingDialog(Context context, String message, boolean canceledOnTouchOutside) {
        this.context = context;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        if (message != null) {
            this.message = message;
        }
    }

    /**
     * Defaults to a window that an outside touch does not cancel.
     */
    public static LoadingDialog show(Context context, String message) {
        return show(context, message, false);
    }

    public static LoadingDialog show(Context context, String message, boolean canceledOnTouchOutside) {
        //Alert Dialog cannot be launched when Activity is finished
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return null;
            }
        }
        LoadingDialog dialog = new LoadingDialog(context, message, canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    public void show() {
        dismissDialog();
        dialog = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        View contentView = LayoutInflater.from(context).inflate(R.layout.progress, null);
        TextView textView = (TextView) contentView.findViewById(R.id.title);
        textView.setText(message);
        // If showing throws a RuntimeException, such as WindowManager.BadTokenException, the field
        // is cleared and the content view is never set, so the instance behaves as dismissed.
        try {
            if (dialog instanceof AlertDialog) {
                VdsAgent.showDialog((AlertDialog) dialog);
            } else {
                dialog.show();
            }
        } catch (RuntimeException e) {
            dialog = null;
            return;
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Set after showing so this view replaces the layout AlertDialog installs during its first
        // show().
        dialog.setContentView(contentView, params);
    }

    /**
     * Clears the field even when the window cannot be dismissed, so a later show() always builds a
     * new one.
     */
    public void dismissDialog() {
        if (dialog != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
            dialog = null;
        }
    }
}
