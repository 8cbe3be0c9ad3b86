/*
 * Handles WebView downloads by logging the URL and passing it to PackageUtils.openUri with the
 * hosting activity; user agent, disposition, MIME type and length are ignored.
 */
package com.sylavio.cc.hub;

import android.app.Activity;
import android.webkit.DownloadListener;

import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.PackageUtils;

public class CustomWebViewDownloadListener implements DownloadListener {

    private Activity activity;

    public CustomWebViewDownloadListener(Activity act) {
        activity = act;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        LogUtils.logDebug("downurl:" + url);
        PackageUtils.openUri(activity, url);
    }

}
