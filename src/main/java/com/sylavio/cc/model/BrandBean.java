/*
 * Holds one brand's title, description, picture URL and search keyword, read from the JSON keys
 * title, description, pic and keyword. It passes between components as a Parcelable whose
 * constructor and writeToParcel handle the four strings in the same order.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A brand: its page header (title, description, picture) and the keyword a tap searches for.
 */
public class BrandBean implements Parcelable {
    public String title;
    public String description;
    public String imageUrl;
    public String keyword;

    /**
     * A null json leaves every field null.
     */
    public BrandBean(JSONObject json) {
        if (json != null) {
            title = json.optString("title", null);
            description = json.optString("description", null);
            // The JSON key is pic; the null fallback keeps a missing key null rather than turning
            // it into an empty string.
            imageUrl = json.optString("pic", null);
            keyword = json.optString("keyword", null);
        }
    }

    protected BrandBean(Parcel in) {
        // Must read in the order writeToParcel writes (title, description, imageUrl, keyword);
        // swapping two lines would silently swap their values.
        title = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        keyword = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(keyword);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild BrandBean objects, and arrays of them, from a Parcel.
     */
    public static final Creator<BrandBean> CREATOR = new Creator<BrandBean>() {
        @Override
        public BrandBean createFromParcel(Parcel source) {
            return new BrandBean(source);
        }

        @Override
        public BrandBean[] newArray(int size) {
            return new BrandBean[size];
        }
    };
}
