/*
 * Parcels a video address entry: id, url, order and rc_title go across as strings, followed by one
 * int that createFromParcel loads into select. rellayTime and rellayUrl are not written, so a
 * rebuilt copy keeps their field defaults, null and empty.
 */
package com.cylanor.android.util;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoAdressListParcelable implements Parcelable {
       public    int  select = 0;
	   public    String id = "";
	   public    String url = "";
	   public    String order = "";
	   public    String rc_title = "";
	   public    String rellayTime;
	   public    String rellayUrl = "";
	   

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 dest.writeString(id);  
	        dest.writeString(url);  
	        dest.writeString(order);  
	        dest.writeString(rc_title);  
	        // selection state is not carried over
	        dest.writeInt(0);  
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<VideoAdressListParcelable> CREATOR = new Creator<VideoAdressListParcelable>() {  
		  
        @Override  
        public VideoAdressListParcelable[] newArray(int size) {  
  
            return new VideoAdressListParcelable[size];  
        }  
  
		@Override
		public VideoAdressListParcelable createFromParcel(Parcel source) {

			VideoAdressListParcelable  data  = new VideoAdressListParcelable ();
			 data.id = source.readString();
			 data.url = source.readString();
			 data.order = source.readString();
			 data.rc_title= source.readString();
			 // writeToParcel always writes 0 in this slot, so every unparcelled instance has
			 // select equal to 0, whatever the sender held.
			 data.select= source.readInt();
			return data;  
        } 

	

	};  



}
