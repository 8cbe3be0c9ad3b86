// Stand-in for the Alibaba IM (customer-service chat) SDK entry. There is no chat server here:
// init succeeds, and a kit is made per user id, whose login reports "not available".
package com.alibaba.mobileim;

import android.content.Context;

public class YWAPI {

    public static void init(Context context, String appKey) {
    }

    public static void enableSDKLogOutput(boolean enable) {
    }

    public static YWIMKit getIMKitInstance(String userId, String appKey) {
        return new YWIMKit(new YWIMCore(userId));
    }
}
