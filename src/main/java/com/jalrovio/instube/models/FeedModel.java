package com.jalrovio.instube.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One media item of the API: an image, or a video with its low bandwidth URL.
 */
public class FeedModel implements Parcelable {
	/**
	 * Field names double as JSON keys for Gson, both for API replies and for favourites stored by
	 * DataProvider. Renaming a field breaks parsing of both.
	 */
	String type;
	String username;
	String image_url;
	String low_bandwidth_url;
	String caption;

	public FeedModel(String type, String username, String image_url, String low_bandwidth_url, String caption) {
		this.type = type;
		this.username = username;
		this.image_url = image_url;
		this.low_bandwidth_url = low_bandwidth_url;
		this.caption = caption;
	}

	public String getType() {
		return type;
	}

	public String getUsername() {
		return username;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getLow_bandwidth_url() {
		return low_bandwidth_url;
	}

	public String getCaptionForShare() {
		return caption + "\n\nCredit: @" + username;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(username);
		dest.writeString(image_url);
		dest.writeString(low_bandwidth_url);
		dest.writeString(caption);
	}

	public static final Creator<FeedModel> CREATOR = new Creator<FeedModel>() {
		@Override
		public FeedModel createFromParcel(Parcel in) {
			return new FeedModel(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public FeedModel[] newArray(int size) {
			return new FeedModel[size];
		}
	};
}
