// Stand-in for the WeChat SDK's IWXAPI. WeChat is not available here: registering succeeds, a
// request is never delivered (sendReq returns false), and handleIntent hands a response that an
// Intent carries (written with BaseResp.toBundle into its extras) to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
