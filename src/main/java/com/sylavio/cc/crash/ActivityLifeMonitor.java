package com.sylavio.cc.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Remembers which activity is in front, so a crash record can name the screen it happened on.
 */
public class ActivityLifeMonitor implements Application.ActivityLifecycleCallbacks {

    private static volatile String currentActivity = null;

    static String getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity.getClass().getName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity.getClass().getName().equals(currentActivity)) {
            currentActivity = null;
        }
    }
}
