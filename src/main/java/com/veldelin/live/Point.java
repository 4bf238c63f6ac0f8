/*
 * A whiteboard point with integer coordinates that can be passed through a Parcel.
 */
package com.veldelin.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 白板轨迹上的一个点
 */
public class Point implements Parcelable {

    public int x;
    public int y;

    public Point() {
    }

    /**
     * Reads x then y, the same order writeToParcel writes them; the two must stay matched.
     */
    protected Point(Parcel in) {
        x = in.readInt();
        y = in.readInt();
    }

    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel in) {
            return new Point(in);
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
    }
}
