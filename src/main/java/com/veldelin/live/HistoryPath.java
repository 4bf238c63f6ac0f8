/*
 * Stores the points of one stroke and rebuilds them as a drawable SerializablePath scaled to a
 * view. The constructor copies the given list into its own ArrayList, so later changes to the
 * caller's list do not reach the stroke, and records DrawHelper.isAPoint's result in isPoint. The
 * Parcel methods write the flag and then the typed point list, and the Parcel constructor reads
 * them back in that order.
 */
package com.veldelin.live;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class HistoryPath implements Parcelable {
    private boolean isPoint;
    private List<Point> points;  // 轨迹 点数组

    HistoryPath(@NonNull List<Point> pointList) {
        points = new ArrayList<>();
        points.addAll(pointList);
        isPoint = DrawHelper.isAPoint(pointList);
    }


    protected HistoryPath(Parcel in) {
        isPoint = in.readByte() != 0;
        points = in.createTypedArrayList(Point.CREATOR);
    }

    public static final Creator<HistoryPath> CREATOR = new Creator<HistoryPath>() {
        @Override
        public HistoryPath createFromParcel(Parcel in) {
            return new HistoryPath(in);
        }

        @Override
        public HistoryPath[] newArray(int size) {
            return new HistoryPath[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isPoint ? 1 : 0));
        dest.writeTypedList(points);
    }


    /**
     * Scales each stored coordinate by the given factors: the first point is a moveTo, each later
     * one a quadTo whose control and end point coincide, which traces a straight segment. Example:
     * with scaleW 2 and scaleH 0.5, points (10,40) and (30,80) give moveTo(20,20) then a segment
     * to (60,40). An empty list gives an empty path.
     */
    public SerializablePath getPath(float scaleH, float scaleW) {
        SerializablePath path = new SerializablePath();
        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);
            if (i == 0) {
                path.moveTo(p.x * scaleW, p.y * scaleH);
            } else {
                // 以二次贝塞尔曲线连接到下一个点
                path.quadTo(p.x * scaleW, p.y * scaleH, p.x * scaleW, p.y * scaleH);
            }
        }
        return path;
    }

    public boolean isPoint() {
        return isPoint;
    }

    public void setPoint(boolean point) {
        isPoint = point;
    }

    public List<Point> getPoints() {
        return points;
    }

    /**
     * Unlike the constructor, stores the caller's list as is and leaves isPoint unchanged.
     */
    public void setPoints(List<Point> points) {
        this.points = points;
    }
}
