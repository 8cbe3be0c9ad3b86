/*
 * Holds what one DownloadTask needs: a context, the Handler that results are posted to, the cache
 * directory for files, and how many extra attempts follow a failed download.
 */
package com.sylavio.cc.download;

import android.content.Context;
import android.os.Handler;

public class DownloadConfig {

    public final Context context;
    public final Handler handler;
    public final String cacheDir;
    private int threadCount = 0; // 下载失败时的重试次数

    public DownloadConfig(Context context, Handler handler, String cacheDir) {
        super();
        this.context = context;
        this.handler = handler;
        this.cacheDir = cacheDir;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public int getThreadCount() {
        return threadCount;
    }
}
