/*
 * Lazy singleton that runs download batches on a fixed thread pool. download wraps the task list
 * in a DownloadTask whose config uses the context's cache directory and one retry. Results come
 * back through a Handler tied to the looper of the thread that first called getInstance.
 */
package com.sylavio.cc.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sylavio.cc.util.cpu.CpuCounter;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager2 {

    // thread safe singleton
    private static volatile DownloadManager2 instance;

    private final ExecutorService executor;
    private final Handler handler;

    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    private DownloadManager2() {
        // One CPU gives 5 threads; otherwise it is CPUs plus one, so 4 CPUs give 5 and 8 CPUs give
        // 9.
        int poolSize = CpuCounter.getCpuCount() == 1 ? 5 : CpuCounter.getCpuCount() + 1;
        executor = Executors.newFixedThreadPool(poolSize);

        // The callback consumes any plain message; Runnables posted by DownloadTask run on their
        // own and never reach it.
        this.handler = new Handler(Looper.myLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                return true;
            }
        });
    }

    public void download(final Context context, List<TaskItem> tasks, TasksResult listener) {

        // A null or empty list returns without queueing work, so the listener is never called.
        if (tasks == null || tasks.isEmpty()) {
            return;
        }

        final DownloadConfig config = new DownloadConfig(context, handler, context.getCacheDir().getPath());
        config.setThreadCount(1);
        executor.execute(new DownloadTask(tasks, config, listener));
    }
}
