/*
 * Copies one ad entry from a JSON object into public fields; absent string keys become null.
 */
package com.sylavio.cc.model;

import org.json.JSONObject;

public class AdBean {

    public String h5Link;
    public String pic;
    public String adType;
    public String activityId;
    public ActivityBean activity;

    public AdBean(JSONObject jsonObject){
        pic = jsonObject.optString("pic",null);
        adType = jsonObject.optString("ad_type",null);
        h5Link = jsonObject.optString("h5_link",null);
        activityId = jsonObject.optString("activity_id",null);

        // activity stays null unless "activity" holds an object; jsonObject itself must be
        // non-null.
        JSONObject activityObj = jsonObject.optJSONObject("activity");
        if(activityObj != null)
            activity = new ActivityBean(activityObj);

    }
}
