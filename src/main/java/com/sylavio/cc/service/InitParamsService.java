/*
 * Fetches start-up parameters from the server in the background and stores them on the device.
 * startActionParams queues an intent, and IntentService runs onHandleIntent for each intent in
 * turn on one worker thread. The action string picks one of four handlers. Each handler makes one
 * request that returns its result directly, then writes it to CacheStore or to the ConfigValues
 * preferences. A ToastException is swallowed, so a failed request leaves the earlier stored value
 * in place. Only the packet handler also notifies the app, through a broadcast limited to this
 * package.
 */
package com.sylavio.cc.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sylavio.cc.MyApp;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.HttpClient;
import com.sylavio.cc.api.cache.CacheStore;
import com.sylavio.cc.util.ToastException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitParamsService extends IntentService {

    /**
     * onHandleIntent compares the full action string, and a value need not follow its constant's
     * name, so senders must pass these constants.
     */
    public static final String ACTION_HOT_SEARCH = "com.sylavio.cc.service.action.FOO";
    public static final String ACTION_ESNUMBER = "com.sylavio.cc.service.action.ESNUMBER";
    public static final String ACTION_PACKET = "com.sylavio.cc.service.action.PACKET";
    public static final String ACTION_PIDS = "com.sylavio.cc.service.action.tbpids";


    private static final String EXTRA_PARAM1 = "com.sylavio.cc.service.extra.PARAM1";


    /**
     * IntentService needs a no-argument constructor so the system can create the service; the
     * string names the worker thread.
     */
    public InitParamsService() {
        super("InitParamsService");
    }

    /**
     * Any action string is accepted, but only the four ACTION_ constants do anything; param1 is
     * read only for ACTION_HOT_SEARCH.
     */
    public static void startActionParams(Context context, String action, String param1) {
        Intent intent = new Intent(context, InitParamsService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_PARAM1, param1);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an action outside the four constants does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_HOT_SEARCH.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                handleHotSearch(param1);
            } else if (ACTION_ESNUMBER.equals(action)) {
                handleEsNumber();
            } else if (ACTION_PACKET.equals(action)) {
                handlePacket();
            } else if (ACTION_PIDS.equals(action)) {
                handlePids();
            }
        }
    }

    private void handleHotSearch(String param1) {
        try {
            // Posts with no parameters and a timeout argument of 5. A null array skips the cache
            // write entirely.
            JSONArray array = HttpClient.postArrayWithTimeout(null, "auth/topSearch", 5);
            if (array != null) {
                JSONArray hotKeyJson = new JSONArray();
                // Keeps, in server order, only entries that are objects with a non-empty keyword;
                // e.g. [{"keyword":"a"},{},"x",{"keyword":""}] yields ["a"].
                for (int i = 0; i < array.length(); i++) {
                    JSONObject keywordJson = array.optJSONObject(i);
                    if (keywordJson != null) {
                        String keyword = keywordJson.optString("keyword");
                        if (!TextUtils.isEmpty(keyword)) {
                            hotKeyJson.put(keyword);
                        }
                    }
                }
                // An empty result leaves the previous cache untouched.
                if (hotKeyJson.length() > 0) {
                    CacheStore.saveCache(MyApp.getContext(), "cache_HotKeyJson", hotKeyJson.toString());
                }
            }
        } catch (ToastException e) {
        }
    }

    private void handleEsNumber() {
        try {
            // The cast fixes which requestJsonObject overload the null argument binds to. The
            // whole response is stored as one JSON string under key_esgroup, replacing any earlier
            // one.
            JSONObject jsonObject = ApiClient.requestJsonObject((List) null, "im/getImAccount");
            if (jsonObject != null) {
                ConfigValues.getPrefs().edit().putString("key_esgroup", jsonObject.toString()).apply();
            }
        } catch (ToastException e) {
        }
    }

    private void handlePacket() {
        try {
            JSONObject packetInfo = ApiClient.requestJsonObject((List) null, "auth/suspensionAd");
            // A response without a type field is neither stored nor broadcast.
            if (packetInfo != null && packetInfo.has("type")) {
                final String info = packetInfo.toString();
                ConfigValues.getPrefs().edit().putString("suspensionAd", info).apply();
                // The broadcast reuses the ACTION_PACKET string as its action and carries the same
                // JSON under "packet". It is limited to this app's package, where MainTabsController
                // registers for it.
                Intent intent = new Intent(ACTION_PACKET);
                intent.setPackage(getPackageName());
                intent.putExtra("packet", info);
                sendBroadcast(intent);
            }
        } catch (ToastException e) {
        }
    }

    /**
     * 得到淘宝联盟客户端所需的三个key
     */
    private void handlePids() {
        try {
            // Each of the three sections is optional and handled in order. A section that is not
            // an object or lacks pid throws JSONException, which stops the later sections but
            // keeps earlier writes; e.g. if search_like has no pid, default is saved and
            // cheap_category is not.
            JSONObject keys = ApiClient.requestJsonObject((List) null, "daily/getpid");
            if (keys != null) {
                if (keys.has("default")) {
                    JSONObject obj = keys.getJSONObject("default");
                    ConfigValues.getPrefs().edit().putString("TKID_DEFKEY", obj.getString("pid")).apply();
                }
                if (keys.has("search_like")) {
                    JSONObject obj = keys.getJSONObject("search_like");
                    ConfigValues.getPrefs().edit().putString("TKID_SEARCHKEY", obj.getString("pid")).apply();
                }
                if (keys.has("cheap_category")) {
                    JSONObject obj = keys.getJSONObject("cheap_category");
                    ConfigValues.getPrefs().edit().putString("TKID_CBPKEY", obj.getString("pid")).apply();
                }
            }
        } catch (ToastException | JSONException e) {
        }
    }
}
