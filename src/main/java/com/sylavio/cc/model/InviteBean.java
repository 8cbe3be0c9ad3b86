package com.sylavio.cc.model;

import org.json.JSONObject;

/**
 * The invite page: how many friends were invited, its banner, and what an invite share sends.
 */
public class InviteBean {
    public String inviteCount;
    public String bannerUrl;
    public String shareTitle;
    public String shareUrl;

    /**
     * A null json leaves the texts null and inviteCount "0".
     */
    public InviteBean(JSONObject json) {
        inviteCount = "0";
        if (json != null) {
            inviteCount = json.optString("invite_num", "0");
            bannerUrl = json.optString("banner", null);
            shareTitle = json.optString("share_title", null);
            shareUrl = json.optString("share_url", null);
        }
    }
}
