/*
 * Stores a Weibo SDK OAuth2 access token in its own preferences file. saveToken writes the uid,
 * both tokens and the expiry time. loadToken rebuilds a token only while that expiry has not
 * passed, and clearToken empties the file. All three do nothing, or return null, when the context
 * is null.
 */
package com.sylavio.cc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博访问 access token 的存取类
 */
public class WeiboTokenStore {

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    /**
     * 存储 access token 到 SharedPreferences
     *
     * @param context 应用程序上下文
     * @param token   Token 信息
     */
    public static void saveToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        LogUtils.logDebug("weibo access token saved");

        // commit writes synchronously, so the token is on disk by the time saveToken returns.
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("uid", token.getUid());
        editor.putString("access_token", token.getToken());
        editor.putString("refresh_token", token.getRefreshToken());
        // loadToken compares this value directly with System.currentTimeMillis, treating it as an
        // absolute time in milliseconds.
        editor.putLong("expires_in", token.getExpiresTime());
        editor.commit();
    }

    /**
     * 从 SharedPreferences 读取 access token
     *
     * @param context 应用程序上下文
     * @return 返回 Token 对象
     */
    public static Oauth2AccessToken loadToken(Context context) {
        if (context == null) {
            return null;
        }

        Oauth2AccessToken token = null;
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        // With nothing stored, the default 0 has already passed, so null is returned. A token
        // whose expiry equals the current time still loads, because the comparison is <=.
        long expiresIn = pref.getLong("expires_in", 0);
        if (System.currentTimeMillis() <= expiresIn) {
            token = new Oauth2AccessToken();
            token.setUid(pref.getString("uid", ""));
            token.setToken(pref.getString("access_token", ""));
            token.setRefreshToken(pref.getString("refresh_token", ""));
            token.setExpiresTime(expiresIn);
        }
        return token;
    }


    public static void clearToken(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // Removes every key in this preferences file, not only the four token entries.
        editor.clear();
        editor.commit();
    }
}
