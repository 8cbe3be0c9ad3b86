/*
 * Groups a title with a list of DayliBean entries, built from a JSON object's "title" and "list"
 * keys or rebuilt from a Parcel. writeToParcel and the Parcel constructor must keep the same
 * order: title first, then the typed list.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DayliBeanNew implements Parcelable, Unique {
    public ArrayList<DayliBean> list = new ArrayList<>();
    public String title;

    protected DayliBeanNew(Parcel in) {
        this.title = in.readString();
        this.list = in.createTypedArrayList(DayliBean.CREATOR);
    }

    public DayliBeanNew(JSONObject response) {
        if (response != null) {
            title = response.optString("title", null);
            JSONArray innerList = response.optJSONArray("list");
            // A missing or non-array "list" leaves the list empty; each element goes to DayliBean
            // as optJSONObject returns it, so a non-object element arrives as null.
            for (int j = 0; innerList != null && j < innerList.length(); j++) {
                DayliBean innerbean = new DayliBean(innerList.optJSONObject(j));
                list.add(innerbean);
            }
        }

    }


    @Override
    public String getId() {
        // Has no identifier to report, so it always returns null.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(list);
    }

    public static final Creator<DayliBeanNew> CREATOR = new Creator<DayliBeanNew>() {
        @Override
        public DayliBeanNew createFromParcel(Parcel source) {
            return new DayliBeanNew(source);
        }

        @Override
        public DayliBeanNew[] newArray(int size) {
            return new DayliBeanNew[size];
        }
    };
}
