/*
 * Read-only banner entry with a picture, link, type and daily id, filled from a JSON object whose
 * absent keys become null and exposed only through getters.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MerchanBean implements Parcelable {
    private String link;
    private String pic;
    private String type;
    private String dailyId;

	public MerchanBean(JSONObject response) {
        // There is no null check, so response must be a JSON object.
        this.pic = response.optString("pic",null);
        this.link=response.optString("link",null);
        this.type = response.optString("type",null);
        this.dailyId = response.optString("daily_id",null);
	}
	
	/**
	 * There are no setters, so the fields change only through the two constructors.
	 */
	public String getLink() {
		return link;
	}
	public String getPic() {
		return pic;
	}
	public String getType(){
        return type;
    }

    public String getDailyId() {
        return dailyId;
    }

    @Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order pic, link, type, dailyId must match the private Parcel constructor, which only
		// CREATOR can call.
		dest.writeString(this.pic);
		dest.writeString(this.link);
        dest.writeString(this.type);
        dest.writeString(this.dailyId);
	}
	private MerchanBean(Parcel in) {
        this.pic = in.readString();
		this.link=in.readString();
        this.type = in.readString();
        this.dailyId = in.readString();
	}
	public static final Creator<MerchanBean> CREATOR = new Creator<MerchanBean>() {
		@Override
		public MerchanBean createFromParcel(Parcel source) {
			return new MerchanBean(source);
		}

		@Override
		public MerchanBean[] newArray(int size) {
			return new MerchanBean[size];
		}
	};
}
