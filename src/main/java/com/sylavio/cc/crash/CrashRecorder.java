package com.sylavio.cc.crash;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylavio.cc.util.LogUtils;

/**
 * Default uncaught-exception handler. It marks the crash in the preferences named after this
 * class (key = the name, true; key + "_hashcode" = the crashing application instance's hash, which
 * MyApp.ReStartfromCrash compares), then hands the exception on to the previous handler.
 */
public class CrashRecorder implements Thread.UncaughtExceptionHandler {

    private static final String NAME = CrashRecorder.class.getCanonicalName();

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashRecorder(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            LogUtils.logError("uncaught exception in " + thread.getName() + ": " + ex);
            SharedPreferences p = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
            // commit, not apply: the process is about to die
            p.edit().putBoolean(NAME, true).putInt(NAME + "_hashcode", context.hashCode()).commit();
        } catch (Throwable ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
