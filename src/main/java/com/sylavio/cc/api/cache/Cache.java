/*
 * Holds one cached text body with its timestamp and an expiry flag, and passes it between Android
 * components as a Parcelable; CacheStore.loadCache builds it, and callers read the content and the
 * flag.
 */
package com.sylavio.cc.api.cache;

import android.os.Parcel;
import android.os.Parcelable;

public class Cache implements Parcelable {

	private String content;
	
	private long time;
	
	private boolean expired;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (expired, time, content) must match the read order in the Parcel
		// constructor, or values land in the wrong fields when the object is rebuilt.
		dest.writeByte(expired ? (byte) 1 : (byte) 0);
		dest.writeLong(time);
		dest.writeString(content);
	}

	public Cache(String content, long time, boolean expired) {
		super();
		this.content = content;
		this.time = time;
		this.expired = expired;
	}

	protected Cache(Parcel in) {
		this.expired = in.readByte() != 0;
		this.time = in.readLong();
		this.content = in.readString();
	}

	public Cache() {}

	public static final Parcelable.Creator<Cache> CREATOR = new Parcelable.Creator<Cache>() {
		@Override
		public Cache createFromParcel(Parcel source) {
			return new Cache(source);
		}
		
		@Override
		public Cache[] newArray(int size) {
			return new Cache[size];
		}
		
	};

	public boolean isExpired() {
		return expired;
	}
	
	public String getContent(){
		return this.content;
	}

}
