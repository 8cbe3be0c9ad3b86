/*
 * Extends the DayliBean card with detail data: a link, a praise count, tags, topic and brand
 * entries, in-store and outside coupons, images and two marker strings. The JSON constructor lets
 * DayliBean read its keys first and then fills these fields. The Parcel path writes the superclass
 * state first and then these fields, and the Parcel constructor reads them back in that exact
 * order. Each list starts empty and gains one element per array entry.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DayliDetailBean extends DayliBean implements Parcelable{
	/**优惠信息链接**/
	public String descriptionLink;
	/**点赞人数**/
	public int praiseCount;
	/**标签**/
	public List<String> tags = new ArrayList<String>();
	/**话题 （topic，品牌商品-品牌名）**/
	public List<DayliTopicBean> topics = new ArrayList<DayliTopicBean>();
	public List<DayliTopicBean> brands = new ArrayList<DayliTopicBean>();
	/**店内优惠券**/
	public List<InnerCoupons> innerCoupons = new ArrayList<InnerCoupons>();
	/**店外优惠券**/
	public List<OutCoupons> outerCoupons = new ArrayList<OutCoupons>();
	public List<String> images = new ArrayList<String>();
	/**"1" = 海淘商品**/
	public String haitao;
	/**抓取页链接**/
	public String crawlUrl;


	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Superclass state must come first because the Parcel constructor calls super(in) before
		// reading the fields below; moving any write without moving its read shifts every later
		// value.
		super.writeToParcel(dest, flags);
        dest.writeString(this.descriptionLink);
        dest.writeStringList(this.tags);
        dest.writeInt(this.praiseCount);
        dest.writeTypedList(this.topics);
        dest.writeTypedList(this.brands);
        dest.writeTypedList(this.innerCoupons);
        dest.writeTypedList(this.outerCoupons);
		dest.writeStringList(this.images);
		dest.writeString(this.haitao);
		dest.writeString(this.crawlUrl);
	}
	
	protected DayliDetailBean(Parcel in) {
		super(in);
		this.descriptionLink = in.readString();
		this.tags = in.createStringArrayList();
		this.praiseCount = in.readInt();
		this.topics = in.createTypedArrayList(DayliTopicBean.CREATOR);
		this.brands = in.createTypedArrayList(DayliTopicBean.CREATOR);
        this.innerCoupons = in.createTypedArrayList(InnerCoupons.CREATOR);
        this.outerCoupons = in.createTypedArrayList(OutCoupons.CREATOR);
		this.images = in.createStringArrayList();
		this.haitao = in.readString();
		this.crawlUrl = in.readString();
	}
	
	public static final Creator<DayliDetailBean> CREATOR = new Creator<DayliDetailBean>() {
		@Override
		public DayliDetailBean createFromParcel(Parcel source) {
			return new DayliDetailBean(source);
		}
		
		@Override
		public DayliDetailBean[] newArray(int size) {
			return new DayliDetailBean[size];
		}
	};
	
	public DayliDetailBean(JSONObject response) {
		// super(response) runs before the null check, so DayliBean receives response even when it
		// is null.
		super(response);
		if (response != null) {
			this.descriptionLink = response.optString("description_link",null);
			// The praise count comes from the "zan" key and is 0 when absent.
			this.praiseCount = response.optInt("zan",0);
			this.haitao = response.optString("haitao", null);
			this.crawlUrl = response.optString("crawl_url", null);
			
			JSONArray imagesArray = response.optJSONArray("images");
			// images uses null as its fallback, while tags use optString's empty-string fallback;
			// number entries are converted to text, so taglist ["a", 3] yields "a" and "3".
			for(int i = 0; imagesArray != null && i < imagesArray.length();i++){
				images.add(imagesArray.optString(i, null));
			}
			JSONArray tagsArray = response.optJSONArray("taglist");
			for(int i = 0; tagsArray != null && i < tagsArray.length();i++){
				tags.add(tagsArray.optString(i));
			}
			JSONArray topicArray = response.optJSONArray("topic");
			for(int i = 0; topicArray != null && i < topicArray.length();i++){
				// The topic and brand arrays build the same DayliTopicBean type, which leaves its
				// fields null for a non-object entry.
				DayliTopicBean bean = new DayliTopicBean(topicArray.optJSONObject(i));
				topics.add(bean);
			}
			JSONArray brandArray = response.optJSONArray("brand");
			for(int i = 0; brandArray != null && i < brandArray.length();i++){
				DayliTopicBean bean = new DayliTopicBean(brandArray.optJSONObject(i));
				brands.add(bean);
			}
			JSONArray innerCouponsArray = response.optJSONArray("inner_coupon");
			for(int i = 0; innerCouponsArray != null && i < innerCouponsArray.length();i++){
				InnerCoupons bean = new InnerCoupons(innerCouponsArray.optJSONObject(i));
				innerCoupons.add(bean);
			}
			JSONArray outerCouponsArray = response.optJSONArray("outer_coupon");
			for(int i = 0; outerCouponsArray != null && i < outerCouponsArray.length();i++){
				OutCoupons bean = new OutCoupons(outerCouponsArray.optJSONObject(i));
				outerCoupons.add(bean);
			}
		}
		
	}
}
