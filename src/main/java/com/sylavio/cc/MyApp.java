/*
 * Application subclass that starts the app's third-party SDKs at process launch and holds
 * process-wide state: the application context, the IM kit and crash flags in shared preferences.
 * onCreate sets up the hotfix first. It then runs database, crash-handler, push, trade, IM and
 * other SDK setup only in the main app process, and registers cloud push in every process. The
 * trade SDK callbacks record success or failure in CrashStateManager, which the push receiver
 * reads to decide which broadcasts to drop. Static helpers expose the context, switch the IM kit
 * per user, send a local logout broadcast, and read or clear the crash-restart flags.
 */
package com.sylavio.cc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ReceiverCallNotAllowedException;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;

import com.ali.auth.third.core.MemberSDK;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.wxlib.util.SysUtil;
import com.sylavio.cc.api.PluginIDs;
import com.sylavio.cc.assemblys.IMChattingOperation;
import com.sylavio.cc.assemblys.NotificationInitSample;
import com.sylavio.cc.assemblys.YWSDKGlobalConfigSample;
import com.sylavio.cc.assemblys.im.ImConnectionManager;
import com.sylavio.cc.crash.ActivityLifeMonitor;
import com.sylavio.cc.crash.CrashRecorder;
import com.sylavio.cc.crash.state.CrashStateManager;
import com.sylavio.cc.db.greendao.DaoMaster;
import com.sylavio.cc.util.ChannelUtil;
import com.sylavio.cc.util.Constants;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.UserManager;
import com.db.ta.sdk.TaSDK;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.login.KeplerApiManager;
import com.taobao.applink.TBAppLinkParam;
import com.taobao.applink.TBAppLinkSDK;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.umeng.analytics.MobclickAgent;
import com.zxinsight.Session;

public class MyApp extends Application {

    private static final String START = "START_";
    public static String LOGOUT = "com.sylavio.AppLogout";
    /**
     * Serves both as the shared-preferences file name and as the key prefix for the crash flags
     * read in ReStartfromCrash and reset in clearCrashlog.
     */
    public static String CRASHNAME = CrashRecorder.class.getCanonicalName();

    /**
     * Set only in the main process inside onCreate and stays null elsewhere, so callers of
     * getContext must handle null.
     */
    private static Context context = null;
    /**
     * Cached kit for the most recently requested user; getIMKit replaces it when a different uid
     * is asked for.
     */
    private static YWIMKit mIMKit = null;

    public static Context getContext() {
        return context;
    }

    /**
     * Returns the cached kit for a null uid, or when the cached kit's core is missing or already
     * logged in as uid. Otherwise it builds a kit for uid, caches it and passes its core to
     * ImConnectionManager. For example, with a cached core logged in as A, a request for B
     * replaces the cache with a new kit for B.
     */
    public static YWIMKit getIMKit(String uid) {
        YWIMCore core = null;
        if (uid == null) {
            return mIMKit;
        }
        if (mIMKit != null) {
            core = mIMKit.getIMCore();
            if (core == null || uid.equals(core.getLoginUserId())) {
                return mIMKit;
            }
        }
        mIMKit = (YWIMKit) YWAPI.getIMKitInstance(uid, PluginIDs.BAICHUAN.getID());
        // The new kit's core is handed to the connection manager after the kit is replaced.
        core = mIMKit != null ? mIMKit.getIMCore() : null;
        if (core != null) {
            ImConnectionManager.getInstance().setImCore(core);
        }
        return mIMKit;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate runs, so classes in secondary dex files can
        // be loaded during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs in every process, before the main-process check.
        initHotfix();
        SysUtil.setApplication(this);
        // Work inside this branch runs only in the process named after the app package; other
        // processes of the app skip it and leave context null.
        if (PackageUtils.isProcessRunning(this, PackageUtils.getAppPackageName())) {
            context = getApplicationContext();
            PackageUtils.getVersionHistory();
            onlyMainProcessInit();
        }
        // Cloud push registration sits outside the main-process check, so it runs in every
        // process.
        initCloudChannel(this);
    }

    /**
     * Configures Sophix with the version name, key, debug flag and a load listener, initialises
     * it, then queries for a new patch; any exception is printed and startup continues without the
     * hotfix.
     */
    private void initHotfix(){
        try {
            SophixManager.getInstance().setContext(this)
                    .setAppVersion(PackageUtils.getVersionName(this))
                    .setAesKey("YOUR_SOPHIX_AES_KEY")
                    .setEnableDebug(LogUtils.isDebug())
                    .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                        @Override
                        public void onLoad(int mode, int code, String info, int handlePatchVersion) {
                            // 补丁加载回调通知
                            LogUtils.logDebug("hotfix onload:"+mode+" "+code+" "+handlePatchVersion+" "+info);
                            if (code == 1) {
                                // 表明补丁加载成功
                                LogUtils.logDebug("补丁加载成功:"+info);
                            } else if (code == 12) {
                                // 表明新补丁生效需要重启
                                SophixManager.getInstance().killProcessSafely();
                                LogUtils.logDebug("新补丁生效需要重启:"+info);
                            } else if (code == 13) {
                                // 内部引擎异常, 清空本地补丁
                                LogUtils.logError("内部引擎加载异常:"+info);
                                SophixManager.getInstance().cleanPatches();
                            } else {
                                LogUtils.logError("hotfix异常:"+mode+" "+code+" "+info);
                            }
                        }
                    }).initialize();

            SophixManager.getInstance().queryAndLoadNewPatch();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Databases are created first, and the crash handler is installed before the push, trade, IM
     * and other SDKs start, so uncaught exceptions during their setup go through CrashRecorder.
     */
    protected void onlyMainProcessInit() {
        initDatabase();

        registerActivityLifecycleCallbacks(new ActivityLifeMonitor());

        ImageLoaderUtils.initImageLoader(context);
        if (LogUtils.isDebug()) {
            // 初始化Logger
            com.orhanobut.logger.Logger.getInstance().init(this);
            // CrashRecorder is given the current default handler. In debug mode the logger's own
            // crash catching is added after it.
            Thread.setDefaultUncaughtExceptionHandler(new CrashRecorder
                    (this, Thread.getDefaultUncaughtExceptionHandler()));
            com.orhanobut.logger.Logger.getInstance().catchCrashes(this);
        } else {
            Thread.setDefaultUncaughtExceptionHandler(new CrashRecorder
                    (this, Thread.getDefaultUncaughtExceptionHandler()));
        }
        Session.setAutoSession(this);


        MiPushRegister.register(context, PluginIDs.XM_PUSH_ID.getID(), PluginIDs.XM_PUSH_KEY.getID()); // 初始化小米辅助推送
        HuaWeiRegister.register(context); // 接入华为辅助推送

        initAlibabaSdk();
        initAlink();
        initJdSdk();
        initEs2_0_1Sdk();
        initGrowing();
        TaSDK.init(this);
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        if (alibcLogin != null) {
            alibcLogin.init();
        }
    }

    /**
     * Opens each greenDAO database once for writing and closes it again, which lets the open
     * helper create or upgrade the schema at startup; both helpers are then discarded.
     */
    protected void initDatabase() {
        SQLiteDatabase db;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "cachesdb", null);

        db = helper.getWritableDatabase();
        if (db != null) {
            if(db.isOpen()) {
                db.close();
            }
        }

        helper = new DaoMaster.DevOpenHelper(context, "analysisDB", null); //统计埋点数据存放
        db= helper.getWritableDatabase();
        if (db != null) {
            if(db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * MemberSDK debug mode follows LogUtils.isDebug. Trade init is asynchronous, so
     * CrashStateManager keeps its previous state until one of the callbacks runs.
     */
    private void initAlibabaSdk() {
        if(LogUtils.isDebug()) {
            MemberSDK.turnOnDebug();
        }else{
            MemberSDK.turnOffDebug();  //关闭debug调试模式
        }
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                LogUtils.logDebug(START+":百川服务初始化 正常");
                // 2 = init succeeded
                CrashStateManager.getInstance().setState(2);
                // Forced H5 and the Taoke parameters are applied only after a successful init.
                setAlibcTrade();
            }

            @Override
            public void onFailure(int code, String msg) {
                String str = "百川服务初始化 异常，code = " + code + ", info = " + msg;
                LogUtils.logError(START + str);
                // 3 = init failed
                CrashStateManager.getInstance().setState(3);
                // The failure event name depends on the API level: one name for Android N and
                // above, another for lower levels.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    MobclickAgent.onEvent(MyApp.getContext(), "test_baichuan7_initfail");
                } else {
                    MobclickAgent.onEvent(MyApp.getContext(), "test_baichuan_initfail");
                }
                ToastUtils.showDebugToastAtCenter(str);
            }
        });
    }

    /**
     * 淘宝 AppLink SDK 初始化
     */
    private void initAlink() {
        TBAppLinkParam tbAppLinkParam = new TBAppLinkParam(PluginIDs.BAICHUAN.getID(),
                PluginIDs.BC_SECRET.getID(), "allfree://tbsdk." + getPackageName() + "/index.html", "YOUR_TAOKE_PID");
        TBAppLinkSDK.getInstance().init(this, tbAppLinkParam);
    }

    private void initJdSdk() {
        // JD init is asynchronous; a failure only logs and shows a debug toast, so startup
        // continues without that SDK.
        KeplerApiManager.asyncInitSdk(this, PluginIDs.JDKEY.getID(), PluginIDs.JDSECRET.getID(), new AsyncInitListener() {
            @Override
            public void onSuccess() {
                LogUtils.logDebug(START+":京东组件服务初始化 正常");
            }

            @Override
            public void onFailure() {
                LogUtils.logError(START+":京东组件服务初始化 异常");
                ToastUtils.showDebugToastAtCenter("jdSDK 初始化失败");
            }
        });
    }

    /**
     * The three advice bindings and the connection manager's context are set before YWAPI.init is
     * called; SDK log output then follows the debug flag.
     */
    private void initEs2_0_1Sdk() {

        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, IMChattingOperation.class);
        AdviceBinder.bindAdvice(PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT, YWSDKGlobalConfigSample.class);
        AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT, NotificationInitSample.class);
        ImConnectionManager.getInstance().setContext(this);
        YWAPI.init(this, PluginIDs.BAICHUAN.getID());
        YWAPI.enableSDKLogOutput(LogUtils.isDebug());
    }

    /**
     * 阿里云推送初始化
     * @param applicationContext
     */
    private void initCloudChannel(Context applicationContext) {
        // The factory must be initialised before getCloudPushService is called. A null service is
        // logged and registration is skipped.
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if (pushService != null) {
            try {
                // 2 = debug log level, -1 = logging off
                pushService.setLogLevel(LogUtils.isDebug() ? 2 : -1);
                pushService.register(applicationContext, new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logDebug("==========设备 id" + pushService.getDeviceId());
                        LogUtils.logDebug(START+"阿里云推送服务初始化正常");
                        String str = String.format("DeviceId:%s;UTDeviceId:%s", pushService.getDeviceId(), pushService.getUTDeviceId());
                        LogUtils.logDebug(START+" " + str);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        LogUtils.logError(START+"阿里云推送服务初始化异常-->" + "init cloudchannel failerr:" + errorCode + " - " + "message:" + errorMessage);
                    }
                });
            } catch (ReceiverCallNotAllowedException e) {
                // The exception is printed, so a failed register call does not stop application
                // startup.
                e.printStackTrace();
            }
        } else {
            LogUtils.logError(START+"阿里云推送服务初始化异常-->" + "CloudPushService is null");
        }
    }

    private void initGrowing() {
        ChannelUtil.getChannelName(this);
    }

    /**
     * Called only from the trade init success callback; the result of setForceH5 only selects
     * which message is logged.
     */
    private void setAlibcTrade() {
        String msg = AlibcTradeSDK.setForceH5(true) ? "强制H5设置成功" : "强制H5设置失败";
        LogUtils.logDebug(msg);
        AlibcTradeSDK.setSyncForTaoke(false);
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID", Constants.UNSET_KEY, null);
        AlibcTradeSDK.setTaokeParams(alibcTaokeParams);
    }

    //加载组件
	private static boolean loadAssembly(String classname,Context context){

		// Returns false only when the class cannot be found. Any failure while building the
		// instance with its first public constructor or calling init(Context) is rethrown as a
		// RuntimeException.
		Class<?> assemblyClass;
		try {
			assemblyClass=Class.forName(classname);
			try {
				// The first public constructor is called with no arguments, so it must take none.
				Object obj=assemblyClass.getConstructors()[0].newInstance();
				assemblyClass.getMethod("init", Context.class).invoke(obj,context);
			} catch (Exception e) {
                throw new RuntimeException("为保证组件正常初始化--->1,请实现构造函数;2,请实现AssemblyInterface接口",e);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

    /**
     * Logs the user out, then sends LOGOUT as a local broadcast. It uses the static context, so
     * the main-process init must already have run.
     */
    public static void Logout(Activity activity) {
        UserManager.logout(activity);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MyApp.LOGOUT));
    }

    /**
     * Resets both crash flags through the same editor; each apply writes asynchronously.
     */
    public static void clearCrashlog(Context context) {
        SharedPreferences p = context.getSharedPreferences(MyApp.CRASHNAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putBoolean(MyApp.CRASHNAME, false).apply();
        editor.putInt(MyApp.CRASHNAME + "_hashcode", 0).apply();
    }


    /**
     * True only when the crash flag is set and the stored hash is non-zero and differs from the
     * current application context's hash. For example, a stored 0 or a stored hash equal to the
     * current one returns false.
     */
    public static boolean ReStartfromCrash(Context context) {
        SharedPreferences p = context.getSharedPreferences(MyApp.CRASHNAME, MODE_PRIVATE);
        int hascode = p.getInt(MyApp.CRASHNAME + "_hashcode", 0);
        boolean crashed = p.getBoolean(MyApp.CRASHNAME, false);
        if (crashed && hascode != 0 && hascode != context.getApplicationContext().hashCode()) {
            return true;
        }
        return false;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
