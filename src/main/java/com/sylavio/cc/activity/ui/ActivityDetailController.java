/*
 * Drives the detail screen for one activity: it resolves the activity from the intent, a new
 * intent or saved state, shows any cached ActivityBean at once, then fetches a fresh copy from
 * activity/viewActivity and binds it again. bindActivity copies the host's bean into the views and
 * may run many times, using the views' selected flags so the photo and web page load once per
 * bean. The join button goes through login, a click throttle and performJoin into
 * ActivityActionTask. The task's results update the bean locally, open follow-up screens, or send
 * the user to bind a phone and then retry. Scrolling fades the action bar in over the first half
 * of the photo.
 */
package com.sylavio.cc.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.BindPhoneActivity;
import com.sylavio.cc.activity.CardActivity;
import com.sylavio.cc.activity.DetailActivity;
import com.sylavio.cc.activity.ProductListActivity;
import com.sylavio.cc.activity.ui.controller.BaseUIController;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.adapter.DailyAdapter;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.Modules;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.eventbus.BusProvider;
import com.sylavio.cc.hub.CustomWebViewDownloadListener;
import com.sylavio.cc.hub.OnScrollListener;
import com.sylavio.cc.hub.OpenBrowserWebViewClient;
import com.sylavio.cc.hub.RetryJSObject;
import com.sylavio.cc.model.ActivityBean;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.model.JoinResultBean;
import com.sylavio.cc.model.ShareInfo;
import com.sylavio.cc.model.enums.EsGroup;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.Constants;
import com.sylavio.cc.util.DailyRecordUtils;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.util.TimeUtils;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.UserManager;
import com.sylavio.cc.view.ElasticityScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

public class ActivityDetailController extends BaseUIController implements
		android.view.View.OnClickListener, ViewTreeObserver.OnPreDrawListener {
	/**
	 * Host screen that holds the current ActivityBean and activity id; the controller reads and
	 * writes both through its getters and setters instead of keeping its own copy.
	 */
	private final DetailActivity detailActivity;
	/**
	 * Category taken from the intent or restored state and written back in onSaveInstanceState.
	 */
	private String category = null;

	public ActivityDetailController(DetailActivity activity) {
		super(activity);
		this.detailActivity = activity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can rebuild the screen from the bundle when it is recreated without
		// intent extras.
		outState.putString("activity_id", detailActivity.getActivity_id());
		outState.putParcelable("item", detailActivity.getItem());
		outState.putString("category", category);
	}
	/**
	 * Reuses the screen for a new activity: a full bean is bound at once, while a bare id triggers
	 * a fetch. Clearing the selected flags on the photo and web view lets bindActivity load the
	 * new image and page instead of keeping the old ones.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		detailActivity.setIntent(intent);
		Parcelable item = intent.getParcelableExtra("item");
		String activity_id = intent.getStringExtra("activity_id");
		if (item instanceof ActivityBean) {
			ActivityBean activityBean = (ActivityBean) item;
			photoView.setSelected(false);
			webView.setSelected(false);
			detailActivity.setItem(activityBean);
			detailActivity.setActivity_id(activityBean.activityId);
			bindActivity();
		}else if(!TextUtils.isEmpty(activity_id)){
			photoView.setSelected(false);
			webView.setSelected(false);
			detailActivity.setActivity_id(activity_id);
			fetchActivity();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = detailActivity.getIntent();
		Parcelable item = intent.getParcelableExtra("item");
		category = intent.getStringExtra("category");
		ActivityBean activityBean = null;
		// A parcelable of any other type is ignored, so only the id extra can then identify the
		// activity.
		if (item instanceof ActivityBean) {
			activityBean = (ActivityBean) item;
			detailActivity.setItem(activityBean);
		}
		String activity_id = intent.getStringExtra("activity_id");
		/**设置activity ID*/
		detailActivity.setActivity_id(activity_id);
		// Saved state is used only when the intent supplied neither an id nor a bean, so intent
		// extras take precedence over the bundle.
		if (savedInstanceState != null && TextUtils.isEmpty(activity_id)&& activityBean == null) {
			activity_id = savedInstanceState.getString("activity_id");
			detailActivity.setActivity_id(activity_id);
			activityBean = savedInstanceState.getParcelable("item");
			detailActivity.setItem(activityBean);
			category = savedInstanceState.getString("category");
		}

		// With neither a bean nor an id there is nothing to show or fetch, so the screen closes
		// without inflating its layout.
		if (activityBean == null && TextUtils.isEmpty(activity_id)) {
			finishActivity();
		} else {
			// A bean without an id fills in the id from its activityId, so fetchActivity and the
			// join flow have an id to send.
			if (TextUtils.isEmpty(activity_id) && activityBean != null) {
				activity_id = activityBean.activityId;
				detailActivity.setActivity_id(activity_id);
			}
			detailActivity.setContentView(R.layout.activity_detail, true);
			initViews();
			initWebView();
			// The cached bean is shown at once and a fresh copy is requested; the response calls
			// bindActivity again.
			bindActivity();
			fetchActivity();
			// Colour 0 is fully transparent, so the title stays hidden until scrolling fades it
			// in.
			detailTitleView.setTextColor(0);
			detailActivity.getWindow().getDecorView().getViewTreeObserver()
					.addOnPreDrawListener(this);
			// The dialog is created after the first bindActivity, so it is dismissed by a later
			// bind, normally the one triggered by the fetch response.
			progressDialog = ProgressDialog.show(detailActivity, "", "", true, null,
					detailActivity.getResources().getColor(R.color.appbg));
			BusProvider.getBus().register(this);
		}
	}

	private TextView titleView, endDateView, remainNumView, joinButton,
			detailTitleView;

	private ImageView photoView, rightImageView, secondImageView;

	private View upTagView, actionBarView, joinInfoView;

	private ListView dailyList;

	private WebView webView;

	private ElasticityScrollView scrollView;

	/**
	 * Half the photo height, refreshed on every pre-draw pass; it is the scroll distance at which
	 * the action bar becomes fully opaque.
	 */
	private int photoHalfHeight = 0;

	/**
	 * Must run after initViews, because webView is looked up there. JavaScript is enabled so the
	 * page can call the RetryJSObject exposed under the name WebViewLoad.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView.setWebViewClient(new OpenBrowserWebViewClient(false));
		webView.setDownloadListener(new CustomWebViewDownloadListener(detailActivity));
   	 	webView.getSettings().setJavaScriptEnabled(true);
	    webView.addJavascriptInterface(new RetryJSObject(webView), "WebViewLoad");
	}

	private void initViews() {
		webView = (WebView) findView(R.id.web);
		upTagView = findView(R.id.upTagView);
		actionBarView = findView(R.id.detailActionBar);
		joinInfoView = findView(R.id.join_infor);

		detailTitleView = (TextView) findView(R.id.detail_title);
		detailTitleView.setText("活动详情");

		titleView = (TextView) findView(R.id.title);
		endDateView = (TextView) findView(R.id.end_date);
		remainNumView = (TextView) findView(R.id.remain_num);
		joinButton = (TextView) findView(R.id.join_btn);
		joinButton.setOnClickListener(this);

		scrollView = (ElasticityScrollView) findView(R.id.scroll);

		photoView = (ImageView) findView(R.id.photo);
		rightImageView = (ImageView) findView(R.id.detail_right);
		secondImageView = (ImageView) findView(R.id.detail_second);
		dailyList = (ListView) findView(R.id.list_daily);

		findView(R.id.detail_left).setOnClickListener(this);

		// Keeps the photo at a 750:418 ratio of the screen width; for a 1080-pixel width, 1080 *
		// 418 / 750 gives 601 with integer division.
		photoView.getLayoutParams().height = ScreenUtils.getScreenWidth() * 418
				/ 750;
		photoView.requestLayout();

		rightImageView.setOnClickListener(this);
		secondImageView.setOnClickListener(this);

		dailyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's DayliBean is stored in the view tag under savemoneyitem; rows without
				// that tag, such as the header and footer added in bindActivity, are ignored.
				DayliBean temp = (DayliBean) view
						.getTag(R.id.savemoneyitem);
				if (temp != null) {
					// Records the click against this activity's id before opening the item.
					ApiClient.recordEventType2(getActivity(), temp.getId(),
							Modules.coupon.toString(), detailActivity.getActivity_id());

					DailyRecordUtils.recordActivityView(temp.activityId);
					
					CommerceHelper.openDailyItem(getActivity(),
							(DayliBean) view.getTag(R.id.savemoneyitem));
				}
			}

		});

		scrollView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(float y) {
				// Opacity grows linearly with scroll distance and is capped at 255; for example, y
				// equal to half of photoHalfHeight gives 127, and any y at or beyond
				// photoHalfHeight gives full opacity.
				int alpha = (int) (y * 1.0 / photoHalfHeight * 255);
				if (alpha > 255) {
					alpha = 255;
				}
				// Joins the alpha hex digits with the RGB hex digits and parses them as one ARGB
				// value; with alpha 255 the bar colour is 0xffffffff (opaque white) and the title
				// colour 0xff3d4245.
				long color = Long.valueOf(Integer.toHexString(alpha)
						+ Integer.toHexString(0xffffff), 16);
				long color2 = Long.valueOf(Integer.toHexString(alpha)
						+ Integer.toHexString(0x3d4245), 16);

				actionBarView.setBackgroundColor((int) color);
				detailTitleView.setTextColor((int) color2);

				// The back-to-top tag appears once the content is scrolled past one and a half
				// screen heights.
				if (y >= ScreenUtils.getScreenHeight() * 1.5) {
					upTagView.setVisibility(View.VISIBLE);
				} else {
					upTagView.setVisibility(View.GONE);
				}
			}

		});

		upTagView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollView.fullScroll(View.FOCUS_UP);
			}

		});
	}

	@Override
	public boolean onPreDraw() {
		photoHalfHeight = photoView.getHeight() / 2;
		return true;
	}

	@Override
	public void onDestroy() {
		detailActivity.getWindow().getDecorView().getViewTreeObserver()
				.removeOnPreDrawListener(this);
		super.onDestroy();
		BusProvider.getBus().unregister(this);
	}

	/**
	 * Requests the activity by id with activity_type 0 and does nothing when the id is empty. A
	 * response whose parsed bean has no activityId is dropped, so a bad reply leaves the shown
	 * data unchanged.
	 */
	private void fetchActivity() {
		String activity_id = detailActivity.getActivity_id();
		if (!TextUtils.isEmpty(activity_id)) {
			CustomRequestParams params = new CustomRequestParams();
			params.put("activity_id", activity_id);
			params.put("activity_type", "0");
			ApiRequest.sendRequest("activity/viewActivity", params,
					new ApiResponseHandler() {

						@Override
						public void onJsonData(JSONObject jsonData) {
							ActivityBean item = new ActivityBean(jsonData);
							if (!TextUtils.isEmpty(item.activityId)) {
								detailActivity.setItem(item);
								detailActivity.setActivity_id(item.activityId);
								bindActivity();
							}
						}
					});
		}
	}

	/**
	 * Copies the current bean into the views. It runs after the cached bean, after each fetch and
	 * after markJoined. The selected flags on the photo and web view mark them as loaded, so later
	 * binds neither reload the image nor reload the page, while text, button state and list are
	 * refreshed each time. A null bean leaves everything as it is.
	 */
	private void bindActivity() {
		ActivityBean item = detailActivity.getItem();
		if (item != null) {
			if (!photoView.isSelected()) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				// showPic is preferred over picUrl; if both are empty the flag stays unset and a
				// later bind tries again.
				if (!TextUtils.isEmpty(item.showPic)) {
					imageLoader.displayImage(item.showPic, photoView, ImageLoaderUtils.createDisplayOptions(R.mipmap.resqure_750_420, false));
					photoView.setSelected(true);
				} else if (!TextUtils.isEmpty(item.picUrl)) {
					imageLoader.displayImage(item.picUrl, photoView, ImageLoaderUtils.createDisplayOptions(R.mipmap.resqure_750_420, false));
					photoView.setSelected(true);
				}
			}
			if (TextUtils.isEmpty(item.detailUrl)) {
				webView.setVisibility(View.GONE);
			} else if (!webView.isSelected()) {
				webView.setSelected(true);
				webView.setVisibility(View.VISIBLE);
				webView.loadUrl(item.detailUrl);
			}
			titleView.setText(item.title);
			endDateView.setText(TimeUtils
					.formatSecondsWithPattern("截止日期：yyyy-MM-dd",
							item.endDate));
			remainNumView.setText(Integer.toString(item.remainNum) + "份");
			// Button state by priority: already applied and signed in, then sold out when finish
			// is "1", otherwise open; only the sold-out case disables the button.
			if (item.applyTime > 0 && ApiClient.accessToken != null) {
				joinButton.setEnabled(true);
				if ("url".equals(item.playType)) {
					joinButton.setText("立即前往");
				} else {
					joinButton.setText("已领取");
				}
			} else if ("1".equals(item.finish)) {
				joinButton.setEnabled(false);
				joinButton.setText("已抢完");
			} else {
				if ("installer".equals(item.playType)) {
					joinButton.setEnabled(true);
					joinButton.setText("立即前往");
				} else if ("download".equals(item.playType)) {
					joinButton.setEnabled(true);
					joinButton.setText("立即前往");
				} else {
					joinButton.setEnabled(true);
					joinButton.setText("立即前往");
				}
			}

			// The button tag marks that the margin was applied, so it is shifted only once.
			// joinInfoView.getWidth() is 0 if that view has not been laid out yet, so the shift
			// waits for a later bind.
			if (!TextUtils.isEmpty(item.playType) && "download".equals(item.playType) && joinButton.getTag() ==null
					&& joinInfoView.getWidth() > 0) {
				joinButton.setTag("tag");
				RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) joinButton.getLayoutParams();
				layoutParams.setMargins(joinInfoView.getWidth(), 0, 0, 0);
				joinButton.setLayoutParams(layoutParams);
			}
			
			if (item.dailyList.isEmpty()) {
				dailyList.setVisibility(View.GONE);
			} else {
				dailyList.setVisibility(View.VISIBLE);
				// The footer count serves as a marker that header and footer were already added,
				// so repeated binds don't stack them; the adapter is replaced on every bind.
				if (dailyList.getFooterViewsCount() == 0) {
					TextView headerView = new TextView(getActivity());
					headerView.setText(Html.fromHtml("<font color='#343434'><strong>可用商品</strong></font>"));
					headerView.setTextSize(16);
					headerView.setGravity(Gravity.CENTER_VERTICAL);
					headerView.setBackgroundColor(Color.WHITE);
					headerView.setTextColor(getActivity().getResources().getColor(R.color.common_grey));
					headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,CommerceHelper.dipToPx(getActivity(), 44)));
					headerView.setPadding(CommerceHelper.dipToPx(getActivity(), 15), 0, 0, 0);
					dailyList.addHeaderView(headerView);

					TextView footerView = new TextView(getActivity());
					footerView.setText("查看更多商品");
					footerView.setTextSize(16);
					footerView.setBackgroundColor(Color.WHITE);
					footerView.setTextColor(getActivity().getResources().getColor(R.color.common_grey));
					footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,CommerceHelper.dipToPx(getActivity(), 44)));
					footerView.setGravity(Gravity.CENTER);

					dailyList.addFooterView(footerView);
					footerView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(detailActivity,ProductListActivity.class);
							// Uses the screen's id and falls back to the bean's activityId when
							// the id is empty.
							intent.putExtra("activity_id", TextUtils.isEmpty(detailActivity.getActivity_id()) ?detailActivity.getItem().activityId : detailActivity.getActivity_id());
							detailActivity.startActivity(intent);
						}
					});
				}

				dailyList.setAdapter(new DailyAdapter(detailActivity, item.dailyList));
			}

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) secondImageView
					.getLayoutParams();

			// Without share data the share icon is hidden and the second icon moves to the right
			// edge; passing 0 as the anchor removes the opposite rule, so the two rules don't
			// apply together.
			if (item.share == null) {
				rightImageView.setVisibility(View.GONE);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
			} else {
				rightImageView.setVisibility(View.VISIBLE);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				layoutParams.addRule(RelativeLayout.LEFT_OF,
						rightImageView.getId());
			}

			secondImageView.setLayoutParams(layoutParams);

			// Dismisses the loading dialog once a bean has been bound.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} 
	}

	/**
	 * Starts action 4 to ask the server how the user can join; if the thread pool refuses the
	 * task, the user is asked to try again.
	 */
	private void queryJoinResult() {
		try {
			new ActivityActionTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, 4);
		}catch(RejectedExecutionException e){
			ToastUtils.showToastAtCenter("再试一次");
		}
	}

	/**
	 * Applies the join locally at most once per bean: the applyTime check of 0 stops repeated
	 * calls from counting twice. It stamps the time in seconds, adjusts the counts, binds again,
	 * returns RESULT_OK with the activity id to the caller and posts the id on the bus.
	 */
	private void markJoined() {
		ActivityBean item = detailActivity.getItem();
		if (item != null && item.applyTime == 0) {
			item.applyTime = System.currentTimeMillis() / 1000;
			item.joinNum += 1;
			item.remainNum -= 1;
			bindActivity();
			Intent data = new Intent();
			data.putExtra("activity_id", item.activityId);
			detailActivity.setResult(Activity.RESULT_OK, data);
			BusProvider.getBus().post(item.activityId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_left:
			finishActivity();
			break;

		// Opens customer service, passing the bean's share content and title when share data
		// exists and null otherwise.
		case R.id.detail_second:
			ActivityBean item = detailActivity.getItem();
			ShareInfo shareInfo = null;
			if(item != null && item.share != null){
				shareInfo = new ShareInfo(item.share.content, item.share.title);
			}
			CommerceHelper.openCustomerService(detailActivity,shareInfo,EsGroup.cou);
			break;
		case R.id.detail_right:
			ActivityBean item1 = detailActivity.getItem();
			// Logs a share statistic and hands the share data and picture to the host before it
			// shows its share dialog.
			if (item1 != null && item1.share != null) {
				ApiClient.saveAnalysis(detailActivity,
						CommerceHelper.createStatRecord("1", item1.activityId,
								"share", "0"));
				detailActivity.setShare(item1.share);
				detailActivity.setSharePic(item1.share.pic);
				detailActivity.showShareDialog();
			}
			break;
		case R.id.join_btn:
			if (!UserManager.isLoggedIn()) {
				// login first; the join continues in onActivityResult
				UserManager.loginForResult(detailActivity, Constants.ACTIVITYOPENREQUESTCODE.LOGINCODE2);
			} else if (CommerceHelper.allowClick()) {
				performJoin();
			} else {
				// Shown when allowClick refuses the tap, which throttles rapid repeated joins.
				ToastUtils.showToastAt("点的太快啦,请休息一下吧!!!", 100, Gravity.CENTER);
			}
			break;
		default:

			break;
		}
	}

	private ProgressDialog progressDialog;

	/**
	 * Chooses the action for the join button. Installer items and items not yet applied query the
	 * join result (action 4). Items already applied apply again at once (action 2). A screen with
	 * neither bean nor id closes after a toast. It also runs after login through onActivityResult.
	 */
	private void performJoin() {
		String activityId = detailActivity.getActivity_id();
		if(activityId != null){
			ApiClient.recordEventType1(detailActivity, activityId, Modules.next.toString(), null);
		}
		ActivityBean item = detailActivity.getItem();
		if (item != null && "installer".equals(item.playType)) {
			queryJoinResult();
		} else if (item != null && item.applyTime > 0) {
			new ActivityActionTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, 2);
		} else if (item == null && TextUtils.isEmpty(detailActivity.getActivity_id())) {
			ToastUtils.showToastAtCenter("当前页错误,请重试");
			finishActivity();
		} else {
			queryJoinResult();
		}
	}

	/**
	 * Starts action 3 to claim the share reward for the current bean.
	 */
	public void share() {
		new ActivityActionTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, 3);
	}

	/**
	 * Starts action 2, which applies with the host's current check code unless the bean is already
	 * applied.
	 */
	public void join() {
		new ActivityActionTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 9099: phone bound, 9881: refresh activity, 9882: logged in
		if (resultCode == Activity.RESULT_OK
				&& requestCode == Constants.ACTIVITYOPENREQUESTCODE.BINDPHONEAC) {
			joinButton.performClick();
		}
		if (resultCode == Activity.RESULT_OK
				&& requestCode == Constants.ACTIVITYOPENREQUESTCODE.LOGINCODE) {
			fetchActivity();
		}
		if (resultCode == Activity.RESULT_OK
				&& requestCode == Constants.ACTIVITYOPENREQUESTCODE.LOGINCODE2) {
			performJoin();
		}
	}

	/**
	 * Runs one server action off the main thread, chosen by the Integer passed to
	 * executeOnExecutor, and handles the outcome on the main thread. Inputs are captured in
	 * onPreExecute and outputs kept in fields, so doInBackground works only on those fields.
	 */
	private class ActivityActionTask extends
			AsyncTask<Integer, Void, Boolean> {

		private ActivityBean item;

		private String checkCode, activityId;

		private JoinResultBean result = null;

		// 2: apply, 3: share reward, 4: query join result
		private int actionType = 1;

		private double shareReward;

		private ToastException error;

		@Override
		protected Boolean doInBackground(Integer... params) {

			actionType = params[0];

			switch (actionType) {
			case 2:
				try {
					// Without a bean there is nothing to apply to, so the task reports failure
					// with no error; handleResult then fetches again, or closes the screen when
					// the id is empty.
					if (this.item == null) {
						return false;
					} else if (this.item.applyTime > 0) {
						result = ApiClient.applyActivity(this.item.activityId,
								null);
					} else {
						result = ApiClient.applyActivity(item.activityId,
								this.checkCode);
					}
				} catch (ToastException e) {
					this.error = e;
					return false;
				}
				break;
			case 3:
				try {
					shareReward = ApiClient.claimShareReward(this.item.activityId);
				} catch (ToastException e) {
					this.error = e;
					return false;
				}
				break;
			case 4:
				try {
					JSONObject jsonObject = ApiClient
							.applyForActivity(
									TextUtils.isEmpty(activityId) ? item.activityId
											: activityId, null);
					result = new JoinResultBean(jsonObject);
				} catch (ToastException e) {
					error = e;
					// Error 20061 counts as success with result left null, which handleResult
					// treats like a download item and asks the host for a check code.
					return e.getErrorCode() == 20061 ? true : false;
				}
				break;
			default:
				break;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Read on the main thread before doInBackground starts, so the bean reference, check
			// code and id are captured before the background work runs.
			item = detailActivity.getItem();
			checkCode = detailActivity.getCheckCodeValue();
			activityId = detailActivity.getActivity_id();
		}

		@Override
		protected void onPostExecute(Boolean result) {

			handleResult(result);
		}

		protected void handleResult(Boolean result) {
			// A closing screen gets no navigation or toasts from a task that outlived it.
			if (detailActivity.isFinishing()) {
				return;
			}
			switch (actionType) {
			case 2:

				// On success the join is applied locally first; then url items open the returned
				// page and download items open CardActivity with the result.
				if (result) {
					markJoined();
					if ("url".equals(this.result.playType) && !TextUtils.isEmpty(this.result.url)) {
						Intent intent = new Intent(detailActivity,
								WebRedirectActivity.class);
						intent.putExtra("title", "参与活动");
						intent.putExtra("url", this.result.url);
						detailActivity.startActivity(intent);
					} else if ("download".equals(this.result.playType)) {
						Intent intent = new Intent(detailActivity, CardActivity.class);
						intent.putExtra("item", this.result);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						detailActivity.startActivity(intent);
					}
				} else {
					// Error 20044 sends the user to bind a phone; a successful binding clicks the
					// join button again through onActivityResult.
					if (error != null && error.getErrorCode() == 20044) {
						Intent intent = new Intent(detailActivity,
								BindPhoneActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						detailActivity.startActivityForResult(intent,
								Constants.ACTIVITYOPENREQUESTCODE.BINDPHONEAC);
					} else if (error != null) {
						ToastUtils.showToastAtCenter(error.getMessage());
					} else {
						if (TextUtils.isEmpty(activityId)) {
							finishActivity();
						} else {
							fetchActivity();
						}
					}
				}

				break;

			case 3:
				if (result) {
					// The coin toast needs both a positive reward from the server and a positive
					// coin value in the share data; otherwise a plain success toast is shown.
					if (shareReward > 0 && item.share.coin > 0) {
						ToastUtils.showToastAtCenter("获得" + item.share.coin
								+ "金币");
					} else {
						ToastUtils.showToastAtCenter("分享成功");
					}
				} else {
					ToastUtils.showToastAtCenter(error.getMessage());
				}
				break;
			case 4:
				if (result) {
					// Installer results need an app name, and the download is handed to
					// CardActivity; when that returns false a toast with the app label is shown,
					// and a missing package is only logged.
					if (this.result != null
							&& "installer".equals(this.result.playType)) {
						if (TextUtils.isEmpty(this.result.appName)) {
							ToastUtils.showToastAtBottom("应用信息为空,请联系客服");
							return;
						}
						boolean downloaded = CardActivity
								.downloadFileByWebview(detailActivity, this.result,
										this.result.url);
						if (!downloaded) {
							try {
								ToastUtils.showToastAtBottom("打开"
										+ PackageUtils.getAppLabel(
												detailActivity.getPackageManager(),
												this.result.appName) + "失败,请手动打开");
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
						}

					} else if (this.result != null
							&& !("download".equals(this.result.playType))) {
						
						if("url".equals(this.result.playType) && this.result.url != null && !"".equals(this.result.url)){
							markJoined();
							WebRedirectActivity.openWebview(detailActivity,
									this.result.url, null);
						}

					} else {
						// Download results, and the 20061 case with no result, ask the host for a
						// check code before the actual apply.
						detailActivity.getCheckCode();
					}
				} else {
					// Same phone-binding redirect for error 20044 as in action 2; any other error
					// is shown as a toast.
					if (error.getErrorCode() == 20044) {
						Intent intent = new Intent(detailActivity,
								BindPhoneActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						detailActivity.startActivityForResult(intent,
								Constants.ACTIVITYOPENREQUESTCODE.BINDPHONEAC);
					} else {
						ToastUtils.showToastAtCenter(error.getMessage());
					}
				}
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}
	}
}
