/*
 * Click handler for a share dialog's buttons: it dismisses the dialog, logs a Umeng event for the
 * button and passes the stored title, URL and content to the matching ShareDialogListener method.
 */
package com.sylavio.cc.hub;

import android.view.View;

import com.sylavio.cc.MyApp;
import com.sylavio.cc.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

public class ShareDialogClickListener implements View.OnClickListener {
	private ShareDialogListener shareListener;

	private String shareTitle;
	private String shareUrl;
	private String shareContent;

	public ShareDialogClickListener(ShareDialogListener listener, String shareTitle, String shareUrl, String shareContent) {
		this.shareListener=listener;

		this.shareTitle = shareTitle;
		this.shareUrl = shareUrl;
		this.shareContent=shareContent;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// Reports the click to the GrowingIO agent before the dialog is dismissed.
		VdsAgent.onClick(this, v);
		shareListener.dismissShareDialog();

		// An unknown view ID still dismisses the dialog but shares nothing.
		switch(v.getId()) {
		case R.id.share_circle:
			MobclickAgent.onEvent(MyApp.getContext(), "26share_circle");
			// true sends to the friend circle; the share_wx case passes false for a single chat.
			shareListener.share2Wx(shareTitle, shareUrl,shareContent,true);
			break;
		case R.id.share_wx:
			MobclickAgent.onEvent(MyApp.getContext(), "26share_wx");
			shareListener.share2Wx(shareTitle, shareUrl,shareContent,false);
			break;
		case R.id.share_sina:
			MobclickAgent.onEvent(MyApp.getContext(), "26share_wb");
			shareListener.share2Wb(shareTitle, shareUrl,shareContent);
			break;
		case R.id.share_qq:
			MobclickAgent.onEvent(MyApp.getContext(), "26share_qq");
			// isShare2Zone is false, so this button never shares to the QQ zone.
			shareListener.share2QQ(shareTitle, shareUrl,shareContent,false);
			break;

		}
	}
}
