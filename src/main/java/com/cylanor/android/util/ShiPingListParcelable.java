package com.cylanor.android.util;

import android.os.Parcel;
import android.os.Parcelable;

public class ShiPingListParcelable implements Parcelable {
	public String id = "";
	public String title = "";
	public String link = "";
	public String thumbnail = "";
	public String duration = "";
	public String category = "";
	public String tags = "";
	public String state = "";
	public String view_count = "";
	public String favorite_count = "";
	public String comment_count = "";
	public String up_count = "";
	public String down_count = "";
	public String published = "";
	public String user = "";
	public String operation_limit = "";
	public String streamtypes = "";

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(link);
		dest.writeString(thumbnail);
		dest.writeString(duration);
		dest.writeString(category);
		dest.writeString(tags);
		dest.writeString(state);
		dest.writeString(view_count);
		dest.writeString(favorite_count);
		dest.writeString(comment_count);
		dest.writeString(up_count);
		dest.writeString(down_count);
		dest.writeString(published);
		dest.writeString(user);
		dest.writeString(operation_limit);
		dest.writeString(streamtypes);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ShiPingListParcelable> CREATOR = new Creator<ShiPingListParcelable>() {
		@Override
		public ShiPingListParcelable[] newArray(int size) {
			return new ShiPingListParcelable[size];
		}

		@Override
		public ShiPingListParcelable createFromParcel(Parcel source) {
			ShiPingListParcelable data = new ShiPingListParcelable();
			data.id = source.readString();
			data.title = source.readString();
			data.link = source.readString();
			data.thumbnail = source.readString();
			data.duration = source.readString();
			data.category = source.readString();
			data.tags = source.readString();
			data.state = source.readString();
			data.view_count = source.readString();
			data.favorite_count = source.readString();
			data.comment_count = source.readString();
			data.up_count = source.readString();
			data.down_count = source.readString();
			data.published = source.readString();
			data.user = source.readString();
			data.operation_limit = source.readString();
			data.streamtypes = source.readString();
			return data;
		}
	};
}
