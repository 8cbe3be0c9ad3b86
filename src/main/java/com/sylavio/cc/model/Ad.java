/*
 * Banner ad item with a picture, link, type code and daily goods id, built from JSON or a Parcel.
 * Missing JSON keys become null. In BannerClickListener, type "2" opens the goods detail screen
 * for dailyId and any other type opens the link. Parcel reads and writes keep the same four-field
 * order.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Ad implements Parcelable {
    public String picUrl;
    public String link;
    public String type;
    public String dailyId;

    /**
     * The JSON object must be non-null; there is no null check, so null throws
     * NullPointerException.
     */
    public Ad(JSONObject json) {
        this.picUrl = json.optString("pic", null);
        this.link = json.optString("link", null);
        this.type = json.optString("type", null);
        this.dailyId = json.optString("daily_id", null);
    }


    @Override
    public String toString() {
        return "Ad{" +
                "pic='" + picUrl + '\'' +
                ", link='" + link + '\'' +
                ", type='" + type + '\'' +
                ", daily_id='" + dailyId + '\'' +
                '}';
    }

    /**
     * The field order here must match writeToParcel.
     */
    protected Ad(Parcel in) {
        picUrl = in.readString();
        link = in.readString();
        type = in.readString();
        dailyId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picUrl);
        dest.writeString(link);
        dest.writeString(type);
        dest.writeString(dailyId);
    }

    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel in) {
            return new Ad(in);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };
}
