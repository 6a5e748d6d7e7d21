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

			UtoVrVideoListPl  oBDParcelable  = new UtoVrVideoListPl ();
			 oBDParcelable.id = source.readString();
			 oBDParcelable.vid = source.readString();
			 oBDParcelable.title= source.readString();
			 oBDParcelable.sectitle= source.readString();
			 oBDParcelable.img= source.readString();
			 oBDParcelable.type= source.readInt();
			 oBDParcelable.remark= source.readString();
			return oBDParcelable;  
        } 

	

	};  

}
