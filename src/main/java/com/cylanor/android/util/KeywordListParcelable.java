package com.cylanor.android.util;

import android.os.Parcel;
import android.os.Parcelable;

public class KeywordListParcelable implements Parcelable {
	public String c = "";

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(c);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<KeywordListParcelable> CREATOR = new Creator<KeywordListParcelable>() {
		@Override
		public KeywordListParcelable[] newArray(int size) {
			return new KeywordListParcelable[size];
		}

		@Override
		public KeywordListParcelable createFromParcel(Parcel source) {
			KeywordListParcelable data = new KeywordListParcelable();
			data.c = source.readString();
			return data;
		}
	};
}
