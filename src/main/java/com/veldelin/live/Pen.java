/*
 * Holds a pen's color, line width and long src value as mutable fields and makes them Parcelable,
 * so a pen can be written to an Android Parcel and rebuilt from it.
 */
package com.veldelin.live;

import android.os.Parcel;
import android.os.Parcelable;

public class Pen implements Parcelable{

	private int color;
	private int lineWidth;
	private long src;

	public Pen(int color, int lineWidth, long src) {
		this.color = color;
		this.lineWidth = lineWidth;
		this.src = src;
	}

	/**
	 * Must read int, int, long in the same order writeToParcel writes them; changing the order on
	 * one side alone shifts every field.
	 */
	protected Pen(Parcel in) {
		color = in.readInt();
		lineWidth = in.readInt();
		src = in.readLong();
	}

	public static final Creator<Pen> CREATOR = new Creator<Pen>() {
		@Override
		public Pen createFromParcel(Parcel in) {
			return new Pen(in);
		}

		@Override
		public Pen[] newArray(int size) {
			return new Pen[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(color);
		dest.writeInt(lineWidth);
		dest.writeLong(src);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public long getSrc() {
		return src;
	}

	public void setSrc(long src) {
		this.src = src;
	}
}
