// Stand-in for the Alibaba SDK's activity-result hook for web pages. The stand-in SDKs open no
// screen, so no result is ever theirs: every result is left to the app.
package com.alibaba.sdk.android.callback;

import android.content.Intent;
import android.webkit.WebView;

public class CallbackContext {

    public static void onActivityResult(int requestCode, int resultCode, Intent data, WebView webView) {
    }
}
