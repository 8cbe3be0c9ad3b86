/*
 * Runs the bottom tab bar of MainActivity. It binds the tab buttons, search bar and message badge,
 * and keeps the selected state, search hint and "mine" overlay layering in step when the tab
 * changes. bindViews must run before any other method, because they all use the views it looks up;
 * it also registers a broadcast receiver that unregisterPacketReceiver must later remove. Tab
 * labels and icons come from a cached JSON array: the icons are downloaded and built into
 * selected/unselected drawables. A floating packet ad is described by JSON in preferences and
 * loaded with Glide; its view joins the root layout only once the image is ready.
 */
package com.sylavio.cc.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.LoginActivity;
import com.sylavio.cc.activity.MessageActivity;
import com.sylavio.cc.activity.search.CpCategoryActivity;
import com.sylavio.cc.activity.search.GoodsCategory2Activity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.cache.Cache;
import com.sylavio.cc.api.cache.CacheStore;
import com.sylavio.cc.download.DownloadManager2;
import com.sylavio.cc.download.TaskItem;
import com.sylavio.cc.download.TasksResult;
import com.sylavio.cc.eventbus.BusProvider;
import com.sylavio.cc.eventbus.Event;
import com.sylavio.cc.eventbus.IntPair;
import com.sylavio.cc.fragment.CabbageHomeFragment;
import com.sylavio.cc.fragment.CouponHomeFragment;
import com.sylavio.cc.fragment.WorthHomeFragment;
import com.sylavio.cc.hub.ActionClickListener;
import com.sylavio.cc.util.ActivityUtils;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.UserManager;
import com.sylavio.cc.view.WarnView;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Handles clicks for the tab buttons, the search button and the message badge, all of which
 * bindViews wires to this one listener.
 */
public class MainTabsController implements View.OnClickListener {

	private final MainActivity mainActivity;
	private ImageView homeIconOne;
	private ImageView homeIconThree;
	private ImageView homeIconFour;
	private TextView homeLabelOne;
	private TextView homeLabelThree;
	private TextView homeLabelFour;
	private TextView searchText;
	private View searchContainer;
	private View homeButton;
	private View couponButton;
	private View myButton;
	private View esEntry;
	private WarnView messageWarnView;
	private View mainFrame;
	private FrameLayout rootViews;
	private View packetView;
	private BroadcastReceiver packetReceiver;
	private View tabBarView;
	/**
	 * Stays true while a cache parse and icon download is in progress, so repeated loadTabIcons
	 * calls start nothing new; it is cleared when the download reports back or the JSON fails to
	 * parse.
	 */
	private boolean tabContentLoaded = false;

	public MainTabsController(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * The container argument is only kept as the tab bar view; every other view is looked up on
	 * the activity.
	 */
	public void bindViews(View container){
		rootViews = (FrameLayout) mainActivity.findViewById(R.id.root_views);
		searchContainer = mainActivity.findViewById(R.id.mainSearch);
		searchText = (TextView) mainActivity.findViewById(R.id.mainSearchContent);
		homeButton = mainActivity.findViewById(R.id.homepage_btn);
		couponButton = mainActivity.findViewById(R.id.coupon_btn);
		myButton = mainActivity.findViewById(R.id.myView);
		homeIconOne = (ImageView) mainActivity.findViewById(R.id.home_image1);
		homeIconThree = (ImageView) mainActivity.findViewById(R.id.home_image3);
		homeIconFour = (ImageView) mainActivity.findViewById(R.id.home_image4);
		homeLabelOne = (TextView) mainActivity.findViewById(R.id.home_txt1);
		homeLabelThree = (TextView) mainActivity.findViewById(R.id.home_txt3);
		homeLabelFour = (TextView) mainActivity.findViewById(R.id.home_txt4);
		esEntry = mainActivity.findViewById(R.id.EsView);
		messageWarnView = (WarnView) mainActivity.findViewById(R.id.messageBtn);
		mainFrame = mainActivity.findViewById(R.id.mainframent);
		tabBarView = container;

		messageWarnView.hiddenWarn(true);

		// Each bringChildToFront moves that child to the end of the parent's child list, so the
		// last call is drawn on top. In the isDayliApp branch homeButton is not raised above
		// tabBarView, while in the other branch it is.
		if (PackageUtils.isDayliApp()) {
			ViewGroup parent = (ViewGroup) homeButton.getParent();
			parent.bringChildToFront(tabBarView);
			parent.bringChildToFront(myButton);
		}else{
			ViewGroup parent = (ViewGroup) homeButton.getParent();
			parent.bringChildToFront(tabBarView);
			parent.bringChildToFront(homeButton);
			parent.bringChildToFront(myButton);
		}

		homeButton.setOnClickListener(this);
		couponButton.setOnClickListener(this);
		myButton.setOnClickListener(this);
		messageWarnView.setOnClickListener(this);
		mainActivity.findViewById(R.id.mainSearchBtn).setOnClickListener(this);

		// Any broadcast with this action re-runs showSuspensionAd, which reads the ad JSON from
		// preferences again, so a new value shows up without a tab change.
		packetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				showSuspensionAd();
			}
		};
		mainActivity.registerReceiver(packetReceiver, new IntentFilter("com.sylavio.cc.service.action.PACKET"));

		// This runs last, so homeLabelOne is already bound when loadTabIcons checks it.
		loadTabIcons();
	}

	public void refreshEsBadge() {
		// INVISIBLE rather than GONE keeps the badge's layout space, so the views around it do not
		// shift.
		esEntry.setVisibility(CommerceHelper.getUnreadCount() > 0 ? View.VISIBLE : View.INVISIBLE);
	}


	/**
	 * Does nothing when the cache entry or its content is missing, or when the views are not bound
	 * yet; in those cases tabContentLoaded stays false and a later call can try again.
	 */
	public void loadTabIcons() {
		if (!tabContentLoaded) {
			Cache aboutContent = CacheStore.loadCache(mainActivity, "cache_tab_content", 0L);
			if (aboutContent != null&& aboutContent.getContent()!=null&&homeLabelOne!=null) {
				tabContentLoaded = true;
				try {

					JSONArray docs = new JSONArray(aboutContent.getContent());

					ShareInfo be=null;

					List<TaskItem> items = new ArrayList<TaskItem>();

					// Each entry queues two downloads, keyed by its keyword and by the keyword
					// plus "_press". For example, keyword "我的" yields the keys "我的" and
					// "我的_press". Only the three keywords tested below set a label, but every
					// entry is queued.
					for (int i = 0; i < docs.length(); i++) {

						be = new ShareInfo(docs.optJSONObject(i));

						LogUtils.logDebug("===================="+be);

						if("优惠券".equals(be.keyword)){

							homeLabelOne.setText(be.title);

						}else if("白菜价".equals(be.keyword)){
							homeLabelThree.setText(be.title);
						}else if("我的".equals(be.keyword)){
							homeLabelFour.setText(be.title);
						}

						items.add(new TaskItem(be.keyword, be.pic));
						items.add(new TaskItem(be.keyword + "_press", be.currentPic));
					}


					// The callback builds drawables only when the code is 0 and the activity is
					// still alive; in every case it clears the in-progress flag afterwards.
					DownloadManager2.getInstance().download(mainActivity, items, new TasksResult() {
						@Override
						public void onResult(Map<String, String> result, int code) {

							if (code == 0 && !ActivityUtils.isActivityDead(mainActivity)) {

								String couponOne = result.get("优惠券");

								String couponOnePress = result.get("优惠券_press");


								StateListDrawable couponOneStateListDrawable = new StateListDrawable();
								// The selected state must be added before WILD_CARD.
								// StateListDrawable uses the first state that matches, and a
								// wildcard placed first would hide the pressed image.
								couponOneStateListDrawable.addState(new int[]{android.R.attr.state_selected},
										BitmapDrawable.createFromPath(couponOnePress));
								couponOneStateListDrawable.addState(StateSet.WILD_CARD,
										BitmapDrawable.createFromPath(couponOne));

								homeIconOne.setImageDrawable(couponOneStateListDrawable);

								String couponThree = result.get("白菜价");

								String couponThreePress = result.get("白菜价_press");

								StateListDrawable couponThreeStateListDrawable = new StateListDrawable();
								couponThreeStateListDrawable.addState(new int[]{android.R.attr.state_selected},
										BitmapDrawable.createFromPath(couponThreePress));
								couponThreeStateListDrawable.addState(StateSet.WILD_CARD,
										BitmapDrawable.createFromPath(couponThree));

								homeIconThree.setImageDrawable(couponThreeStateListDrawable);

								String couponFour = result.get("我的");

								String couponFourPress = result.get("我的_press");

								StateListDrawable couponFourStateListDrawable = new StateListDrawable();
								couponFourStateListDrawable.addState(new int[]{android.R.attr.state_selected},
										BitmapDrawable.createFromPath(couponFourPress));
								couponFourStateListDrawable.addState(StateSet.WILD_CARD,
										BitmapDrawable.createFromPath(couponFour));

								homeIconFour.setImageDrawable(couponFourStateListDrawable);

							}
							// The flag is cleared even when the download fails, so the next
							// loadTabIcons call can retry.
							tabContentLoaded = false;

						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					tabContentLoaded = false;

				}
			}
		}
	}

	public void setWarnVisible(int visibility) {
		// Only INVISIBLE hides the warning; VISIBLE and GONE both show it.
		messageWarnView.hiddenWarn(visibility == View.INVISIBLE);
	}

	/**
	 * Selection is matched by fragment TAG strings. The search bar is hidden only on the mine tab.
	 * The mine tab leaves the search text unchanged, and the Worth tab gets the same hint as the
	 * cabbage tab.
	 */
	void updateSelectedTab(String currentTab) {
		homeButton.setSelected(currentTab.equals(CouponHomeFragment.TAG));
		couponButton.setSelected(currentTab.equals(CabbageHomeFragment.TAG));
		myButton.setSelected(currentTab.equals(MineTabController.TAG));
		searchContainer.setVisibility(!MineTabController.TAG.equals(currentTab)?View.VISIBLE:View.GONE);
		if (currentTab.equals(CouponHomeFragment.TAG)) {
			searchText.setText(R.string.main_searchCoupon);
		} else if (currentTab.equals(WorthHomeFragment.TAG)||currentTab.equals(CabbageHomeFragment.TAG)) {
			searchText.setText(R.string.main_searchtxt);
		}
	}

	public void onTabChanged(String currentTab) {
		// Does nothing until the mine overlay has been inflated and bound, which first happens in
		// the myView click branch.
		if (mainActivity.mMyOverLay.isBound()) {
			ViewGroup parent = (ViewGroup) mainFrame.getParent();
			View myOverlayView = mainActivity.mMyOverLay.getRootView();
			if (currentTab.equals(MineTabController.TAG)) {
				parent.bringChildToFront(myOverlayView);
				myOverlayView.setWillNotDraw(false);
			} else {
				parent.bringChildToFront(mainFrame);
				// The overlay stays in the hierarchy but is told it does not draw while another
				// tab is in front.
				myOverlayView.setWillNotDraw(true);
			}
            ActivityUtils.setStatusBarColorRes(mainActivity, !currentTab.equals(MineTabController.TAG) ? R.color.sign_green : R.color.colors_end);
		}
	}


	/**
	 * Hides the ad when the preference is missing, or when its JSON fails to parse or has no
	 * "type" key. Otherwise it reuses or inflates packetView, stores the JSON as a tag on the
	 * button for the click handler, and starts loading "pic".
	 */
	public void showSuspensionAd() {
		String packetString = ConfigValues.getPrefs().getString("suspensionAd", null);
		if (packetString == null) {
			hideSuspensionAd();
		} else {
			JSONObject packetJson;
			try {
				packetJson = (JSONObject) new JSONTokener(packetString).nextValue();
				if (packetJson == null || !packetJson.has("type")) {
					hideSuspensionAd();
					return;
				}
			} catch (JSONException e) {
				hideSuspensionAd();
				return;
			}
			if (packetView == null) {
				packetView = LayoutInflater.from(mainActivity).inflate(R.layout.layout_packet, null);
			}
			ImageView ivPacket = (ImageView) packetView.findViewById(R.id.packet_btn);
			ImageView ivClose = (ImageView) packetView.findViewById(R.id.packet_close);
			ivClose.setImageResource(R.mipmap.red2);
			ivPacket.setTag(R.id.packet_key_id, packetJson);
			DrawableTypeRequest<String> request = Glide.with(mainActivity).load(packetJson.optString("pic"));
			request.listener(new RequestListener<String, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					// Skips adding the view if the activity is finishing, the mine tab is showing,
					// or hideSuspensionAd has run since the load began and nulled packetView.
					if (mainActivity.isFinishing() || MineTabController.TAG.equals(mainActivity.getCurrentTab()) || packetView == null || rootViews == null) {
						return false;
					}
					// If the view is not attached yet, it is added at the bottom-right with 15dp
					// and 80dp margins. If it is attached but not the last child, it is raised to
					// the top.
					int idx = rootViews.indexOfChild(packetView);
					if (idx == -1) {
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
						lp.rightMargin = CommerceHelper.dipToPx(mainActivity, 15);
						lp.bottomMargin = CommerceHelper.dipToPx(mainActivity, 80);
						rootViews.addView(packetView, lp);
					} else if (idx != rootViews.getChildCount() - 1) {
						rootViews.bringChildToFront(packetView);
					}
					// Returning false lets Glide still set the drawable into ivPacket.
					return false;
				}
			});
			request.into(ivPacket);

			ivPacket.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(v.getContext(), "27packet_open");
					new ActionClickListener(null).onClick(v);
				}
			});
			ivClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(v.getContext(), "27packet_close");
					// Storing null removes the key, so later broadcasts and tab taps find no ad
					// and hide it until a new value is saved.
					ConfigValues.getPrefs().edit().putString("suspensionAd", null).apply();
					hideSuspensionAd();
				}
			});
		}
	}

	/**
	 * Nulling packetView makes the next show inflate a fresh layout and makes any pending image
	 * callback skip adding the old one.
	 */
	public void hideSuspensionAd() {
		if (packetView != null) {
			rootViews.removeView(packetView);
			packetView = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mainSearchBtn: {
				// Which search page opens depends on the selected tab. The coupon tab and the
				// fallback case open the same activity but log different analytics events.
				if (homeButton.isSelected()) {
					MobclickAgent.onEvent(mainActivity, "26searchbutton");
					Intent searchpage = new Intent(mainActivity, CpCategoryActivity.class);
					mainActivity.startActivity(searchpage);
				} else if (couponButton.isSelected()) {
					MobclickAgent.onEvent(mainActivity, "26b_dlsearch2");
					mainActivity.startActivity(new Intent(mainActivity, GoodsCategory2Activity.class));

				} else {
					MobclickAgent.onEvent(mainActivity, "26b_dlsearch");
					mainActivity.startActivity(new Intent(mainActivity, GoodsCategory2Activity.class));
				}
				break;
			}
			case R.id.messageBtn: {
				MobclickAgent.onEvent(mainActivity, "26message");
				if (ApiClient.currentUser!=null){
					// The unread count is reset before the message page opens; the page is
					// launched through LoginActivity.loginTo with request code 101.
					ApiClient.currentUser.newNum=0;
				}
				Intent intent =new Intent(mainActivity, MessageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				LoginActivity.loginTo(mainActivity, 101, intent);
				break;
			}
			case R.id.homepage_btn: //优惠券首页
				MobclickAgent.onEvent(mainActivity, "26tab_homepage");
				mainActivity.setSelectTab(CouponHomeFragment.TAG);
				// After the tab switch the ad is shown again, and a bus event tells subscribers
				// which tab was picked.
				showSuspensionAd();
				BusProvider.getBus().post(new IntPair(Event.TYPE_SCROLLBANNER, Event.SELECT_HOMECOUPON));
				break;
			case R.id.coupon_btn: //白菜价
				MobclickAgent.onEvent(mainActivity, "26tab_coupon");
				mainActivity.setSelectTab(CabbageHomeFragment.TAG);
				showSuspensionAd();
				BusProvider.getBus().post(new IntPair(Event.TYPE_SCROLLBANNER, Event.SELECT_CabbagePrice));
				break;
			case R.id.myView: //我的优惠
				// The ad is hidden first, because onResourceReady also refuses to show it on the
				// mine tab.
				hideSuspensionAd();
				// A ViewStub can inflate only once, so isBound guards it. The first tap inflates
				// the member center and binds the overlay; later taps reuse it.
				if (!mainActivity.mMyOverLay.isBound()) {
					ViewStub memberCenterStub = (ViewStub) mainActivity.findViewById(R.id.member_center_stub);
					View view = memberCenterStub.inflate();
					mainActivity.mMyOverLay.bindViews(view);
				}
				// User info is refreshed before the tab is selected, so the overlay shows current
				// data when it comes to the front.
				UserManager.refreshUserInfo();
				mainActivity.mMyOverLay.refreshUserInfo();
				MobclickAgent.onEvent(mainActivity, "26tab_my");
				mainActivity.setSelectTab(MineTabController.TAG);
				BusProvider.getBus().post(new IntPair(Event.TYPE_SCROLLBANNER, Event.SELECT_MYPAGE));
				break;
		}


	}

	/**
	 * Must be called once, after bindViews; unregistering a receiver that is not registered makes
	 * Android throw IllegalArgumentException.
	 */
	public void unregisterPacketReceiver() {
		mainActivity.unregisterReceiver(packetReceiver);
	}
}
