/*
 * Collects everything one response carries: banners, mini banners, three ad lists, daily cards,
 * classification strings, top sellers, keywords, and a few counters and rebate totals. The JSON
 * constructor fills each list from its own array key, treats an absent array as empty, and reads
 * the scalar keys last. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them. Top sellers are not written as a typed list but as a count followed by name and
 * image pairs.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DayliHomeBean implements Parcelable {

    public List<MerchanBean> banners= new ArrayList<MerchanBean>();

	public List<MerchanBean> miniBanners = new ArrayList<>();

	public List<Ad> ads  = new ArrayList<>();

    public List<Ad> adBlocks  = new ArrayList<>();

    public List<Ad> adBanners  = new ArrayList<>();

	public List<DayliBean> dailys = new ArrayList<DayliBean>();

	public List<String> classifies = new ArrayList<String>();

	public List<SellerNewBean> sellerTops = new ArrayList<SellerNewBean>();

    public List<KeywordBean> keywords= new ArrayList<KeywordBean>();

	public int totalNum = 0;
	public String topic;
	public int lastTime;
	public int newNum;
	/**
	 * allRebate and usableRebate become NaN when their keys are absent, since optDouble without a
	 * fallback returns NaN.
	 */
	public double allRebate;
	public double usableRebate;

	public DayliHomeBean() {
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.banners);
		dest.writeTypedList(this.miniBanners);
		dest.writeTypedList(this.dailys);
        dest.writeStringList(this.classifies);
		dest.writeInt(this.totalNum);
        dest.writeString(this.topic);
        dest.writeInt(this.lastTime);
        dest.writeInt(this.newNum);
		dest.writeDouble(this.allRebate);
		dest.writeDouble(this.usableRebate);
		dest.writeTypedList(this.ads);
		dest.writeTypedList(this.adBlocks);
		dest.writeTypedList(this.adBanners);
		// Only name and imageUrl of each seller cross the Parcel, so any other SellerNewBean state
		// is lost; the count tells the reader how many pairs follow.
		dest.writeInt(this.sellerTops.size());
		for (SellerNewBean seller : this.sellerTops) {
			dest.writeString(seller.name);
			dest.writeString(seller.imageUrl);
		}
		dest.writeTypedList(this.keywords);
	}

	protected DayliHomeBean(Parcel in) {
        this.banners = in.createTypedArrayList(MerchanBean.CREATOR);
		this.miniBanners = in.createTypedArrayList(MerchanBean.CREATOR);
		this.dailys = in.createTypedArrayList(DayliBean.CREATOR);
        this.classifies = in.createStringArrayList();
		this.totalNum = in.readInt();
        this.topic = in.readString();
        this.lastTime = in.readInt();
        this.newNum = in.readInt();
		this.allRebate = in.readDouble();
		this.usableRebate = in.readDouble();
		this.ads = in.createTypedArrayList(Ad.CREATOR);
		this.adBlocks = in.createTypedArrayList(Ad.CREATOR);
		this.adBanners = in.createTypedArrayList(Ad.CREATOR);
		// Counts down from the written size, e.g. 3 reads three name/imageUrl pairs; adding works
		// because the field initializer has already created an empty sellerTops list before this
		// body runs.
		for (int i = in.readInt(); i > 0; i--) {
			// SellerNewBean is built from null and then given only the two parcelled strings.
			SellerNewBean seller = new SellerNewBean(null);
			seller.name = in.readString();
			seller.imageUrl = in.readString();
			this.sellerTops.add(seller);
		}
		this.keywords = in.createTypedArrayList(KeywordBean.CREATOR);
	}

	public static final Creator<DayliHomeBean> CREATOR = new Creator<DayliHomeBean>() {
		@Override
		public DayliHomeBean createFromParcel(Parcel source) {
			return new DayliHomeBean(source);
		}

		@Override
		public DayliHomeBean[] newArray(int size) {
			return new DayliHomeBean[size];
		}
	};

	/**
	 * response must be non-null, since the first statement reads from it without a check.
	 */
	public DayliHomeBean(JSONObject response) {

        JSONArray ads = response.optJSONArray("ad_block");
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject admodel = ads.optJSONObject(i);
            // Entries of ad_block, ad_banner, ad and keyword that are not JSON objects are
            // skipped, while list, banner and mini_banner pass every element on.
            if (admodel != null) // fix broken json data
                adBlocks.add(new Ad(ads.optJSONObject(i)));
        }


        JSONArray blank = response.optJSONArray("ad_banner");
        for (int i = 0; blank!=null && i<blank.length(); i++) {
            JSONObject blankModel = blank.optJSONObject(i);
            if(blankModel != null)
                adBanners.add(new Ad(blank.optJSONObject(i)));
        }



        JSONArray dailyCardArrays=response.optJSONArray("list");
		for (int i=0;dailyCardArrays!=null&&i<dailyCardArrays.length();i++){
			DayliBean dayliBean=new DayliBean(dailyCardArrays.optJSONObject(i));
			dailys.add(dayliBean);
		}

		JSONArray bannerArrays=response.optJSONArray("banner");
		for (int i=0;bannerArrays!=null&&i<bannerArrays.length();i++){
            // MerchanBean reads from its argument without a null check, so every banner and
            // mini_banner element must be a JSON object.
            MerchanBean merchanBean =new MerchanBean(bannerArrays.optJSONObject(i));
            banners.add(merchanBean);
		}

		JSONArray mini = response.optJSONArray("mini_banner");
		for (int i = 0;mini != null && i < mini.length(); i++) {
			MerchanBean miniBanner = new MerchanBean(mini.optJSONObject(i));
			miniBanners.add(miniBanner);
		}

		JSONArray classifyArrays=response.optJSONArray("classify");
		for (int i=0;classifyArrays!=null&&i<classifyArrays.length();i++){
            // Classification entries use optString's empty-string fallback, and non-string values
            // are converted to text.
            classifies.add(classifyArrays.optString(i));
		}

        JSONArray topSellerNewArrays=response.optJSONArray("seller_top");
        for (int i=0;topSellerNewArrays!=null&&i<topSellerNewArrays.length();i++){
            SellerNewBean sellerBean=new SellerNewBean(topSellerNewArrays.optJSONObject(i));
            sellerTops.add(sellerBean);
        }
		JSONArray adArray = response.optJSONArray("ad");
		for (int i=0;adArray!=null&&i<adArray.length();i++){
            JSONObject ad = adArray.optJSONObject(i);
            if(ad != null)
                this.ads.add(new Ad(ad));
        }

        JSONArray keywordArray = response.optJSONArray("keyword");
        for (int i=0;keywordArray!=null&&i<keywordArray.length();i++){
            JSONObject word = keywordArray.optJSONObject(i);
            if(word != null)
                keywords.add(new KeywordBean(word));
        }


        // totalNum, lastTime and newNum become 0 when absent, and topic becomes null.
        totalNum = response.optInt("totalnum");
        topic = response.optString("topic",null);
        lastTime = response.optInt("lasttime");
        newNum = response.optInt("newnum");
		allRebate = response.optDouble("all_rebate");
		usableRebate = response.optDouble("usable_rebate");
	}
}
