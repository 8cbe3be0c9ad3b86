/*
 * Shows a progress dialog, downloads an update APK over HttpURLConnection on a worker thread, then
 * hands the file to the installer. The thread writes to a timestamped temporary file in the public
 * download folder, publishes percent progress through a shared field and message code 1, and at
 * the end of the stream renames the file to a versioned name. Messages on the handler's looper
 * update the dialog, dismiss it and install (code 2), or report a network error (code 3). The
 * cancelled flag, set by the optional cancel button, stops the read loop and suppresses
 * installation.
 */
package com.sylavio.cc.provider.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylavio.cc.MyApp;
import com.sylavio.cc.R;
import com.sylavio.cc.model.UpdateInfo;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.ToastUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载apk
 */
public class ApkDownloader {
    /**
     * Base path ending in the package name plus "_.apk"; downloads append a timestamp to it, and
     * getApkFile replaces "_.apk" with "_<version>.apk".
     */
    private static final String apkPathTemplate = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()
            + File.separator + PackageUtils.getAppPackageName() + "_.apk";
    private final Context context;
    private final UpdateInfo updateInfo;
    private TextView progressText;
    private ProgressBar progressBar;
    private AlertDialog dialog;
    /**
     * Written by the download thread and read on the handler's looper when message 1 arrives.
     */
    private int progress;
    private boolean cancelled = false;
    /**
     * Bound to the looper of the thread that builds this object; the views it updates belong to
     * the dialog, so that thread must be the one that owns them.
     */
    private Handler handler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                    break;
                case 2:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (!cancelled) {
                        PackageUtils.installApk(MyApp.getContext(), (String) msg.obj);
                    }
                    break;
                case 3:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ToastUtils.showToastAtCenter("网络断开，请稍候再试");
                default:
                    break;
            }
            return true;
        }
    });

    public ApkDownloader(Context context, UpdateInfo updateInfo) {
        this.context = context;
        this.updateInfo = updateInfo;
    }


    /**
     * 显示升级对话框
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("正在更新");
        View view = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
        progressText = (TextView) view.findViewById(R.id.tv_progress);
        builder.setView(view);
        // The cancel button exists only when forceUpdate is "n"; with setCancelable(false), a
        // forced update gives the user no way to dismiss the dialog.
        if ("n".equals(updateInfo.getForceUpdate())) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    dialog.dismiss();
                    cancelled = true;
                }
            });
        }
        dialog = builder.create();

        dialog.setCancelable(false);
        // dialog is always an AlertDialog, so the branch that calls VdsAgent.showDialog is the one
        // taken.
        AlertDialog show = dialog;
        if (!(show instanceof AlertDialog)) {
            show.show();
        } else {
            VdsAgent.showDialog((AlertDialog) show);
        }
        // The download starts only after show has bound the progress views, so they are set before
        // any message 1 arrives.
        downloadApk();
    }

    /**
     * 从服务器下载最新更新包
     */
    private void downloadApk() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The timestamp suffix keeps each attempt in its own file until the final rename.
                final File downloadFile = new File(apkPathTemplate + System.currentTimeMillis());
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(updateInfo.getUrl());
                    // 创建连接
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    is = conn.getInputStream();
                    //创建目录和文件
                    File file = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File aimfile = new File(downloadFile.getPath());
                    fos = new FileOutputStream(aimfile);
                    byte[] buf = new byte[1024];
                    int count = 0;
                    do {
                        // 循环读取文件
                        int numread = is.read(buf);
                        count += numread;
                        // 计算进度条位置
                        if (length > 0) {
                            // Example: 512000 of 1024000 bytes read gives progress 50; when the
                            // server reports no length, progress stays unchanged.
                            progress = (int) (((float) count / length) * 100);
                        }
                        // 更新进度
                        handler.sendEmptyMessage(1);
                        // read returns -1 at the end of the stream, which leads to the rename and
                        // install step instead of a write.
                        if (numread <= 0) {
                            // 下载完成后修改文件名
                            final File apkFile = getApkFile(updateInfo);
                            // If the rename fails, the temporary file is installed directly;
                            // otherwise message 2 installs the versioned file, unless cancelled.
                            final boolean renamed = aimfile.renameTo(apkFile);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!renamed) { // 文件改名失败，直接安装
                                            PackageUtils.installApk(MyApp.getContext(), aimfile.getPath());
                                        } else {
                                            Message.obtain(handler, 2, apkFile.getPath())
                                                    .sendToTarget(); // 安装
                                        }
                                    } catch (SecurityException | NullPointerException e) {
                                        ToastUtils.showToastResource(R.string.install_error);
                                    }
                                }
                            });
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelled); // 点击取消就停止下载.
                    fos.close();
                    is.close();
                } catch (Exception e) {
                    // Any failure, such as a bad URL or a lost connection, dismisses the dialog
                    // and shows a network toast through message 3.
                    handler.sendEmptyMessage(3);
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException ignored) {
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException ignored) {
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

            }
        }).start();
    }

    /**
     * Example: version 2.1 gives the download folder path ending in <package>_2.1.apk.
     */
    public static File getApkFile(UpdateInfo updateInfo) {
        return new File(apkPathTemplate.replace("_.apk", "_" + updateInfo.getVersionName() + ".apk"));
    }
}
