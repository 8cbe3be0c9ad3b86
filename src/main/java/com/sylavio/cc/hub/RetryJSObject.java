/*
 * Bridge for the error page: webviewRetry moves to the main thread, then reloads the URL kept in
 * the WebView's webview_error tag, or shows a centered toast when that tag is empty.
 */
package com.sylavio.cc.hub;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sylavio.cc.R;
import com.sylavio.cc.util.ToastUtils;

public class RetryJSObject {
    /**
     * Posted Runnables bypass this callback; the main looper is what puts the WebView work on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            return false;
        }
    });
    private final WebView wView;

    public RetryJSObject(WebView wView) {
        this.wView = wView;
    }

    @JavascriptInterface
    public void webviewRetry() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String url = (String) wView.getTag(R.id.webview_error);
                if (!TextUtils.isEmpty(url)) {
                    wView.loadUrl(url);
                } else {
                    ToastUtils.showToastAtCenter("错误!!加载的是一个空链接...");
                }
            }
        });
    }
}
