// Stand-in for the JD Kepler SDK (JD login and JD pages). There is no JD service here: init
// succeeds, nobody is ever authorised, a login reports failure to the app's listener, and a JD
// page cannot be opened (the exception sends callers to their own web view).
package com.kepler.jd.login;

import android.app.Activity;
import android.app.Application;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.LoginListener;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

public class KeplerApiManager {
    public static final int NOT_AVAILABLE = -1;
    private static final KeplerApiManager INSTANCE = new KeplerApiManager();

    public static void asyncInitSdk(Application application, String appKey, String appSecret,
                                    AsyncInitListener listener) {
        listener.onSuccess();
    }

    public static KeplerApiManager getWebViewService() {
        return INSTANCE;
    }

    public boolean isKeplerLogined() {
        return false;
    }

    public void login(Activity activity, LoginListener<String> listener) {
        listener.authFailed(NOT_AVAILABLE);
    }

    public void cancelAuth(Activity activity) {
    }

    public void openJDUrlWebViewPage(String url, String from) throws KeplerBufferOverflowException {
        throw new KeplerBufferOverflowException("JD pages are not available");
    }
}
