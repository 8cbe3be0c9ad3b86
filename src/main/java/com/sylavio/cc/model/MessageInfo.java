/*
 * Copies a message JSON object into string fields. A null object leaves every field null;
 * otherwise an absent key gives an empty string, since optString without a fallback returns "".
 */
package com.sylavio.cc.model;

import org.json.JSONObject;

public class MessageInfo {

	public String title;
	public String pic;
	public String content;
	public String isRead;
	public String dateline;
	public String msgType;
	public String dataId;
	public String url;

	public MessageInfo(JSONObject msg) {

		if (msg != null) {
			this.title = msg.optString("title");
			this.pic = msg.optString("pic");
			this.content = msg.optString("content");
			this.isRead = msg.optString("is_read");
			this.dateline = msg.optString("dateline");
			this.msgType = msg.optString("msg_type");
			this.dataId = msg.optString("data_id");
			this.url = msg.optString("url");
		}
	}

}
