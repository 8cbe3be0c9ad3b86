// Stand-in for the Weibo SDK's IWeiboShareAPI. The Weibo client is not available here:
// registering succeeds and a share request is never delivered (sendRequest returns false).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
