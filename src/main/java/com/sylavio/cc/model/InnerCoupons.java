/*
 * Holds one in-store coupon: picture, title, id, start and end dates, and remaining count, all
 * kept as strings. It is built from a JSON object, where absent keys become null, or rebuilt from
 * a Parcel. writeToParcel uses the order pic, title, startDate, id, endDate, remnantNums, which
 * differs from the JSON read order, and the Parcel constructor must mirror it exactly.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class InnerCoupons implements Parcelable{

    /**优惠券图片地址**/
    public String pic;
    /**优惠券标题**/
    public String title;
    /**开始日期**/
    public String startDate;
    /**优惠券id**/
    public String id;
    /**结束日期**/
    public String endDate;
    /**优惠券剩余数量**/
    public String remnantNums;

    public InnerCoupons(JSONObject response) {
        // A null response, as passed for a non-object array entry, leaves every field null.
        if(response != null){
            this.pic = response.optString("pic",null);
            this.title = response.optString("title",null);
            this.id = response.optString("id",null);
            this.startDate = response.optString("start_date",null);
            this.endDate = response.optString("end_date",null);
            // remnant_nums is read as text, so a number 5 becomes "5".
            this.remnantNums = response.optString("remnant_nums",null);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pic);
        dest.writeString(this.title);
        dest.writeString(this.startDate);
        dest.writeString(this.id);
        dest.writeString(this.endDate);
        dest.writeString(this.remnantNums);
    }

    protected InnerCoupons(Parcel in) {
        this.pic = in.readString();
        this.title = in.readString();
        this.startDate = in.readString();
        this.id = in.readString();
        this.endDate = in.readString();
        this.remnantNums = in.readString();
    }

    public static final Creator<InnerCoupons> CREATOR = new Creator<InnerCoupons>() {
        @Override
        public InnerCoupons createFromParcel(Parcel source) {
            return new InnerCoupons(source);
        }

        @Override
        public InnerCoupons[] newArray(int size) {
            return new InnerCoupons[size];
        }
    };
}
