/*
 * Model for a promotional activity, built from a server JSON object or rebuilt from a Parcel. The
 * JSON constructor maps snake_case keys onto public fields; missing strings become null and
 * missing numbers 0. It also builds the nested share, seller, tag and daily goods data.
 * writeToParcel and the Parcel constructor must list fields in the same order. Identity for
 * equals, hashCode and getId is the activity id alone.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBean implements Parcelable, Unique {
    public String picUrl;//活动大图
    public String showPic;
    public String title;//活动名称
    public String intro;//活动简介
    public String startDate; //开始时间
    public String endDate; //结束时间
    public String activityId;
    public String finish;
    public String detailUrl; //详情链接
    public int totalNum;//总数量
    public int viewNums;//浏览数量
    public int averageStar;//星级
    public int sharedNums;//分享数量
    public List<DayliBean> dailyList = new ArrayList<>();//相关商品
    /**
     * Share and seller stay null unless their keys are present in the JSON.
     */
    public ShareBean share = null;//分享信息
    public SellerBean seller = null;//商家信息
    public String tempOrder;
    public long applyTime;
    public String playType;
    public int joinNum;
    public String commented;
    public int remainNum;

    public List<String> tags = new ArrayList<>();

    /**
     * Reads must follow writeToParcel's order exactly; a new field has to go in the same position
     * in both methods, or every later value shifts.
     */
    protected ActivityBean(Parcel in) {
        picUrl = in.readString();
        title = in.readString();
        intro = in.readString();
        tempOrder = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        activityId = in.readString();
        finish = in.readString();
        detailUrl = in.readString();
        playType = in.readString();
        share = in.readParcelable(ShareBean.class.getClassLoader());
        seller = in.readParcelable(SellerBean.class.getClassLoader());
        showPic = in.readString();
        commented = in.readString();
        joinNum = in.readInt();
        remainNum = in.readInt();
        totalNum = in.readInt();
        viewNums = in.readInt();
        averageStar = in.readInt();
        sharedNums = in.readInt();
        applyTime = in.readLong();
        tags = in.createStringArrayList();
    }

    /**
     * A null JSON yields a bean with null strings, zero counts and empty tag and goods lists.
     */
    public ActivityBean(JSONObject json) {
        if (json != null) {
            picUrl = json.optString("pic", null);
            showPic = json.optString("show_pic", null);
            commented = json.optString("commented", null);
            tempOrder = json.optString("temp_order", null);
            title = json.optString("title", null);
            intro = json.optString("intro", null);
            startDate = json.optString("start_date", null);
            endDate = json.optString("end_date", null);
            totalNum = json.optInt("total_num", 0);
            viewNums = json.optInt("view_nums", 0);
            averageStar = json.optInt("average_star", 0);
            sharedNums = json.optInt("shared_nums", 0);
            activityId = json.optString("activity_id", null);
            applyTime = json.optLong("apply_time", 0);
            finish = json.optString("finish", null);
            detailUrl = json.optString("detail_url", null);
            playType = json.optString("play_type", null);
            joinNum = json.optInt("join_num", 0);
            remainNum = json.optInt("remain_num", 0);
            // has() is true even when the value is not an object, in which case optJSONObject
            // gives ShareBean null.
            if (json.has("share")) {
                share = new ShareBean(json.optJSONObject("share"));
            }
            if (json.has("seller")) {
                seller = new SellerBean(json.optJSONObject("seller"));
            }
            if (json.has("taglist")) {
                // getJSONArray throws when taglist is not an array; the error is printed and any
                // tags added before the failure are kept.
                try {
                    JSONArray array = json.getJSONArray("taglist");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        tags.add(array.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONArray list = json.optJSONArray("daily_list");
            // Each element becomes one DayliBean; a non-object element is passed as null.
            for (int i = 0; list != null && i < list.length(); i++) {
                dailyList.add(new DayliBean(list.optJSONObject(i)));
            }
        }
    }

    /**
     * Required by Parcelable so the framework can rebuild beans and arrays of them.
     */
    public static final Creator<ActivityBean> CREATOR = new Creator<ActivityBean>() {
        @Override
        public ActivityBean createFromParcel(Parcel in) {
            return new ActivityBean(in);
        }

        @Override
        public ActivityBean[] newArray(int size) {
            return new ActivityBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Equality compares activityId only. A bean without an id equals only itself.
        if (!(o instanceof ActivityBean)) {
            return false;
        }
        String otherId = ((ActivityBean) o).activityId;
        // Example: two beans with id "7" but different titles are equal, so a set keeps one. A
        // bean with a null id equals only itself, and a non-null id never equals a bean whose id
        // is null.
        return activityId == null ? o == this : activityId.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id hashes to 0.
        return activityId == null ? 0 : activityId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picUrl);
        dest.writeString(title);
        dest.writeString(intro);
        dest.writeString(tempOrder);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(activityId);
        dest.writeString(finish);
        dest.writeString(detailUrl);
        dest.writeString(playType);
        dest.writeParcelable(share, flags);
        dest.writeParcelable(seller, flags);
        dest.writeString(showPic);
        dest.writeString(commented);
        dest.writeInt(joinNum);
        dest.writeInt(remainNum);
        dest.writeInt(totalNum);
        dest.writeInt(viewNums);
        dest.writeInt(averageStar);
        dest.writeInt(sharedNums);
        dest.writeLong(applyTime);
        // The tag list goes last, matching createStringArrayList at the end of the Parcel
        // constructor.
        dest.writeStringList(tags);
    }

    @Override
    public String getId() {
        // Returns the same id equals uses, so Unique lookups and equality agree.
        return activityId;
    }
}
