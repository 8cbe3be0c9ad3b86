/*
 * Static helpers used across an Android shopping app, covering unit conversion, MD5 hex digests,
 * DownloadManager lookups, WebView setup, keyboard hiding, a customer-service chat login flow, and
 * routing of links to trade-SDK pages, JD pages or an in-app web view. Several methods pass state
 * to one another through the SharedPreferences returned by ConfigValues.getPrefs(). openDailyItem
 * writes "urlIsCoupon", and showTaobaoPage reads it and then removes it. openCustomerService
 * writes "es_group", which openChatWindow later reads, and the cached chat credentials in
 * "bc_imuserid_135" are read or rewritten by openCustomerService, getImUserId and syncImInfo. Two
 * static fields, lastClickTime and progressDialog, hold state between calls.
 */
package com.sylavio.cc.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.login.YWLoginState;
import com.sylavio.cc.MyApp;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.DetailActivity;
import com.sylavio.cc.activity.GoodsDetailActivity;
import com.sylavio.cc.activity.ui.MainActivity;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.db.greendao.User;
import com.sylavio.cc.db.greendao.UserDev;
import com.sylavio.cc.hub.CustomWebViewDownloadListener;
import com.sylavio.cc.hub.TBPayCallback;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.model.DownloadBean;
import com.sylavio.cc.model.ShareInfo;
import com.sylavio.cc.model.Unique;
import com.sylavio.cc.model.enums.EsGroup;
import com.sylavio.cc.plugin.AllfreeConstants;
import com.sylavio.cc.view.GuideView2;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;
import com.umeng.analytics.MobclickAgent;
import com.zxinsight.MLink;
import com.zxinsight.MarketingHelper;
import com.zxinsight.mlink.MLinkCallback;
import com.zxinsight.mlink.MLinkIntentBuilder;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds only static members, so every caller shares the two static fields and the same preference
 * keys.
 */
public class CommerceHelper {


    /**
     * Time in epoch milliseconds of the last allowClick call, whether or not that click was
     * allowed; it starts at 0, so the first call is always allowed.
     */
    private static long lastClickTime;

    /**
     * Returns the 32-character lowercase hex MD5 of the string, or null if hashing throws; a null
     * info throws inside the try and so also gives null.
     */
    public static String md5(String info) {
        String encryptResultStr = null;
        try {

            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            byte[] encryptStr = info.getBytes();

            MessageDigest md5 = MessageDigest.getInstance("MD5");

            md5.update(encryptStr);

            byte[] encryptResult = md5.digest();

            StringBuilder sb = new StringBuilder();
            // Each digest byte becomes two hex digits: masking with 0xFF turns a negative byte
            // such as -1 into 255, which gives "ff".
            for (int i = 0; i < encryptResult.length; i++) {
                String str = Integer.toHexString(encryptResult[i] & 0xFF);
                // toHexString drops leading zeros, so a byte like 0x0A gives "a" and is padded
                // here to "0a", keeping the result at 32 characters.
                if (str.length() == 1) {
                    sb.append('0');
                }
                sb.append(str);
            }
            encryptResultStr = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptResultStr;
    }

    /**
     * Converts density-independent pixels to physical pixels and rounds to the nearest integer;
     * for example, 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dipToPx(Context ctx, float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same rounding as dipToPx but uses scaledDensity, so the result also follows the user's
     * font-size setting; the parameter holds an sp value despite its name.
     */
    public static int spToPx(Context ctx, float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().scaledDensity;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Looks up many downloads in one DownloadManager query and returns them keyed by the base URL
     * that downloadIdMap gives for each download id.
     */
    public static Map<String, DownloadBean> queryDownloadBeans(DownloadManager manager, Map<Long, String> downloadIdMap,
                                                               List<Long> tmpDownloadIds) {
        Map<String, DownloadBean> ret = null;
        // An empty id list skips the query and returns null, not an empty map; a null cursor also
        // leaves the result null.
        if (!tmpDownloadIds.isEmpty()) {
            // LongArrays.toArray turns the list into the id array that setFilterById takes, so a
            // single query covers every pending id.
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(LongArrays.toArray(tmpDownloadIds));
            Cursor cursor = null;

            try {
                cursor = manager.query(query);
                if (cursor != null) {
                    ret = new HashMap<String, DownloadBean>();
                    DownloadBean downloadBean = null;
                    while (cursor.moveToNext()) {
                        downloadBean = new DownloadBean(cursor, false);
                        // Rows whose id has no entry in downloadIdMap get a null base URL and are
                        // stored under the null key.
                        String baseUrl = downloadIdMap.get(downloadBean.getDownloadid());
                        downloadBean.setBaseurl(baseUrl);
                        // If two ids map to the same base URL, the row read later replaces the
                        // earlier one.
                        ret.put(baseUrl, downloadBean);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    /**
     * Sets up a WebView for app pages: JavaScript on, the given object exposed to page scripts,
     * DOM, database and app-cache storage on, no HTTP caching, and a download listener; nothing
     * happens when getSettings() returns null.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface","JavascriptInterface"})
    public static void setupWebView(Context context, WebView webView, Object javaScriptObject, boolean blockNetworkImage) {
        WebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setDefaultTextEncodingName("utf-8");
            settings.setJavaScriptEnabled(true);
            // Page scripts reach javaScriptObject under the global name "native".
            webView.addJavascriptInterface(javaScriptObject, "native");
            settings.setAllowContentAccess(true);
            settings.setAllowFileAccess(true);
            // The NORMAL layout algorithm is set only on API 19 and above; older versions keep
            // their default.
            if (Build.VERSION.SDK_INT >= 19) {
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDatabaseEnabled(true);
            // The app cache lives under the app's private files directory in a "webcache" folder.
            String appCachePath = context.getFilesDir().getAbsolutePath() + "/webcache";
            settings.setAppCachePath(appCachePath);
            settings.setGeolocationDatabasePath(context.getApplicationContext().getDir("database", 0).getPath());
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setGeolocationEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // LOAD_NO_CACHE makes every load come from the network, even though app cache and DOM
            // storage are on.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // The WebView's context is cast to Activity, so a WebView created with a non-Activity
            // context throws ClassCastException here.
            webView.setDownloadListener(new CustomWebViewDownloadListener((Activity) webView.getContext()));

            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // When true, network images are held back until the caller sets this to false again.
            settings.setBlockNetworkImage(blockNetworkImage);

            // Hardware layers are used on API 19 and above, software layers below.
            if (Build.VERSION.SDK_INT >= 19) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    /**
     * Returns the DownloadBean for a single download id, or null when the cursor is null or has no
     * row.
     */
    public static DownloadBean queryDownloadBean(DownloadManager manager, long downloadId)
            throws SQLiteException {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        // The query runs outside the try, so if it throws SQLiteException the exception reaches
        // the caller and there is no cursor to close.
        Cursor cursor = manager.query(query);

        try {
            // Only the first row is read; the id filter means at most one row is expected.
            if (cursor != null && cursor.moveToNext()) {
                return new DownloadBean(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Copies text as plain-text clip data and shows toastText centred; empty or null text does
     * nothing and shows no toast.
     */
    public static void copyToClipboard(Context context, String toastText, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        ToastUtils.showToastAtCenter(toastText);
    }

    /**
     * Starts a FileDownloader that saves launchUrl to a cache path derived from the URL, so the
     * same URL always goes to the same file.
     */
    public static void reportLaunch(String launchUrl){
        FileDownloader launchDownloader = new FileDownloader(launchUrl, buildLaunchKey(launchUrl));
        launchDownloader.start();
    }

    /**
     * Builds the cache file path by appending "hashCode_" plus the URL's String.hashCode to the
     * "Launch" cache directory.
     */
    public static String buildLaunchKey(String backupUrl) {
        String hashSuffix = buildHashSuffix(backupUrl);
        return StorageUtil.getCachePath("Launch") + hashSuffix;
    }

    /**
     * hashCode can be negative, giving a suffix such as "hashCode_-12345"; different URLs with
     * equal hash codes share one path.
     */
    private static String buildHashSuffix(String backupUrl) {
        return "hashCode_" + backupUrl.hashCode();
    }

    /**
     * Hides the soft keyboard attached to searchInput's window; a null searchInput or an inactive
     * input manager does nothing.
     */
    public static void hideKeyboard(Context context, EditText searchInput) {
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive() && searchInput != null) {
            inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Appends to adapterList the items in resultList whose id is not yet in existIds, and records
     * each new id in existIds, which the caller owns and which is changed in place.
     */
    public static <T> void mergeUniqueById(List<T> resultList, List<T> adapterList, List<String> existIds, ListAdapter adapter) {
        // Passing the adapter's own list is skipped, because adding to a list while iterating over
        // it would throw ConcurrentModificationException.
        if (resultList != null && resultList != adapterList) {
            for (T item : resultList) {
                T newItem = item;
                // Every item must implement Unique, or the cast throws ClassCastException.
                String id = ((Unique) newItem).getId();
                // existIds is updated inside the loop, so duplicates within resultList are dropped
                // too: with existIds [a, b] and resultList [b, c, c], only one c is added.
                if (!existIds.contains(id)) {
                    existIds.add(id);
                    adapterList.add(newItem);
                }
            }
            // Only a BaseAdapter is told to refresh; other ListAdapter types are left unnotified.
            if (adapter != null && adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * Decodes a Base64 share payload into a string and throws ToastException if the input is not
     * valid Base64.
     */
    public static String decodeShareJson(String shareInfo) throws ToastException {
        try {
            byte[] bytes = shareInfo.getBytes();
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (bytes[i] & 0xff);
            }
            // Base64.DEFAULT accepts standard Base64 with line breaks; malformed input throws
            // IllegalArgumentException, which is caught below.
            byte[] bytes1 = Base64.decode(bytes, Base64.DEFAULT);

            // The decoded bytes are turned into text with the platform default charset.
            shareInfo = new String(bytes1, 0, bytes1.length);
            LogUtils.logDebug("share json:" + shareInfo);
            return shareInfo;
        } catch (IllegalArgumentException e) {
            LogUtils.logDebug(shareInfo);
            throw new ToastException(e);
        } catch (ClassCastException e) {
            LogUtils.logDebug(shareInfo);
            throw new ToastException(e);
        }
    }

    /**
     * Adds appName to the "installapplist" string set; a set is used, so saving the same name
     * twice has no extra effect, and an empty or null name is ignored.
     */
    public static void saveInstalledApp(String appName) {
        if (!TextUtils.isEmpty(appName)) {
            SharedPreferences preferences = ConfigValues.getPrefs();
            // the set returned by getStringSet must not be modified, so work on a copy
            Set<String> apps = new HashSet<String>(preferences.getStringSet("installapplist", new HashSet<String>()));
            apps.add(appName);
            preferences.edit().putStringSet("installapplist", apps).apply();
        }
    }

    /**
     * Shared between openCustomerService and its response handler so onFinish can dismiss the
     * dialog shown before the request; a second call before the first finishes replaces the
     * reference.
     */
    private static ProgressDialog progressDialog = null;

    /**
     * Opens the customer-service chat after storing the share URL and group, logging in with
     * cached chat credentials or, when none are cached, fetching them from the server first.
     */
    public static void openCustomerService(final Activity activity, final ShareInfo shareInfo, EsGroup group) {
        final String imUserId = ConfigValues.getPrefs().getString("bc_imuserid_135", null);
        // These two values are stored before login so openChatWindow, which runs after login
        // succeeds, can read "es_group" to pick the service group; a null shareInfo or group
        // stores null.
        ConfigValues.getPrefs().edit().putString("es_footPrint", shareInfo == null ? null : shareInfo.getShareUrl()).apply();
        ConfigValues.getPrefs().edit().putString("es_group", group == null ? null : group.toString()).apply();
        // No cached credentials means first use: a blocking progress dialog is shown while
        // "Im/getImInfo" returns an account for this device or user.
        if (imUserId == null) {
            String message = "客服功能开启中...";
            progressDialog = ProgressDialog.show(activity, "", message, true);

            CustomRequestParams params = new CustomRequestParams();
            if (ApiClient.currentUser != null && ApiClient.currentUser.uid != null) {
                params.put("uid", ApiClient.currentUser.uid);
            }
            ApiRequest.sendRequest("Im/getImInfo", params, new ApiResponseHandler() {
                @Override
                public void onJsonData(JSONObject dataJson) {
                    // A response without a "userid" counts as a failure and only shows the
                    // network-error toast.
                    String userId = dataJson.optString("userid", null);
                    String password = dataJson.optString("password", null);
                    if (userId == null) {
                        showNetworkError();
                    } else {
                        SharedPreferences.Editor edit = ConfigValues.getPrefs().edit();
                        // Credentials are cached as "userId::password"; syncImInfo may later
                        // append "::uid" as a third part.
                        edit.putString("bc_imuserid_135", userId + "::" + password);
                        edit.apply();
                        loginIm(userId, password);

                        // After starting the login, the chat account is linked to the logged-in
                        // app user on the server if it is not linked already.
                        syncImInfo();
                    }
                }

                @Override
                public void onFailure() {
                    showNetworkError();
                }

                private void showNetworkError() {
                    ToastUtils.showToastAtCenter("网络异常,客服功能开启失败");
                }

                @Override
                public void onFinish() {
                    // The dialog is dismissed only while the activity is still alive, and the
                    // field is cleared so the next call starts fresh.
                    if (progressDialog != null && !activity.isFinishing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
        } else {
            // The cached value holds either two or three "::"-separated parts; only the first two
            // are used here.
            String[] userIdPassword = imUserId.split("::");
            String userId = userIdPassword[0];
            String password = userIdPassword[1];
            loginIm(userId, password);

            syncImInfo();
        }
    }

    /**
     * Returns the chat user id, the first "::" part of the cached credentials, or null when
     * nothing is cached.
     */
    public static String getImUserId() {
        String imUserId = ConfigValues.getPrefs().getString("bc_imuserid_135", null);
        return imUserId != null ? imUserId.split("::")[0] : null;
    }

    /**
     * Logs into the chat service and then opens the chat window; if the kit is already logged in
     * as the same user with a success state, the second login is skipped.
     */
    private static void loginIm(String userId, String password) {
        final YWIMKit imKit = MyApp.getIMKit(userId);
        if (imKit != null) {
            YWIMCore imCore = imKit.getIMCore();
            // All three checks must pass to reuse the session; a different user or any other login
            // state leads to a new login below.
            if (imCore != null && userId.equals(imCore.getLoginUserId()) && imCore.getLoginState() == YWLoginState.success) {
                LogUtils.logDebug("EService存在的登陆账号:" + imCore.getLoginUserId());

                openChatWindow();
            } else {
                // On success the chat opens; progress and error only show toasts, and the error
                // toast includes the error code.
                YWLoginParam loginParam = YWLoginParam.createLoginParam(userId, password);
                imKit.getLoginService().login(loginParam, new IWxCallback() {

                    @Override
                    public void onSuccess(Object... arg0) {
                        ToastUtils.showDebugToastAtBottom("匿名账号登陆成功");
                        openChatWindow();
                    }

                    @Override
                    public void onProgress(int arg0) {
                        ToastUtils.showToastAtCenter("打开中...");
                    }

                    @Override
                    public void onError(int errCode, String description) {
                        LogUtils.logDebug("errCode:" + errCode + ":" + description);
                        ToastUtils.showToastAtCenter("客服开启失败了,再试一次吧! code:" + errCode);
                    }
                });
            }
        }
    }

    /**
     * Opens the customer-service chat screen and picks the service group id from the JSON map
     * stored under "key_esgroup".
     */
    private static void openChatWindow() {
        YWIMKit imKit = MyApp.getIMKit(null);
        if (imKit != null) {
            // The group id stays 0 when "es_group" or "key_esgroup" is missing, the group has no
            // entry, or the value fails to parse.
            int imId = 0;
            String esGroup = ConfigValues.getPrefs().getString("es_group", null);
            if (esGroup != null) {
                String saveValue = ConfigValues.getPrefs().getString("key_esgroup", null);
                if (saveValue != null) {
                    try {
                        // For example, "key_esgroup" holding {"vip":{"im_id":"12"}} with
                        // "es_group" set to "vip" gives imId 12.
                        JSONObject groups = (JSONObject) new JSONTokener(saveValue).nextValue();
                        if (groups != null) {
                            JSONObject optJSONObject = groups.optJSONObject(esGroup);
                            if (optJSONObject != null) {
                                String optString = optJSONObject.optString("im_id", null);
                                if (optString != null) {
                                    imId = Integer.parseInt(optString);
                                }
                            }
                        }
                    } catch (JSONException e) {
                    } catch (NumberFormatException e) {
                    }
                }
            }
            // The contact name comes from getServiceName, so it matches the contact getUnreadCount
            // looks up.
            EServiceContact serviceContact = new EServiceContact(getServiceName(), imId);
            serviceContact.setNeedByPass(true);
            Intent intent = imKit.getChattingActivityIntent(serviceContact);
            // NEW_TASK is required because the chat activity is started from the application
            // context, not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApp.getContext().startActivity(intent);
        }
    }

    /**
     * Returns the unread message count in the customer-service conversation, or 0 when the kit,
     * service or conversation is missing or a NullPointerException occurs.
     */
    public static int getUnreadCount() {
        int unreadCount = 0;
        YWIMKit imKit = MyApp.getIMKit(getImUserId());
        if (imKit != null) {
            try {
                // Group id 0 is used here, the same default openChatWindow uses when no group is
                // configured.
                EServiceContact serviceContact = new EServiceContact(getServiceName(), 0);
                if (imKit.getConversationService() != null) {
                    YWConversation conversation = imKit.getConversationService().getConversation(serviceContact);
                    if (conversation != null) {
                        unreadCount = conversation.getUnreadCount();
                    }
                }
            } catch (NullPointerException e) {
            }
        }
        return unreadCount;
    }

    /**
     * Logs the cached chat user out; the result is only written to the debug log.
     */
    public static void logoutIm() {
        YWIMKit imKit = MyApp.getIMKit(getImUserId());
        if (imKit != null) {
            YWIMCore imCore = imKit.getIMCore();
            if (imCore != null) {
                imCore.getLoginService().logout(new IWxCallback() {
                    @Override
                    public void onSuccess(Object... arg0) {
                        LogUtils.logDebug("es logout success");
                    }

                    @Override
                    public void onProgress(int arg0) {
                    }

                    @Override
                    public void onError(int errCode, String description) {
                        LogUtils.logDebug("es logout:" + errCode + " " + description);
                    }
                });
            }
        }
    }

    /**
     * Chooses one of two customer-service contact names depending on which app build is running.
     */
    private static String getServiceName() {
        return PackageUtils.isDayliApp() ? "全民免费小秘书" : "省钱日报小秘书";
    }

    /**
     * 同步服务器与客户端的im账号对应的用户信息
     */
    public static void syncImInfo() {
        // Runs only for a logged-in user who already has cached chat credentials; otherwise
        // nothing is sent.
        if (UserManager.isLoggedIn()) {
            final String uid = ApiClient.currentUser.uid;
            String saveValue = ConfigValues.getPrefs().getString("bc_imuserid_135", null);
            if (saveValue != null) {
                // The third part is the app uid last linked to this chat account: with
                // "u1::pw::42" and uid 42 no request is sent, while with uid 43 the server is
                // updated.
                final String[] parts = saveValue.split("::");
                //sp可能存有同步数据
                if (parts.length != 3 || !uid.equals(parts[2])) {
                    // The server is given both the app uid and the chat user id so it can link the
                    // two accounts.
                    CustomRequestParams params = new CustomRequestParams();
                    params.put("uid", uid);
                    params.put("userid", parts[0]);
                    ApiRequest.sendRequest("Im/updateImInfo", params, new ApiResponseHandler() {

                        @Override
                        public void onJsonData(JSONObject dataJson) {
                            String result = dataJson.optString("result");
                            if ("success".equals(result)) {
                                //同步成功
                                SharedPreferences.Editor edit = ConfigValues.getPrefs().edit();
                                // The third part is written only after a "success" result, so a
                                // failed sync is retried on the next call.
                                edit.putString("bc_imuserid_135", parts[0] + "::" + parts[1] + "::" + uid);
                                edit.apply();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Stores the "share" object under both the share and footprint keys, and the item's "classify"
     * and "id" under the esGroup and Count keys; a section missing from share_info leaves its keys
     * unchanged.
     */
    public static void saveShareConfig(JSONObject share_info) {
        JSONObject shareObj = share_info.optJSONObject("share");
        if (shareObj != null) {
            ConfigValues.getPrefs().edit().putString(AllfreeConstants.share.getKey(), shareObj.toString()).apply();
            ConfigValues.getPrefs().edit().putString(AllfreeConstants.footprint.getKey(), shareObj.toString()).apply();
        }
        JSONObject itemJson = share_info.optJSONObject("item");
        if (itemJson != null) {
            // optString with a null fallback stores null when a field is absent.
            ConfigValues.getPrefs().edit().putString(AllfreeConstants.esGroup.getKey(), itemJson.optString("classify", null)).apply();
            ConfigValues.getPrefs().edit().putString(AllfreeConstants.Count.getKey(), itemJson.optString("id", null)).apply();
        }
    }

    /**
     * Removes the same four keys that saveShareConfig writes.
     */
    public static void clearShareConfig() {
        ConfigValues.getPrefs().edit().remove(AllfreeConstants.share.getKey()).apply();
        ConfigValues.getPrefs().edit().remove(AllfreeConstants.footprint.getKey()).apply();
        ConfigValues.getPrefs().edit().remove(AllfreeConstants.esGroup.getKey()).apply();
        ConfigValues.getPrefs().edit().remove(AllfreeConstants.Count.getKey()).apply();
    }

    /**
     * Returns the Android release string, such as "13".
     */
    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Decides whether url counts as the page the WebView shows; an empty url is never the current
     * page.
     */
    public static boolean isCurrentPageUrl(WebView v, String url) {
        boolean isCurrentPage;
        if (TextUtils.isEmpty(url)) {
            isCurrentPage = false;
        } else {
            // Any http or https URL counts as the current page without looking at the WebView.
            if (URLUtil.isNetworkUrl(url)) {
                isCurrentPage = true;
            } else {
                //url包含匹配
                String currentUrl = v.getUrl();
                // Other URLs match only when the WebView's URL contains them and they are longer
                // than 30 characters, so a short fragment such as "abc" never matches.
                if (!TextUtils.isEmpty(currentUrl) && currentUrl.contains(url) && url.length() > 30) {
                    isCurrentPage = true;
                } else {
                    isCurrentPage = false;
                }
            }
        }
        return isCurrentPage;
    }

    /**
     * Builds a statistics record whose last field is the current time in whole seconds since the
     * epoch, as a string.
     */
    public static Object createStatRecord(String type, String id, String module, String attach) {
        if ("http://api.example/api14/".equals("http://dev.example/api14/")) {
            return new UserDev(type, id, module, attach, Long.toString(System.currentTimeMillis() / 1000));
        } else {
            return new User(type, id, module, attach, Long.toString(System.currentTimeMillis() / 1000));
        }
    }

    /**
     * Registers deep-link routes: a default route to the main screen and three named routes to
     * coupon detail, product detail and web pages.
     */
    public static void registerMLinkRoutes(Context context) {
        MLink.getInstance(context).registerDefault(new MLinkCallback() {
            @Override
            public void execute(Map paramMap, Uri originalUri, Context context) {
                LogUtils.logDebug("MWSDKIntegrationDebug:open main");
                MLinkIntentBuilder.buildIntent(paramMap, context, MainActivity.class);
            }
        });
        MLink.getInstance(context).register("allfree_coupon_detail", new MLinkCallback() {
            @Override
            public void execute(Map paramMap, Uri originalUri, Context context) {
                LogUtils.logDebug("MWSDKIntegrationDebug:open detail");
                // The query value is copied into the intent parameters under the key the detail
                // screen reads; a NullPointerException, for example from a null originalUri, drops
                // the link without opening anything.
                try {
                    paramMap.put("activity_id", originalUri.getQueryParameter("activity_id"));
                } catch (NullPointerException e) {
                    return;
                }
                MLinkIntentBuilder.buildIntent(paramMap, context, DetailActivity.class);
            }
        });
        MLink.getInstance(context).register("allfree_product_detail", new MLinkCallback() {
            @Override
            public void execute(Map paramMap, Uri originalUri, Context context) {
                LogUtils.logDebug("MWSDKIntegrationDebug:open buydetail");
                try {
                    // The link's "product_id" is passed on as "id".
                    paramMap.put("id", originalUri.getQueryParameter("product_id"));
                } catch (NullPointerException e) {
                    return;
                }
                MLinkIntentBuilder.buildIntent(paramMap, context, GoodsDetailActivity.class);
            }
        });
        MLink.getInstance(context).register("allfree_web_detail", new MLinkCallback() {
            @Override
            public void execute(Map paramMap, Uri originalUri, Context context) {
                LogUtils.logDebug("MWSDKIntegrationDebug:open weburl");
                try {
                    Intent intent = new Intent(context, WebRedirectActivity.class);
                    // NEW_TASK allows starting from a non-Activity context; CLEAR_TOP brings an
                    // existing web screen to the front and closes the activities above it instead
                    // of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("url", originalUri.getQueryParameter("web_url"));
                    context.startActivity(intent);
                } catch (NullPointerException e) {
                }
            }
        });
    }

    /**
     * Shows the trade SDK's cart page; unlike the other open methods, it ignores whether showing
     * succeeded.
     */
    public static void openMyCarts(Activity activity) {
        AlibcMyCartsPage myCartsPage = new AlibcMyCartsPage();
        showTaobaoPage(activity, myCartsPage);
    }

    /**
     * Returns false only when showTaobaoPage returns -1, which callers treat as failure.
     */
    public static boolean openTaobaoPage(Activity activity, String url) {
        return showTaobaoPage(activity, new AlibcPage(url)) != -1;
    }

    public static boolean openMyOrders(Activity activity, int orderStatus, boolean isAllOrder) {
        return showTaobaoPage(activity, new AlibcMyOrdersPage(orderStatus, isAllOrder)) != -1;
    }

    /**
     * Opens a daily item either through its own link or, failing that, in the goods detail screen;
     * a null bean does nothing.
     */
    public static void openDailyItem(Activity ctx, DayliBean bean) {
        if(bean != null){
            // The coupon flag is saved with commit(), which writes synchronously, before any page
            // opens, so the showTaobaoPage call reached through openLink reads it.
            SharedPreferences prefs = ConfigValues.getPrefs();
            //Side Effect!!
            prefs.edit().putInt("urlIsCoupon", "1".equals(bean.couponFlag) ? 1 : 0).commit();
            // The detail screen opens when linkFlag is not "1" or the link is empty, since
            // openLink returns true for any non-empty link.
            if (!("1".equals(bean.linkFlag) && openLink(ctx, bean.link))) {
                Intent intent = new Intent(ctx, GoodsDetailActivity.class);
                intent.putExtra("bean", bean);
                intent.putExtra("extra", "dayli");
                ctx.startActivity(intent);
            }
        }
    }

    /**
     * Shows a trade SDK page with an open mode, affiliate settings and tracking parameters, and
     * returns the SDK's result code.
     */
    public static int showTaobaoPage(Activity activity, AlibcBasePage basePage) {
        SharedPreferences prefs = ConfigValues.getPrefs();
        String openWay = prefs.getString("TB_OPENWAY", null);
        int isCoupon = prefs.getInt("urlIsCoupon", -1);
        // The coupon flag is read once and then removed, so only the first page opened after
        // openDailyItem can use it.
        prefs.edit().remove("urlIsCoupon").apply();
        prefs.getString("goods_identification", null);
        AlibcShowParams showParams = null;
        // Native or H5 is chosen only when "TB_OPENWAY" is set and the flag is 1: "h5" gives H5
        // and any other value gives Native; in all other cases H5 is used.
        if (openWay != null && isCoupon == 1) {
            showParams = new AlibcShowParams("h5".equals(openWay) ? OpenType.H5 : OpenType.Native, false);
            LogUtils.logDebug("===================打开电商");
        }else{
            showParams = new AlibcShowParams(OpenType.H5, false);
        }

        Map<String, String> trackParams = new HashMap<>();

        if (UserManager.isLoggedIn()) {
            // Tracking carries "id=" plus the user's uid, or "id=unlogin" for guests.
            trackParams.put("isv_code", "id="+ApiClient.currentUser.uid);
        }else{
            trackParams.put("isv_code", "id="+"unlogin");
        }
        trackParams.put("package_", PackageUtils.getAppPackageName());
        AlibcTaokeParams taokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID", Constants.UNSET_KEY, null);
        // This flag is set before every show, whether or not showing succeeds.
        ConfigValues.getPrefs().edit().putBoolean("open_tb_plugin_tag", true).apply();
        LogUtils.logDebug("===================打开电商");
        // TBPayCallback receives the trade result; callers treat a return of -1 as failure.
        return AlibcTrade.show(activity, basePage, showParams, taokeParams, trackParams, new TBPayCallback());
    }

    /**
     * Passes a marketing command to the marketing helper; an empty command shows an error toast
     * instead.
     */
    public static void openMarketingLink(Context ctx, String command) {
        if (TextUtils.isEmpty(command)) {
            ToastUtils.showToastAtCenter("很抱歉,无法打开异常的活动");
            return;
        }
        MarketingHelper.currentMarketing(ctx).click(ctx, command);
    }

    /**
     * Shows a one-time guide overlay below the tab bar with a scaled image; it needs a laid-out
     * rootView because it measures the tab bar's on-screen rectangle.
     */
    public static void showCartGuide(final Activity activity, View rootView) {
        // The guide is skipped when rootView is null or the flag is already set.
        if (rootView != null && !ConfigValues.getPrefs().getBoolean(Constants.guide124Key, false)) {
            // The flag is saved before the guide is built, so the guide is never shown twice even
            // if building it fails.
            ConfigValues.getPrefs().edit().putBoolean(Constants.guide124Key, true).apply();
            List<GuideView2.HighlightLocation> highlightLocations = new ArrayList<>();
            Rect rect = new Rect();
            rootView.findViewById(R.id.cb_tabScroll).getGlobalVisibleRect(rect);
            // The first area spans from the top of the screen to the tab bar's top and from the
            // left edge to its right edge; -1 means that area has no image.
            Rect displayRect1 = new Rect(0, 0, rect.right, rect.top);
            highlightLocations.add(new GuideView2.HighlightLocation(-1, displayRect1));
            Drawable drawable = activity.getResources().getDrawable(R.mipmap.guide_cabbage_user_124);
            // An 80dp margin is kept on each side of the guide image.
            int margin = dipToPx(activity, 80);
            // The image is scaled to the width between the margins, and its height by the same
            // factor: on a 1080px screen with a 240px margin and a 300x150 drawable, the scale is
            // 2.0, so the image is 600x300.
            double scale = (1.0 * (ScreenUtils.getScreenWidth() - 2 * margin) / drawable.getIntrinsicWidth());
            Rect displayRect2 = new Rect(margin, rect.bottom, ScreenUtils.getScreenWidth() - margin,
                    (int) (rect.bottom + scale * drawable.getIntrinsicHeight()));
            highlightLocations.add(new GuideView2.HighlightLocation(R.mipmap.guide_cabbage_user_124, displayRect2));
            // The third area covers the whole screen width from the bottom of the image to the
            // bottom of the screen.
            Rect displayRect3 = new Rect(0, displayRect2.bottom, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
            highlightLocations.add(new GuideView2.HighlightLocation(-1, displayRect3));
            GuideView2 guideView = GuideView2.attachWindow(activity, highlightLocations);
            guideView.initDrawables();
            // Tapping the overlay closes it; VdsAgent.onClick passes the click to the analytics
            // agent first.
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    GuideView2 guideView = (GuideView2) v;
                    guideView.close();
                }
            });
        }
    }

    /**
     * Returns true for any non-empty link: links with an embedded JSON payload are routed by
     * handleJsonUrl, and any other link opens in the in-app web view tagged "dayli".
     */
    public static boolean openLink(Activity ctx, String linkUrl) {
        if(TextUtils.isEmpty(linkUrl)){
            return false;
        }else{
            // When the JSON payload cannot be handled, the web view opens the original link as a
            // fallback.
            if (!handleJsonUrl(ctx, linkUrl)) {
                WebRedirectActivity.openWebview(ctx, linkUrl, "dayli");
            }
            return true;
        }
    }

    /**
     * Reads the Base64 JSON in the "all_free_json" query parameter and opens a trade page from it,
     * returning true only when a page was opened.
     */
    public static boolean handleJsonUrl(Activity ctx, String linkUrl) {
        boolean isHandled = false;
        String decodedJson = null;
        try {
            // getQueryParameter throws UnsupportedOperationException for opaque URIs such as
            // "mailto:x"; both errors are reported to analytics with the link and count as not
            // handled.
            decodedJson = Uri.parse(linkUrl).getQueryParameter("all_free_json");
        }catch (UnsupportedOperationException uoe) {
            MobclickAgent.reportError(ctx, new UnsupportedOperationException(linkUrl));
            return isHandled;
        } catch (NullPointerException npe) {
            MobclickAgent.reportError(ctx, new NullPointerException(linkUrl));
            return isHandled;
        }
        // A link without the parameter is not handled, so the caller falls back to the web view.
        if(!TextUtils.isEmpty(decodedJson)){
            try {
                // ToastException from bad Base64, JSONException from bad JSON, and
                // ClassCastException when the JSON is not an object are all caught below and leave
                // the link not handled.
                decodedJson = decodeShareJson(decodedJson);
                JSONTokener jsonParser = new JSONTokener(decodedJson);
                JSONObject linkJson = (JSONObject) jsonParser.nextValue();
                if (linkJson != null) {
                    String taoUrl = linkJson.optString("tao_url", null);
                    // Priority is tao_url, then tao_id, then jd_url; the value "0" counts as
                    // absent for both Taobao fields but not for jd_url.
                    if(!TextUtils.isEmpty(taoUrl) && !"0".equals(taoUrl)){
                        CommerceHelper.saveShareConfig(linkJson);
                        if (!CommerceHelper.openTaobaoPage(ctx, taoUrl)) {
                            ActivityUtils.openWebPage(ctx, taoUrl, true);
                            LogUtils.logDebug("=========================通过 web 打开");
                        }
                        isHandled = true;
                    }else{
                        // A tao_id opens the product detail page in the trade SDK; the share
                        // config is saved first so later screens can read it.
                        String taoId = linkJson.optString("tao_id", null);
                        if(!TextUtils.isEmpty(taoId) && !"0".equals(taoId)){
                            CommerceHelper.saveShareConfig(linkJson);
                            CommerceHelper.openTaobaoDetail(ctx, taoId, null);
                            isHandled = true;
                        }else{
                            // A jd_url opens in the Kepler web view; KeplerBufferOverflowException
                            // is caught below and leaves isHandled false.
                            String jdUrl = linkJson.optString("jd_url", null);
                            if(!TextUtils.isEmpty(jdUrl)){
                                CommerceHelper.saveShareConfig(linkJson);
                                KeplerApiManager.getWebViewService().openJDUrlWebViewPage(jdUrl, "openurl_android");
                                isHandled = true;
                            }
                        }
                    }
                }
            } catch (ClassCastException e) {
            } catch (JSONException e) {
            } catch (ToastException e) {
            } catch (KeplerBufferOverflowException e) {
            }
        }
        // isHandled stays false on every error path, so openLink falls back to the web view.
        return isHandled;
    }

    /**
     * Opens the trade SDK detail page for taoId, or shows a retry toast when the id is empty.
     */
    public static void openTaobaoDetail(Activity activity, String taoId, Map<String, String> json) {
        if (!TextUtils.isEmpty(taoId)) {
            LogUtils.logDebug("=========================通过 web 打开");
            showTaobaoPage(activity, new AlibcDetailPage(taoId));
        } else {
            ToastUtils.showToastAtBottom("失败了，再试一次吧！");
        }
    }

    /**
     * Routes a URL: a network URL whose host contains "taobao.com" or "tmall.com" opens in the
     * trade SDK, one containing "jd.com" opens in the Kepler web view, and everything else goes to
     * openLink.
     */
    public static void openUrl(Activity ctx, String url) {
        if (!TextUtils.isEmpty(url)) {
            if (URLUtil.isNetworkUrl(url)) {
                String host = Uri.parse(url).getHost();
                if (host != null) {
                    // contains() matches any host that includes the text, such as "m.taobao.com"
                    // or "detail.tmall.com".
                    if (host.contains("taobao.com") || host.contains("tmall.com")) {
                        if(!CommerceHelper.openTaobaoPage(ctx, url)){
                            ActivityUtils.openWebPage(ctx, url, true);
                        }
                        return;
                    } else if (host.contains("jd.com")) {
                        try {
                            KeplerApiManager.getWebViewService().openJDUrlWebViewPage(url, "openurl_android");
                        } catch (KeplerBufferOverflowException e) {
                            // If the Kepler service throws, the URL opens in the in-app web view.
                            WebRedirectActivity.openWebview(ctx, url, null);
                        }
                        return;
                    }
                }
            }
            // Non-network URLs, URLs without a host, and other hosts reach here, so a non-empty
            // URL always opens something.
            CommerceHelper.openLink(ctx, url);
        }
    }

    /**
     * Allows a click only if more than 2 seconds have passed since the previous call: calls at 0,
     * 1500 and 3000 ms after a quiet period are allowed, rejected, then rejected.
     */
    public static boolean allowClick() {
        long currentTime = System.currentTimeMillis();
        boolean isFastClick = currentTime - lastClickTime < 2000;
        // The time is updated even for rejected clicks, so repeated tapping keeps being rejected
        // until the user pauses for 2 seconds.
        lastClickTime = currentTime;
        return !isFastClick;
    }

    /**
     * Hides the soft keyboard for whichever view in the activity has focus; nothing happens when
     * no view has focus or it has no window token.
     */
    public  static void hideActivityKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (inputManager.isActive() && currentFocus != null && currentFocus.getWindowToken() != null) {
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
