// Stand-in for the Alibaba IM connection listener: told when the chat connection drops and
// comes back.
package com.alibaba.mobileim.login;

public interface IYWConnectionListener {
    void onDisconnect(int errCode, String errMsg);

    void onReConnecting();

    void onReConnected();
}
