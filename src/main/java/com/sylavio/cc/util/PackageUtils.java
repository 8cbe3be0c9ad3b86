/*
 * Static helpers built on PackageManager and ActivityManager. They test whether a package is
 * installed, launch its launcher activity, and tell whether an app or the current process is in
 * the foreground. They also start APK installs, open the dialer, URIs and settings pages, and read
 * this app's version. getVersionHistory adds the current version to a set kept in the ConfigValues
 * preferences, so the set grows by one entry per version that calls it.
 */
package com.sylavio.cc.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.sylavio.cc.MyApp;
import com.sylavio.cc.api.ConfigValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * App包工具类
 */
public class PackageUtils {

    /**
     * 检查当前进程的进程名是否为指定的进程名。
     *
     * @param context
     * @param processName 要比较的进程名
     * @return true if 当前 pid 对应的进程名与 processName 相同。
     */
    public static boolean isProcessRunning(Context context, String processName) {
        // A null context returns false before any system service is queried.
        if (null == context) {
            return false;
        }
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        // Looks for the entry with this process's pid, then compares its name through
        // ObjectUtils.objectEquals. If CollectionUtil.isEmpty reports the list empty, the result
        // is false.
        if (!CollectionUtil.isEmpty(procList)) {
            for (ActivityManager.RunningAppProcessInfo next : procList) {
                if (null == next) {
                    continue;
                }
                if (next.pid == pid) {
                    if (ObjectUtils.objectEquals(processName, next.processName)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public static boolean isPackageInstalled(String packageName) {
        boolean installed = false;
        // A null or empty name gives false without querying. Otherwise every installed package
        // name is collected and searched linearly, so the cost grows with the number of installed
        // apps.
        if (!TextUtils.isEmpty(packageName)) {
            Context context = MyApp.getContext();
            List<PackageInfo> info = context.getPackageManager().getInstalledPackages(0);
            List<String> pName = new ArrayList<String>();
            if (info != null) {
                for (int i = 0; i < info.size(); i++) {
                    pName.add(info.get(i).packageName);
                }
            }

            installed = pName.contains(packageName);
        }
        return installed;
    }

    public static void dialPhone(Context context, String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only fills the number into the dialer; the user still places the call.
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        context.startActivity(intent);
    }

    //启动指定应用
    public static boolean launchApp(String pckgname, Context context) {

        PackageInfo pi;
        try {
            // Any failure in the lookup, such as a package that is not installed, is logged and
            // returns false.
            pi = context.getPackageManager().getPackageInfo(pckgname, 0);
            if (pi == null) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

        // Only the first launcher activity found for the package is started; a package with none
        // returns false.
        Iterator<ResolveInfo> iterator = apps.iterator();
        if (iterator.hasNext()) {
            ResolveInfo resolveInfo = iterator.next();
            if (resolveInfo != null) {
                String processName = resolveInfo.activityInfo.packageName;
                String className = resolveInfo.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                ComponentName component = new ComponentName(processName, className);
                intent.setComponent(component);

                // NEW_TASK lets this start from a context that is not an activity, such as the
                // application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    public static boolean isAppForeground(final Context context, final String packageName) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // From Lollipop on, the running process list decides; earlier versions check the top
        // activity of the most recent task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return isAppInForeground(activityManager, packageName);
        }
        return isTopActivity(activityManager, packageName);
    }

    /**
     * android 系统自带方法判断应用程序是否位于前台
     *
     * @param am
     * @param packageName
     * @return
     */
    private static boolean isTopActivity(ActivityManager am, String packageName) {
        // 获得当前运行的task(任务)
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        // 找到任务栈栈顶的activity所在包名
        String packageNameCn = cn.getPackageName();

        // True only when the top activity of the first running task belongs to packageName.
        if (packageName.equals(packageNameCn)) {
            // 证明当前前台的app就是你的app
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断应用是否处于前台
     *
     * @param am
     * @param packageName
     * @return
     */
    private static boolean isAppInForeground(ActivityManager am, String packageName) {
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
                // The first process with foreground importance decides the answer by its package
                // list alone, and later processes are not examined; e.g. if that first process
                // lists only another package, the result is false.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    String[] pkgList = appProcess.pkgList;
                    if (pkgList == null) {
                        return false;
                    }
                    for (String aPkgList : pkgList) {
                        if (packageName.equals(aPkgList)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    public static void installApk(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The path string goes through StorageUtil.parseFileUri and opens with the
            // package-archive MIME type. When no installer activity exists, a centred toast is
            // shown instead of the exception reaching the caller.
            intent.setDataAndType(StorageUtil.parseFileUri(uri), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToastAtCenter("无法启动系统安装程序");
        }
    }

    public static void openUri(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Nothing happens when the context is null or no activity can handle the URI, so an
        // unhandled scheme is dropped silently.
        if (context != null && intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }


    /**
     * Throws NameNotFoundException to the caller when the package is missing.
     */
    public static String getAppLabel(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        return pm.getApplicationLabel(ai).toString();
    }

    public static void openDownloadSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Opens the details page of the downloads provider package. If no activity handles
            // that, it falls back to the general app list in settings.
            intent.setData(Uri.parse("package:com.android.providers.downloads"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            context.startActivity(intent);
        }
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        // Stays null when the lookup for this app's own package fails.
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        // Stays 0 when the lookup fails.
        int version = 0;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    public static Set<String> getVersionHistory() {
        // Works on a copy of the stored set, because the set returned by getStringSet must not be
        // modified. Entries look like code::name, e.g. 42::1.2.0. The contains check keeps one
        // entry per version, and the set is written back on every call.
        Set<String> versionSet = new HashSet<String>(ConfigValues.getPrefs().getStringSet(Constants.versionHistoryKey, new HashSet<String>()));
        String currentVersion = getVersionCode(MyApp.getContext()) + "::" + getVersionName(MyApp.getContext());
        if (!versionSet.contains(currentVersion)) {
            versionSet.add(currentVersion);
        }
        ConfigValues.getPrefs().edit().putStringSet(Constants.versionHistoryKey, versionSet).apply();
        return versionSet;
    }

    public static boolean isDayliApp() {
        return "com.sylavio.dayli".equals("com.sylavio.cc");//生活券
    }

    public static String getAppPackageName(){
        return "com.sylavio.dayli";
    }

}
