/*
 * Holds what one share sends, four strings and an int coin count, filled from JSON or from a
 * Parcel. DayliBean keeps one as its nested share and parcels it with writeParcelable, so
 * writeToParcel and the Parcel constructor must keep the same order: title, content, pic, url,
 * coin.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * What a share sends: title, text, picture and link, plus the coins a share to Moments earns.
 */
public class ShareBean implements Parcelable {
    public String title;
    public String content;
    public String pic;
    public String url;
    /** 分享奖励的金币数 **/
    public int coin;

    /**
     * A null json leaves the texts null and coin 0.
     */
    public ShareBean(JSONObject json) {
        if (json != null) {
            title = json.optString("title", null);
            content = json.optString("content", null);
            pic = json.optString("pic", null);
            url = json.optString("url", null);
            // The 0 fallback also covers a value that is not a number; a numeric string such as
            // "5" is converted to 5.
            coin = json.optInt("coin", 0);
        }
    }

    protected ShareBean(Parcel in) {
        title = in.readString();
        content = in.readString();
        pic = in.readString();
        url = in.readString();
        // coin is written with writeInt, so it is read back with readInt, last, after the four
        // strings.
        coin = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(pic);
        dest.writeString(url);
        dest.writeInt(coin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by readParcelable in DayliBean and by Android to rebuild ShareBean objects and arrays.
     */
    public static final Creator<ShareBean> CREATOR = new Creator<ShareBean>() {
        @Override
        public ShareBean createFromParcel(Parcel source) {
            return new ShareBean(source);
        }

        @Override
        public ShareBean[] newArray(int size) {
            return new ShareBean[size];
        }
    };
}
