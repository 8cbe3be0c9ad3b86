/*
 * Shows toasts through one shared static Toast, so a new message cancels the one still on screen.
 * The text helpers build a standard toast on the application context, and showCountToast inflates
 * a custom layout; every path ends in VdsAgent.showToast.
 */
package com.sylavio.cc.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavio.cc.MyApp;
import com.sylavio.cc.R;
import com.growingio.android.sdk.agent.VdsAgent;

public class ToastUtils {

    private static Toast toast = null;

    /**
     * Shows nothing unless LogUtils.isDebug() returns true.
     */
    public static void showDebugToastAtBottom(String msg) {
        if (LogUtils.isDebug()) {
            showToastAtBottom(msg);
        }
    }

    public static void showToastResource(int resId) {
        String resourceString = MyApp.getContext().getString(resId);
        showToastAtCenter(resourceString);
    }

    public static void showToastAtCenter(String msg) {
        // 0 is the value of Toast.LENGTH_SHORT.
        int duration = 0;
        int gravity = Gravity.CENTER;
        showToastAt(msg, duration, gravity);
    }

    public static void showToastAtBottom(String msg) {
        int duration = 0;
        int gravity = Gravity.BOTTOM;
        showToastAt(msg, duration, gravity);
    }

    public static void showToastAt(String msg, int duration, int gravity) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(MyApp.getContext(), msg, duration);
        // The y offset is 100 px whatever gravity the caller passes.
        toast.setGravity(gravity, 0, 100);
        VdsAgent.showToast(toast);
    }

    public static void showDebugToastAtCenter(String msg) {
        if (LogUtils.isDebug()) {
            showToastAtCenter(msg);
        }
    }

    public static void showCountToast(final String text, int position) {
        final Context context = MyApp.getContext();
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_refresh_show_count, null);
        TextView textView = (TextView) toastRoot.findViewById(R.id.toast_tv);

        // The previous toast is cancelled before the new one is built, the same rule showToastAt
        // keeps.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = new Toast(context);
        textView.setText(text);
        // The caller's gravity is used with a 90 dp offset converted by CommerceHelper.dipToPx.
        toast.setGravity(position, 0, CommerceHelper.dipToPx(context, 90f));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        VdsAgent.showToast(toast);
    }

}
