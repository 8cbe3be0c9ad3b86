/*
 * Holds a user's profile, balances and rebate figures, either left empty by the no-argument
 * constructor or filled from a JSON object. When read from JSON, absent string keys stay null and
 * absent integer keys become 0. The three rebate amounts are kept as strings, not numbers.
 */
package com.sylavio.cc.model;

import org.json.JSONObject;

public class UserInfo {
	public String uid;
	public String nickname;
	public String gender;
	public String mobile;
	public String avatar;
	public String weibo;
	public String weixin;
	public String qq;
	public int integral;
	public int fund;
	public int newNum = 0;

	public String manageRebate;
	public String usableRebate;
	public String sumRebate;

	public UserInfo() {

	}

	public UserInfo(JSONObject json) {
		uid = json.optString("uid", null);
		nickname = json.optString("nickname", null);
		gender = json.optString("gender", null);
		mobile = json.optString("mobile", null);
		avatar = json.optString("avatar", null);
		weibo = json.optString("weibo", null);
		weixin = json.optString("weixin", null);
		qq = json.optString("qq", null);
		integral = json.optInt("integral", 0);
		fund = json.optInt("fund");
		newNum = json.optInt("new_num", 0);

		manageRebate = json.optString("manage_rebate", null);
		usableRebate = json.optString("usable_rebate", null);
		sumRebate = json.optString("sum_rebate", null);
	}
}
