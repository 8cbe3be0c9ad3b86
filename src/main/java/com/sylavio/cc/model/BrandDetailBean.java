/*
 * Brand detail payload holding a total count, the brand and a list of DayliBean goods. It is built
 * from JSON or a Parcel, and both paths keep totalNum, brand and list in that order.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandDetailBean implements Parcelable {
    public int totalNum = 0;
    public BrandBean brand;
    public List<DayliBean> list = new ArrayList<>();

    /**
     * Leaves totalNum 0, brand null and an empty list.
     */
    public BrandDetailBean() {
    }

    public BrandDetailBean(JSONObject json) {
        if (json != null) {
            // The key is "totalnum" with no underscore; when it is absent the count is 0,
            // independent of the list size.
            totalNum = json.optInt("totalnum", 0);
            if (json.has("brand")) {
                brand = new BrandBean(json.optJSONObject("brand"));
            }
            JSONArray array = json.optJSONArray("list");
            // Each array element becomes a DayliBean; a non-object element is passed as null.
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(new DayliBean(array.optJSONObject(i)));
            }
        }
    }

    protected BrandDetailBean(Parcel in) {
        totalNum = in.readInt();
        brand = in.readParcelable(BrandBean.class.getClassLoader());
        // createTypedArrayList with DayliBean.CREATOR pairs with writeTypedList in writeToParcel.
        list = in.createTypedArrayList(DayliBean.CREATOR);
    }

    public static final Creator<BrandDetailBean> CREATOR = new Creator<BrandDetailBean>() {
        @Override
        public BrandDetailBean createFromParcel(Parcel in) {
            return new BrandDetailBean(in);
        }

        @Override
        public BrandDetailBean[] newArray(int size) {
            return new BrandDetailBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalNum);
        dest.writeParcelable(brand, flags);
        dest.writeTypedList(list);
    }
}
