package com.sylavio.cc.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sylavio.cc.MyApp;

/**
 * Default uncaught-exception handler: records that this application instance crashed (the
 * preferences MyApp.ReStartfromCrash and MyApp.clearCrashlog read) and then hands the exception
 * on to the handler that was installed before it.
 */
public class CrashRecorder implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashRecorder(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            Log.e("allfree", "crash in " + ActivityLifeMonitor.getCurrentActivity(), ex);
            SharedPreferences p = context.getSharedPreferences(MyApp.CRASHNAME, Context.MODE_PRIVATE);
            // commit, not apply: the process is about to end.
            p.edit().putBoolean(MyApp.CRASHNAME, true)
                    .putInt(MyApp.CRASHNAME + "_hashcode", context.hashCode()).commit();
        } catch (RuntimeException ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
