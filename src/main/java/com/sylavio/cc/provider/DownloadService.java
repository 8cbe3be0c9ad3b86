/*
 * Downloads the APK named by the url extra through the system DownloadManager and, when a
 * download-complete broadcast arrives, opens the file with the package installer. onStartCommand
 * stores the URL, registers the completion receiver and then enqueues the request, so the receiver
 * exists before the download can finish. The receiver rebuilds the local path from the last URL
 * segment in the public download folder, matching the destination set in startDownload.
 */
package com.sylavio.cc.provider;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.io.File;

public class DownloadService extends Service {

    private String url;
    private DownloadManager downloadManager;
    private BroadcastReceiver receiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        url = intent.getStringExtra("url");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Example: for a/b/v2.apk the name is v2.apk; a URL with no slash keeps its full
                // text, since lastIndexOf returns -1.
                String name = url.substring(url.lastIndexOf("/") + 1);
                i.setDataAndType(Uri.fromFile(
                        new File(Environment.getExternalStorageDirectory() + "/download/" + name)),
                        "application/vnd.android.package-archive");
                startActivity(i);
                stopSelf();
                // After launching the installer the service stops and then ends this whole
                // process.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        startDownload();
        // START_REDELIVER_INTENT makes the system restart the service with the same intent if it
        // is killed, so url is read again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onStartCommand.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void startDownload() {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("省钱日报更新");
        request.setAllowedOverRoaming(false);
        String name = url.substring(url.lastIndexOf("/") + 1);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        downloadManager.enqueue(request);
    }

}
