/*
 * Handles the Weibo authorisation result and then posts a picture status. On a valid token,
 * onComplete saves it through WeiboTokenStore and passes it straight to shareToWeibo. shareToWeibo
 * uploads the bitmap given at construction, with either the setStatus text or a default chosen by
 * app flavour. Failures and cancellation only log and show a toast.
 */
package com.sylavio.cc.hub;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sylavio.cc.api.PluginIDs;
import com.sylavio.cc.util.WeiboTokenStore;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class WeiboShareListener implements WeiboAuthListener {
    private Context context;
    private Bitmap picture;
    /**
     * Stays null until setStatus is called; it is read when the request is built, so set it before
     * authorisation finishes.
     */
    private String statusText;

    public WeiboShareListener(Context context, Bitmap picture) {
        this.context = context;
        this.picture = picture;
    }

    public void setStatus(String text) {
        statusText = text;
    }

    @Override
    public void onComplete(Bundle values) {
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
        // An invalid session is not saved or used; the response code is logged with "" when
        // absent.
        if (token.isSessionValid()) {
            WeiboTokenStore.saveToken(context, token);
            shareToWeibo(token);
        } else {
            LogUtils.logDebug("微博授权签名异常:" + values.getString("code", ""));
            ToastUtils.showToastAtBottom("微博授权异常");
        }
    }


    @Override
    public void onWeiboException(WeiboException e) {
        LogUtils.logDebug("微博授权异常");
        if (e != null) {
            e.printStackTrace();
        }
        ToastUtils.showToastAtBottom("微博授权异常");
    }

    @Override
    public void onCancel() {
        ToastUtils.showToastAtBottom("取消微博授权");
    }

    /**
     * Can be called directly with a stored token to skip authorisation. The upload always uses the
     * picture and text held by this listener.
     */
    public void shareToWeibo(Oauth2AccessToken token) {
        final WeiboParameters params = new WeiboParameters(PluginIDs.SINAID.getID());
        params.put("access_token", token.getToken());
        if (statusText == null) {
            // Without setStatus text, the default message depends on PackageUtils.isDayliApp.
            params.put("status", PackageUtils.isDayliApp() ? "找优惠,就上全民免费!" : "买到就是省到!");
        } else {
            params.put("status", statusText);
        }
        params.put("visible", "0");
        params.put("pic", picture);
        AsyncWeiboRunner runner = new AsyncWeiboRunner(context);
        // The request runs asynchronously; the response body is only logged, and the outcome
        // reaches the user as a centered toast.
        runner.requestAsync("https://api.weibo.com/2/statuses/upload.json", params, "POST", new RequestListener() {
            @Override
            public void onComplete(String s) {
                LogUtils.logDebug("share weibo complete:" + s);
                ToastUtils.showToastAtCenter("微博分享成功");
            }

            @Override
            public void onWeiboException(WeiboException e) {
                if (e != null) {
                    e.printStackTrace();
                }
                ToastUtils.showToastAtCenter("微博分享失败");
            }
        });
    }
}
