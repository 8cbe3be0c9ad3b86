// Stand-in for the Alibaba push registration with the Huawei system push channel. There is no
// Huawei channel here: registering does nothing.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
