/*
 * Logging wrappers that use the single tag allfree. Every method except logInfoAlways skips null
 * messages and logs only when isDebug is true, and isDebug returns false.
 */
package com.sylavio.cc.util;

import android.util.Log;

/**
 * 打印Log工具类
 */
public class LogUtils {

    public static boolean isDebug() {
        return false;
    }

    public static void logInfo(String info) {
        if (isDebug() && info != null) Log.i("allfree", info);
    }

    public static void logDebug(String info) {
        if (isDebug() && info != null) Log.d("allfree", info);
    }

    public static void logError(String info) {
        if (isDebug() && info != null) Log.e("allfree", info);
    }

    public static void logWithTag(String info, String tag) {
        // The tag argument is prefixed to the message text; the log tag itself stays allfree.
        if (isDebug() && info != null) Log.d("allfree", tag + " " + info);
    }

    public static void logInfoAlways(String info) {
        Log.i("allfree", info);
    }

}
