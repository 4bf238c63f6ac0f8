/*
 * Parcelable carrier of a goods type, id, price and name. The Parcel constructor and writeToParcel
 * must handle the four fields in the same order.
 */
package com.veldelin.simpleness.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Members implements Parcelable {
	public String goodsType;
	public String goodsId;
	public double price;
	public String goodsname;
	
	/**
	 * Reordering the reads here or the writes below shifts every later field onto the wrong value.
	 */
	public Members(Parcel in) {
		 goodsType = in.readString();
		 goodsId = in.readString();
		 price = in.readDouble();
		 goodsname = in.readString();
	}	
	
	

	public Members() {
	}



	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(goodsType);
		out.writeString(goodsId);
		out.writeDouble(price);
		out.writeString(goodsname);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * CREATOR lets Android rebuild instances and arrays.
	 */
	public static final Parcelable.Creator<Members> CREATOR = new Parcelable.Creator<Members>(){  
        @Override
        public Members createFromParcel(Parcel in) {  
            return new Members(in);  
        }  
  
        @Override
        public Members[] newArray(int size) {  
            return new Members[size];  
        }  
    };  
}
