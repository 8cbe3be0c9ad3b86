/*
 * Serializable base holding a download's id, URI path and base URL; the fields are protected so
 * DownloadBean assigns them directly.
 */
package com.sylavio.cc.model;

import java.io.Serializable;

public class DownloadItemBean implements Serializable {
	protected long downloadid;
	protected String uripath;
	protected String baseurl;

	public DownloadItemBean() {
		super();
	}
	
	/**
	 * baseurl stays null here until setBaseurl is called.
	 */
	public DownloadItemBean(String uripath, long downloadid) {
		super();
		
		this.downloadid = downloadid;
		this.uripath = uripath;
	}

	public long getDownloadid() {
		return downloadid;
	}

	public void setDownloadid(long downloadid) {
		this.downloadid = downloadid;
	}

	public String getUripath() {
		return uripath;
	}

	public void setUripath(String uripath) {
		this.uripath = uripath;
	}

	public String getBaseurl() {
		return baseurl;
	}

	public void setBaseurl(String baseurl) {
		this.baseurl = baseurl;
	}
	
}
