/*
 * Writes one debug line per lifecycle event, made from the activity's simple class name and the
 * event word, for example "MainActivity resumed". It keeps no state and changes nothing in the
 * activities.
 */
package com.sylavio.cc.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.sylavio.cc.util.LogUtils;

/**
 * Logs each activity's lifecycle, so a crash log shows which screen was running.
 */
public class ActivityLifeMonitor implements Application.ActivityLifecycleCallbacks {

    private void log(Activity activity, String event) {
        LogUtils.logDebug(activity.getClass().getSimpleName() + " " + event);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log(activity, "created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log(activity, "started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log(activity, "resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log(activity, "paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log(activity, "stopped");
    }

    /**
     * Saving instance state is the only callback that writes no line, so it never appears in the
     * log.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log(activity, "destroyed");
    }
}
