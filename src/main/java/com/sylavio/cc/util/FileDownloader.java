/*
 * Downloads one URL to one file on AsyncTask's thread pool and reports to an optional
 * CustomDownloadListener on the main thread. start launches a DownloadTask, whose doInBackground
 * does the HTTP GET and the file write. onProgressUpdate turns byte counts into a fraction, and
 * onPostExecute reports success or failure with the save path and clears the running flag. A file
 * already present whose length equals the server's Content-Length is accepted without downloading.
 */
package com.sylavio.cc.util;

import android.os.AsyncTask;

import com.sylavio.cc.hub.listener.CustomDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    private String url;
    private String savePath;
    private CustomDownloadListener listener;
    /**
     * Set by start and cleared only in onPostExecute, so a second start during a download does
     * nothing; once the download finishes, the same object can run again.
     */
    private boolean isRunning = false;

    public FileDownloader(String url, String savePath) {
        this(url, savePath, null);
    }

    public FileDownloader(String url, String savePath, CustomDownloadListener listener) {
        this.url = url;
        this.savePath = savePath;
        this.listener = listener;
    }

    public void start() {
        if (!isRunning) {
            isRunning = true;
            // executeOnExecutor with THREAD_POOL_EXECUTOR lets several downloaders run in parallel
            // instead of queuing on AsyncTask's serial executor.
            new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Written on the background thread and read in onProgressUpdate to scale progress; it
         * stays 0 until the response headers are read.
         */
        private int totalBytes = 0;

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(FileDownloader.this.url);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");
                connection.connect();
            } catch (IOException e) {
                // A malformed URL or a failed connect ends the task as a failure before any file
                // is touched.
                return false;
            }
            // If reading the status fails, it stays 0, which takes the non-OK branch and returns
            // false.
            int statusCode = 0;
            try {
                statusCode = connection.getResponseCode();
            } catch (IOException e) {
            }
            if (statusCode == HttpURLConnection.HTTP_OK) {
                File file = new File(savePath);
                byte[] buff = new byte[8192];
                int numReaded = 0, numWrite = 0;
                InputStream is = null;
                FileOutputStream os = null;
                try {
                    is = connection.getInputStream();
                    totalBytes = connection.getContentLength();
                    LogUtils.logInfo("fileSize=" + totalBytes + ";file.length():" + file.length());
                    // Length is the only check on an existing file; reusing it reports success
                    // with no onStart or onProgress calls.
                    if (file.exists() && file.length() == totalBytes) {

                        success = true;
                    } else {
                        // An unknown length (-1) is replaced by 10 MiB only for progress scaling:
                        // 5 MiB written then shows 0.5, and anything past 10 MiB is capped at 1 in
                        // onProgressUpdate.
                        if (totalBytes <= 0) {
                            totalBytes = 10 * 1024 * 1024;
                        }
                        try {
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            file.createNewFile();
                        } catch (IOException e) {

                            return false;
                        }
                        os = new FileOutputStream(savePath);
                        // 0 is the start marker; every later value is a positive running byte
                        // count.
                        publishProgress(0);
                        while ((numReaded = is.read(buff)) != -1) {
                            os.write(buff, 0, numReaded);
                            numWrite += numReaded;
                            publishProgress(numWrite);
                        }
                        os.close();
                        is.close();

                        success = true;
                    }
                } catch (Exception e) {
                    // Any failure while streaming deletes the partial file, and success stays
                    // false.
                    if (file.exists()) {
                        file.delete();
                    }
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    connection.disconnect();
                }

            } else {
                connection.disconnect();
            }
            return success;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (listener != null) {
                if (values[0] == 0) {
                    listener.onStart();
                } else {
                    // Example: 2,000,000 of 4,000,000 bytes gives onProgress(0.5).
                    double d = values[0] * 1.0 / totalBytes;
                    if (d > 1) {
                        d = 1;
                    }
                    listener.onProgress(d);
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Runs on the main thread after doInBackground, so a new start is accepted only once
            // the result is being delivered.
            isRunning = false;
            if (listener != null) {
                if (success) {
                    listener.onSuccess(savePath);
                } else {
                    listener.onFailure(savePath);
                }
            }
        }
    }


}
