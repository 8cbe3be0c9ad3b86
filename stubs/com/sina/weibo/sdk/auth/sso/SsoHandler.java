// Stand-in for the Weibo SDK's SsoHandler. Weibo sign-in is not available here: an authorization
// is reported to the app's WeiboAuthListener as cancelled.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorizeWeb(WeiboAuthListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
