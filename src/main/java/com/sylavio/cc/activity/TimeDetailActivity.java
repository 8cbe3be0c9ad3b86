/*
 * Shows one time-limited activity: its picture, web detail page, seller, start or end time, counts
 * and a join button that leads into sharing. The activity comes either as a parcel in the
 * launching intent or is fetched by id through viewActivity(), and each path ends in
 * showProfile(), which redraws every view from the shared item field. Tapping the join or
 * action-bar button opens a bottom share dialog, and a share-success callback runs
 * JoinActivityTask to apply for the activity. That task then updates item locally and opens the
 * address screen.
 */
package com.sylavio.cc.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.cc.MyApp;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.BaseShareActivity;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiUrls;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.ResponseCallback;
import com.sylavio.cc.model.ActivityBean;
import com.sylavio.cc.util.Constants;
import com.sylavio.cc.util.CustomWebViewDownloadListener;
import com.sylavio.cc.util.TimeUtils;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sylavio.cc.util.OpenBrowserWebViewClient;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class TimeDetailActivity extends BaseShareActivity implements View.OnClickListener {

	/**
	 * Current activity shown on screen; replaced by a parcel, a fetch or the join task, and always
	 * redrawn through showProfile().
	 */
	private ActivityBean item;

	/**
	 * Id used to fetch details; taken from the intent, or from item when the intent carries no id.
	 */
	private String activity_id;

	private ImageView photo;

	private TextView total_num;

	private TextView rank_list;

	private TextView title;

	private TextView join_btn;

	private WebView wView;

	private TextView end_date;

	private TextView seller_title;
	private ImageView seller_logo;
	private View seller_arrow;

	private TextView time_label;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Parcelable parcelableItem = intent.getParcelableExtra("item");
		if (parcelableItem instanceof ActivityBean) {
			item = (ActivityBean) parcelableItem;
		}
		activity_id = intent.getStringExtra("activity_id");
		if (item == null && TextUtils.isEmpty(activity_id)) {
			finish();
		}
		if (TextUtils.isEmpty(activity_id) && item != null) {
			activity_id = item.activityId;
		}
		setContentView(R.layout.activity_time_detail);
		setTitle("活动详情");

		title = (TextView) findViewById(R.id.title);

		end_date = (TextView) findViewById(R.id.end_date);

		total_num = (TextView) findViewById(R.id.total_num);

		seller_title = (TextView) findViewById(R.id.seller_title);
		seller_title.setVisibility(View.GONE);

		seller_logo = (ImageView) findViewById(R.id.seller_logo);
		seller_logo.setVisibility(View.GONE);

		time_label = (TextView) findViewById(R.id.time_label);

		findViewById(R.id.seller).setOnClickListener(this);

		seller_arrow = findViewById(R.id.seller_arrow);

		photo = (ImageView) findViewById(R.id.photo);
		// Keeps a 750:418 aspect ratio at full screen width, e.g. width 1080 gives 418 * 1080 /
		// 750 = 601 px with integer division.
		photo.getLayoutParams().height = 418 * ScreenUtils.getScreenWidth() / 750;
		photo.requestLayout();

		join_btn = (TextView) findViewById(R.id.join_btn);
		join_btn.setOnClickListener(this);

		rank_list = (TextView) findViewById(R.id.rank_list);
		rank_list.setOnClickListener(this);

		wView = (WebView) findViewById(R.id.web);

		// 跳转链接用系统浏览器打开
		wView.setWebViewClient(new OpenBrowserWebViewClient(false));
		wView.setDownloadListener(new CustomWebViewDownloadListener(this));

		// Draws the parcel at once if one arrived, then refreshes it from the server, so stale
		// parcel data is soon overwritten.
		showProfile();

		viewActivity();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Parcelable item = intent.getParcelableExtra("item");
		String activity_id = intent.getStringExtra("activity_id");
		// A parcel replaces the item and is drawn without a server call; only an id-only intent
		// triggers a fetch.
		if (item instanceof ActivityBean) {
			this.item = (ActivityBean) item;
			this.activity_id = this.item.activityId;
			showProfile();
		} else if (!TextUtils.isEmpty(activity_id)) {
			this.activity_id = activity_id;
			viewActivity();
		}
	}

	private void viewActivity() {
		// With no id there is nothing to fetch, so the current views are left as they are.
		if (!TextUtils.isEmpty(activity_id)) {
			CustomRequestParams params = new CustomRequestParams();
			params.put("activity_id", activity_id);
			// Always requests activity_type "1" for this screen.
			params.put("activity_type", "1");

			ApiClient.request(ApiUrls.ACTIVITY_DETAIL, params, new ResponseCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					ActivityBean item = new ActivityBean(json);
					// A response whose parsed activityId is empty is ignored, so a bad reply never
					// blanks a valid item.
					if (item != null && !TextUtils.isEmpty(item.activityId)) {
						TimeDetailActivity.this.item = item;
						activity_id = item.activityId;
						showProfile();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionbar_right:
		case R.id.join_btn:
			// 分享
			if (item != null && item.share != null && !TextUtils.isEmpty(item.share.url)) {
				if (UserManager.isLoggedIn()) {
					// Spaces are stripped only for the check, so the uid is appended once even if
					// the stored url has spaces around "share_uid=".
					if (!item.share.url.replace(" ", "").contains("share_uid=")) {
						item.share.url += "&share_uid=" + ApiClient.currentUser.uid;
					}
					showShareDialog();
				} else {
					UserManager.login(this);
				}
			} else {
				finish();
			}
			break;
		case R.id.seller:
			if (item != null && item.seller != null && !TextUtils.isEmpty(item.seller.url)) {
				Intent intent = new Intent(this, WebRedirectActivity.class);
				intent.putExtra("title", "商家主页");
				intent.putExtra("url", item.seller.url);
				startActivity(intent);
			}
			break;
		case R.id.rank_list:
			if (item == null) {
				break;
			}
			Intent intent = new Intent(this, OrderActivity.class);
			// REORDER_TO_FRONT brings an existing OrderActivity forward instead of stacking a new
			// one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("activity_id", item.activityId)
					.putExtra("end_date", item.endDate).putExtra("total_num", item.totalNum).putExtra("isLogin", false);
			// isLogin is true only for a logged-in user with a nonzero applyTime, meaning this
			// user has joined.
			if (UserManager.isLoggedIn() && item != null && item.applyTime != 0) {
				intent.putExtra("isLogin", true);
			} else {
				intent.putExtra("isLogin", false);
			}
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void showProfile() {
		if (item != null) {

			// Times are compared in seconds: started once now reaches startDate, ended only once
			// now is strictly past endDate.
			boolean isStart = System.currentTimeMillis() / 1000 >= TimeUtils.toSeconds(item.startDate) ? true : false;
			boolean isEnd = System.currentTimeMillis() / 1000 > TimeUtils.toSeconds(item.endDate) ? true : false;
			ImageLoader.getInstance();
			// showPic is preferred; picUrl is used only when showPic is empty.
			if (!TextUtils.isEmpty(item.showPic)) {
				ImageLoader.getInstance().displayImage(item.showPic, photo,
						ImageLoaderUtils.createDisplayOptions(R.mipmap.resqure_750_420, false));
			} else {
				ImageLoader.getInstance().displayImage(item.picUrl, photo,
						ImageLoaderUtils.createDisplayOptions(R.mipmap.resqure_750_420, false));
			}

			wView.loadUrl(item.detailUrl);
			title.setText(item.title);

			// A seller logo replaces the text title; only one of the two is made visible.
			if (TextUtils.isEmpty(item.seller.logoUrl)) {
				seller_title.setVisibility(View.VISIBLE);
				seller_title.setText(item.seller.title);
			} else {
				seller_logo.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(item.seller.logoUrl, seller_logo,
						ImageLoaderUtils.createDisplayOptions(0, false));
			}
			if (TextUtils.isEmpty(item.seller.url)) {
				seller_arrow.setVisibility(View.GONE);
			} else {
				seller_arrow.setVisibility(View.VISIBLE);
			}

			// Three states: not started shows the start date, finished flag "1" or past end shows
			// the end date with an empty label, otherwise the time remaining.
			if (!isStart) {
				time_label.setText("开始日期");
				end_date.setText(TimeUtils.formatSecondsWithPattern("MM月dd日", item.startDate));
			} else if ("1".equals(item.finish) || isEnd) {
				end_date.setText(TimeUtils.formatSecondsWithPattern("已于MM月dd日结束", item.endDate));
				time_label.setText("");
			} else {
				time_label.setText("距离结束");
				end_date.setText(TimeUtils.formatRemaining(item.endDate));
			}

			// The spaces only push the participant count to the right; span offsets below depend
			// on this exact text.
			String pre_str = "提供 " + item.totalNum + " 份" + "             参与人数：";
			SpannableString str = new SpannableString(pre_str + item.joinNum + " 人");
			// Index 3 is just after "提供 ", so with totalNum 20 the span covers indices 3 to 5, the
			// digits "20".
			str.setSpan(new ForegroundColorSpan(Color.rgb(0x2A, 0xBB, 0xB4)), 3, 3 + String.valueOf(item.totalNum)
					.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			str.setSpan(new AbsoluteSizeSpan(ScreenUtils.dpToPx(18)), 3,
					3 + String.valueOf(item.totalNum).length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// The participant span starts right after pre_str and runs the length of joinNum's
			// digits, leaving " 人" unstyled.
			str.setSpan(new ForegroundColorSpan(Color.rgb(0xFE, 0x92, 0x01)), pre_str.length(),
					pre_str.length() + String.valueOf(item.joinNum).length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			total_num.setText(str);

			// Not started disables the button; ended disables it; an open activity keeps it
			// enabled, and its label shows whether this user has joined.
			if (!isStart) {
				join_btn.setEnabled(false);
				join_btn.setText("期待");

			} else {
				if ("1".equals(item.finish) || isEnd) {
					join_btn.setEnabled(false);
					join_btn.setText("已结束");
				} else {
					if (isJoin()) {
						join_btn.setEnabled(true);
						join_btn.setText("已参与");
					} else {
						join_btn.setEnabled(true);
						join_btn.setText("马上抢");
					}
				}
			}
			// The winners list is hidden only before the start.
			if (isStart) {
				rank_list.setVisibility(View.VISIBLE);
			} else {
				rank_list.setVisibility(View.GONE);
			}
			if (isJoin()) {
				rank_list.setText("查看是否中奖");
			} else {
				rank_list.setText("中奖名单");
			}
			// The share icon appears only while the activity is open and has share data; it is
			// never removed here on a later redraw.
			if (item.share != null && isStart && !isEnd) {
				setRight(R.drawable.actionbar_share, this);
			}

		}

	}

	/**
	 * applyTime is in epoch seconds. Any positive value means the current user has joined.
	 */
	private boolean isJoin() {
		return item != null && item.applyTime > 0;
	}

	/**
	 * Holds the last share dialog so showShareDialog() can avoid opening a second one.
	 */
	AlertDialog dialog = null;

	/**
	 * 活动分享
	 */
	protected View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(final View view) {
			// Cancel just closes the dialog; every other button first loads the share picture.
			if (view.getId() == R.id.dialog_cancel) {
				dismissShareDialog();
				return;
			}
			// Without a share picture the tap does nothing, because the share is only sent once a
			// bitmap is loaded.
			if (item.share != null && !TextUtils.isEmpty(item.share.pic)) {
				ImageLoader.getInstance().loadImage(item.share.pic, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View loadedView, Bitmap bitmap) {
						dismissShareDialog();
						String title = item.share.title;
						String url = item.share.url;
						// Both targets send the same title, url and bitmap; the last share2Wx
						// argument is true only for share_circle.
						switch (view.getId()) {
						case R.id.share_circle:
							// Logs an analytics event before sharing.
							MobclickAgent.onEvent(MyApp.getContext(), "26free_share_circle");
							share2Wx(title, null, url, bitmap, true);
							break;
						case R.id.share_wx:
							MobclickAgent.onEvent(MyApp.getContext(), "26free_share_wx");
							share2Wx(title, null, url, bitmap, false);
							break;
						default:
							break;
						}
					}
				});
			}

		}
	};

	protected void showShareDialog() {
		// A new dialog is built only when none is showing, so repeated taps cannot stack dialogs.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL).create();
			dialog.setCanceledOnTouchOutside(true);
			View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_share_2, null);
			contentView.findViewById(R.id.dialog_cancel).setOnClickListener(listener);
			contentView.findViewById(R.id.share_circle).setOnClickListener(listener);
			contentView.findViewById(R.id.share_wx).setOnClickListener(listener);
			TextView fund_txt = (TextView) contentView.findViewById(R.id.fund_txt);
			// Shows the user's fund count, or 0 when no user is loaded.
			if (ApiClient.currentUser != null) {
				fund_txt.setText("你上次分享累计票数" + ApiClient.currentUser.fund + "票，会累加到本次");
			} else {
				fund_txt.setText("你上次分享累计票数0票，会累加到本次");
			}

			dialog.getWindow().setWindowAnimations(R.style.sheetstyle);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.show();
			// Content is set after show(), so AlertDialog's own layout, installed on the first
			// show, does not replace it; the width fills the screen.
			dialog.setContentView(contentView,
					new android.view.ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void dismissShareDialog() {
		dialog.dismiss();
	}

	/**
	 * Applies for the activity off the main thread; a ToastException ends it with false and keeps
	 * the exception's message for the toast.
	 */
	private class JoinActivityTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Fallback text, used only if no ToastException message replaces it.
		 */
		private String errorMessage = "异常";

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				ApiClient.applyActivity(item.activityId, null);
			} catch (ToastException e) {
				e.printStackTrace();
				errorMessage = e.getMessage();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result.booleanValue()) {
				ToastUtils.showToastAtCenter(errorMessage);
			} else {
				// Even after a successful call, a logged-out user is sent to login rather than
				// updated locally.
				if (!UserManager.isLoggedIn()) {
					UserManager.login(TimeDetailActivity.this);
				} else {
					// Only the first join updates local state. It resets the ticket count, stamps
					// applyTime in seconds to match isJoin(), adds one participant, refreshes the
					// views and then opens the address screen.
					if (!isJoin()) {
						ApiClient.currentUser.fund = 0;
						item.applyTime = System.currentTimeMillis() / 1000;
						item.joinNum++;
						showProfile();
						Intent intent = new Intent(TimeDetailActivity.this, AddressActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	protected void onWxCommonSuccessCallback() {
		super.onWxCommonSuccessCallback();
		// Runs on the shared thread pool so it does not wait behind other tasks on AsyncTask's
		// default serial executor.
		new JoinActivityTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login result reloads details, so user-specific fields such as
		// applyTime are refetched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constants.ACTIVITYOPENREQUESTCODE.LOGINCODE:
				viewActivity();
				break;
			default:
				break;
			}
		}
	}
}
