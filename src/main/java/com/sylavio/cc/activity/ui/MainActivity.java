/*
 * Hosts the app's main tabbed screen, where each tab except the mine tab is a BaseFragment kept in
 * a tag-keyed map and switched by hiding the other fragments and showing or adding the chosen one.
 * onCreate picks the starting tab, restoring the saved tab unless it was the mine tab, then runs
 * init to fire an analytics event, set the floating ad and start a one-shot location request whose
 * result goes to analytics and the server. A pending push payload stored in preferences under
 * "GOTO" is consumed by jump(), either 800 ms after onResume or when an event bus notification
 * arrives. Destroying the activity tears down SDK sessions and kills the process.
 */
package com.sylavio.cc.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.ali.auth.third.ui.context.CallbackContext;
import com.sylavio.cc.MyApp;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.DetailActivity;
import com.sylavio.cc.activity.GoodsDetailActivity;
import com.sylavio.cc.activity.abstracts.ActivityStack;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.activity.ui.web.AliSdkWebViewProxyActivity;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.LaunchTimer;
import com.sylavio.cc.api.Modules;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.eventbus.BusProvider;
import com.sylavio.cc.eventbus.Event;
import com.sylavio.cc.eventbus.IntPair;
import com.sylavio.cc.fragment.CabbageHomeFragment;
import com.sylavio.cc.fragment.CouponHomeFragment;
import com.sylavio.cc.fragment.RebateFragment;
import com.sylavio.cc.fragment.abstracts.BaseFragment;
import com.sylavio.cc.provider.update.UpdateChecker;
import com.sylavio.cc.util.ActivityUtils;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.Constants;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.UserManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.zxinsight.Session;
import com.zxinsight.TrackAgent;
import com.zxinsight.analytics.domain.UserProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MyBasicActivity {
    public static final String TAG = MainActivity.class.getCanonicalName();
    /**
     * Created lazily in init and reused on later calls; the listener stops it after the first
     * location it receives.
     */
    private LocationClient mLocClient = null;
    
    private MainTabsController mHomeLayout;
    MineTabController mMyOverLay;
    /**
     * Keys are tab tags; filled by onAttachFragment, including fragments the system re-attaches
     * after recreation, and by setSelectTab for new ones; the mine tab may map to null.
     */
    private Map<String, BaseFragment> fragments = new HashMap<String, BaseFragment>();
    /**
     * Null means no tab selected yet; setSelectTab compares against it to tell a reselect from a
     * switch.
     */
    private String mCurrentTab = null;
    /**
     * Also serves as a first-resume marker: while null, onResume always refreshes user info, and
     * the bus notification handler ignores push events.
     */
    private Handler mHandler = null;
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Only fragments currently added are written, each under its tag name.
        Set<String> keys = fragments.keySet();
        for (String name : keys) {
            BaseFragment fragment = fragments.get(name);
            if (fragment != null && fragment.isAdded()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.putFragment(outState, name, fragment);
            }
        }
        // onCreate reads this back but ignores it when it names the mine tab.
        outState.putString("current_tab", mCurrentTab);
    }
    
    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Makes later getIntent calls return the newest intent instead of the one that first
        // started the activity.
        setIntent(intent);
    }
    
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The key is getTagName, which generatefragment requires to equal the class TAG, so map
        // keys match the tab tags passed to setSelectTab.
        if (fragment instanceof BaseFragment) {
            BaseFragment frag = (BaseFragment) fragment;
            fragments.put(frag.getTagName(), frag);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Session is loaded before the tabs and user-dependent controllers are built.
        UserManager.loadSession();
        ActivityUtils.setStatusBarColorRes(this, R.color.sign_green);
        setContentView(R.layout.activity_main, true);
        GrowingIO.getInstance().clearGeoLocation();
        mHomeLayout = new MainTabsController(this);
        mMyOverLay = new MineTabController(this);
        mHomeLayout.bindViews(null);
        
        // A saved mine tab is dropped, so mCurrentTab stays null and the default tab below is used
        // instead.
        if (savedInstanceState != null && savedInstanceState.containsKey("current_tab")) {
            String selectTab = savedInstanceState.getString("current_tab");
            if (!MineTabController.TAG.equals(selectTab)) {
                mCurrentTab = selectTab;
            }
        }
        
        // Still null on a fresh start or a restored mine tab; only then is the update check
        // scheduled.
        if (mCurrentTab == null) {
            mCurrentTab = PackageUtils.isDayliApp() ? CouponHomeFragment.TAG : CabbageHomeFragment.TAG;
            if (ConfigValues.getPrefs().getBoolean(Constants.UPDATE_CHECK_ENABLED, false) && UpdateChecker.isUpdateDue()) {
                // Runs 5000 ms later and checks first that the activity is still alive, since it
                // may have been destroyed in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityDead(MainActivity.this))
                            return;
                        UpdateChecker.checkUpdate(MainActivity.this, false);
                        
                    }
                }, 5000);
            }
        }
       
        // Clearing mCurrentTab before setSelectTab keeps the start tab from counting as a
        // reselect, so onReSelect is not called at launch.
        String startTab = mCurrentTab;
        mCurrentTab = null;
        setSelectTab(startTab);
        // init must follow setSelectTab because it reads mCurrentTab to decide the suspension ad.
        init();
        // Paired with the unregister at the start of onDestroy.
        BusProvider.getBus().register(this);
        
    }
    
	void init() {
		if (PackageUtils.isDayliApp()) {
            MobclickAgent.onEvent(this, "26tab_homepage");
        } else {
            MobclickAgent.onEvent(this, "26tab_coupon");
        }
        if (MineTabController.TAG.equals(mCurrentTab)) {
            mHomeLayout.hideSuspensionAd();
        } else {
            mHomeLayout.showSuspensionAd();
        }

        // The client and its listener are set up once; start is called on every init.
        if (mLocClient == null) {
            mLocClient = new LocationClient(getApplicationContext());
            initLocation();
            mLocClient.registerLocationListener(mLocationListener);
        }
        mLocClient.start();
	}
    
    /**
     * Looks the fragment up in the map, then in the FragmentManager by tag; if neither has it,
     * generatefragment builds it, it is stored, and it is added to content_frame rather than
     * shown. For example, the first switch to RebateFragment.TAG hides the other tracked fragments
     * and adds the new one under that tag. For the mine tab generatefragment returns null, so
     * nothing is added and the transaction only hides the others.
     */
    void setSelectTab(String tab) {
        BaseFragment fragment = fragments.get(tab);
        if (fragment == null) {
            fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tab);
        }
        // Choosing the tab already current, with an existing fragment, lets the fragment react
        // through onReSelect; the show transaction still runs.
        if (tab.equals(mCurrentTab) && fragment != null) {
            fragment.onReSelect();
        }
        
        boolean isShow = true;
        if (fragment == null) {
            isShow = false;
            fragment = generatefragment(tab);
            fragments.put(tab, fragment);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction, tab);
        
        if (!tab.equals(MineTabController.TAG)) {
            if (isShow) {
                transaction.show(fragment);
            } else {
                transaction.add(R.id.content_frame, fragment, tab);
            }
        }
        mCurrentTab = tab;
        // Allows the switch even after state has been saved, at the cost that such a change may
        // not survive recreation.
        transaction.commitAllowingStateLoss();
        mHomeLayout.onTabChanged(mCurrentTab);
        mHomeLayout.updateSelectedTab(BaseFragment.class.getCanonicalName());
        mHomeLayout.updateSelectedTab(tab);
        
    }
    
    public String getCurrentTab() {
        return mCurrentTab;
    }
    
    /**
     * Returns null for any tag it does not know, the mine tab included. Throws when a fragment's
     * getTagName differs from its TAG, because both the map and the FragmentManager lookups rely
     * on that tag.
     */
    private BaseFragment generatefragment(String tab) {
        BaseFragment fragment = null;
        if (tab.equals(CouponHomeFragment.TAG)) {
            fragment = (CouponHomeFragment) CouponHomeFragment.getTabFragment();
            if (!CouponHomeFragment.TAG.equals(fragment.getTagName())) {
                throw new RuntimeException("1)TAG不能为空;2)getTagName()必须返回TAG");
            }
        } else if (tab.equals(CabbageHomeFragment.TAG)) {
            fragment = (CabbageHomeFragment) CabbageHomeFragment.getTabFragment();
            if (!CabbageHomeFragment.TAG.equals(fragment.getTagName())) {
                throw new RuntimeException("1)TAG不能为空;2)getTagName()必须返回TAG");
            }
        } else if (tab.equals(RebateFragment.TAG)) {
            fragment = (RebateFragment) RebateFragment.getTabFragment();
            if (!RebateFragment.TAG.equals(fragment.getTagName())) {
                throw new RuntimeException("1)TAG不能为空;2)getTagName()必须返回TAG");
            }
        }
        return fragment;
    }
    
    /**
     * Hides every non-null tracked fragment other than the target; the caller shows or adds the
     * target in the same transaction.
     */
    private void hideFragments(FragmentTransaction transaction, String tab) {
        Set<String> keys = fragments.keySet();
        for (String key : keys) {
            BaseFragment fragment = fragments.get(key);
            if (fragment == null) {
                continue;
            }
            if (!key.equals(tab)) {
                transaction.hide(fragment);
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Also true on the first resume, since mHandler is created only further down.
        if (UserManager.shouldRefreshToken() || mHandler == null) {
            // 刷新用户信息
            UserManager.refreshUserInfo();
        }
        mHomeLayout.refreshEsBadge();
        if (MineTabController.TAG.equals(mCurrentTab)) {
            LogUtils.logDebug("========onResume");
            mMyOverLay.refreshUserInfo();
        }
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // A pending push payload shows a loading dialog; the delayed task below dismisses it and
        // calls jump.
        String json = ConfigValues.getPrefs().getString("GOTO", null);
        if (!TextUtils.isEmpty(json)) {
            loadPushMessage = ProgressDialog.show(this, "", "加载中...", true, null, getResources().getColor(R.color.appbg));
        }
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // The dialog field is never reset, so after any earlier payload this runs on every
                // later resume; jump then does nothing unless a new "GOTO" value exists.
                if (loadPushMessage != null) {
                    loadPushMessage.dismiss();
                    jump();
                }
            }
        }, 800);
        
    }
    
    public void LoadGuide() {
    }
    
    public void setMsgVisible(int visible) {
        mHomeLayout.setWarnVisible(visible);
        // The mine badge is forced invisible whenever no user is signed in, whatever value is
        // passed.
        mMyOverLay.setMsgBadgeVisible(ApiClient.currentUser == null ? View.INVISIBLE : visible);
    }
    
    @Override
    protected void onDestroy() {
        // The bus is unregistered first so no events arrive while the rest is torn down.
        BusProvider.getBus().unregister(this);
        LaunchTimer.clearLaunchTime();
        mHomeLayout.unregisterPacketReceiver();
        super.onDestroy();
        CommerceHelper.logoutIm();
        ActivityStack.getInstance().clear();
        System.gc();
        Log.i("allfree", "app has existed");
        MyApp.clearCrashlog(this);
        
        Session.onKillProcess();
        MobclickAgent.onKillProcess(this);
        // Ending the process means closing this screen closes the whole app.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * Dispatches on the (first, second) pair: a push notification runs jump once onResume has
     * created mHandler, and the other pairs reload tab icons or refresh parts of the mine tab.
     */
    @Subscribe
    public void jump(IntPair intPair) {
        if (intPair.getFirst() == Event.TYPE_NOTICATION && intPair.getSecond() == Event.NOTIFICATION) {
            if (mHandler != null) {
                jump();
            }
        } else if (intPair.getFirst() == Event.TYPE_NOTICATION && intPair.getSecond() == Event.VALIDATEMENUS) {
            if (mHomeLayout != null) {
                mHomeLayout.loadTabIcons();
            }
        } else if (intPair.getFirst() == Event.TYPE_NOTICATION && intPair.getSecond() == Event.VALIDMYPAGES) {
            if (mMyOverLay != null) {
                mMyOverLay.refreshWeipan();
            }
        } else if (intPair.getFirst() == Event.TYPE_SCROLLBANNER && intPair.getSecond() == Event.SELECT_MYPAGE) {
            if (mMyOverLay != null) {
                mMyOverLay.refreshUserInfo();
            }
        }
    }
    
    private ProgressDialog loadPushMessage;
    
    private synchronized void jump() {
        String json = ConfigValues.getPrefs().getString("GOTO", null);
        if (!TextUtils.isEmpty(json)) {
            ConfigValues.getPrefs().edit().remove("GOTO").apply();
            try {
                JSONObject object = new JSONObject(json);
                if (object.has("activity_id") && object.optLong("activity_id") > 0) {
                    String id = object.optString("activity_id");
                    ApiClient.saveAnalysis(this, CommerceHelper.createStatRecord("1", id, Modules.push.toString(),
                            "0"));
                    Intent intent = new Intent(this, DetailActivity.class);
                    intent.putExtra("activity_id", id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else if (object.has("link") && object.optString("link", "").length() > 4) {
                    WebRedirectActivity.openWebview(this, object.optString("link"), null);
                } else if (object.has("dailytopic_id")) {
                    String id = object.optString("dailytopic_id");
                    if (id != null) {
                        ApiClient.saveAnalysis(this, CommerceHelper.createStatRecord("0", id, Modules.push.toString(),
                                "0"));
                        Intent intent = new Intent(this, GoodsDetailActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    }
                } else if (object.has("rebate_id")) {
                    String id = object.optString("rebate_id");
                    if (id != null) {
                        Intent intent = new Intent(this, AliSdkWebViewProxyActivity.class);
                        intent.putExtra("id", id);
                        // optString gives an empty string for any of these keys that is missing,
                        // so each extra is always set.
                        for (String key : new String[] {"url", "title", "rebate", "price"}) {
                            intent.putExtra(key, object.optString(key));
                        }
                        startActivity(intent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Time of the last back press that showed the toast. A second press within 1000 ms finishes;
     * for example, presses at t and t+600 exit, while presses at t and t+1500 show the toast again
     * and reset the time.
     */
    private long exitTime = 0;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) < 1000) {
                finish();
            } else {
                ToastUtils.showToastAtCenter("再按一次退出");
                exitTime = System.currentTimeMillis();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式为低功耗
        option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
        // An interval of 0 together with the listener's stop call gives one location fix per
        // start.
        option.setScanSpan(0);// 设置发起定位请求的间隔
        option.setIsNeedAddress(false);// 不需要地址信息
        option.setOpenGps(false);// 不使用gps
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(false);// 不需要位置语义化结果
        option.setIsNeedLocationPoiList(false);// 不需要POI结果
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocClient.setLocOption(option);
    }
    
    /**
     * On the first fix it stops the client, passes latitude and longitude to both analytics SDKs,
     * and posts them as lat and lon to auth/saveLbs.
     */
    private BDLocationListener mLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            VdsAgent.onReceiveLocation(this, location);
            mLocClient.stop();
            TrackAgent.currentEvent().setLocation(location.getLatitude(), location.getLongitude());
            GrowingIO.getInstance().setGeoLocation(location.getLatitude(), location.getLongitude());
            CustomRequestParams params = new CustomRequestParams();
            params.put("lat", location.getLatitude());
            params.put("lon", location.getLongitude());
            ApiRequest.sendRequest("auth/saveLbs", params, new ApiResponseHandler());
        }
        
    };
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A NullPointerException from the SDK callback is caught so the request-code handling
        // below still runs.
        try {
            CallbackContext.onActivityResult(requestCode, resultCode, data);
        } catch (NullPointerException e) {
            
        }
        // 768 refreshes user info and 101 hides the message badges; the login code, when the
        // result is OK, opens the link that openMWH5 stored before sending the user to log in.
        if (requestCode == 768) {
        	UserManager.refreshUserInfo();
        } else if (requestCode == 101) {
            setMsgVisible(View.INVISIBLE);
        } else if (requestCode == Constants.ACTIVITYOPENREQUESTCODE.LOGINCODE6 && resultCode == RESULT_OK) {
            TrackAgent.currentEvent().setUserProfile(new UserProfile(ApiClient.currentUser.uid));
            TrackAgent.currentEvent().setUserProfile(new UserProfile(ApiClient.currentUser.uid));
            CommerceHelper.openMarketingLink((Context) this, ConfigValues.getPrefs().getString(Constants.mwStorageKey, null));
        }
    }
    
    /**
     * When the user is not logged in, the url is saved under mwStorageKey and login is started
     * with LOGINCODE6, so onActivityResult can open it after a successful login; otherwise it
     * opens at once.
     */
    public void openMWH5(String url) {
        if (!UserManager.isLoggedIn()) {
            ConfigValues.getPrefs().edit().putString(Constants.mwStorageKey, url).apply();
            ToastUtils.showToastAtCenter("需要登录才可以参与活动哦");
            UserManager.loginForResult(this, Constants.ACTIVITYOPENREQUESTCODE.LOGINCODE6);
        } else {
            TrackAgent.currentEvent().setUserProfile(new UserProfile(ApiClient.currentUser.uid));
            CommerceHelper.openMarketingLink((Context) this, url);
        }
    }
}
