package com.sylavio.cc.util;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlUtils {

    public interface UrlStatusListener {
        /**
         * Called on the main thread with the HTTP status, or -1 when no response came.
         */
        void onGetStatusCode(int status, String url);
    }

    /**
     * Trims a URL from the server and gives a scheme-less one http: "//host/x" and "host/x" both
     * become "http://host/x". Null and empty values are returned as they are.
     */
    public static String normalize(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        url = url.trim();
        if (url.startsWith("//")) {
            return "http:" + url;
        }
        if (!url.contains("://") && !url.contains(":")) {
            return "http://" + url;
        }
        return url;
    }

    /**
     * Whether going back should pass over this history entry: an empty entry or a page that is
     * not on the network, such as about:blank or the local load-error page.
     */
    public static boolean isSkippableUrl(String url) {
        return TextUtils.isEmpty(url) || !URLUtil.isNetworkUrl(url);
    }

    /**
     * Asks the server for the status of url with a HEAD request off the main thread.
     */
    public static void checkUrlStatus(final String url, final UrlStatusListener listener) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("HEAD");
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    return connection.getResponseCode();
                } catch (Exception e) {
                    return -1;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(Integer status) {
                listener.onGetStatusCode(status, url);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
