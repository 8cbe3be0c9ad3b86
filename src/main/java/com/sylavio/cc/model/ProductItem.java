/*
 * Maps a product JSON object to string fields. Absent id and seller_id stay null, while the other
 * absent keys become empty strings; a null object leaves everything null.
 */
package com.sylavio.cc.model;

import org.json.JSONObject;

public class ProductItem {

	public String id;
	public String sellerId;
	public String title;
	public String pic;
	public String endDate;
	public String showPic;
	public String price;

	public ProductItem(JSONObject item) {
		if (item != null) {
			this.id = item.optString("id", null);
			this.sellerId = item.optString("seller_id", null);
			this.title = item.optString("title");
			this.pic = item.optString("pic");
			this.endDate = item.optString("end_date");
			this.showPic = item.optString("show_pic");
			this.price = item.optString("price");
		}
	}
}
