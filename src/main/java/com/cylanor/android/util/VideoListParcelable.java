package com.cylanor.android.util;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoListParcelable implements Parcelable {
	public String id = "";
	public String name = "";
	public String link = "";
	public String play_link = "";
	public String poster = "";
	public String thumbnail = "";
	public String streamtypes = "";
	public String episode_count = "";
	public String episode_updated = "";
	public String view_count = "";
	public String score = "";
	public String paid = "";
	public String released = "";
	public String published = "";
	public int video_type;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(link);
		dest.writeString(play_link);
		dest.writeString(poster);
		dest.writeString(thumbnail);
		dest.writeString(streamtypes);
		dest.writeString(episode_count);
		dest.writeString(episode_updated);
		dest.writeString(view_count);
		dest.writeString(score);
		dest.writeString(paid);
		dest.writeString(released);
		dest.writeString(published);
		dest.writeInt(video_type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<VideoListParcelable> CREATOR = new Creator<VideoListParcelable>() {
		@Override
		public VideoListParcelable[] newArray(int size) {
			return new VideoListParcelable[size];
		}

		@Override
		public VideoListParcelable createFromParcel(Parcel source) {
			VideoListParcelable data = new VideoListParcelable();
			data.id = source.readString();
			data.name = source.readString();
			data.link = source.readString();
			data.play_link = source.readString();
			data.poster = source.readString();
			data.thumbnail = source.readString();
			data.streamtypes = source.readString();
			data.episode_count = source.readString();
			data.episode_updated = source.readString();
			data.view_count = source.readString();
			data.score = source.readString();
			data.paid = source.readString();
			data.released = source.readString();
			data.published = source.readString();
			data.video_type = source.readInt();
			return data;
		}
	};
}
