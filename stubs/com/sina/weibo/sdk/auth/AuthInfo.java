// Stand-in for the Weibo SDK's AuthInfo: the app key, redirect URL and scope of an authorization.
// Weibo sign-in is not available here (see SsoHandler), so nothing reads them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
