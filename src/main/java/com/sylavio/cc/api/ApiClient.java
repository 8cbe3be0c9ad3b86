/*
 * Talks to the app's server with blocking HTTP POSTs. call sends one request through loopj's
 * SyncHttpClient, unwrap checks the envelope and returns the data, and named calls such as login
 * or getActivityList build their parameters in callObject or callArray and turn the payload into
 * beans. keepSession and keepUser write the session to both the static fields and the preferences,
 * so ApiRequest's asynchronous calls send the same token through withToken. Click statistics are
 * appended to a JSON array in the preferences by save, then sent and trimmed by uploadStats.
 */
package com.sylavio.cc.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylavio.cc.model.ActivityBean;
import com.sylavio.cc.model.AddressBean;
import com.sylavio.cc.model.ApplyBean;
import com.sylavio.cc.model.JoinResultBean;
import com.sylavio.cc.model.UserInfo;
import com.sylavio.cc.util.ToastException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

/**
 * The app's server. Every answer is the envelope {"code":0,"msg":"...","data":object or array};
 * a code other than 0 is a refusal whose msg is shown to the user. The base URL is the system
 * property cc.api.base (runs and tests point it at the stand-in server), else the app's own host.
 * The session: accessToken and currentUser, mirrored in ConfigValues.getPrefs() under
 * "access_token" and "user"; every request carries the token as the parameter access_token.
 * The named calls are synchronous (worker threads only) and throw ToastException.
 */
public class ApiClient {
    public static final String DEFAULT_BASE = "http://api.example/api14/";

    /**
     * Both are null until keepSession or keepUser sets them; while accessToken is null, requests
     * go out without an access_token parameter.
     */
    public static String accessToken;
    public static UserInfo currentUser;

    public static String url(String path) {
        // The property is read on every call, so a change takes effect on the next request; a
        // slash is added only when the base lacks one, so "x/api" and "x/api/" both become
        // "x/api/" followed by the path.
        String base = System.getProperty("cc.api.base", DEFAULT_BASE);
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    static RequestParams withToken(RequestParams params) {
        // The token is put into the caller's params object itself, so reusing that object later
        // still carries access_token; a null params gets a fresh CustomRequestParams.
        if (params == null) {
            params = new CustomRequestParams();
        }
        if (accessToken != null) {
            params.put("access_token", accessToken);
        }
        return params;
    }

    /** Opens the envelope: the payload, or a ToastException with the server's message and code. */
    static Object unwrap(String body) throws ToastException {
        JSONObject root;
        try {
            // A null body and text that is not a JSON object both end in the same fixed
            // parse-error ToastException, which carries no server code.
            root = new JSONObject(body);
        } catch (JSONException | NullPointerException e) {
            throw new ToastException("数据解析错误");
        }
        // A missing or non-numeric code counts as -1, so an answer without a code is a refusal.
        // The server's code goes into the exception (for example 20061 from activity/applyFor), so
        // callers can tell refusals apart.
        int code = root.optInt("code", -1);
        if (code != 0) {
            throw new ToastException(root.optString("msg", "请求失败"), code);
        }
        // opt gives null when data is absent; callers check the type and substitute an empty value
        // or null.
        return root.opt("data");
    }

    static RequestParams toParams(List<BasicNameValuePair> list) {
        CustomRequestParams params = new CustomRequestParams();
        if (list != null) {
            for (BasicNameValuePair pair : list) {
                params.put(pair.getName(), pair.getValue());
            }
        }
        return params;
    }

    /** A synchronous POST; loopj's SyncHttpClient runs the callback before post() returns. */
    static Object call(String path, RequestParams params, int timeoutSeconds) throws ToastException {
        SyncHttpClient client = new SyncHttpClient();
        // Allows one retry, with a 1000 ms wait before it. A timeoutSeconds of 0 or less keeps the
        // library's default timeout; otherwise 5, for example, becomes 5000 ms. Each call builds
        // its own client, so the timeout affects only this request.
        client.setMaxRetriesAndTimeout(1, 1000);
        if (timeoutSeconds > 0) {
            client.setTimeout(timeoutSeconds * 1000);
        }
        // A one-element array lets the anonymous handler write the result. onFailure records
        // nothing, so the slot stays null after any failure.
        final String[] body = new String[1];
        client.post(url(path), withToken(params), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String response) {
                body[0] = response;
            }

            @Override
            public void onFailure(int status, Header[] headers, String response, Throwable error) {
            }
        });
        // A null body covers network errors, timeouts and non-success HTTP statuses alike. All of
        // them produce one fixed network message and no server code.
        if (body[0] == null) {
            throw new ToastException("网络不给力，请稍后再试");
        }
        return unwrap(body[0]);
    }

    private static JSONObject callObject(String path, String... keyValues) throws ToastException {
        CustomRequestParams params = new CustomRequestParams();
        // keyValues alternates keys and values. A null value drops its pair, and an odd trailing
        // key is ignored because i + 1 must be in range. For example, ("page", "2", "seller_id",
        // null) sends only page=2.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        Object data = call(path, params, 0);
        // A payload that is not an object, or is missing, becomes an empty JSONObject, so callers
        // can use the opt getters without a null check.
        return data instanceof JSONObject ? (JSONObject) data : new JSONObject();
    }

    private static JSONArray callArray(String path, String... keyValues) throws ToastException {
        CustomRequestParams params = new CustomRequestParams();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        Object data = call(path, params, 0);
        // An absent or non-array payload gives an empty array, so the list builders return an
        // empty list.
        return data instanceof JSONArray ? (JSONArray) data : new JSONArray();
    }

    public static void request(String path, CustomRequestParams params, ResponseCallback callback) {
        ApiRequest.send(false, path, params, callback);
    }

    public static void get(String path, CustomRequestParams params, ResponseCallback callback) {
        ApiRequest.send(true, path, params, callback);
    }

    public static JSONObject requestJsonObject(List<BasicNameValuePair> params, String path) throws ToastException {
        Object data = call(path, toParams(params), 0);
        // Unlike callObject, a payload of the wrong type or none gives null here, so callers must
        // check for null.
        return data instanceof JSONObject ? (JSONObject) data : null;
    }

    public static JSONArray requestJsonArray(List<BasicNameValuePair> params, String path) throws ToastException {
        Object data = call(path, toParams(params), 0);
        return data instanceof JSONArray ? (JSONArray) data : null;
    }

    /** Keeps the session of a login or registration answer {access_token, user}. */
    private static void keepSession(JSONObject data) throws ToastException {
        // A missing token is returned as null. A missing or empty token throws before anything is
        // assigned, so the earlier session stays as it was.
        String token = data.optString("access_token", null);
        if (TextUtils.isEmpty(token)) {
            throw new ToastException("登录失败");
        }
        // The token is kept before the user, so an answer with a token but no user object still
        // logs in with the previous currentUser.
        accessToken = token;
        ConfigValues.getPrefs().edit().putString("access_token", token).apply();
        keepUser(data.optJSONObject("user"));
    }

    private static void keepUser(JSONObject user) {
        if (user != null) {
            // A null user object leaves both currentUser and the saved "user" text unchanged; the
            // saved text is the server's object as received.
            currentUser = new UserInfo(user);
            ConfigValues.getPrefs().edit().putString("user", user.toString()).apply();
        }
    }

    public static void login(String username, String password) throws ToastException {
        keepSession(callObject("auth/login", "username", username, "password", password));
    }

    public static void registerByMobile(String mobile, String code, String password, String inviteCode)
            throws ToastException {
        keepSession(callObject("auth/register", "mobile", mobile, "code", code, "password", password,
                "invite_code", inviteCode));
    }

    public static void sendRegVoiceCode(String mobile) throws ToastException {
        callObject("auth/sendRegCode", "mobile", mobile);
    }

    public static void sendResetPasswordVoice(String mobile) throws ToastException {
        callObject("auth/sendResetCode", "mobile", mobile);
    }

    public static void checkRegCode(String mobile, String code) throws ToastException {
        callObject("auth/checkCode", "mobile", mobile, "code", code);
    }

    public static void resetPassword(String mobile, String code, String password) throws ToastException {
        callObject("auth/resetPassword", "mobile", mobile, "code", code, "password", password);
    }

    public static void bindMobile(String mobile, String code) throws ToastException {
        // These profile calls take the answer's data to be the updated user object, which replaces
        // the kept one.
        keepUser(callObject("my/bindMobile", "mobile", mobile, "code", code));
    }

    public static void updateProfile(String nickname, String gender) throws ToastException {
        keepUser(callObject("my/updateProfile", "nickname", nickname, "gender", gender));
    }

    /** avatar: the encoded JPEG (ImageEncoder). */
    public static void updateAvatar(String avatar) throws ToastException {
        keepUser(callObject("my/updateAvatar", "avatar", avatar));
    }

    public static void updateAddress(AddressBean address) throws ToastException {
        callObject("my/updateAddress", "name", address.name, "mobile", address.mobile,
                "province", address.province, "city", address.city, "region", address.region,
                "address", address.address);
    }

    public static AddressBean getAddress() throws ToastException {
        return new AddressBean(callObject("my/address"));
    }

    public static ArrayList<ActivityBean> getActivityList(int page, String sellerId, String category)
            throws ToastException {
        // page is sent as text, and a null sellerId or category is not sent at all.
        JSONArray array = callArray("activity/sellerList", "page", String.valueOf(page), "seller_id", sellerId,
                "category", category);
        ArrayList<ActivityBean> list = new ArrayList<ActivityBean>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new ActivityBean(array.optJSONObject(i)));
        }
        return list;
    }

    /** type 1: card codes, 2: the other joined activities. */
    public static ArrayList<ApplyBean> getApplyList(int page, int type) throws ToastException {
        JSONArray array = callArray("my/applyList", "page", String.valueOf(page), "type", String.valueOf(type));
        ArrayList<ApplyBean> list = new ArrayList<ApplyBean>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new ApplyBean(array.optJSONObject(i)));
        }
        return list;
    }

    /** Joins (or, when already joined, fetches again) with the check code of the captcha. */
    public static JoinResultBean applyActivity(String activityId, String checkCode) throws ToastException {
        return new JoinResultBean(callObject("activity/apply", "activity_id", activityId, "check_code", checkCode));
    }

    /** How to join: play_type and its url/download; error 20061 when already joined. */
    public static JSONObject applyForActivity(String activityId, String activityType) throws ToastException {
        return callObject("activity/applyFor", "activity_id", activityId, "activity_type", activityType);
    }

    /** The coins granted for sharing a joined activity, 0 when none. */
    public static double claimShareReward(String activityId) throws ToastException {
        // optDouble returns 0 when reward is missing or not a number, the same value as no reward.
        return callObject("activity/shareReward", "activity_id", activityId).optDouble("reward", 0);
    }

    public static void checkWxCode(String code, String name) throws ToastException {
        callObject("my/checkWxCode", "code", code, "name", name);
    }

    public static void withdrawWx(String amount, String username) throws ToastException {
        callObject("my/withdrawWx", "amount", amount, "username", username);
    }

    /**
     * Stat records are saved under "stat_pending" and sent together by uploadStats (at start-up).
     * stat is CommerceHelper.createStatRecord's record (type, id, module, attach, time).
     */
    public static void saveAnalysis(Context context, Object stat) {
        // fastjson serializes the record into one JSON object text; save then parses it back
        // before queuing it.
        save(JSON.toJSONString(stat));
    }

    public static void recordEventType1(Context context, Object stat) {
        saveAnalysis(context, stat);
    }

    /** A click on an activity/coupon. */
    public static void recordEventType1(Context context, String id, String module, String attach) {
        save(statRecord("1", id, module, attach));
    }

    /** A click on a daily goods item. */
    public static void recordEventType2(Context context, String id, String module, String attach) {
        save(statRecord("2", id, module, attach));
    }

    private static String statRecord(String type, String id, String module, String attach) {
        // attach null becomes "0", and time is in whole seconds, so 12,345 ms gives "12".
        JSONObject record = new JSONObject();
        try {
            record.put("type", type).put("id", id).put("module", module)
                    .put("attach", attach == null ? "0" : attach)
                    .put("time", Long.toString(System.currentTimeMillis() / 1000));
        } catch (JSONException e) {
            // keys are never null
        }
        return record.toString();
    }

    private static synchronized void save(String record) {
        // Reading, appending and writing happen under the class lock, the same lock uploadStats
        // takes while trimming, so neither can overwrite a record the other just wrote. Text that
        // is not valid JSON is dropped.
        JSONArray pending = pendingStats();
        try {
            pending.put(new JSONObject(record));
        } catch (JSONException e) {
            return;
        }
        ConfigValues.getPrefs().edit().putString("stat_pending", pending.toString()).apply();
    }

    private static JSONArray pendingStats() {
        try {
            // Unreadable stored text counts as an empty queue, and the next save overwrites it.
            return new JSONArray(ConfigValues.getPrefs().getString("stat_pending", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static void uploadStats() {
        // Sends a snapshot and removes nothing until the answer arrives as non-array data. After a
        // network failure or refusal, the same records go again with the next upload.
        final JSONArray pending = pendingStats();
        if (pending.length() == 0) {
            return;
        }
        CustomRequestParams params = new CustomRequestParams();
        params.put("list", pending.toString());
        ApiRequest.sendRequest("Stat/upload", params, new ApiResponseHandler() {
            @Override
            public void onJsonData(JSONObject data) {
                synchronized (ApiClient.class) {
                    // records saved while this upload ran stay for the next one
                    JSONArray now = pendingStats();
                    JSONArray rest = new JSONArray();
                    // save only appends, so the first pending.length() entries are the ones just
                    // sent. For example, with 3 sent and 2 saved meanwhile, now has 5 entries and
                    // indices 3 and 4 are kept.
                    for (int i = pending.length(); i < now.length(); i++) {
                        rest.put(now.opt(i));
                    }
                    ConfigValues.getPrefs().edit().putString("stat_pending", rest.toString()).apply();
                }
            }
        });
    }
}
