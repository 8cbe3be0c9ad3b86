/*
 * Builds one gold entry from a JSON object: title, icon and create time stay null when their keys
 * are absent, and gold falls back to 0. The key names come from the constants below.
 */
package com.sylavio.cc.model;

import org.json.JSONObject;

public class GoldRecord {
    public String title;
    public String icon;
    public int gold;
    public String createTime;

    public GoldRecord(JSONObject jsonObj) {
        title = jsonObj.optString(JSON_KEY_TITLE, null);
        icon = jsonObj.optString(JSON_KEY_ICON, null);
        gold = jsonObj.optInt(JSON_KEY_GOLD, 0);
        createTime = jsonObj.optString(JSON_KEY_CREATE_TIME, null);
    }

    private static final String JSON_KEY_TITLE = "title";
    private static final String JSON_KEY_ICON = "icon";
    private static final String JSON_KEY_GOLD = "gold";
    private static final String JSON_KEY_CREATE_TIME = "create_time";
}
