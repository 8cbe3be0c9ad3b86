// Stand-in for the Taobao AppLink SDK (jumps into the Taobao app). There is no Taobao app here:
// init succeeds.
package com.taobao.applink;

import android.content.Context;

public class TBAppLinkSDK {
    private static final TBAppLinkSDK INSTANCE = new TBAppLinkSDK();

    public static TBAppLinkSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, TBAppLinkParam param) {
    }
}
