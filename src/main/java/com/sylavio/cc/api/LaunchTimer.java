package com.sylavio.cc.api;

/**
 * Remembers when the app was last left, so that coming back after a long absence shows the launch
 * splash again (MyBasicActivity).
 */
public class LaunchTimer {
    private static final String KEY = "launch_leave_time";
    private static final long REFRESH_AFTER = 30 * 60 * 1000L;

    public static boolean isRefreshDue() {
        long left = ConfigValues.getPrefs().getLong(KEY, 0);
        return left > 0 && System.currentTimeMillis() - left > REFRESH_AFTER;
    }

    public static void saveLaunchTime() {
        ConfigValues.getPrefs().edit().putLong(KEY, System.currentTimeMillis()).apply();
    }

    public static void clearLaunchTime() {
        ConfigValues.getPrefs().edit().remove(KEY).apply();
    }
}
