/*
 * Decides when to ask the server for update info and acts on the reply. isUpdateDue compares the
 * current time with a stored timestamp. checkUpdate sends a request and, for an object reply,
 * stores review and open-way flags, then offers an update dialog when the reported versionCode is
 * higher than the installed one and storage write permission is granted. Toasts about permission,
 * being up to date or network failure appear only when the context is a SettingActivity.
 */
package com.sylavio.cc.provider.update;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.sylavio.cc.MyApp;
import com.sylavio.cc.activity.SettingActivity;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.dialog.UpdateDialog;
import com.sylavio.cc.dialog.UpdateDialog2;
import com.sylavio.cc.model.UpdateInfo;
import com.sylavio.cc.util.ActivityUtils;
import com.sylavio.cc.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateChecker {

    public static boolean isUpdateDue() {
        long now = System.currentTimeMillis();
        // A missing timestamp reads as 0, so the first check is always due.
        long last = ConfigValues.getPrefs().getLong("lastupdate_115", 0L);
        // two days
        return (now - last) > 172800000L;
    }

    public static void checkUpdate(final Context context, final boolean showPrompt) {
        final boolean fromSettings = context instanceof SettingActivity;
        ApiRequest.sendRequest("auth/dailyapkup", null, new ApiResponseHandler() {
            @Override
            public void onJsonData(JSONObject obj) {
                // An object reply clears the reviewing flag, while an empty array reply sets it in
                // onArrayData.
                ConfigValues.getPrefs().edit().putBoolean("reviewing_119", false).apply();
                // The open-way value is stored when present and removed from preferences when the
                // reply lacks it.
                String openway = obj.optString("taobao", null);
                if (openway != null) {
                    ConfigValues.getPrefs().edit().putString("TB_OPENWAY", openway).apply();
                } else {
                    ConfigValues.getPrefs().edit().remove("TB_OPENWAY").apply();
                }
                // context must be an Activity here, or the cast throws ClassCastException; the
                // preference writes above happen even when the activity is dead, but no dialog or
                // toast follows then.
                if (!ActivityUtils.isActivityDead((Activity) context)) {
                    String versionName = obj.optString("versionName", null);
                    int versionCode = obj.optInt("versionCode", 0);
                    String url = obj.optString("url", null);
                    String forceUpdate = obj.optString("forceUpdate");
                    // Any forceUpdate other than "n" resets the stored timestamp to 0, so
                    // isUpdateDue returns true on its next call.
                    if (!"n".equals(forceUpdate)) {
                        ConfigValues.getPrefs().edit().putLong("lastupdate_115", 0L).apply();
                    }
                    // A version the user chose to ignore is skipped unless showPrompt is true; the
                    // ignore flag is keyed by versionCode, for example
                    // versioncode_update_ignore_120.
                    if (!ConfigValues.getPrefs().getBoolean("versioncode_update_ignore_" + versionCode, false) || showPrompt) {
                        if (!TextUtils.isEmpty(versionName)
                                && versionCode > ConfigValues.getVersionCode(MyApp.getContext())) {
                            //版本更新
                            boolean permissionGranted = ContextCompat
                                    .checkSelfPermission(MyApp.getContext(),
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED;
                            // Without write permission no dialog is shown; only the settings
                            // screen explains why.
                            if (!permissionGranted) {
                                if (fromSettings) {
                                    ToastUtils.showToastAtCenter(
                                            "请在系统设置>应用管理中开启读写存储的权限,然后检查更新");
                                }
                            } else {
                                UpdateInfo updateInfo = new UpdateInfo(versionCode, versionName,
                                        url, null, forceUpdate);
                                // The settings screen uses UpdateDialog2, and every other screen
                                // uses UpdateDialog.
                                if (context instanceof SettingActivity) {
                                    new UpdateDialog2(context, updateInfo).showUpdatePrompt();
                                } else {
                                    UpdateDialog.show(context, updateInfo);
                                }
                            }
                        } else if (fromSettings) {
                            ToastUtils.showToastAtCenter("当前已经是最新版!!");
                        }
                    }
                }
            }

            @Override
            public void onArrayData(JSONArray arr) {
                if (arr.length() == 0) {
                    ConfigValues.getPrefs().edit().putBoolean("reviewing_119", true).apply();
                }
            }

            @Override
            public void onFailure() {
                // Failures stay silent except on the settings screen.
                if (fromSettings) {
                    ToastUtils.showToastAtCenter("网络连接失败!!");
                }
            }
        });
    }

}
