/*
 * Ad block model holding an ad type, a picture, an activity id, a position, an H5 link and an
 * optional nested ActivityBean. It is built from JSON, where a null object leaves every field
 * null, or from a Parcel. BannerClickListener opens the activity for adType "0" and h5Link for
 * "2".
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Adblock implements Parcelable {
    public String adType;
    public String picUrl;
    public String activityId;
    public String position;
    public String h5Link;
    public ActivityBean activity;

    public Adblock(JSONObject json) {
        if (json != null) {
            adType = json.optString("ad_type", null);
            picUrl = json.optString("pic", null);
            activityId = json.optString("activity_id", null);
            position = json.optString("position", null);
            h5Link = json.optString("h5_link", null);
            // The nested activity is built only when the key exists; otherwise it stays null.
            if (json.has("activity")) {
                activity = new ActivityBean(json.optJSONObject("activity"));
            }
        }
    }

    protected Adblock(Parcel in) {
        adType = in.readString();
        picUrl = in.readString();
        activityId = in.readString();
        position = in.readString();
        h5Link = in.readString();
        // The class loader lets readParcelable find ActivityBean.CREATOR; a null activity written
        // by writeParcelable reads back as null.
        activity = in.readParcelable(ActivityBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adType);
        dest.writeString(picUrl);
        dest.writeString(activityId);
        dest.writeString(position);
        dest.writeString(h5Link);
        dest.writeParcelable(activity, flags);
    }

    public static final Creator<Adblock> CREATOR = new Creator<Adblock>() {
        @Override
        public Adblock createFromParcel(Parcel in) {
            return new Adblock(in);
        }

        @Override
        public Adblock[] newArray(int size) {
            return new Adblock[size];
        }
    };
}
