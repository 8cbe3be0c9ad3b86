/*
 * Describes one topic or brand link with an icon, link, title and id; it is created empty, from a
 * JSON object, or from a bare title string, and is carried across a Parcel. The Parcel gets title,
 * id, link and icon in that order, which the Parcel constructor must read back unchanged.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DayliTopicBean implements Parcelable {

    public String icon;
    public String link;
    public String title;
    public String id;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.id);
        dest.writeString(this.link);
        dest.writeString(this.icon);
    }

    public DayliTopicBean() {
    }

    public DayliTopicBean(JSONObject response) {
        // A null response, such as a non-object array entry, leaves all four fields null.
        if(response != null){
            this.id = response.optString("id",null);
            this.title = response.optString("title",null);
            this.link = response.optString("link",null);
            this.icon = response.optString("icon",null);
        }
    }

    /**
     * Only the title is set; id, link and icon stay null.
     */
    public DayliTopicBean(String text){
        this.title = text;
    }

    protected DayliTopicBean(Parcel in) {
        this.title = in.readString();
        this.id = in.readString();
        this.link = in.readString();
        this.icon = in.readString();
    }

    public static final Creator<DayliTopicBean> CREATOR = new Creator<DayliTopicBean>() {
        @Override
        public DayliTopicBean createFromParcel(Parcel source) {
            return new DayliTopicBean(source);
        }

        @Override
        public DayliTopicBean[] newArray(int size) {
            return new DayliTopicBean[size];
        }
    };
}
