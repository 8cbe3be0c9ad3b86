// Stand-in for the Alibaba IM core of one user: its login state and connection. There is no chat
// server, so the user is never logged in and the connection listeners are never called.
package com.alibaba.mobileim;

import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginService;
import com.alibaba.mobileim.login.YWLoginState;

import java.util.ArrayList;
import java.util.List;

public class YWIMCore {
    private final String userId;
    private final YWLoginService loginService = new YWLoginService();
    private final List<IYWConnectionListener> listeners = new ArrayList<>();

    YWIMCore(String userId) {
        this.userId = userId;
    }

    public String getLoginUserId() {
        return userId;
    }

    public YWLoginState getLoginState() {
        return YWLoginState.idle;
    }

    public YWLoginService getLoginService() {
        return loginService;
    }

    public void addConnectionListener(IYWConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeConnectionListener(IYWConnectionListener listener) {
        listeners.remove(listener);
    }
}
