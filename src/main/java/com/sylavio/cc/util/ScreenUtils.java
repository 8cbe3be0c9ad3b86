/*
 * Supplies screen metrics in pixels, read lazily from the application context and cached in static
 * fields where 0 means not yet read (10 for the scale ratio). initScreenSize fills width and
 * height together, and getScaleRatio builds on getScreenWidth.
 */
package com.sylavio.cc.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.sylavio.cc.MyApp;

public class ScreenUtils {

    private static float density = 0;

    public static int dpToPx(final float dp) {
        if (density == 0) {
            density = MyApp.getContext().getResources().getDisplayMetrics().density;
        }
        // Rounds to the nearest pixel: dp 1.5 at density 3 gives 4.5 + 0.5 = 5.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth() {
        if (screenWidth == 0) {
            initScreenSize();
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if (screenHeight == 0) {
            initScreenSize();
        }
        return screenHeight;
    }

    public static int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            Resources resources = MyApp.getContext().getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            // If the system dimension is not found the height stays 0, so the lookup runs again on
            // the next call.
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    private static int screenWidth;
    private static int screenHeight;

    private static void initScreenSize() {
        WindowManager wm = (WindowManager) MyApp.getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // From API 17 getRealSize gives the full display size; older versions fall back to
        // getSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(size);
        } else {
            wm.getDefaultDisplay().getSize(size);
        }
        screenWidth = size.x;
        screenHeight = size.y;
    }

    private static int statusBarHeight;

    private static double scaleRatio = 10;

    /**
     * 根据屏幕宽度计算设计稿尺寸的比率
     * 屏幕宽度为750的时候，scaleRatio = 10
     * 其中 scaleRatio = （屏幕宽度/75）*1
     *
     * @return （屏幕宽度/750）*10
     */
    public static double getScaleRatio() {

        // 10 is both the start value and the not-yet-computed sentinel, so a screen 750 px wide
        // recomputes each time and still gets 10.
        if (scaleRatio != 10) // 之前有计算过
            return scaleRatio;

        /**
         * 屏幕宽度为750的时候，比率为 1
         */
        int normalScreenWidth = 750;
        double normalCoordinate = 10;

        double calculateRatio = ScreenUtils.getScreenWidth() * 1.0
                / normalScreenWidth;

        // Width over 750, times 10: a 1080 px screen gives 1080 / 750 * 10 = 14.4.
        scaleRatio = calculateRatio * normalCoordinate;

        return scaleRatio;
    }
}
