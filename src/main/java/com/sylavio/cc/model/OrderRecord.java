/*
 * Holds one order record's status, type, time and money as strings; null input leaves all four
 * null.
 */
package com.sylavio.cc.model;

import org.json.JSONObject;

public class OrderRecord {
	public String status;
	public String type;
	public String createdAt;
	public String money;

	public OrderRecord(JSONObject order) {
		if (order != null) {
			this.status = order.optString("status");
			this.type = order.optString("type");
			this.createdAt = order.optString("created_at");
			this.money = order.optString("money");
		}
	}
}
