/*
 * Static helpers with no state of their own. They fetch the default preferences and package facts
 * through MyApp's context on each call, and a failed package lookup becomes "" or 0 rather than an
 * exception.
 */
package com.sylavio.cc.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.sylavio.cc.MyApp;
import com.sylavio.cc.util.ChannelUtil;

/**
 * The app's settings store (the default SharedPreferences) and its version/channel/device facts.
 */
public class ConfigValues {

    public static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
    }

    public static String getAppVersion() {
        PackageInfo info = packageInfo(MyApp.getContext());
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getChannelCode() {
        return ChannelUtil.getChannelName(MyApp.getContext());
    }

    /**
     * The IMEI DeviceIdentity saved, else the Android id.
     */
    public static String getDeviceId() {
        // Only the value stored under imei_saved is read; the phone itself is not queried here.
        // Until DeviceIdentity.getImei has once stored an IMEI, the Android id is returned.
        String imei = getPrefs().getString("imei_saved", null);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        return Settings.Secure.getString(MyApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
