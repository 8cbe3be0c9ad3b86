package com.sylavio.cc.util;

import android.app.Activity;
import android.webkit.DownloadListener;

/**
 * 重写WebView的下载功能
 */
public class CustomWebViewDownloadListener implements DownloadListener {

	private Activity activity;

	public CustomWebViewDownloadListener(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The WebView does not download the file itself. Only the URL is used, and it is handed to
	 * PackageUtils.openUri.
	 */
	@Override
	public void onDownloadStart(String downloadurl, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		LogUtils.logInfo("downurl:" + downloadurl);
		PackageUtils.openUri(activity, downloadurl);
	}

}
