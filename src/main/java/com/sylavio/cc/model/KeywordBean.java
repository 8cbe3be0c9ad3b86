package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A category entry of the home grid: name and picture, and the tab (category and Taobao category)
 * its list is loaded from.
 */
public class KeywordBean implements Parcelable {
    public String name;
    public String imageUrl;
    public String tabId;
    public String tabType;

    /**
     * A null json leaves every field null.
     */
    public KeywordBean(JSONObject json) {
        if (json != null) {
            name = json.optString("name", null);
            imageUrl = json.optString("pic", null);
            tabId = json.optString("category", null);
            tabType = json.optString("tb_category", null);
        }
    }

    protected KeywordBean(Parcel in) {
        name = in.readString();
        imageUrl = in.readString();
        tabId = in.readString();
        tabType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(tabId);
        dest.writeString(tabType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KeywordBean> CREATOR = new Creator<KeywordBean>() {
        @Override
        public KeywordBean createFromParcel(Parcel source) {
            return new KeywordBean(source);
        }

        @Override
        public KeywordBean[] newArray(int size) {
            return new KeywordBean[size];
        }
    };
}
