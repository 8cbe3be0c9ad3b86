/*
 * Splash screen that sends any launch carrying a deep link straight on, and otherwise waits for
 * the phone-state and storage permissions before running device setup and a background loader that
 * fetches launch-time settings from the server. The loader is a static AsyncTask that passes each
 * response to the main thread as a LoadResult tagged with a type code. onProgressUpdate stores
 * each result in the shared preferences or cache, and for the loading-ad response it decides when
 * to call gotoMain. Failures of the first three required requests go through retryOnFailure, which
 * either retries after a delay or shows a dialog. A connectivity receiver restarts loading when
 * the network returns while an offline dialog is open. launchPhoto is the only place a loading
 * round is created, reached from init, the retry paths and the receiver.
 */
package com.sylavio.cc.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.MiPushSystemNotificationActivity;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.sylavio.cc.MyApp;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.ActivityStack;
import com.sylavio.cc.activity.ui.MainActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.DeviceIdentity;
import com.sylavio.cc.api.cache.CacheStore;
import com.sylavio.cc.dialog.CustomDialog;
import com.sylavio.cc.eventbus.BusProvider;
import com.sylavio.cc.eventbus.Event;
import com.sylavio.cc.eventbus.IntPair;
import com.sylavio.cc.service.InitParamsService;
import com.sylavio.cc.util.ActivityUtils;
import com.sylavio.cc.util.ChannelUtil;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.DialogUtil;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.NetWorkUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.UserManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.AsyncHttpClient;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.zxinsight.MLink;
import com.zxinsight.MWConfiguration;
import com.zxinsight.MagicWindowSDK;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Notification opens forwarded by the superclass arrive through onMiPushSysNoticeOpened; the rest
 * of the lifecycle is the splash flow.
 */
public class LoadingActivity extends MiPushSystemNotificationActivity {

    public static final String TAG = LoadingActivity.class.getCanonicalName();
    /**
     * Index 0 is the phone-state permission and index 1 the storage permission; onCreate,
     * onRequestPermissionsResult and onActivityResult read them by index, so the order must stay.
     */
    public static final String[] MUSTPERMISSION = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Stays null on the normal splash path. It is set only on the two onCreate early exits, which
     * finish before the connectivity receiver is registered, and onDestroy relies on that to skip
     * unregistering.
     */
    private Uri launchUri = null;
    /**
     * Wall-clock time at onCreate; the loading-ad handler subtracts it to keep the splash visible
     * for at least 2000 ms.
     */
    private long launchtime;
    /**
     * Holds the retry dialog only when it was created while offline, so the receiver can close it
     * once connectivity returns; null otherwise.
     */
    private CustomDialog networkDialog;
    /**
     * Counts automatic retries of a failed loading round; retryOnFailure resets it to 0 when it
     * shows the manual retry dialog.
     */
    private int reTry = 0;
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arrive on every connectivity change. Acting only while networkDialog is
            // set means a dialog shown offline is closed and loading restarted once, and clearing
            // the field stops later broadcasts from starting another round.
            if (NetWorkUtils.isNetworkAvailable(context) && networkDialog != null) {
                networkDialog.dismiss();
                networkDialog = null;
                launchPhoto();
            }
        }
    };
    /**
     * Main-thread handler used for the delayed retries and the minimum splash delay; it is also
     * handed to each LaunchDataLoader.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onMiPushSysNoticeOpened(String s, String s1, Map<String, String> map) {
        if (map != null) {
            StringBuilder builder = new StringBuilder("{");
            boolean first = true;
            for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
                // Puts a comma before every entry except the first, giving {"a":"1","b":"2"} for
                // two keys; key order follows the map's key set.
                if (first) {
                    first = false;
                } else {
                    builder.append(",");
                }
                String key = ((String) it.next());

                String value = map.get(key);
                builder.append("\"" + key + "\":\"" + value + "\"");
            }

            builder.append("}");
            MobclickAgent.onEvent(MyApp.getContext(), "26c_notificationclick");
            LogUtils.logInfo("JSONObject:" + builder.toString());
            ConfigValues.getPrefs().edit()
                    .putString("GOTO", builder.toString())
                    .apply();
            BusProvider.getBus().post(new IntPair(Event.TYPE_NOTICATION, Event.NOTIFICATION));
        }
    }

    @Override
    @Instrumented
    public void onNewIntent(Intent intent) {
        // Handles an intent delivered to an existing instance. setIntent makes later getIntent
        // calls see it, and its data URI, if any, goes to the MagicWindow router; without data,
        // checkYYB is called instead.
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        setIntent(intent);
        Uri uri = intent.getData();
        ToastUtils.showDebugToastAtBottom("this is from onNewIntent:" + (uri == null ? "null" : uri.toString()));
        if (uri != null) {
            MagicWindowSDK.getMLink().router(uri);
        } else {
            MLink.getInstance(this).checkYYB();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        launchtime = System.currentTimeMillis();
        // If MainActivity is already on the activity stack the splash closes at once. launchUri is
        // given a non-null value only so that onDestroy skips unregistering the receiver, which is
        // never registered on this path.
        if (ActivityStack.getInstance().getActivityByClass(MainActivity.class) != null) {
            launchUri = Uri.fromFile(Environment.getExternalStorageDirectory());
            finish();
            return;
        }
        // Started here before the permission check, and started again in
        // onRequestPermissionsResult once both permissions are granted.
        InitParamsService.startActionParams(this, InitParamsService.ACTION_HOT_SEARCH, null);
        // init Magicwindow sdk
        MWConfiguration mwConfig = new MWConfiguration(this);
        mwConfig.setDebugModel(LogUtils.isDebug())
                .setPageTrackWithFragment(true)
                .setWebViewBroadcastOpen(true)
                .setCustomWebViewTitleBarOn()
                .setSharePlatform(0)
                .setMLinkOpen();
        MagicWindowSDK.initSDK(mwConfig);

        CommerceHelper.registerMLinkRoutes(this);

        //checkUri
        Intent intent = getIntent();
        if (intent != null && (launchUri = intent.getData()) != null) {
            if ("allfree".equals(launchUri.getScheme()) && ("tbsdk." + getPackageName()).equals(launchUri.getHost())) {
                Intent main;
                if ("worthdetail.html".equals(launchUri.getLastPathSegment())) {
                    main = new Intent(this, GoodsDetailActivity.class);
                } else {
                    main = new Intent(this, MainActivity.class);
                }
                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(main);
            } else {
                MLink.getInstance(this).router(launchUri);
            }
            finish();
            return;
        }
        String channelId = ChannelUtil.getChannelName(this);
        // Analytics is started with the channel name from ChannelUtil, which also decides the
        // splash branding below.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, AnalyticsConfig.getAppkey(this), channelId));

        AsyncHttpClient.log.setLoggingEnabled(LogUtils.isDebug());
        UserManager.isLoggedIn();

        setContentView(R.layout.fragment_loading);
        ImageView channel = (ImageView) findViewById(R.id.channnel_id);
        ImageView iv = (ImageView) findViewById(R.id.release);
        // Picks the splash image by the flavor PackageUtils reports. For that flavor the channel
        // badge is hidden for two groups of channel ids and left visible for all others, including
        // the ids listed in the first branch.
        if (PackageUtils.isDayliApp()) {
            iv.setImageResource(R.mipmap.splash_allfree);
            if ("ppzhushou".equalsIgnoreCase(channelId) || "PP助手".equalsIgnoreCase(channelId)
                    || "360".equals(channelId) || "三六零".equals(channelId)) {
                //这些渠道保留渠道标识
            } else if ("huawei".equals(channelId) || "华为".equals(channelId)) {
                channel.setVisibility(View.GONE);
            } else if ("小米".equals(channelId) || "xiaomi".equals(channelId)) {
                channel.setVisibility(View.GONE);
            }
        } else {
            iv.setImageResource(R.mipmap.splash_dayli);
        }

        //注册网络监听
        IntentFilter filter = new IntentFilter();
        // Listens for connectivity changes so an offline retry dialog can be closed automatically;
        // onDestroy unregisters it, using launchUri to tell whether it was registered.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);

        // setWebContentsDebuggingEnabled exists only from API level 19, hence the version check;
        // remote WebView debugging follows the debug flag.
        if (Build.VERSION.SDK_INT > 18)
            WebView.setWebContentsDebuggingEnabled(LogUtils.isDebug());
        // Both permissions must already be granted to go straight to init and the stats upload.
        // Otherwise the explanation dialog drives the request flow, which reaches init once they
        // are granted.
        if ((ContextCompat.checkSelfPermission(this, MUSTPERMISSION[0]) != PackageManager.PERMISSION_GRANTED)
                || ContextCompat.checkSelfPermission(this, MUSTPERMISSION[1]) != PackageManager.PERMISSION_GRANTED) {
            showPermissioinDialog();
        } else {
            init();
            ApiClient.uploadStats();
        }
    }

    /**
     * Runs once permissions are available. It reads the device identifiers (their return values
     * are not used here), configures analytics and push, activates the device if not yet done and
     * starts the first loading round.
     */
    private void init() {
        DeviceIdentity.getImei();
        DeviceIdentity.getImsi();
        DeviceIdentity.getIccid();
        initXG();
        initAliPush();
        // Activation is requested on each init until a response with res "1" sets the persisted
        // "activeDevice" flag. A failed or different response leaves it false, so the next start
        // tries again. launchPhoto does not wait for this request.
        boolean activeDeviceSuccess = ConfigValues.getPrefs().getBoolean("activeDevice", false);
        if (!activeDeviceSuccess) {
            ApiRequest.sendRequest("auth/activedevice", new CustomRequestParams(), new ApiResponseHandler() {
                @Override
                public void onJsonData(JSONObject data) {
                    if (data != null && "1".equals(data.optString("res", null))) {
                        ConfigValues.getPrefs().edit().putBoolean("activeDevice", true).apply();
                    }
                }
            });
        }
        launchPhoto();
    }

    /**
     * Keeps a debug-only tag in step with the build mode. With no tags listed the debug tag is
     * bound in debug builds, and with any tags listed it is unbound in release builds. Failures
     * are ignored, and nothing happens when the push service is null.
     */
    private void initAliPush() {
        final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        if (cloudPushService != null) {
            cloudPushService.listTags(1, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.logDebug("alipush tags:" + response);
                    if (TextUtils.isEmpty(response)) {
                        if (LogUtils.isDebug()) {
                            cloudPushService.bindTag(1, new String[]{"alipush_debug_tags"}, null, new CommonCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    LogUtils.logDebug("alipush add tags:" + response);
                                }

                                @Override
                                public void onFailed(String s, String s1) {
                                }
                            });
                        }
                    } else {
                        if (!LogUtils.isDebug()) {
                            cloudPushService.unbindTag(1, new String[]{"alipush_debug_tags"}, null, new CommonCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    LogUtils.logDebug("alipush unbind tags:" + response);
                                }

                                @Override
                                public void onFailed(String s, String s1) {
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailed(String s, String s1) {
                }
            });
        }
    }

    private void initXG() {
        // Turns on the analytics library's debug mode in debug builds, and its uncaught-exception
        // capture only in non-debug builds.
        MobclickAgent.setDebugMode(LogUtils.isDebug());
        MobclickAgent.setCatchUncaughtExceptions(!LogUtils.isDebug());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user on the splash; leaving goes through the dialogs'
        // exit buttons or the routing to another screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 屏蔽返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // launchUri is non-null only on the onCreate early exits, which return before
        // registerReceiver; unregistering a receiver that was never registered would throw.
        if (launchUri == null)
            unregisterReceiver(receiver);
    }

    /**
     * Chooses between two dialogs. After the user has tapped through the first dialog once
     * ("touch_permission") and the system no longer offers a rationale for the first missing
     * permission, the dialog sends the user to the app's settings page with request code 1.
     * Otherwise it explains the need and requests the missing permissions with request code 0.
     * Either negative button finishes the activity.
     */
    private void showPermissioinDialog() {
        String appName;
        // The app name shown in both dialogs depends on the flavor.
        if (PackageUtils.isDayliApp()) {
            appName = "全民免费";
        } else {
            appName = "省钱日报";
        }
        if (ConfigValues.getPrefs().getBoolean("touch_permission", false) && !CheckShowPermissionRationale(LoadingActivity.this, MUSTPERMISSION)) {
            String reason = "\n设置路径:设置-->应用-->" + appName + "-->权限-->电话|存储空间";
            DialogUtil.showCancelableDialog(LoadingActivity.this, R.style.DialogTheme, "打开" + appName,
                    "尊敬的" + appName + "用户,为了使" + appName + "能正常使用,需要获取以下权限:"
                            + "\n1,访问外置存储的权限"
                            + "\n2,手机信息" + reason,
                    "去打开",
                    "退出" + appName, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialogInterface, int i) {
                            VdsAgent.onClick(this, dialogInterface, i);
                            // Opens this package's details page in system settings;
                            // onActivityResult with code 1 re-checks the permissions when the user
                            // returns.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, 1);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialogInterface, int i) {
                            VdsAgent.onClick(this, dialogInterface, i);
                            finish();
                        }
                    }, false);
        } else {
            DialogUtil.showCancelableDialog(LoadingActivity.this, R.style.DialogTheme, "打开" + appName,
                    "尊敬的" + appName + "用户,为了使" + appName + "能正常使用,需要获取以下权限:"
                            + "\n1,访问外置存储"
                            + "\n2,手机信息",
                    "下一步",
                    "", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialogInterface, int i) {
                            VdsAgent.onClick(this, dialogInterface, i);
                            // Recording this tap is what lets a later call switch to the settings
                            // dialog.
                            ConfigValues.getPrefs().edit().putBoolean("touch_permission", true).apply();
                            String[] needPermissions = loadRequirePermissions(LoadingActivity.this, MUSTPERMISSION);

                            // The permissions may have been granted in the meantime, in which case
                            // the request is skipped and init runs directly.
                            if (needPermissions.length == 0) {
                                init();
                            } else {
                                ActivityCompat.requestPermissions(LoadingActivity.this,
                                        needPermissions,
                                        0);
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialogInterface, int i) {
                            VdsAgent.onClick(this, dialogInterface, i);
                            finish();
                        }
                    }, false);
        }
    }

    //load unavailable permissions
    public static String[] loadRequirePermissions(Context context, String... permissions) {
        // Returns the permissions not yet granted, in the order given, and an empty array when all
        // are granted. Example: with only storage missing, the result is a one-element array
        // holding the storage permission.
        List<String> needPermission = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                needPermission.add(permissions[i]);
            }
        }
        String[] needPermissions = new String[needPermission.size()];
        for (int i = 0; i < needPermissions.length; i++) {
            needPermissions[i] = needPermission.get(i);
        }
        return needPermissions;
    }

    /**
     * 判断第一个未授予的权限是否应显示权限说明
     */
    private boolean CheckShowPermissionRationale(Context context, String... permissions) {
        // Returns false when every permission is granted. Example: phone state granted and storage
        // denied gives the rationale flag for storage alone.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 0 is the request made by the explanation dialog. Grants are re-read from the system
        // rather than from grantResults, so both must be granted. On any denial the dialog is
        // shown again, and it may now be the settings variant.
        if (requestCode == 0) {
            if (ContextCompat.checkSelfPermission(this, MUSTPERMISSION[0]) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, MUSTPERMISSION[1]) == PackageManager.PERMISSION_GRANTED) {
                InitParamsService.startActionParams(this, InitParamsService.ACTION_HOT_SEARCH, null);
                init();
            } else {
                showPermissioinDialog();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the return from the app settings page. The phone-state permission may stay
        // missing when a non-empty IMEI is already stored under "imei_saved", but storage is
        // always required; otherwise the dialog repeats.
        if (requestCode == 1) {
            String saveIme = ConfigValues.getPrefs().getString("imei_saved", null);
            if ((ContextCompat.checkSelfPermission(this, MUSTPERMISSION[0]) != PackageManager.PERMISSION_GRANTED && TextUtils.isEmpty(saveIme))
                    || ContextCompat.checkSelfPermission(this, MUSTPERMISSION[1]) != PackageManager.PERMISSION_GRANTED) {
                showPermissioinDialog();
            } else {
                init();
            }
        } else if (requestCode == 2) {
            // Code 2 is the return from the system settings opened by the offline retry dialog;
            // init runs again whatever the connectivity.
            init();
        }
    }


    /**
     * 展示主页
     */
    private void gotoMain() {
        // The last step of the splash. REORDER_TO_FRONT brings an existing MainActivity forward
        // instead of stacking a new one. launchUri is always null here, because any launch with
        // data finished in onCreate before loading could start.
        MLink.getInstance(this).checkYYB();
        InitParamsService.startActionParams(this, "com.sylavio.cc.service.action.tbpids", null);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setData(launchUri);
        startActivity(intent);
        finish();
    }

    /**
     * Carries a result from the loader's background thread to onProgressUpdate. The type picks the
     * handler case; value carries stringified arrays or objects for types 3 to 6, and json carries
     * the object for types 0 to 2. A null payload on types 0 to 2 means the request failed, and -1
     * means the suspension ad had no "type" key.
     */
    private static class LoadResult {
        int type;
        String value;
        JSONObject json;

        public LoadResult(int type, String value, JSONObject json) {
            this.type = type;
            this.value = value;
            this.json = json;
        }
    }

    /**
     * Runs the launch requests in a fixed order on a pool thread. A ToastException on the
     * suspension-ad, nav-bar or loading-ad request ends the task after reporting that type with no
     * payload, which leads to retryOnFailure; failures of the later four are ignored. Progress
     * updates reach the main thread in publish order, so gotoMain can run while the later requests
     * are still in flight.
     */
    private static class LaunchDataLoader extends AsyncTask<Integer, LoadResult, Void> {
        final Handler handler;
        final LoadingActivity activity;
        boolean needBarConfig = false;

        public LaunchDataLoader(LoadingActivity activity, Handler handler) {
            this.activity = activity;
            this.handler = handler;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the main thread before the background work starts; the nav-bar request is
            // made only while no "cheap_bar" value is stored.
            needBarConfig = ConfigValues.getPrefs().getString("cheap_bar", null) == null;
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            try {
                JSONObject result = ApiClient.requestJsonObject(null, "auth/suspensionAd");
                // A response without a "type" key is reported as -1, which clears the stored
                // suspension ad.
                if (result != null && result.has("type")) {
                    publishProgress(new LoadResult(0, null, result));
                } else {
                    publishProgress(new LoadResult(-1, null, null));
                }
            } catch (final ToastException e) {
                reportEmpty(0);
                return null;
            }

            if (needBarConfig) {
                try {
                    JSONObject result = ApiClient.requestJsonObject(null, "auth/navBar");
                    // A null result is published as is, and onProgressUpdate treats it the same as
                    // a failure.
                    publishProgress(new LoadResult(1, null, result));
                } catch (final ToastException e) {
                    reportEmpty(1);
                    return null;
                }
            }

            try {
                JSONObject result = ApiClient.requestJsonObject(null, "activity/loadingad");
                publishProgress(new LoadResult(2, null, result));
            } catch (final ToastException e) {
                reportEmpty(2);
                return null;
            }

            try {
                JSONArray result = ApiClient.requestJsonArray(null, "auth/dailyHotSeller");
                if (result != null && result.length() > 0) {
                    publishProgress(new LoadResult(3, result.toString(), null));
                }
            } catch (final ToastException e) {
                //ignored
            }

            try {
                JSONArray result = ApiClient.requestJsonArray(null, "auth/tab");
                if (result != null && result.length() > 0) {
                    publishProgress(new LoadResult(4, result.toString(), null));
                }
            } catch (final ToastException e) {
                //ignored
            }

            try {
                JSONObject result = ApiClient.requestJsonObject(null, "auth/weipan");
                if (result != null) {
                    publishProgress(new LoadResult(5, result.toString(), null));
                }
            } catch (final ToastException e) {
                //ignored
            }

            try {
                JSONObject result = ApiClient.requestJsonObject(null, "auth/config");
                if (result != null) {
                    publishProgress(new LoadResult(6, result.toString(), null));
                }
            } catch (final ToastException e) {
                //ignored
            }
            return null;
        }

        private void reportEmpty(int type) {
            publishProgress(new LoadResult(type, null, null));
        }

        @Override
        protected void onProgressUpdate(LoadResult... values) {
            super.onProgressUpdate(values);
            switch (values[0].type) {
                case -1:
                    // SharedPreferences treats putString with a null value as a removal, so this
                    // deletes any earlier suspension ad.
                    ConfigValues.getPrefs().edit()
                            .putString("suspensionAd", null)
                            .apply();
                    break;
                case 0:
                    if (values[0].json != null) {
                        String json = values[0].json.toString();
                        ConfigValues.getPrefs().edit()
                                .putString("suspensionAd", json)
                                .apply();
                    } else {
                        retryOnFailure();
                    }
                    break;
                case 1:
                    if (values[0].json != null) {
                        // An absent bar value is written as null, which removes its key. commit
                        // writes each value synchronously. Once "cheap_bar" is stored, later
                        // starts skip the nav-bar request.
                        String worthBarJson = values[0].json.optString("worth_bar", null);
                        String couponBarJson = values[0].json.optString("coupon_bar", null);
                        String cheapBarJson = values[0].json.optString("cheap_bar", null);
                        ConfigValues.getPrefs().edit()
                                .putString("worth_bar", worthBarJson)
                                .commit();
                        ConfigValues.getPrefs().edit()
                                .putString("coupon_bar", couponBarJson)
                                .commit();
                        ConfigValues.getPrefs().edit()
                                .putString("cheap_bar", cheapBarJson)
                                .commit();
                    } else {
                        retryOnFailure();
                    }
                    break;
                case 2:
                    // When a launch image list is found, gotoMain runs at once; otherwise it waits
                    // out the rest of a 2000 ms minimum counted from launchtime. Example: a
                    // response 1200 ms after onCreate waits 800 ms, while one at 2500 ms gives
                    // -500, clamped to 0.
                    if (values[0].json == null) {
                        retryOnFailure();
                    } else if (activity != null) {
                        if (activity.parseLaunchPhotoJson(values[0].json)) {
                            activity.gotoMain();
                        } else {
                            long delayTime = 2000 - (System.currentTimeMillis() - activity.launchtime);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.gotoMain();
                                }
                            }, delayTime >= 0 ? delayTime : 0);
                        }
                    }
                    break;
                case 3:
                    // Types 3 to 6 use the application context, so they still apply after the
                    // activity has finished; types 4 to 6 also post a bus event.
                    if (values[0].value != null) {
                        CacheStore.saveCache(MyApp.getContext(), "cache_buy_hot_seller", values[0].value);
                    }
                    break;
                case 4:
                    if (values[0].value != null) {
                        CacheStore.saveCache(MyApp.getContext(), "cache_tab_content", values[0].value);
                        BusProvider.getBus().post(new IntPair(Event.TYPE_NOTICATION, Event.VALIDATEMENUS));
                    }
                    break;
                case 5:
                    if (values[0].value != null) {
                        ConfigValues.getPrefs().edit()
                                .putString("preference_weipan", values[0].value).apply();
                        BusProvider.getBus().post(new IntPair(Event.TYPE_NOTICATION, Event.VALIDMYPAGES));
                    }
                    break;
                case 6:
                    if (values[0].value != null) {
                        ConfigValues.getPrefs().edit()
                                .putString("tuia_banner", values[0].value).apply();
                        BusProvider.getBus().post(new IntPair(Event.TYPE_NOTICATION, Event.VALIDMYPAGES));
                    }
                    break;
                default:
                    break;
            }
        }


        /**
         * Handles a failed required request. Offline, it shows a dialog whose action opens system
         * settings (code 2), or restarts loading if the network is back by then. Online, it
         * retries up to three times, 1500 ms apart, before asking the user. Trace: failures with
         * reTry at 0, 1 and 2 schedule retries that raise it to 3, and the fourth failure sees 3 >
         * 2, resets it to 0 and shows the retry dialog.
         */
        private void retryOnFailure() {
            if (ActivityUtils.isActivityDead(activity)) {
                return;
            }
            if (!NetWorkUtils.isNetworkAvailable(MyApp.getContext())) {
                activity.showToastDialog(activity.getString(R.string.notnettoast), "去设置", new Runnable() {
                    @Override
                    public void run() {
                        if (!NetWorkUtils.isNetworkAvailable(MyApp.getContext())) {
                            activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 2);
                        } else {
                            activity.launchPhoto();
                        }
                    }
                });
            } else {
                if (activity.reTry > 2) {
                    activity.reTry = 0;
                    activity.showToastDialog(activity.getString(R.string.netfailtoast), "重试", new Runnable() {
                        @Override
                        public void run() {
                            activity.launchPhoto();
                        }
                    });
                } else {
                    activity.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed retry is dropped if the activity died during the 1500 ms
                            // wait.
                            if (!ActivityUtils.isActivityDead(activity)) {
                                activity.launchPhoto();
                                activity.reTry++;
                            }
                        }
                    }, 1500);
                }
            }
        }
    }

    /**
     * Builds a two-button dialog: the positive button runs the given action and the negative one
     * finishes the activity. Only a dialog created while offline is kept in networkDialog, so the
     * connectivity receiver closes just that one; a dialog created online leaves the field null.
     */
    private void showToastDialog(String msg, String actionDesc, final Runnable action) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(actionDesc, new android.content.DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
                action.run();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
                finish();
            }
        });
        if (!NetWorkUtils.isNetworkAvailable(this)) {
            networkDialog = builder.create();
            networkDialog.show();
        } else {
            networkDialog = null;
            builder.create().show();
        }
    }

    /**
     * Returns true only when a launch image list is found and stored. The previous
     * "launch_list_json" is removed first, so a false result leaves no stale list. The
     * "apple_reviewed" flag is saved as "reviewed" before the launch object is examined.
     */
    protected boolean parseLaunchPhotoJson(JSONObject jsonObject) {
        ConfigValues.getPrefs().edit().remove("launch_list_json").apply();
        if (jsonObject == null) {
            return false;
        }
        boolean appleReviewed = "1".equals(jsonObject.optString("apple_reviewed"));
        ConfigValues.getPrefs().edit().putBoolean("reviewed", appleReviewed).apply();
        JSONObject launch = jsonObject.optJSONObject("launch");
        if (launch == null) {
            return false;
        }
        LogUtils.logInfo("launchJson:" + launch.toString());
        String listKey = null;
        double screenRate = ScreenUtils.getScreenWidth() * 1.0D / ScreenUtils.getScreenHeight();
        double minRate = 0;
        // 选出宽高比与屏幕最接近的 "宽*高" 键
        for (Iterator<String> it = launch.keys(); it.hasNext(); ) {
            String key = it.next();
            // Keys look like "720*1280", with spaces allowed, and both parts must parse as
            // integers. Example on a 1080x1920 screen (rate 0.5625): "720*1280" differs by 0 and
            // "1080*2160" by 0.0625, so "720*1280" is chosen. Keys without exactly two parts are
            // skipped; if none qualifies, listKey stays null and no list is found.
            String rate = key.replace(" ", "");
            String[] nums = rate.split("\\*");
            if (nums.length != 2) {
                continue;
            }
            double keyRate = Math.abs((screenRate - Integer.valueOf(nums[0]) * 1.0 / Integer.valueOf(nums[1])));
            // The first well-formed key is always taken. After that, only a strictly closer ratio
            // replaces it.
            if (listKey != null && !(keyRate < minRate)) {
                continue;
            }
            minRate = keyRate;
            listKey = key;
        }
        JSONArray list = launch.optJSONArray(listKey);
        if (list == null) {
            return false;
        }
        ConfigValues.getPrefs().edit()
                .putString("launch_list_json", list.toString())
                .apply();
        return true;
    }

    private void launchPhoto() {
        // Starts one loading round as a new LaunchDataLoader on the thread-pool executor, so it
        // does not queue behind other AsyncTasks on the default serial executor; doInBackground
        // never reads the argument 1. Each retry creates a fresh task, since an AsyncTask can run
        // only once.
        new LaunchDataLoader(this, mHandler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,1);
        // 上传ESNumber
        InitParamsService.startActionParams(this, "com.sylavio.cc.service.action.ESNUMBER", null);
    }
}
