/*
 * Finds the app's distribution channel name and keeps it in three places: a static in-memory
 * field, the default SharedPreferences tied to the installed version code, and the name of an
 * entry under META-INF inside the installed APK. getChannelOrDefault tries them in that order.
 * When the name comes from the APK, it writes it back through saveChannel, so later launches of
 * the same version skip the zip scan. The static cache is shared by both public lookups and is
 * never cleared.
 */
package com.sylavio.cc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    /**
     * Starts null, and an empty string is treated the same way by TextUtils.isEmpty, so a lookup
     * that found nothing is retried on the next call.
     */
    private static String channelCache;


    /**
     * 获取渠道名
     *
     * @return
     */
    public static String getChannel(Context context) {
       return getChannelOrDefault(context, "");
    }

    /**
     * Returns defaultValue only when neither the saved preference nor the APK yields a non-empty
     * name; the default itself is neither cached nor saved.
     */
    public static String getChannelOrDefault(Context context, String defaultValue) {
        if (!TextUtils.isEmpty(channelCache)) {
            return channelCache;
        }
        channelCache = loadSavedChannel(context);
        if (!TextUtils.isEmpty(channelCache)) {
            return channelCache;
        }

        channelCache = readApkChannel(context, "channel");
        if (!TextUtils.isEmpty(channelCache)) {
            saveChannel(context, channelCache);
            return channelCache;
        }
        return defaultValue;
    }

    /**
     * Unlike getChannelOrDefault, skips the saved preference and goes straight to the APK scan
     * when the in-memory value is empty, returning "" instead of a caller default.
     */
    public static String getChannelName(Context context){
        if(!TextUtils.isEmpty(channelCache)){
            return channelCache;
        }else{
            channelCache = readApkChannel(context, "channel");
            if(!TextUtils.isEmpty(channelCache)){
                saveChannel(context,channelCache);
                return channelCache;
            }
            return "";
        }
    }
    /**
     * 从打定义的渠道号里读取
     *
     * @param context
     * @param key
     * @return
     */
    private static String readApkChannel(Context context, String key) {
        String result = "";
        // 从apk包中获取
        ApplicationInfo appinfo = context.getApplicationInfo();
        String apkPath = appinfo.sourceDir;
        // Entries are scanned in zip order and the first whose path starts with "META-INF/channel"
        // wins.
        String keySearch = "META-INF/" + key;
        ZipFile apkFile = null;
        try {
            apkFile = new ZipFile(apkPath);
            Enumeration<?> entries = apkFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) entries.nextElement();
                String entryName = ze.getName();
                if (entryName.startsWith(keySearch)) {
                    result = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (apkFile != null) {
                try {
                    apkFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The channel is everything after the first underscore of the entry path:
        // "META-INF/channel_abc_1" gives a first part of 16 characters, so the substring from 17
        // is "abc_1". An entry with no underscore, or no match at all, gives "".
        String[] strs = result.split("_");
        if (strs != null && strs.length >= 2) {
            result = result.substring(strs[0].length() + 1);

        }else{
            result = "";
        }

        return result;
    }

    /**
     * 保存渠道信息，并保存当前版本
     *
     * @param context
     * @param channel
     */
    private static void saveChannel(Context context, String channel) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("channel", channel);
        // Storing the version code lets loadSavedChannel discard this name after an update, when
        // the new APK may carry a different entry.
        editor.putInt("channel_version", getAppVersionCode(context));
        editor.commit();
    }

    /**
     * 根据当前版本号读取缓存的渠道号
     *
     * @param context
     * @return
     */
    private static String loadSavedChannel(Context context) {
        // Returns the saved name only when the current version code is known and equals the one
        // stored with it; -1 on either side means there is no usable record.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int code = getAppVersionCode(context);
        if (code == -1) {
            return "";
        } else {
            int savedVersion = preferences.getInt("channel_version", -1);
            if (savedVersion == -1) {
                return "";
            }
            if (code == savedVersion) {
                return preferences.getString("channel", "");
            } else {
                return "";
            }
        }
    }

    /**
     * 获取当前应用的版本号
     *
     * @param context
     * @return
     */
    private static int getAppVersionCode(Context context) {
        // -1 marks an unknown version, which makes loadSavedChannel ignore any saved value.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

}
