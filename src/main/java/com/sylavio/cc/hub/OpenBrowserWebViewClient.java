/*
 * Keeps the WebView from following links itself: http and https links open in WebRedirectActivity
 * or through PackageUtils.openUri, chosen by the constructor flag, and a failed host lookup shows
 * a bundled error page.
 */
package com.sylavio.cc.hub;

import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.util.PackageUtils;

public class OpenBrowserWebViewClient extends WebViewClient {
    private boolean InnerBrower = false;

    public OpenBrowserWebViewClient(boolean isenable) {
        InnerBrower = isenable;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Other schemes open nowhere, and returning true still stops this view from loading them.
        if (URLUtil.isNetworkUrl(url)) {
            if (InnerBrower) {
                WebRedirectActivity.openWebview(view.getContext(), url, null);
            } else {
                PackageUtils.openUri(view.getContext(), url);
            }
        }

        return true;
    }

    @Override
    @Deprecated
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            view.stopLoading();
            // The failing URL is stored in the view's webview_error tag, where RetryJSObject reads
            // it to reload.
            view.setTag(R.id.webview_error, failingUrl);
            view.loadUrl("file:///android_asset/loaderror/error.html");
        }
    }


}
