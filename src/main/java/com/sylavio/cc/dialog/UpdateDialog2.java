/*
 * Shows an update prompt built from an UpdateInfo when its version code is above 1. The update
 * button installs an APK that ApkDownloader.getApkFile already points to, or starts the download
 * dialog. A "later" button is added only when the force-update flag is "n" and records the time of
 * that choice in preferences. The dialog cannot be cancelled, and dismissing it clears the stored
 * reference.
 */
package com.sylavio.cc.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.model.UpdateInfo;
import com.sylavio.cc.provider.update.ApkDownloader;
import com.sylavio.cc.util.PackageUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;

public class UpdateDialog2 implements DialogInterface.OnDismissListener {

    private Context context;
    private AlertDialog dialog;
    private final UpdateInfo info;

    private ApkDownloader downloader;

    public UpdateDialog2(Context context, UpdateInfo info) {
        this.context = context;
        this.info = info;
        downloader = new ApkDownloader(context, info);
    }

    public void showUpdatePrompt() {
        // A version code of 1 or below shows nothing.
        if (info.getVersionCode() > 1) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle("温馨提示！");
            builder.setMessage(
                    "您当前的版本是："+ PackageUtils.getVersionName(context)+"，" +
                            "发现新版本：" + info.getVersionName() + "，建议更新最新版本！");

            builder.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    dialog.dismiss();
                    // An APK left by an earlier download is installed straight away instead of
                    // being fetched again.
                    File apk = ApkDownloader.getApkFile(info);
                    if (apk.exists() && apk.isFile()) {
                        PackageUtils.installApk(context, apk.getPath());
                    } else {
                        downloader.show();
                    }
                }
            });

            // Any other flag value, null included, leaves only the update button, and with
            // setCancelable(false) the prompt can then only be closed by updating.
            if ("n".equals(info.getForceUpdate())) {
                builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                        // Stores the current time in milliseconds under this key.
                        ConfigValues.getPrefs().edit()
                                .putLong("lastupdate_115", System.currentTimeMillis()).apply();
                    }
                });
            }

            dialog = builder.create();
            dialog.setOnDismissListener(this);
            dialog.setCancelable(false);
            if (!(dialog instanceof AlertDialog)){
                dialog.show();
            }else {
                VdsAgent.showDialog(dialog);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Drops the reference once the dialog closes, whichever button closed it.
        this.dialog = null;
    }
}
