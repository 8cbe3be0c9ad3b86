/*
 * Copies an order JSON object into string fields, money and rebate included, without parsing any
 * numbers. With a null object every field stays null; an absent key yields an empty string.
 */
package com.sylavio.cc.model;

import org.json.JSONObject;

public class OrderItem {

	public String title;
	public String pic;
	public String orderStatus;
	public String rebate;
	public String createdAt;
	public String money;
	public String controlStatus;
	public String memo;

	public OrderItem(JSONObject order) {

		if (order != null) {
			this.title = order.optString("title");
			this.pic = order.optString("pic");
			this.orderStatus = order.optString("order_status");
			this.rebate = order.optString("rebate");
			this.createdAt = order.optString("created_at");
			this.money = order.optString("money");
			this.controlStatus = order.optString("control_status");
			this.memo = order.optString("memo");
		}
	}

}
