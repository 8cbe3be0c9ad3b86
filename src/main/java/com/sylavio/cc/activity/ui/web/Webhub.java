/*
 * Wraps a WebView and routes its navigation, title, progress and geolocation events to a
 * WebViewListener. For each URL, shouldOverrideUrlLoading either passes it to handleUrl or, when
 * no new tap started the load, records the page being left in loadTimes. goBackSafely later walks
 * the back-forward list past those recorded pages. Titles go to onGetTitle and, above API 18, are
 * cached in pageTitles so doUpdateVisitedHistory can report them again. Finishing the listener's
 * start URL empties loadTimes, and reset clears the redirect-tracking fields.
 */
package com.sylavio.cc.activity.ui.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.SystemClock;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.sdk.android.callback.CallbackContext;
import com.sylavio.cc.activity.DetailActivity;
import com.sylavio.cc.activity.TimeDetailActivity;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;

public class Webhub {
	private final Activity activity;
	private String currentUrl;
	/**
	 * Hit-test extra seen on the previous override; an equal extra on the next one marks a
	 * redirect rather than a new tap.
	 */
	private String lastExtra;
	/**
	 * Keys are URLs that were left without a user tap, each mapped to lastLoadTime; goBackSafely
	 * reads only the keys.
	 */
	private Map<String, Long> loadTimes = new HashMap<>();
	private Map<String, String> pageTitles = new HashMap<>();
	private long lastLoadTime = 0;
	private boolean backEnabled = true;
	/**
	 * When true, every URL override is cancelled before any tracking happens.
	 */
	private boolean redirectBlocked = false;

	private WebViewClient pageClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			LogUtils.logInfo("redirect url:" + url);

			// Returning true cancels the load, so a null URL or the blocked state leaves the page
			// as it is.
			if(url == null||redirectBlocked)
				return true;

			// pages left without a user tap are remembered so that going back skips them
			WebView.HitTestResult hr = view.getHitTestResult();
			if (android.os.Build.VERSION.SDK_INT <= 18) {
				if(hr == null){
					// On API 18 and lower a null hit-test result means no tap started the load.
					// The key is currentUrl, or the listener's start URL before any override has
					// run.
					loadTimes.put(currentUrl == null ? listener.getLoadUrl() : currentUrl, lastLoadTime);
				}
				else{
					// handleUrl always returns true, so a URL it takes is not loaded here and
					// currentUrl keeps its old value.
					if (handleUrl(url)) {
						return true;
					}
				}
			}
			else{
				// The same extra as the previous override means the tap target did not change, so
				// this load counts as a redirect and the page being left is recorded.
				if (!(lastExtra != null && hr.getExtra() != null && hr.getExtra().equals(lastExtra))) {
					// With no earlier extra, a missing hit result or a missing extra also counts
					// as a load without a tap; otherwise the URL goes to handleUrl.
					if (!(lastExtra==null && hr == null) && !(lastExtra==null && hr.getExtra() == null)) {
						if (handleUrl(url)) {
							return true;
						}
					}
					else{
						loadTimes.put(currentUrl == null ? listener.getLoadUrl() : currentUrl, lastLoadTime);
					}
				}
				else{
					loadTimes.put(currentUrl == null ? listener.getLoadUrl() : currentUrl, lastLoadTime);
				}

				if(hr!=null){
					lastExtra = hr.getExtra();
				}
			}

			// This URL is the one recorded if the next load is not a tap; lastLoadTime comes from
			// SystemClock.currentThreadTimeMillis.
			currentUrl = url;
			lastLoadTime = SystemClock.currentThreadTimeMillis();

			// Network URLs are first offered to CommerceHelper.handleJsonUrl and otherwise loaded
			// in this same view. Other schemes go to requestOpenApp, whose result is returned, so
			// false lets the WebView handle them.
			if (URLUtil.isNetworkUrl(url)) {
				if (handleJumpUrl(url)) {
					return true;
				} else {
					view.loadUrl(url);
					return true;
				}
			}
			else {
				return listener.requestOpenApp(url);
			}
		}

		// opens the jump target of a url either as an app link or in the JD web view
		private boolean handleJumpUrl(String url) {
			return CommerceHelper.handleJsonUrl(activity, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Finishing the listener's start URL empties loadTimes, so skips recorded before it no
			// longer affect goBackSafely.
			if(url.equals(listener.getLoadUrl())){
				loadTimes.clear();
			}

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);

			// Re-reports the title that onReceivedTitle cached for this URL; with nothing cached,
			// nothing is reported.
			if(android.os.Build.VERSION.SDK_INT > 18){
				String title = pageTitles.get(url);
				if(title == null)
					return;

				if(!CommerceHelper.isCurrentPageUrl(view, title))
					listener.onGetTitle(view.getUrl(), title);
			}
		}

	};

	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

			// Titles matched by CommerceHelper.isCurrentPageUrl are not reported, but above API 18 they
			// are still cached.
			if(title != null && !CommerceHelper.isCurrentPageUrl(view, title))
				listener.onGetTitle(view.getUrl(), title);

			if(android.os.Build.VERSION.SDK_INT > 18){
				if(view.getUrl() != null)
					pageTitles.put(view.getUrl(), title);
			}
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// Each button and a dialog cancel invoke the callback once, with retain set to false,
			// so the answer is not remembered for the origin.
			new AlertDialog.Builder(activity)
					.setMessage(origin)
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
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							callback.invoke(origin, false, false);
						}
					})
					.show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			listener.onLoadProgress(view, newProgress);
			super.onProgressChanged(view, newProgress);
		}
	};

	private final WebView webView;
	private WebViewListener listener;

	public interface WebViewListener{
		Activity getActivity();
		void onLoadProgress(WebView webView, int newProgress);
		Object getJavaScriptObject();
		void onUserClickUrl(String url);
		String getLoadUrl();
		void onGetTitle(String url, String title);
		boolean requestOpenApp(String url);
	}

	/**
	 * The activity comes from the listener, and both clients plus CommerceHelper.setupWebView are
	 * applied right here.
	 */
	Webhub(WebViewListener listener, WebView webView){
		this.listener = listener;
		this.activity = listener.getActivity();
		this.webView = webView;
		setup();
	}

	private void setup(){
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(pageClient);
		CommerceHelper.setupWebView(activity, webView, listener.getJavaScriptObject(), backEnabled);
	}

	/**
	 * Clears the redirect state but keeps loadTimes and pageTitles.
	 */
	void reset(){
		setRedirectBlocked(false);
		currentUrl = null;
		lastLoadTime = 0;
		lastExtra = null;
	}

	/**
	 * Returns false after moving the WebView back and true when it did not move it, leaving the
	 * back press to the caller. Example with history A,B,C,D at index 3: D is the URL on screen
	 * and is skipped. If C is not in loadTimes the view goes back 1. If C is recorded and B is
	 * not, it goes back 2. If B is recorded too, it returns true when the start URL is recorded
	 * and otherwise jumps to index 0.
	 */
	boolean goBackSafely(){
		if(webView.canGoBack()){
			WebBackForwardList list = webView.copyBackForwardList();
			for(int i=list.getCurrentIndex();i>0;i--){
				WebHistoryItem historyItem = list.getItemAtIndex(i);
				String url = historyItem.getUrl();
				if(url != null && !loadTimes.containsKey(url) && !url.equals(webView.getUrl())){
					webView.goBackOrForward(-(list.getCurrentIndex() - i));
					return false;
				}
				else if(i==1){
					if(loadTimes.containsKey(listener.getLoadUrl()))
						return true;
					else {
						webView.goBackOrForward(-list.getCurrentIndex());
						return false;
					}
				}
			}

			for(int i=list.getCurrentIndex() - 1; i>0; i--){
				WebHistoryItem item = list.getItemAtIndex(i);
				
				if(!UrlUtils.isSkippableUrl(item.getUrl())){
					webView.goBackOrForward(-(list.getCurrentIndex() - i));
					return false;
				}
			}
		}
		else
			return true;

		return true;
	}

	public void setRedirectBlocked(boolean isluck) {
		redirectBlocked = isluck;
	}

	/**
	 * backEnabled reaches CommerceHelper.setupWebView only from the constructor, so changing it
	 * later does not reconfigure the WebView.
	 */
	public void setBackEnabled(boolean backEnabled) {
		this.backEnabled = backEnabled;
	}

	public boolean getBackEnabled() {
		return backEnabled;
	}

	/**
	 * Forwards results to the Alibaba SDK CallbackContext together with this WebView.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CallbackContext.onActivityResult(requestCode, resultCode, data, webView);
	}

	private boolean handleUrl(String url) {
		String activity_id = "";
		Intent intent = null;
		if (URLUtil.isNetworkUrl(url)) {
			listener.onUserClickUrl(url);
		} else {
			if (url.startsWith("host://") && url.endsWith("/")) {
				url = url.replace(" ", "");
				url = url.substring(0, url.length() - 1);
			}
			if (url.startsWith("host://activity_id=")) {
				activity_id = url.replace("host://activity_id=", "");
				intent = new Intent(activity, DetailActivity.class);
				intent.putExtra("activity_id", activity_id);
				// REORDER_TO_FRONT brings an existing DetailActivity forward instead of stacking a
				// new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(intent);
			} else if (url.startsWith("host://flashsale_id=")) {
				// Flash-sale IDs use the same "activity_id" extra key but open TimeDetailActivity.
				activity_id = url.replace("host://flashsale_id=", "");
				intent = new Intent(activity, TimeDetailActivity.class);
				intent.putExtra("activity_id", activity_id);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(intent);
			} else if (url.startsWith("host://finish")) {
				activity.finish();
			}
		}
		return true;
	}
}
