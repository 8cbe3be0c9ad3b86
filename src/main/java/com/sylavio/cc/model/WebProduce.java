/*
 * Parses a JSON string into four text fields (modules, source, attach id, items id) and carries
 * them across a Parcel in that order. Malformed JSON or a null string leaves all four null, and
 * malformed JSON also prints the parse error's stack trace.
 */
package com.sylavio.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class WebProduce implements Parcelable{
	private String modules;
	private String source;
	private String attachId;
	private String itemsId;

	public WebProduce(String json) {
		if (json != null) {
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonObj != null) {
				try {
					// getString throws on a missing key, so assignment stops there: if "attach_id"
					// is absent, modules and source are kept while attachId and itemsId stay null.
					modules = jsonObj.getString("modules");
					source = jsonObj.getString("source");
					attachId = jsonObj.getString("attach_id");
					itemsId = jsonObj.getString("items_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected WebProduce(Parcel in) {
		this.modules = in.readString();
		this.source = in.readString();
		this.attachId = in.readString();
		this.itemsId = in.readString();
	}

	public String getModules() {
		return modules;
	}

	public String getSource() {
		return source;
	}

	public String getAttachId() {
		return attachId;
	}

	public String getItemsId() {
		return itemsId;
	}

	@Override
	public String toString() {
		// The labels use the JSON key names attach_id and items_id rather than the field names.
		return "WebProduce{" +
				"modules='" + modules + '\'' +
				", source='" + source + '\'' +
				", attach_id='" + attachId + '\'' +
				", items_id='" + itemsId + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor.
        dest.writeString(this.modules);
        dest.writeString(this.source);
        dest.writeString(this.attachId);
		dest.writeString(this.itemsId);
	}

	public static final Creator<WebProduce> CREATOR = new Creator<WebProduce>() {
		@Override
		public WebProduce createFromParcel(Parcel source) {
			return new WebProduce(source);
		}

		@Override
		public WebProduce[] newArray(int size) {
			return new WebProduce[size];
		}
	};
}
