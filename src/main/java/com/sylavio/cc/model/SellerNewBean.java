package com.sylavio.cc.model;

import org.json.JSONObject;

/**
 * A hot shop: its name (also the keyword a tap searches for) and its picture.
 */
public class SellerNewBean {
    public String name;
    public String imageUrl;

    /**
     * A null json leaves both fields null.
     */
    public SellerNewBean(JSONObject json) {
        if (json != null) {
            name = json.optString("name", null);
            imageUrl = json.optString("pic", null);
        }
    }
}
