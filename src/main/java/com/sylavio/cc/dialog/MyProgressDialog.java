/*
 * Shows a horizontal progress bar for a DownloadManager download. On success it records the
 * package and its local file path, then launches the package installer. A main-looper Handler
 * polls every 500 ms: onStart() queries once and schedules the first message, and each message
 * queries and reschedules until downfinish is set. onStop() removes pending messages, and
 * queryProgress() ends the loop on failure or success by setting downfinish and dismissing.
 */
package com.sylavio.cc.dialog;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.model.DownloadBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ToastUtils;

public class MyProgressDialog extends android.app.ProgressDialog {
    /*通过DownloadManager获取下载文件的进度dialog*/
    public static final int MESSAGE = 101;
    /**
     * Every message is handled the same way; only MESSAGE is ever sent or removed.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            queryProgress();
            if (!downfinish) {
                handler.sendEmptyMessageDelayed(MESSAGE, 500);
            }
            return true;
        }
    });
    private DownloadManager downloadManager;
    private long downloadid;
    private Context mContext;
    private String appPackage;
    private boolean downfinish = false;

    public MyProgressDialog(Context context, long downloadId, String appPackage) {
        super(context);
        this.downloadid = downloadId;
        mContext = context;
        this.appPackage = appPackage;
        init();
    }


    private void init() {
        setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        setTitle("下载");
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setProgress(0);
        // The DownloadManager is fetched once here and used by every query.
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public void onStart() {
        super.onStart();
        queryProgress();
        handler.sendEmptyMessageDelayed(MESSAGE, 500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeMessages(MESSAGE);
    }

    /**
     * A SQLiteException from the query is printed and treated as no data, so polling simply
     * continues.
     */
    private void queryProgress() {
        DownloadBean bean = null;
        try {
            bean = CommerceHelper.queryDownloadBean(downloadManager, downloadid);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (bean != null && bean.getStatus() == DownloadManager.STATUS_FAILED) {
            handler.removeMessages(MESSAGE);
            downfinish = true;
            dismiss();
            ToastUtils.showToastAtCenter("下载失败");
            return;
        }
        // Missing data or a total of -1 leaves the bar unchanged until a later poll.
        if (bean == null || bean.getTotalsize() == -1) {
            return;
        }

        // The double arithmetic keeps fractions. For example, 3,000,000 of 12,000,000 bytes gives
        // 0.25 times 100, which is 25; integer division would give 0.
        setProgress((int) (bean.getDownloadsize() * 1.0 / bean.getTotalsize() * 100));
        if (bean.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
            handler.removeMessages(MESSAGE);
            downfinish = true;
            dismiss();
            CommerceHelper.saveInstalledApp(appPackage);
            // The local path is saved under the key install_ followed by the package name.
            ConfigValues.getPrefs().edit().putString("install_" + appPackage, bean.getUrilocalpath()).apply();
            // The package is recorded whether or not the Activity is alive; the installer only
            // starts while the Activity is not finishing.
            if (!((Activity) mContext).isFinishing()) {
                Intent installintent = new Intent(Intent.ACTION_VIEW);
                installintent.setDataAndType(Uri.parse(bean.getUrilocalpath()), "application/vnd.android.package-archive");
                try {
                    mContext.startActivity(installintent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showToastAtCenter("无法启动安装过程");
                }
            }
        }
    }
}
