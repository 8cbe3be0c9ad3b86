/*
 * Holds one daily deal product, filled either from server JSON or from a Parcel. In the JSON, most
 * keys map to a String field under a different name, and a nested share object becomes a
 * ShareBean. The Parcel constructor and writeToParcel handle the 21 strings and then the ShareBean
 * in one fixed order, so a new field has to be added at the same place in both. getId satisfies
 * Unique with the server id.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One daily deal item (a product with its price, shop and link). Built from JSON or a Parcel; its
 * unique id is id. DayliDetailBean appends its own fields after this class's parcel data.
 */
public class DayliBean implements Parcelable, Unique {
    /**
     * Server id; optString turns a numeric JSON id into its text form, for example 1024 into
     * "1024".
     */
    public String id;
    public String title;
    /** 商品图片 **/
    public String imageUrl;
    /** 现价 **/
    public String price;
    /** 原价 **/
    public String originPrice;
    /** 没有价格时显示的文字 **/
    public String noPriceText;
    /** 商家（店铺名） **/
    public String seller;
    public String sellerNote;
    public String sellerIcon;
    /** 发布时间（秒） **/
    public String time;
    /** 列表分组的日期标签 **/
    public String dateLabel;
    public String comeType;
    /** "1" = 包邮 **/
    public String freeShipping;
    /** "1" = 有券 **/
    public String ticket;
    public String rebate;
    /** 淘宝商品id，非空时打开淘宝详情 **/
    public String taobaoItemId;
    public String link;
    /** "1" = 直接打开 link **/
    public String linkFlag;
    /** "1" = 优惠券商品 **/
    public String couponFlag;
    public String couponValue;
    public String activityId;
    public ShareBean share;

    /**
     * A null json leaves every field null.
     */
    public DayliBean(JSONObject json) {
        // Every key below falls back to null when missing, except baoyou and ticket, which fall
        // back to "0".
        if (json != null) {
            id = json.optString("id", null);
            title = json.optString("title", null);
            imageUrl = json.optString("pic", null);
            price = json.optString("price", null);
            originPrice = json.optString("origin_price", null);
            noPriceText = json.optString("price_text", null);
            seller = json.optString("seller", null);
            sellerNote = json.optString("seller_note", null);
            sellerIcon = json.optString("seller_icon", null);
            time = json.optString("time", null);
            dateLabel = json.optString("date_label", null);
            comeType = json.optString("come_type", null);
            // With the "0" fallback, a deal that lacks baoyou or ticket reads as not free-shipping
            // and without a coupon, instead of null.
            freeShipping = json.optString("baoyou", "0");
            ticket = json.optString("ticket", "0");
            rebate = json.optString("rebate", null);
            // The JSON key item_id fills taobaoItemId.
            taobaoItemId = json.optString("item_id", null);
            link = json.optString("link", null);
            linkFlag = json.optString("link_flag", null);
            couponFlag = json.optString("coupon_flag", null);
            couponValue = json.optString("coupon_value", null);
            activityId = json.optString("activity_id", null);
            // share is built only when the key holds a JSON object; otherwise it stays null, and
            // that null passes through the Parcel round trip as well.
            if (json.optJSONObject("share") != null) {
                share = new ShareBean(json.optJSONObject("share"));
            }
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected DayliBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        imageUrl = in.readString();
        price = in.readString();
        originPrice = in.readString();
        noPriceText = in.readString();
        seller = in.readString();
        sellerNote = in.readString();
        sellerIcon = in.readString();
        time = in.readString();
        dateLabel = in.readString();
        comeType = in.readString();
        freeShipping = in.readString();
        ticket = in.readString();
        rebate = in.readString();
        taobaoItemId = in.readString();
        link = in.readString();
        linkFlag = in.readString();
        couponFlag = in.readString();
        couponValue = in.readString();
        activityId = in.readString();
        // ShareBean's class loader lets readParcelable find ShareBean.CREATOR; a null written by
        // writeToParcel comes back as null.
        share = in.readParcelable(ShareBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(price);
        dest.writeString(originPrice);
        dest.writeString(noPriceText);
        dest.writeString(seller);
        dest.writeString(sellerNote);
        dest.writeString(sellerIcon);
        dest.writeString(time);
        dest.writeString(dateLabel);
        dest.writeString(comeType);
        dest.writeString(freeShipping);
        dest.writeString(ticket);
        dest.writeString(rebate);
        dest.writeString(taobaoItemId);
        dest.writeString(link);
        dest.writeString(linkFlag);
        dest.writeString(couponFlag);
        dest.writeString(couponValue);
        dest.writeString(activityId);
        // Written last, after all 21 strings, matching the read order in the Parcel constructor;
        // flags are passed on to ShareBean.
        dest.writeParcelable(share, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null when the JSON had no id or the constructor was given a null json.
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * Used by Android to rebuild DayliBean objects, and arrays of them, from a Parcel.
     */
    public static final Creator<DayliBean> CREATOR = new Creator<DayliBean>() {
        @Override
        public DayliBean createFromParcel(Parcel source) {
            return new DayliBean(source);
        }

        @Override
        public DayliBean[] newArray(int size) {
            return new DayliBean[size];
        }
    };
}
