// Stand-in for the debug logger set up by the application (the orhanobut logger). init names
// the log tag after the app; catchCrashes logs an uncaught crash to logcat and hands it on to
// the handler that was installed before.
package com.orhanobut.logger;

import android.content.Context;
import android.util.Log;

public class Logger {
    private static final Logger INSTANCE = new Logger();
    private String tag = "Logger";

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        tag = context.getPackageName();
    }

    public void catchCrashes(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e(tag, "uncaught exception in " + thread.getName(), ex);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }
}
