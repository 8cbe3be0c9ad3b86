/*
 * WebViewClient that keeps the WebView from following links itself. Network URLs go either to
 * WebRedirectActivity or to PackageUtils.openUri, depending on the constructor flag. A failed host
 * lookup hides the WebView.
 */
package com.sylavio.cc.util;

import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylavio.cc.activity.ui.web.WebRedirectActivity;

/**
 * 重写webView,拦截网页跳转，在内置页面或默认浏览器中打开
 */
public class OpenBrowserWebViewClient extends WebViewClient {

    private boolean InnerBrower = false;

    public OpenBrowserWebViewClient(boolean innerBrower) {
        super();
        this.InnerBrower = innerBrower;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        /**
         * 跳转到内置页面或默认浏览器中
         */
        if (URLUtil.isNetworkUrl(url)){
            if (InnerBrower) {
                WebRedirectActivity.openWebview(view.getContext(), url, null);
            } else {
                PackageUtils.openUri(view.getContext(), url);
            }
        }
        // True is returned for every URL, so the WebView never loads it. A URL that is not http or
        // https is not opened anywhere.
        return true;
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        // 断网或者域名解析失败
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            view.setVisibility(View.GONE);
        }

    }
}
