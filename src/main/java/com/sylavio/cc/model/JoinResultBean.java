/*
 * Extends CardInfoBean with a play type read from "play_type", and appends it after the superclass
 * state when parcelled.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class JoinResultBean extends CardInfoBean implements Parcelable {
    public String playType;

    public JoinResultBean(JSONObject response) {
        super(response);
        // response must be non-null here, since it is read directly after super(response).
        playType = response.optString("play_type",null);
    }

    protected JoinResultBean(Parcel in) {
        super(in);
        this.playType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // playType is written after the superclass state, matching the Parcel constructor, which
        // reads it after super(in).
        super.writeToParcel(dest, flags);
        dest.writeString(this.playType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JoinResultBean> CREATOR = new Creator<JoinResultBean>() {
        @Override
        public JoinResultBean createFromParcel(Parcel source) {
            return new JoinResultBean(source);
        }

        @Override
        public JoinResultBean[] newArray(int size) {
            return new JoinResultBean[size];
        }
    };
}
