/*
 * Holds one outside coupon with a link, picture and title, built from a JSON object with absent
 * keys read as null, or rebuilt from a Parcel.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class OutCoupons implements Parcelable{

    /**店外优惠券链接**/
    public String link;
    /**优惠券图片地址**/
    public String pic;
    /**优惠券标题**/
    public String title;

    public OutCoupons(JSONObject response) {
        // A null response, as passed for a non-object array entry, leaves all three fields null.
        if (response != null){
            this.pic = response.optString("pic",null);
            this.title = response.optString("title",null);
            this.link = response.optString("link",null);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as pic, title, link; the Parcel constructor reads them in the same order.
        dest.writeString(this.pic);
        dest.writeString(this.title);
        dest.writeString(this.link);
    }

    protected OutCoupons(Parcel in) {
        this.pic = in.readString();
        this.title = in.readString();
        this.link = in.readString();
    }

    public static final Creator<OutCoupons> CREATOR = new Creator<OutCoupons>() {
        @Override
        public OutCoupons createFromParcel(Parcel source) {
            return new OutCoupons(source);
        }

        @Override
        public OutCoupons[] newArray(int size) {
            return new OutCoupons[size];
        }
    };
}
