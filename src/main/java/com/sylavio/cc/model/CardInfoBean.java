/*
 * Card or coupon info built from JSON or a Parcel. The JSON constructor normalises both URLs
 * through UrlUtils and formats the start and end dates into one dateRange string. Only endDate
 * keeps its raw number; the start date survives only inside that text. The Parcel order differs
 * from the JSON order and is shared only by writeToParcel and the Parcel constructor.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sylavio.cc.util.UrlUtils;
import com.sylavio.cc.util.TimeUtils;

import org.json.JSONObject;

public class CardInfoBean implements Parcelable {
    public String activityId;//活动id
    public String url;
    public String appName;//应用名字
    public String dateRange;//有效日期
    public String cardIntro;
    public String cardTitle;//卡的标题
    public String cardNumber;//卡的卡号
    public String immediatelyUse;//跳转按钮的文字
    public String sellerIcon;//卡的商家图标URL
    public long endDate;
    public String redirectUrl;
    public String immediatelyUseAlt;

    /**
     * The JSON object must be non-null; there is no null check.
     */
    public CardInfoBean(JSONObject json) {
        activityId = json.optString("activity_id", null);
        url = json.optString("url", null);
        // The stored url is the normalised value, so readers never see the raw server string.
        url = UrlUtils.normalize(url);
        appName = json.optString("app_name", null);
        long startDate = json.optLong("start_date", 0);
        endDate = json.optLong("end_date", 0);
        // Each date is formatted by TimeUtils.formatSecondsAsDate and joined with "至". A missing
        // date is read as 0 and still formatted.
        dateRange = TimeUtils.formatSecondsAsDate(startDate) + "至" + TimeUtils.formatSecondsAsDate(endDate);
        cardIntro = json.optString("card_intro", null);
        cardTitle = json.optString("card_title", null);
        cardNumber = json.optString("card_number", null);
        immediatelyUse = json.optString("immediately_use", null);
        sellerIcon = json.optString("seller_icon", null);
        redirectUrl = json.optString("redirect_url", null);
        redirectUrl = UrlUtils.normalize(redirectUrl);
        // Read from the same "immediately_use" key as immediatelyUse, so both fields start with
        // equal values.
        immediatelyUseAlt = json.optString("immediately_use", null);
    }


    /**
     * dateRange travels as finished text, so a rebuilt bean does not reformat dates. Reads must
     * stay in writeToParcel's order.
     */
    protected CardInfoBean(Parcel in) {
        activityId = in.readString();
        cardTitle = in.readString();
        dateRange = in.readString();
        cardIntro = in.readString();
        cardNumber = in.readString();
        immediatelyUse = in.readString();
        sellerIcon = in.readString();
        appName = in.readString();
        url = in.readString();
        endDate = in.readLong();
        redirectUrl = in.readString();
        immediatelyUseAlt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(activityId);
        dest.writeString(cardTitle);
        dest.writeString(dateRange);
        dest.writeString(cardIntro);
        dest.writeString(cardNumber);
        dest.writeString(immediatelyUse);
        dest.writeString(sellerIcon);
        dest.writeString(appName);
        dest.writeString(url);
        dest.writeLong(endDate);
        dest.writeString(redirectUrl);
        dest.writeString(immediatelyUseAlt);
    }

    public static final Creator<CardInfoBean> CREATOR = new Creator<CardInfoBean>() {
        @Override
        public CardInfoBean createFromParcel(Parcel in) {
            return new CardInfoBean(in);
        }

        @Override
        public CardInfoBean[] newArray(int size) {
            return new CardInfoBean[size];
        }
    };
}
