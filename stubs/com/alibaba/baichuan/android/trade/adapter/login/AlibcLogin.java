// Stand-in for the Alibaba Baichuan (Taobao) login. There is no Taobao account service here:
// nobody is ever logged in, and a login attempt reports "not available" to the caller's callback.
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;

public class AlibcLogin {
    public static final int NOT_AVAILABLE = -1;
    private static final AlibcLogin INSTANCE = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public void init() {
    }

    public boolean isLogin() {
        return false;
    }

    /** The session of the logged-in user: null, as nobody logs in here. */
    public Session getSession() {
        return null;
    }

    public void showLogin(Activity activity, AlibcLoginCallback callback) {
        callback.onFailure(NOT_AVAILABLE, "Taobao login is not available");
    }

    public void logout(Activity activity, LogoutCallback callback) {
        callback.onSuccess();
    }
}
