/*
 * Downloads each TaskItem's URL into the cache directory under the MD5 of the URL, reusing a file
 * already there. Failed downloads are retried as often as the config says. A key-to-path map, with
 * null for failures, and the failure count are posted through the config's handler. downloadFile
 * and closeStreams share the stream and connection fields.
 */
package com.sylavio.cc.download;

import com.sylavio.cc.util.CommerceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 下载文件
 */
class DownloadTask implements Runnable {

    private List<TaskItem> tasks;
    private final DownloadConfig config;
    private final TasksResult listener;
    public DownloadTask(List<TaskItem> tasks, DownloadConfig config, TasksResult listener) {
        this.tasks = tasks;
        this.config = config;
        this.listener = listener;
    }

    @Override
    public void run() {

        final Map<String, String> resultMap = new HashMap<>();
        int errorCount = 0;
        {
            // Iterates a copy so the loop works on the list as it was when the task started.
            List<TaskItem> items = new ArrayList<>(tasks);

            for (TaskItem task : items) {
                final String url = task.getUrl();
                String path = downloadFile(url);
                if (path == null) { // 重试
                    // With a count of 1, as DownloadManager2 sets, each URL gets at most two
                    // attempts.
                    for (int i = 0, threadCount = config.getThreadCount(); i < threadCount; i++) {
                        if ((path = downloadFile(url)) != null) {
                            break;
                        }
                    }
                }

                if (path == null) {
                    errorCount++;
                }

                // Failed keys are stored with a null path; a repeated key keeps its last result
                // but adds an error for each failed attempt.
                resultMap.put(task.getKey(), path);
            }

            // Without a handler or listener the downloads still run and fill the cache, but nobody
            // is told.
            if (config.handler != null && listener != null) {
                final int errors = errorCount;
                config.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(resultMap, errors);
                    }
                });
            }
        }
    }

    /**
     * Shared with closeStreams so cleanup closes whatever the current attempt opened.
     */
    InputStream inputStream = null;
    FileOutputStream outputStream = null;
    HttpURLConnection connection = null;

    private String downloadFile(String url) {
        final String fileName = CommerceHelper.md5(url);
        assert fileName != null;
        File cachedFile = new File(config.cacheDir, fileName);
        // Only complete files carry the final name, so an existing file is returned without
        // checking its contents.
        if (cachedFile.exists()) {

            return cachedFile.getPath(); // 缓存文件
        } else {
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(5000);
                connection.connect();

                // Any status other than 200 gives no file and a null result.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    inputStream = connection.getInputStream();

                    // Data goes to a "_cache" file first and is renamed only once the stream ends,
                    // so an interrupted download never looks like a cached file.
                    final File temp = new File(cachedFile.getPath() + "_cache");
                    outputStream = new FileOutputStream(temp);

                    final byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }

                    if (temp.renameTo(cachedFile)) {
                        closeStreams();
                        return cachedFile.getPath();
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached after an error, a non-200 reply or a failed rename; all of them return null.
            closeStreams();
        }
        return null;
    }

    /**
     * Errors while closing are ignored so the connection is still disconnected.
     */
    private void closeStreams() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
    }
}
