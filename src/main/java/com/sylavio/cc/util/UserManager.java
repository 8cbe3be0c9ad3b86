/*
 * Manages the signed-in session held in ApiClient's static accessToken and currentUser, persisted
 * in ConfigValues preferences under "access_token" and "user" (the profile JSON). loadSession and
 * isLoggedIn rebuild the statics from preferences, refreshUserInfo fetches the profile from the
 * server and saves it, and logout clears both the preferences and the statics. Sign-in day
 * tracking and a ten-minute token refresh throttle also live in preferences. Several of those keys
 * end with the current uid, so they must be read or removed while currentUser is still set.
 */
package com.sylavio.cc.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.sylavio.cc.MyApp;
import com.sylavio.cc.activity.LoginActivity;
import com.sylavio.cc.activity.abstracts.ActivityStack;
import com.sylavio.cc.activity.ui.MainActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.eventbus.BusProvider;
import com.sylavio.cc.eventbus.Event;
import com.sylavio.cc.eventbus.IntPair;
import com.sylavio.cc.model.UserInfo;
import com.zxinsight.TrackAgent;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserManager {

    /**
     * 是否要刷新token
     *
     * @return
     */
    public static boolean shouldRefreshToken() {
        // Returns true at most once per ten minutes, because a true result stores now as
        // "lastinvalidtime": a call 5 minutes later gets false, and one 11 minutes later gets true
        // again. With no stored time (0), the first call is true.
        SharedPreferences prefs = ConfigValues.getPrefs();
        long lastInvalidTime = prefs.getLong("lastinvalidtime", 0);
        long now = System.currentTimeMillis();
        boolean shouldRefresh = now - lastInvalidTime > 10 * 60 * 1000;
        if (shouldRefresh) {
            prefs.edit().putLong("lastinvalidtime", now).apply();
        }
        return shouldRefresh;
    }


    public static void loadSession() {

        // An empty stored token becomes null. currentUser is overwritten only when non-empty JSON
        // parses, so a missing or corrupt entry leaves any existing user in place.
        String accessToken = ConfigValues.getPrefs().getString("access_token", null);
        if (!TextUtils.isEmpty(accessToken)) {
            ApiClient.accessToken = accessToken;

        } else {
            ApiClient.accessToken = null;
        }


        try {
            String json = ConfigValues.getPrefs().getString("user", null);
            if (!TextUtils.isEmpty(json)) {
                JSONObject jason = new JSONObject(json);
                ApiClient.currentUser = new UserInfo(jason);
            }

        } catch (Exception ex) {
        }
        LogUtils.logInfo("======user accesstoken:" + ApiClient.accessToken);
        LogUtils.logInfo("======user uid:" + (ApiClient.currentUser != null ? ApiClient.currentUser.uid : null));

    }

    public static boolean isLoggedIn() {

        // Reloads from preferences only when either static is missing; unlike loadSession, an
        // empty-string token is kept and counts as present.
        if (ApiClient.accessToken == null || ApiClient.currentUser == null) {
            String accessToken = ConfigValues.getPrefs().getString(
                    "access_token", null);
            ApiClient.accessToken = accessToken;
            try {
                String json = ConfigValues.getPrefs().getString("user", null);
                if (!TextUtils.isEmpty(json)) {
                    JSONObject jason = new JSONObject(json);
                    ApiClient.currentUser = new UserInfo(jason);
                }
            } catch (Exception ex) {
                ApiClient.currentUser = null;
                Log.e("userlogin", "user has logoutTB");
            }

            // Counts as logged in only when both a token and a parsed user are present.
            if (ApiClient.accessToken == null || ApiClient.currentUser == null) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }


    public static boolean isLoggedOut() {
        return !isLoggedIn();
    }

    /**
     * Keeps the sign-in state of the current user: the award list (shared key "SignJson"), the
     * continued days and, when signed today, today's date (per uid; logout removes them).
     */
    public static void saveSignInfo(String awardJson, int continuedDays, boolean signedToday) {
        // With no current user the keys get an empty uid suffix, such as "ContinuedDays_".
        String uid = ApiClient.currentUser != null ? ApiClient.currentUser.uid : "";
        SharedPreferences.Editor editor = ConfigValues.getPrefs().edit()
                .putString("SignJson", awardJson)
                .putInt("ContinuedDays_" + uid, continuedDays);
        if (signedToday) {
            editor.putString("signInDate_" + uid, today());
        }
        editor.apply();
    }

    public static boolean hasSignedToday() {
        String uid = ApiClient.currentUser != null ? ApiClient.currentUser.uid : "";
        // today() uses the device's default time zone, so the answer changes at local midnight.
        return today().equals(ConfigValues.getPrefs().getString("signInDate_" + uid, null));
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Synchronized on UserManager.class, so concurrent logouts run one after another; each key
     * removal is applied separately.
     */
    public static synchronized void logout(final Activity activity) {
        Log.e("allfree app log",
                "user logoutTB in exit()");

        ConfigValues.getPrefs().edit().remove("access_token").apply();

        ConfigValues.getPrefs().edit().remove("user").apply();


        WeiboTokenStore.clearToken(MyApp.getContext());


        TrackAgent.currentEvent().cancelUserProfile();

        ConfigValues.getPrefs().edit().remove("lastinvalidtime").apply();

        ConfigValues.getPrefs().edit().remove("SignJson").apply();

        //存储的登录天数
        ConfigValues.getPrefs().edit().remove("ContinuedDays_" + (ApiClient.currentUser != null ? ApiClient.currentUser.uid : "")).apply();

        ConfigValues.getPrefs().edit().remove("localfavor").apply();//本地收藏

        ConfigValues.getPrefs().edit().remove("installapplist").apply();//成功安装应用List列表

        //签到弹窗每日是否提示
        if(ApiClient.currentUser != null){
            // Rechecks currentUser inside the ApiClient lock, so the uid is read from a user that
            // is still set.
            synchronized(ApiClient.class){
                if(ApiClient.currentUser!=null){
                    String currentUid = ApiClient.currentUser.uid;
                    if (currentUid!=null)
                        ConfigValues.getPrefs().edit().remove("signInDate_" + currentUid).apply();
                }
            }
        }

        // Cleared last because the ContinuedDays_ and signInDate_ keys above are built from
        // currentUser.uid; clearing it earlier would make those removals target the empty-uid
        // keys.
        ApiClient.currentUser = null;
        ApiClient.accessToken = null;


    }

    public static void login(Activity activity) {
        loginForResult(activity, Constants.ACTIVITYOPENREQUESTCODE.LOGINCODE);
    }

    public static void loginForResult(Activity activity, int reqCode) {
        // loadSession runs first, so a session saved by an earlier run counts as logged in; in
        // that case only a toast is shown.
        loadSession();
        if (ApiClient.accessToken != null && ApiClient.currentUser != null) {
            ToastUtils.showToastAtBottom("您已登录");
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            // REORDER_TO_FRONT brings an existing LoginActivity forward instead of stacking a new
            // one; its result returns to the caller under reqCode.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivityForResult(intent, reqCode);

        }
    }


    public static void refreshUserInfo() {
        if (ApiClient.accessToken == null) {
            String accessToken = ConfigValues.getPrefs().getString("access_token",
                    null);
            // A token that is empty after removing spaces is ignored.
            if (accessToken != null && !accessToken.replace(" ", "").equals("")) {
                ApiClient.accessToken = accessToken;
            }
        }

        if (!TextUtils.isEmpty(ApiClient.accessToken)) {

            ApiResponseHandler handler = new ApiResponseHandler() {

                @Override
                public void onJsonData(JSONObject returnData) {
                    LogUtils.logDebug("======freshUserInfor===========");
                    LogUtils.logDebug("======returnData===========" + returnData);
                    // Replaces the in-memory user with the server profile and then saves the same
                    // JSON under "user", where loadSession and isLoggedIn read it later.
                    ApiClient.currentUser = new UserInfo(returnData);
                    if (ApiClient.currentUser == null) {
                        ToastUtils.showToastAtCenter("JSON解析错误");
                    }

                    LogUtils.logDebug("=========nickname=="
                            + ApiClient.currentUser.nickname
                            + "================sum_rebate====" + ApiClient.currentUser.sumRebate);

                    ConfigValues.getPrefs().edit().putString("user", returnData.toString())
                            .apply();

                    //根据新消息数显示或隐藏消息提示
                    MainActivity main = (MainActivity) ActivityStack.getInstance().getActivityByClass(MainActivity.class);
                    // Only a live MainActivity gets its message indicator updated; a non-zero
                    // newNum makes it visible.
                    if (main != null && !main.isFinishing()) {
                        if (ApiClient.currentUser != null) {
                            main.setMsgVisible(ApiClient.currentUser.newNum != 0 ? View.VISIBLE : View.INVISIBLE);
                        } else {
                            main.setMsgVisible(View.INVISIBLE);
                        }
                    }
                    // Posted on every successful refresh, whether or not MainActivity is present.
                    BusProvider.getBus().post(new IntPair(Event.TYPE_SCROLLBANNER, Event.SELECT_MYPAGE));

                }

            };

            ApiRequest.sendRequest("my/profile", null, handler);
        }

    }
}
