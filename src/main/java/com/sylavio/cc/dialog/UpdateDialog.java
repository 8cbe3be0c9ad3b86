/*
 * Presents an app update prompt from dialog_layout_update and acts on the user's choice. show()
 * replaces any earlier window and, for a forced update, relabels the buttons and blocks cancel. It
 * then sizes the text and its container to the width of the update artwork. In onClick, ignore
 * closes the dialog and, when forced, finishes the Activity. Update installs an APK already on
 * disk or starts ApkDownloader, and never_toast toggles a per-version ignore flag in preferences.
 * isForceUpdate() treats every value except "n" as forced.
 */
package com.sylavio.cc.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.model.UpdateInfo;
import com.sylavio.cc.provider.update.ApkDownloader;
import com.sylavio.cc.util.ActivityUtils;
import com.sylavio.cc.util.BitmapUtil;
import com.sylavio.cc.util.PackageUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;

public class UpdateDialog implements View.OnClickListener {
    private final UpdateInfo updateInfo;
    final Context context;
    private AlertDialog dialog;
    private TextView ignoreView;
    private TextView updateView;
    private View neverToastView;

    public static UpdateDialog show(Context context, @NonNull UpdateInfo updateInfo) {
        //Alert Dialog cannot be launched when Activity is finished
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return null;
            }
        }
        UpdateDialog dialog = new UpdateDialog(context, updateInfo);
        dialog.show();
        return dialog;
    }

    public UpdateDialog(Context context, UpdateInfo updateInfo) {
        this.context = context;
        this.updateInfo = updateInfo;
    }

    public void show() {
        dismissDialog();
        dialog = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL).create();
        dialog.setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_layout_update, null);
        ignoreView = (TextView) contentView.findViewById(R.id.ignore);
        updateView = (TextView) contentView.findViewById(R.id.update);
        neverToastView = contentView.findViewById(R.id.never_toast);
        // A forced update cannot be cancelled with back, and outside touches are already off, so
        // only the two buttons close it.
        if (isForceUpdate()) {
            updateView.setText("强制更新");
            ignoreView.setText("退出");
            //强制安装提示
            dialog.setCancelable(false);
        }
        ignoreView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        neverToastView.setOnClickListener(this);
        if (dialog instanceof AlertDialog) {
            VdsAgent.showDialog((AlertDialog) dialog);
        } else {
            dialog.show();
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Set after showing so this view replaces the layout AlertDialog installs during its first
        // show().
        dialog.setContentView(contentView, params);

        TextView text = (TextView) contentView.findViewById(R.id.update_dialog_text);
        RelativeLayout lay = (RelativeLayout) contentView.findViewById(R.id.update_dialog_layout);

        // match the width of the update artwork
        Point artworkSize = BitmapUtil.getImageSize(context.getResources(), com.sylavio.cc.R.mipmap.allfree_update);
        // BitmapUtil.getImageSize gives the artwork size, and its x becomes the width of both
        // views; for example, artwork 600 pixels wide makes both 600 wide. The casts require both
        // views to sit directly in a LinearLayout.
        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) text.getLayoutParams();
        textParams.width = artworkSize.x;
        text.setLayoutParams(textParams);

        LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) lay.getLayoutParams();
        layParams.width = artworkSize.x;
        lay.setLayoutParams(layParams);
    }

    public void dismissDialog() {
        if (dialog != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
            dialog = null;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // When forced with a live Activity, the Activity finishes and no timestamp is written.
            // Otherwise, including forced with a dead Activity, the current time is stored under
            // lastupdate_115.
            case R.id.ignore:
                dismissDialog();
                if (isForceUpdate()) {
                    if (!ActivityUtils.isActivityDead((Activity) context)) {
                        ((Activity) context).finish();
                        break;
                    }
                }
                ConfigValues.getPrefs().edit().putLong("lastupdate_115", System.currentTimeMillis()).apply();
                break;
            case R.id.update:
                // A forced update keeps the dialog up while the download or install starts.
                if (!isForceUpdate()) {
                    dismissDialog();
                }
                File apk = ApkDownloader.getApkFile(updateInfo);
                // A missing file, or a path that exists but is not a regular file, triggers a new
                // download.
                if (!apk.exists() || !apk.isFile()) {
                    new ApkDownloader(context, updateInfo).show();
                } else {
                    PackageUtils.installApk(context, apk.getPath());
                }
                break;
            case R.id.never_toast:
                // The toggle always flips the view. Only for an optional update is the new state
                // saved, under versioncode_update_ignore_ followed by the version code.
                v.setSelected(!v.isSelected());
                if (!isForceUpdate()) {
                    ConfigValues.getPrefs().edit().putBoolean("versioncode_update_ignore_" + updateInfo.getVersionCode(), v.isSelected()).apply();
                }
                break;
        }
    }

    private boolean isForceUpdate() {
        // A null forceUpdate also counts as forced, since only the exact string "n" returns false.
        return !"n".equals(updateInfo.getForceUpdate());
    }
}
