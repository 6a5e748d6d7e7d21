package com.cylanor.android.util;

import android.os.Parcel;
import android.os.Parcelable;

public class HotWrodsListParcelable implements Parcelable {
	public String keyword = "";
	public int search_count;
	public String link = "";

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(keyword);
		dest.writeInt(search_count);
		dest.writeString(link);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<HotWrodsListParcelable> CREATOR = new Creator<HotWrodsListParcelable>() {
		@Override
		public HotWrodsListParcelable[] newArray(int size) {
			return new HotWrodsListParcelable[size];
		}

		@Override
		public HotWrodsListParcelable createFromParcel(Parcel source) {
			HotWrodsListParcelable data = new HotWrodsListParcelable();
			data.keyword = source.readString();
			data.search_count = source.readInt();
			data.link = source.readString();
			return data;
		}
	};
}
