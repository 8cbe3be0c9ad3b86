/*
 * Immutable pair of share title and URL; only the URL has a getter.
 */
package com.sylavio.cc.model;

public class ShareInfo {
	private String shareTitle;
	private String shareUrl;

	public ShareInfo(String shareTitle, String shareUrl) {
		this.shareTitle = shareTitle;
		this.shareUrl = shareUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}
}
