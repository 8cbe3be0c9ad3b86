/*
 * Builds share data from a JSON object, reading title, keyword, pic and current_pic with null for
 * absent keys, and rejects a null object with JSONException.
 */
package com.sylavio.cc.activity.ui;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfo {

	public String title, keyword,pic,currentPic;

	public ShareInfo(JSONObject json) throws JSONException {
		if(json == null){
			throw new JSONException("json is null");
		}
		title = json.optString("title", null);
		keyword = json.optString("keyword", null);
		pic = json.optString("pic", null);
		currentPic = json.optString("current_pic", null);
	}

}
