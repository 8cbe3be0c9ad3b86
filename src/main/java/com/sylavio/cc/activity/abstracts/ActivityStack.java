/*
 * Keeps a process-wide registry of live Activity objects, reached through one lazily created
 * instance and keyed by each activity's hashCode. Callers must add and remove activities
 * themselves, and can look one up by that key or by class.
 */
package com.sylavio.cc.activity.abstracts;

import android.app.Activity;

import java.util.HashMap;

public class ActivityStack {

    /**
     * Keyed by Activity.hashCode(), so adding an activity whose hash code matches an existing key
     * replaces that entry.
     */
    private HashMap<Integer, Activity> activities = new HashMap<Integer, Activity>();
    private static ActivityStack instance;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {

        if (instance == null) {
            synchronized (ActivityStack.class) {

                // The second check inside the lock stops a second instance when two threads both
                // pass the first null check.
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }

        }

        return instance;
    }

    public void addActivity(Activity activity) {

        activities.put(activity.hashCode(), activity);
    }

    /**
     * The int is a hash-code key as stored by addActivity, not a position; an unknown key gives
     * null.
     */
    public Activity getActivity(int index) {

        return activities.get(index);
    }

    /**
     * Matches on canonical class name, so subclasses do not match; with several instances of one
     * class, HashMap iteration order decides which is returned, and null means none.
     */
    public Activity getActivityByClass(Class cls) {

        for (Integer i : activities.keySet()) {

            Activity c = activities.get(i);

            if (cls.getCanonicalName().equals(c.getClass().getCanonicalName())) {

                return c;
            }

        }

        return null;
    }

    public void removeActivity(Activity activity) {

        activities.remove(activity.hashCode());
    }

    public void clear() {

        activities.clear();
    }
}
