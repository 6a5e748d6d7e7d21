/*
 * Carries three strings, tag, mp4 and m3u8, between Android components through a Parcel.
 * writeToParcel and CREATOR.createFromParcel must keep the same field order, or values land in the
 * wrong fields.
 */
package com.cylanor.android.util;

import android.os.Parcel;
import android.os.Parcelable;

public class UtoVrAdressParcelable implements  Parcelable {
	public  String tag="";
	public  String mp4="";
	public  String m3u8="";
	@Override
	public void writeToParcel(Parcel dest, int flags) {
         dest.writeString(tag);
		 dest.writeString(mp4);
		 dest.writeString(m3u8);

	}

	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<UtoVrAdressParcelable> CREATOR = new Creator<UtoVrAdressParcelable>() {  
		  
        @Override  
        public UtoVrAdressParcelable[] newArray(int size) {  
  
            return new UtoVrAdressParcelable[size];  
        }  
  
		@Override
		public UtoVrAdressParcelable createFromParcel(Parcel source) {
			// Reads follow the exact order of writeToParcel. A fresh instance starts with empty
			// strings, and each read then overwrites one of them.
			UtoVrAdressParcelable  data  = new UtoVrAdressParcelable();
			 data.tag = source.readString();
			 data.mp4 = source.readString();
			 data.m3u8= source.readString();
			
			return data;  
        }  
  
    }; 

}
