/*
 * Static helpers for activities: tinting the status bar, checking whether an activity is finishing
 * or destroyed, and opening a URL in WebRedirectActivity. The tint first sets the translucent
 * status flag on API 19 and above, then applies the color through StatusBarUtils.
 */
package com.sylavio.cc.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.sylavio.cc.activity.ui.web.WebRedirectActivity;

/**
 * Activity相关Util
 */

public class ActivityUtils {

    /************************* 沉浸式状态栏 ****************************/

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColorRes(Activity activity, int resId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity, true);
        }
        StatusBarUtils tintManager = new StatusBarUtils(activity);
        tintManager.setStatusBarTintEnabled(true);
        try {
            // A missing color resource is caught and logged, so this method never throws
            // Resources.NotFoundException.
            tintManager.setStatusBarTintResource(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        /*- 19 */
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // The attributes are read, changed and written back, so only this one flag bit is set
            // or cleared and all other window flags stay as they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Activity 是否已结束或销毁
     */
    public static boolean isActivityDead(Activity activity) {
        if (null == activity) {
            return true;
        }
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone. A null
        // activity counts as dead.
        return activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    public static void openWebPage(Context context, String url, boolean showTitle) {
        // A null or empty URL shows a toast instead of opening a page. Otherwise the URL and
        // showTitle go as the url and showTitle extras.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToastAtBottom("无法打开此链接");
        } else {
            LogUtils.logDebug("===================跳转web打开");
            Intent intent = new Intent(context, WebRedirectActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("showTitle", showTitle);
            context.startActivity(intent);
        }
    }
}
