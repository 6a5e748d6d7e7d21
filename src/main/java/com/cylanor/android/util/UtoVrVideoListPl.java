/*
 * Moves one video list entry through a Parcel. writeToParcel writes six strings and the int type,
 * and CREATOR reads them back in the same sequence, so reordering either side shifts every later
 * field.
 */
package com.cylanor.android.util;

import android.os.Parcel;
import android.os.Parcelable;

public class UtoVrVideoListPl  implements Parcelable  {

	public String id="";
	public String vid="";
	public String title="";
	public String sectitle="";
	public  String img="";
	public  int   type;
	public  String remark="";
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);  
        dest.writeString(vid);  	
        dest.writeString(title);  	
        dest.writeString(sectitle);  	
        dest.writeString(img);  
        // type is the only int and sits between img and remark. createFromParcel must read it at
        // the same position with readInt, or remark and every later value are misread.
        dest.writeInt(type);
        dest.writeString(remark);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<UtoVrVideoListPl> CREATOR = new Creator<UtoVrVideoListPl>() {  
		  
        @Override  
        public UtoVrVideoListPl[] newArray(int size) {  
  
            return new UtoVrVideoListPl[size];  
        }  
  
		@Override
		public UtoVrVideoListPl createFromParcel(Parcel source) {

			UtoVrVideoListPl  data  = new UtoVrVideoListPl ();
			 data.id = source.readString();
			 data.vid = source.readString();
			 data.title= source.readString();
			 data.sectitle= source.readString();
			 data.img= source.readString();
			 data.type= source.readInt();
			 data.remark= source.readString();
			return data;  
        } 

	

	};  

}
