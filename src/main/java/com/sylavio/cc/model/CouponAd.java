package com.sylavio.cc.model;

import org.json.JSONObject;

/**
 * Coupon home ad. In BannerClickListener type "0" opens the activity activityId, "2" opens link
 * and "5" opens the marketing campaign marketingId (or link when it is not active).
 */
public class CouponAd {
    public String pic;
    public String type;
    public String link;
    public String activityId;
    public String marketingId;

    /**
     * json must not be null. Missing keys leave the fields null.
     */
    public CouponAd(JSONObject json) {
        pic = json.optString("pic", null);
        type = json.optString("type", null);
        link = json.optString("link", null);
        activityId = json.optString("activity_id", null);
        marketingId = json.optString("marketing_id", null);
    }
}
