package com.sylavio.cc.model;

import org.json.JSONObject;

/**
 * One joined activity of the user (my/applyList): the card fields of CardInfoBean plus the
 * application's own.
 */
public class ApplyBean extends CardInfoBean {
    public String applyId;
    public String pic;
    public String title;
    public String sellerName;
    /** When it was joined, in seconds. */
    public long applyTime;
    /** Marked in the list's edit mode. */
    public boolean selected;

    public ApplyBean(JSONObject json) {
        super(json);
        applyId = json.optString("apply_id", null);
        pic = json.optString("pic", null);
        title = json.optString("title", null);
        sellerName = json.optString("seller_name", null);
        applyTime = json.optLong("apply_time", 0);
    }
}
