// Stand-in for the Alibaba push registration with the Xiaomi system push channel. There is no
// Xiaomi channel here: registering does nothing.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
