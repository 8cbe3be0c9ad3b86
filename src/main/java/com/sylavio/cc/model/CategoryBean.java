/*
 * Category with a picture URL and a title, built from JSON or a Parcel; a null JSON object leaves
 * both null.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CategoryBean implements Parcelable {
    public String picUrl;
    public String title;

    public CategoryBean(JSONObject object) {
        if (object != null) {
            picUrl = object.optString("pic", null);
            title = object.optString("title", null);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The title is written before picUrl, and the Parcel constructor reads in that order.
        // Changing one side alone would swap the two fields.
        dest.writeString(title);
        dest.writeString(picUrl);
    }

    public static final Creator<CategoryBean> CREATOR = new Creator<CategoryBean>() {
        @Override
        public CategoryBean createFromParcel(Parcel in) {
            return new CategoryBean(in);
        }

        @Override
        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }
    };

    /**
     * Private, so beans come from a Parcel only through CREATOR.
     */
    private CategoryBean(Parcel in) {
        title = in.readString();
        picUrl = in.readString();
    }
}
