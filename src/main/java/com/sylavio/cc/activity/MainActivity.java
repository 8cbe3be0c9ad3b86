/*
 * Hosts the app's main screen. It has three fragment tabs (home, worth and cheap) in a content
 * frame, plus a personal tab drawn by PersonalTabHelper's own view, with a search bar, a sign
 * button and a message badge above them. switchTab is the single path for changing tabs: it reuses
 * or creates the tab's fragment, hides the others in one transaction, brings either the content
 * layout or the helper view to the front, and restyles the tab bar through updateTabs. The current
 * tag survives recreation through onSaveInstanceState, and restored fragments are picked up again
 * in onAttachFragment, so switchTab shows them instead of adding duplicates. On resume, a pending
 * "GOTO" preference entry is used after a short delay to open a detail or web page. onDestroy
 * calls ActivityStack's finishAll and kills the process.
 */
package com.sylavio.cc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.login.callback.LogoutCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.sylavio.cc.MyApp;
import com.sylavio.cc.activity.base.ActivityStack;
import com.sylavio.cc.activity.base.BaseActivity;
import com.sylavio.cc.activity.helper.PersonalTabHelper;
import com.sylavio.cc.api.Account;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiUrl;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.RequestParams;
import com.sylavio.cc.api.RequestTracker;
import com.sylavio.cc.dialog.LoadingDialog;
import com.sylavio.cc.fragment.CheapFragment;
import com.sylavio.cc.fragment.HomeFragment;
import com.sylavio.cc.fragment.WorthFragment;
import com.sylavio.cc.fragment.base.BaseTabFragment;
import com.sylavio.cc.provider.helper.ProviderHelper;
import com.sylavio.cc.util.DateUtil;
import com.sylavio.cc.util.LogUtil;
import com.sylavio.cc.util.LoginUtil;
import com.sylavio.cc.util.ScreenUtil;
import com.sylavio.cc.util.StatusBarUtil;
import com.sylavio.cc.util.ToastUtil;
import com.sylavio.cc.util.Tools;
import com.sylavio.cc.util.WebUtil;
import com.sylavio.cc.view.GuideAlign;
import com.sylavio.cc.view.GuideItem;
import com.sylavio.cc.view.GuideView;
import com.sylavio.cc.view.TabSwitchListener;
import com.sylavio.cc.view.WarnView;
import com.sylavio.dayli.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.taobao.tae.sdk.callback.CallbackContext;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		TabSwitchListener {

	/**
	 * Each tab's view id is handled in onClick, and its selected state is set by updateTabs.
	 */
	private TextView homeTab;
	private TextView worthTab;
	private TextView cheapTab;
	private TextView personalTab;

	private View searchBar;
	private TextView searchContent;

	View signButton;
	private WarnView messageButton;
	private TextView messageCount;
	private View contentLayout;
	LocationClient locationClient = null;
	/**
	 * These hold the first fragment of each type that attaches, whether it was newly added or
	 * restored by the framework, so switchTab can reuse it.
	 */
	private BaseTabFragment homeFragment;
	private BaseTabFragment worthFragment;
	private BaseTabFragment cheapFragment;
	LoadingDialog loadingDialog;
	public static final String CLASS_NAME = MainActivity.class
			.getCanonicalName();
	/**
	 * Draws the personal tab as a plain view beside contentLayout, not as a fragment.
	 */
	PersonalTabHelper tabHelper;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only fragments already added are stored, under their own tag. The current tag goes under
		// "nowTag", which onCreate reads back.
		if (homeFragment != null && homeFragment.isAdded())
			getSupportFragmentManager().putFragment(outState,
					homeFragment.getFragmentTag(), homeFragment);

		if (worthFragment != null && worthFragment.isAdded())
			getSupportFragmentManager().putFragment(outState,
					worthFragment.getFragmentTag(), worthFragment);

		if (cheapFragment != null && cheapFragment.isAdded())
			getSupportFragmentManager().putFragment(outState,
					cheapFragment.getFragmentTag(), cheapFragment);

		outState.putString("nowTag", currentTag);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LoginUtil.initSession();
		StatusBarUtil.setColor(this, R.color.sign_green);
		// The layout must be set before bindViews, and bindViews must run before switchTab,
		// because switchTab and updateTabs use the bound tab views.
		setBodyLayout(R.layout.activity_main, true);
		tabHelper = new PersonalTabHelper(this);

		bindViews();

		if (savedInstanceState != null
				&& savedInstanceState.containsKey("nowTag"))
			currentTag = savedInstanceState.getString("nowTag");

		boolean startedFromCrash = MyApp
				.ReStartfromCrash(this);
		if (startedFromCrash) {
			LogUtil
					.info("Current Application is started from crash!!!");
		} else {
			LogUtil
					.info("Current Application is started normally");
		}

		// Without a saved tab, or after a crash restart, start on the home tab
		if (currentTag == null || startedFromCrash) {
			currentTag = HomeFragment.TAG;
			// ProviderHelper.setup runs only when the package name is not "com.sylavio.cc".
			if (!"com.sylavio.cc".equals(getPackageName())) {
				ProviderHelper.setup(this, false);
			}
		}
		// currentTag already equals the tag at this point, so when a restored fragment exists,
		// switchTab also calls its onReselected.
		switchTab(currentTag);

		// The location client is created and configured only once. The listener stops it again
		// after the first non-null result.
		if (locationClient == null) {
			locationClient = new LocationClient(getApplicationContext());
			configureLocation();
			locationClient.registerLocationListener(locationListener);
		}
		locationClient.start();

		SettingActivity.applySettings(this, false);

		// isSignedToday reads Account.current.userId, so it may only run when an account is
		// present.
		if (Account.current != null) {
			signButton.setSelected(isSignedToday());
		}
	}

	/**
	 * Stays null until it is restored from saved state or set by switchTab; switchTab compares
	 * against it to detect reselection.
	 */
	private String currentTag = null;

	public void showGuide() {

		List<GuideItem> guideItems = new ArrayList<GuideItem>();
		Rect rect = new Rect();
		// Guide positions are scaled against a 1242-pixel-wide design. For example, a
		// 1080-pixel-wide screen gives a ratio of about 0.87.
		double imageHeightRatio = ScreenUtil.getScreenWidth() * 1.0
				/ 1242;
		// Each guide item is anchored to the on-screen rectangle of its target view, so the guide
		// only lines up once the layout has been measured.
		worthTab.getGlobalVisibleRect(rect);
		GuideItem item = new GuideItem(
				R.mipmap.novice_guide2, new Point(420, 350),
				GuideAlign.right_bottom, rect, imageHeightRatio);
		guideItems.add(item);

		rect = new Rect();
		cheapTab.getGlobalVisibleRect(rect);
		item = new GuideItem(R.mipmap.novice_guide3,
				new Point(420, 350),
				GuideAlign.left_bottom, rect, imageHeightRatio);
		guideItems.add(item);

		rect = new Rect();
		findViewById(R.id.second_banner).getGlobalVisibleRect(rect);
		item = new GuideItem(R.mipmap.novice_guide1,
				new Point(1040, 520),
				GuideAlign.right_bottom, rect, imageHeightRatio);
		guideItems.add(item);

		GuideView guideView = GuideView.create(this,
				guideItems);

		guideView.show();

		guideView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}

		});

	}

	private void bindViews() {
		contentLayout = (View) findViewById(R.id.mainframent);
		searchBar = (View) findViewById(R.id.mainSearch);
		searchContent = (TextView) findViewById(R.id.mainSearchContent);
		homeTab = (TextView) findViewById(R.id.homepage);
		worthTab = (TextView) findViewById(R.id.dayli);
		cheapTab = (TextView) findViewById(R.id.coupon);
		personalTab = (TextView) findViewById(R.id.myView);
		messageButton = (WarnView) findViewById(R.id.messageBtn);
		messageCount = (TextView) findViewById(R.id.msg_num);

		signButton = findViewById(R.id.signBtn);

		homeTab.setOnClickListener(this);
		worthTab.setOnClickListener(this);
		cheapTab.setOnClickListener(this);
		personalTab.setOnClickListener(this);
		signButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		findViewById(R.id.mainSearchBtn).setOnClickListener(this);

		tabHelper.bindView(findViewById(R.id.fragment_layout));

	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

		if (homeFragment == null && fragment instanceof HomeFragment)
			homeFragment = (HomeFragment) fragment;
		else if (worthFragment == null && fragment instanceof WorthFragment)
			worthFragment = (WorthFragment) fragment;
		else if (cheapFragment == null && fragment instanceof CheapFragment)
			cheapFragment = (CheapFragment) fragment;
	}

	private void switchTab(String tag) {
		BaseTabFragment fragment = null;
		boolean show = false;

		// A cached field is used first. Failing that, the fragment manager is searched by tag. For
		// the personal tag neither search finds a fragment, and none is created.
		if (tag.equals(HomeFragment.TAG) && homeFragment != null)
			fragment = homeFragment;
		else if (tag.equals(WorthFragment.TAG) && worthFragment != null)
			fragment = worthFragment;
		else if (tag.equals(CheapFragment.TAG) && cheapFragment != null)
			fragment = cheapFragment;
		else
			fragment = (BaseTabFragment) getSupportFragmentManager()
					.findFragmentByTag(tag);

		// Tapping the tab that is already current tells its fragment it was reselected, and then
		// runs the rest of the switch as usual.
		if (tag.equals(currentTag))
			if (fragment != null)
				fragment.onReselected();

		if (fragment == null) {
			if (tag.equals(HomeFragment.TAG))
				fragment = HomeFragment.newInstance();
			else if (tag.equals(WorthFragment.TAG))
				fragment = WorthFragment.newInstance();
			else if (tag.equals(CheapFragment.TAG))
				fragment = CheapFragment.newInstance();
		} else {
			show = true;
		}
		// Hiding the other tabs and showing or adding the new one happen in a single transaction.
		// commitAllowingStateLoss lets a switch after state saving go through without an
		// exception.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideOtherFragments(transaction, tag);

		// The personal tab only hides the other fragments; its content comes from the helper view
		// brought to the front below.
		if (!tag.equals(PersonalTabHelper.TAG)) {
			if (show)
				transaction.show(fragment);
			else
				transaction.add(R.id.content_frame, fragment, tag);
		}

		currentTag = tag;
		transaction.commitAllowingStateLoss();

		// contentLayout and the helper view share one parent, and whichever one is brought to the
		// front is the one visible.
		ViewGroup group = (ViewGroup) contentLayout.getParent();
		View viewHelper = tabHelper.getView();
		if (tag.equals(PersonalTabHelper.TAG)) {
			group.bringChildToFront(viewHelper);
		} else {
			group.bringChildToFront(contentLayout);
		}
		StatusBarUtil.setColor(this, tag.equals(PersonalTabHelper.TAG) ? R.color.colors_end : R.color.sign_green);
		updateTabs(BaseTabFragment.class.getCanonicalName()); // clear selections
													// of others
		updateTabs(tag);
	}

	/**
	 * Each tab is marked selected and given its selected or normal icon by comparing its tag with
	 * the argument.
	 */
	private void updateTabs(String tag) {
		boolean value = false;

		value = tag.equals(HomeFragment.TAG);
		homeTab.setSelected(value);

		value = tag.equals(WorthFragment.TAG);
		worthTab.setSelected(value);

		value = tag.equals(CheapFragment.TAG);
		cheapTab.setSelected(value);

		value = tag.equals(PersonalTabHelper.TAG);
		personalTab.setSelected(value);

		// change the icons of the tabs
		Drawable object;
		object = Tools
				.getDrawable(
						this,
						tag.equals(HomeFragment.TAG) ? R.mipmap.tab_icon_coupon_select
								: R.mipmap.tab_icon_coupon_normal);
		homeTab.setCompoundDrawables(null, object, null, null);
		object = Tools
				.getDrawable(
						this,
						tag.equals(WorthFragment.TAG) ? R.mipmap.tab_icon_worth_select
								: R.mipmap.tab_icon_worth_normal);
		worthTab.setCompoundDrawables(null, object, null, null);

		object = Tools
				.getDrawable(
						this,
						tag.equals(CheapFragment.TAG) ? R.mipmap.tab_icon_cheap_select
								: R.mipmap.tab_icon_cheap_normal);
		cheapTab.setCompoundDrawables(null, object, null, null);

		object = Tools
				.getDrawable(
						this,
						tag.equals(PersonalTabHelper.TAG) ? R.mipmap.tab_icon_personal_select
								: R.mipmap.tab_icon_personal_normal);
		personalTab.setCompoundDrawables(null, object, null, null);

		// The search bar is hidden on the personal tab. On that tab the hint text below is left as
		// it was.
		searchBar
				.setVisibility(!PersonalTabHelper.TAG.equals(tag) ? View.VISIBLE
						: View.GONE);

		if (tag.equals(HomeFragment.TAG)) {
			searchContent.setText(R.string.main_searchCoupon);
		} else if (tag.equals(WorthFragment.TAG)) {
			searchContent.setText(R.string.main_searchtxt);
		} else if (tag.equals(CheapFragment.TAG)) {
			searchContent.setText(R.string.main_searchtxt);
		}
	}

	private void hideOtherFragments(FragmentTransaction transaction, String tag) {
		// Every cached fragment other than the target is hidden; fields that are still null are
		// skipped.
		if (homeFragment != null && !tag.equals(HomeFragment.TAG))
			transaction.hide(homeFragment);

		if (worthFragment != null && !tag.equals(WorthFragment.TAG))
			transaction.hide(worthFragment);

		if (cheapFragment != null && !tag.equals(CheapFragment.TAG))
			transaction.hide(cheapFragment);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so later getIntent calls see the newest launch.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (LoginUtil.needsRefresh()) {
			LoginUtil.refresh();
		}
		if (tabHelper != null)
			tabHelper.refresh();

		// The message badge shows only for a logged-in account with a non-zero message count.
		if (Account.current != null) {
			updateMsgVisibility(Account.current.messageCount != 0 ? View.VISIBLE
					: View.INVISIBLE);
		} else if (Account.current == null) {
			updateMsgVisibility(View.INVISIBLE);
		}

		// The loading dialog covers only the delay before a pending GOTO action is handled.
		if (hasGotoConfig()) {
			loadingDialog = LoadingDialog.show(this,
					"loading");
		}

		// After 800 ms any pending GOTO action is handled and the dialog, if one was shown, is
		// dismissed and cleared.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				handleGotoAction();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}

		}, 800);
	}

	public boolean hasGotoConfig() {
		String json = ConfigValues.getPreferences().getString(
				"GOTO", null);
		return !TextUtils.isEmpty(json);
	}

	public void updateMsgVisibility(int visible) {
		if (messageButton != null) {
			// The warning mark is hidden only for INVISIBLE. The count view follows the requested
			// visibility only while an account is present.
			messageButton.setWarnHidden(visible == View.INVISIBLE);
			if (Account.current != null) {
				messageCount.setVisibility(visible);
			} else {
				messageCount.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Created with the activity, so the delayed runnable in onResume runs on the thread that
	 * created the activity.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onDestroy() {
		RequestTracker.cancelAll();
		if (tabHelper != null)
			tabHelper.release();
		super.onDestroy();

		// After the normal teardown, the other activities are finished through ActivityStack and
		// the process kills itself, so nothing of the app keeps running past this point.
		ActivityStack.getInstance().finishAll();
		System.gc();
		Log.i("allfree", "app has existed");

		MyApp.clearCrashlog(this);
		MobclickAgent.onKillProcess(this);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private long lastBackTime = 0;

	final synchronized void handleGotoAction() {

		String json = ConfigValues.getPreferences().getString(
				"GOTO", null);

		if (!TextUtils.isEmpty(json)) {
			// The entry is removed before parsing, so each GOTO action is attempted only once,
			// even when its JSON turns out to be malformed.
			ConfigValues.getPreferences().edit().remove(
					"GOTO").commit();

			try {
				JSONObject gotoObject = new JSONObject(json);

				if (gotoObject.has("activity_id")
						&& gotoObject.optLong("activity_id") > 0) {
					Intent intent = new Intent(MainActivity.this,
							DetailActivity.class);
					intent.putExtra("activity_id",
							gotoObject.optString("activity_id"));
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (gotoObject.has("flashsale_id")
						&& gotoObject.optLong("flashsale_id") > 0) {
					Intent intent = new Intent(MainActivity.this,
							TimeDetailActivity.class);
					// The flash-sale id is passed to TimeDetailActivity under the extra name
					// "activity_id".
					intent.putExtra("activity_id",
							gotoObject.optString("flashsale_id"));
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (gotoObject.has("link")
						&& gotoObject.optString("link", "").length() > 4) {
					WebRedirectActivity.start(this,
							gotoObject.optString("link"), null);
				}
			} catch (JSONException e) {

			}
		}
	}

	public void checkLoginAndSign() {
		// There are three outcomes: log in when logged out, request SIGN_INFO when the stored
		// phone has at least 11 characters, and otherwise ask the user to bind a phone.
		if (!LoginUtil.isLoggedIn()) {
			LoginUtil.login(this);
		} else if (Account.current.phone != null
				&& Account.current.phone.length() >= 11) {
			ApiClient.request(ApiUrl.SIGN_INFO,
					null, new JsonHttpResponseHandler() {

						private void doSign(JSONObject response) {
							openActivity(SignActivity.class, true);
						}

						@Override
						public void onSuccess(int statusCode,
								JSONObject response) {
							super.onSuccess(statusCode, response);
							// Both the success and the failure callback open SignActivity behind a
							// login check, so the result of the request does not change where the
							// user goes.
							doSign(response);
						}

						@Override
						public void onFailure(int statusCode,
								org.apache.http.Header[] headers,
								String rawJsonData, Throwable throwable) {
							super.onFailure(statusCode, headers, rawJsonData,
									throwable);
							doSign(null);
						}

					});
		} else {
			WebUtil.bindPhone(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Two back presses less than 1000 ms apart finish the activity. For example, presses
			// at 0 and 700 ms exit, while 0 and 1200 ms only show the toast again. The key is
			// always consumed.
			if (System.currentTimeMillis() - lastBackTime < 1000) {
				finish();
			} else {
				ToastUtil.show("再按一次退出");
				lastBackTime = System.currentTimeMillis();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private BDLocationListener locationListener = new BDLocationListener() {

		/**
		 * A single location is requested, so the client is stopped once a
		 * result arrives.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (null != location) {
				MainActivity.this.locationClient.stop();
			}
		}

	};

	private void configureLocation() {

		LocationClientOption option = new LocationClientOption();

		// Battery saving mode, single request, no address, GPS or POI data
		option
				.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);

		option.setCoorType("bd09ll");

		option.setScanSpan(0);

		option.setIsNeedAddress(false);

		option.setOpenGps(false);

		option.setLocationNotify(false);

		option.setIsNeedLocationDescribe(false);

		option.setIsNeedLocationPoiList(false);

		option.setIgnoreKillProcess(false);

		option.SetIgnoreCacheException(false);

		option.setEnableSimulateGps(false);

		// The options are applied before the listener is registered and start is called in
		// onCreate.
		locationClient.setLocOption(option);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.signBtn: {
			Intent signIntent = new Intent(this,
					SignActivity.class);
			signIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// The sign and message buttons go through LoginActivity.startAfterLogin, so their
			// target opens only after a login.
			LoginActivity.startAfterLogin(this,
					-1, signIntent);
			break;
		}
		case R.id.mainSearchBtn: {
			// The home tab opens SearchActivity. Any other selected tab opens BuySearchActivity,
			// although the search bar is hidden on the personal tab.
			if (homeTab.isSelected()) {
				MobclickAgent.onEvent(this, "searchbutton");
				Intent searchIntent = new Intent(this,
						SearchActivity.class);
				searchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(searchIntent);
			} else {
				MobclickAgent.onEvent(this, "b_dlsearch");
				startActivity(new Intent(this, BuySearchActivity.class));
			}
			break;
		}
		case R.id.messageBtn:
			Intent intent = new Intent(this, MessageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// Request code 101 is matched in onActivityResult, which hides the message badge after
			// the user returns.
			LoginActivity.startAfterLogin(this, 101, intent);
			break;
		case R.id.homepage:

			MobclickAgent.onEvent(this, "tab_homepage");

			switchTab(HomeFragment.TAG);
			break;
		case R.id.dayli: {
			MobclickAgent.onEvent(this, "tab_dayli");
			switchTab(WorthFragment.TAG);
			break;
		}
		case R.id.coupon:

			MobclickAgent.onEvent(this, "tab_coupon");

			switchTab(CheapFragment.TAG);
			break;
		case R.id.myView:

			switchTab(PersonalTabHelper.TAG);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded to the SDK callback context before this activity's own request
		// codes are handled.
		CallbackContext.onActivityResult(requestCode, resultCode,
				data);

		if (requestCode == 768) {
			LoginUtil.refresh();
		} else if (requestCode == 101) {
			updateMsgVisibility(View.INVISIBLE);
		}
		// The personal tab is refreshed after every result, whatever the request code.
		if (tabHelper != null)
			tabHelper.refresh();
	}

	public void openActivity(Class cls, boolean needLogin) {
		Intent intent = new Intent(this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Both paths add the reorder-to-front flag, so an existing instance of the target is
		// brought forward.
		if (needLogin) {
			LoginActivity.startAfterLogin(this, -1, intent);
		} else {
			startActivity(intent);
		}
	}

	public void login(final TextView loginBtn) {
		LoginService service = AlibabaSDK
				.getService(LoginService.class);
		// When no login service is available, nothing happens.
		if (service != null) {
			service.showLogin(this, new LoginCallback() {

				@Override
				public void onSuccess(Session session) {
					ToastUtil.show("登录成功");

					if (tabHelper != null)
						tabHelper.refresh();
					loginBtn.setText("注销");

				}

				@Override
				public void onFailure(int code, String msg) {
					// Every failure except code -2 shows a toast with the message and the code.
					if (code != -2)
						ToastUtil
								.show(new StringBuilder().append("登录失败:")
										.append(msg).append(":").append(code)
										.toString());
				}
			});
		}
	}

	public void logout(final TextView loginBtn) {
		LoginService service = AlibabaSDK
				.getService(LoginService.class);
		// With no login service the button text stays unchanged; only success changes it.
		if (service != null)
			service.logout(this, new LogoutCallback() {

				@Override
				public void onSuccess() {
					ToastUtil.show("注销成功");
					loginBtn.setText("登录");
				}

				@Override
				public void onFailure(int i, String s) {
					ToastUtil.show("注销失败");
				}

			});
	}

	private void updateSignStatus(boolean signed) {
		if (LoginUtil.isLoggedIn()) {
			RequestParams params = new RequestParams();

			// The status is sent as "1" or "0", and only when logged in; the response is ignored.
			if (signed)
				params.put("status", "1");
			else
				params.put("status", "0");

			ApiClient.request(ApiUrl.SIGN_REMIND, params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
						}

					});
		}
	}

	final void saveSignState(String json, int continuedDays, boolean signedToday) {
		// SignJson is stored under a single key, while the continued-days count and sign-in date
		// are stored per user by appending "_" and the userId. Account.current must therefore be
		// non-null.
		SharedPreferences.Editor editor = ConfigValues.getPreferences().edit()
				.putString("SignJson", json)
				.putInt(
						new StringBuilder()
								.append("ContinuedDays")
								.append("_")
								.append(Account.current.userId)
								.toString(),
						continuedDays);

		// The date is written only when signedToday is true. A later day's DateUtil.format string
		// will not match it, which is how isSignedToday goes false again.
		if (signedToday) {
			LogUtil.debug("signToday:signInDate_save");
			editor.putString(
					new StringBuilder().append("signInDate").append("_")
							.append(Account.current.userId).toString(),
					DateUtil.format(System.currentTimeMillis()));
		}

		editor.apply();
	}

	final boolean isSignedToday() {
		String dt = ConfigValues.getPreferences()
				.getString(
						new StringBuilder().append("signInDate").append("_")
								.append(Account.current.userId).toString(),
						null);
		String today = DateUtil.format(System.currentTimeMillis());
		LogUtil.debug("signToday:" + dt);
		// A missing date yields null, which never equals today's string, so a user with no stored
		// date counts as not signed.
		return today.equals(dt);
	}

	@Override
	public void switchToCoupon(boolean isCollectMode) {
		// A call with isCollectMode false does nothing.
		if (isCollectMode) {
			MobclickAgent.onEvent(this, "tab_coupon");
			switchTab(CheapFragment.TAG);
		}
	}
}
