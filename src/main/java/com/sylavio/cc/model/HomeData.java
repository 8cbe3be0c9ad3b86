/*
 * Parses a home-screen JSON object into typed lists, one pass per array key, keeping each list in
 * the array's order. An absent or non-array key leaves its list empty, because each loop condition
 * checks for null before reading the length. All lists are filled in the constructor, and nothing
 * here changes them afterwards.
 */
package com.sylavio.cc.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeData {

	public List<CategoryBean> categories = new ArrayList<CategoryBean>();
	public List<ActivityBean> activities = new ArrayList<ActivityBean>();

	public List<AdBean> recommends = new ArrayList<AdBean>();
	public List<AdBean> adBlocks = new ArrayList<AdBean>();

	public List<CouponAd> ads = new ArrayList<CouponAd>();
	public List<CouponAd> adBanners = new ArrayList<CouponAd>();

	public List<String> typeList = new ArrayList<String>();

	public int total = 0;

	public List<JSONObject> homeNotices = new ArrayList<JSONObject>();

	public HomeData(JSONObject jsonObj) {

		JSONArray itemJsonArr = jsonObj.optJSONArray("category");
		for (int i = 0; itemJsonArr != null && i < itemJsonArr.length(); i++) {
			categories.add(new CategoryBean(itemJsonArr.optJSONObject(i)));
		}

		itemJsonArr = jsonObj.optJSONArray("list");
		for (int i = 0; itemJsonArr != null && i < itemJsonArr.length(); i++) {
			activities.add(new ActivityBean(itemJsonArr.optJSONObject(i)));
		}

		itemJsonArr = jsonObj.optJSONArray("recommend");
		for (int i = 0; itemJsonArr != null && i < itemJsonArr.length(); i++) {
			recommends.add(new AdBean(itemJsonArr.optJSONObject(i)));
		}

		itemJsonArr = jsonObj.optJSONArray("ad_block");
		for (int i = 0; itemJsonArr != null && i < itemJsonArr.length(); i++) {
			adBlocks.add(new AdBean(itemJsonArr.optJSONObject(i)));
		}

		// Notices are kept as raw JSON objects; an element that is not an object adds a null
		// entry.
		itemJsonArr = jsonObj.optJSONArray("home_notice");
		for (int i = 0; itemJsonArr != null && i < itemJsonArr.length(); i++) {
			this.homeNotices.add(itemJsonArr.optJSONObject(i));
		}

		// Unlike the first four arrays, elements that are not JSON objects are skipped here and
		// for ad_banner: for "ad": [{...}, 5] only one CouponAd is added.
		itemJsonArr = jsonObj.optJSONArray("ad");
		for (int i = 0; itemJsonArr != null && i < itemJsonArr.length(); i++) {
			if (itemJsonArr.optJSONObject(i) != null)
				this.ads.add(new CouponAd(itemJsonArr.optJSONObject(i)));
		}

		itemJsonArr = jsonObj.optJSONArray("ad_banner");
		for (int i = 0; itemJsonArr != null && i < itemJsonArr.length(); i++) {
			JSONObject item = itemJsonArr.optJSONObject(i);
			if (item != null) {
				this.adBanners.add(new CouponAd(item));
			}
		}

		// Each element is stored in its string form.
		itemJsonArr = jsonObj.optJSONArray("typelist2");
		for (int i = 0; itemJsonArr != null && i < itemJsonArr.length(); i++) {
			this.typeList.add(itemJsonArr.optString(i));
		}
	}

}
