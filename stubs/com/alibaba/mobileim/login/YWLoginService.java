// Stand-in for the Alibaba IM login service. There is no chat server here: a login reports
// "not available" to the caller's callback, and a logout succeeds.
package com.alibaba.mobileim.login;

import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;

public class YWLoginService {
    public static final int NOT_AVAILABLE = -1;

    public void login(YWLoginParam param, IWxCallback callback) {
        callback.onError(NOT_AVAILABLE, "chat service is not available");
    }

    public void logout(IWxCallback callback) {
        callback.onSuccess();
    }
}
