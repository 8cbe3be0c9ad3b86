// Stand-in for the XG push SDK's XGPushConfig. There is no push service here, so the device never
// registers and has no token: getToken returns an empty string.
package com.tencent.android.tpush;

import android.content.Context;

public final class XGPushConfig {

    private XGPushConfig() {
    }

    public static String getToken(Context context) {
        return "";
    }
}
