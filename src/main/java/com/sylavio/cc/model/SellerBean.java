/*
 * Holds a seller's id, title, logo URL, type and home page URL, read from the JSON keys seller_id,
 * title, logo, type and url. It is sent between components as a Parcelable whose two directions
 * handle the five strings in the same order.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A seller (brand shop): a hot-brand entry or an activity's seller. type "1" lists the seller's
 * activities in ShowActivityList, any other type in SellerListActivity.
 */
public class SellerBean implements Parcelable {
    public String id;
    public String title;
    public String logoUrl;
    public String type;
    /** 商家主页 **/
    public String url;

    /**
     * A null json leaves every field null.
     */
    public SellerBean(JSONObject json) {
        if (json != null) {
            // The server key is seller_id; any missing key stays null through the null fallback.
            id = json.optString("seller_id", null);
            title = json.optString("title", null);
            logoUrl = json.optString("logo", null);
            type = json.optString("type", null);
            url = json.optString("url", null);
        }
    }

    protected SellerBean(Parcel in) {
        // Reads in the order writeToParcel writes; a mismatch would shift every later field into
        // the wrong place.
        id = in.readString();
        title = in.readString();
        logoUrl = in.readString();
        type = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(logoUrl);
        dest.writeString(type);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild SellerBean objects, and arrays of them, from a Parcel.
     */
    public static final Creator<SellerBean> CREATOR = new Creator<SellerBean>() {
        @Override
        public SellerBean createFromParcel(Parcel source) {
            return new SellerBean(source);
        }

        @Override
        public SellerBean[] newArray(int size) {
            return new SellerBean[size];
        }
    };
}
