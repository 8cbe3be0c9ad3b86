/*
 * Shows a web page in an embedded WebView, using the title and URL passed as intent extras by
 * openEs. onCreate sets up the view, installs a chrome client that updates the action-bar title
 * and asks the user about geolocation requests, and then loads the URL. The activity also acts as
 * the listener for the page's JavaScript bridge. The remaining overrides pause, resume and destroy
 * the WebView in step with the activity's lifecycle.
 */
package com.sylavio.cc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.ShareDialogActivity;
import com.sylavio.cc.hub.JavaScriptObject;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.view.MyWebView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class EsActivity extends ShareDialogActivity implements JavaScriptObject.JavaScriptListener {
	private WebView wView;
	private ViewGroup layContent;
	private TextView title;
	private String loadtitle;
	private String loadurl;
	
	/**
	 * The extra keys "title" and "url" must match the keys initIntent reads back, or the page
	 * opens with a null title and URL.
	 */
	public static void openEs(Context context, String title, String url){
		Intent intent = new Intent(context, EsActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_es, true);
		// initIntent has to run before the last two lines of onCreate, which use loadtitle and
		// loadurl.
		initIntent();
		layContent = (ViewGroup) findViewById(R.id.myrootview);
		wView = (MyWebView) findViewById(R.id.webview);
		title = (TextView) findViewById(R.id.actionbar_title);

		// The JavaScriptObject is given this activity as its JavaScriptListener, so calls from
		// page scripts arrive at the listener methods at the end of this class.
		CommerceHelper.setupWebView(this, wView, new JavaScriptObject(this),
				false);
		WebChromeClient chromeClient = new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String Title) {
				super.onReceivedTitle(view, Title);
				// A page title is skipped when CommerceHelper.isCurrentPageUrl treats it as the
				// page's URL, so in that case the bar keeps the title it already shows.
				if (Title != null && !CommerceHelper.isCurrentPageUrl(view, Title)) {
					title.setText(Title);
				}
			}
			
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				// Asks the user before granting geolocation to the origin. The false argument means the
				// answer is not retained.
				new AlertDialog.Builder(EsActivity.this)
						.setMessage(origin + " 请求获取您的位置信息")
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						})
						.show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		};
		if (!(wView instanceof WebView)) {
			wView.setWebChromeClient(chromeClient);
		}else{
			VdsAgent.setWebChromeClient((WebView) wView, chromeClient);
		}
		
		findViewById(R.id.actionbar_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		// The bar shows the title from the intent first, and onReceivedTitle may replace it once
		// the page reports its own title.
		title.setText(loadtitle);
		wView.loadUrl(loadurl);
	}
	
	private void initIntent(){
		final Intent intent = getIntent();
		loadtitle = intent.getStringExtra("title");
		loadurl = intent.getStringExtra("url");
		LogUtils.logInfo("webview url:" + loadurl);
	}


	@Override
	protected void checkCode() {

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (wView != null)
			wView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The WebView is paused only when the activity is finishing, so an ordinary pause leaves
		// it running. onResume, by contrast, resumes it every time.
		if (isFinishing() && wView != null){
			wView.onPause();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// layContent is set in onCreate, so this check skips the cleanup if the layout was never
		// looked up. The WebView is detached from its parent and cleared of child views before it
		// is destroyed.
		if (layContent != null) {
			layContent.removeView(wView);
			wView.removeAllViews();
			wView.destroy();
		}
	}

	@Override
	public Activity getActivity() {
		// The bridge uses this activity as its context.
		return this;
	}

	@Override
	public void getCouponByActivityID(String activityID) {
		
	}

	@Override
	public String getUrl() {
		// Both getters read live values from the WebView, so they rely on onCreate having assigned
		// wView.
		return wView.getUrl();
	}

	@Override
	public String getWebTitle() {
		return wView.getTitle();
	}

	@Override
	public void gotoCenterPageByProductID(String activityID) {
	}

	@Override
	public void gotoRebateAliWebByGoodsId(String goodsID) {
	}

	@Override
	public void justSaveImage(String imageUrl) {
	}

}
