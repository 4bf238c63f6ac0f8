/*
 * Holds one parsed whiteboard event, either a pen setting, a whiteboard stroke or a stroke on a
 * PPT page, and carries it across Parcels. The constructor used decides the kind: the pen
 * constructor sets isPen and pen, the PPT constructor sets isPPT, pptId and pageId, and the
 * whiteboard one sets only pageId and the path, so both flags false mean a whiteboard stroke.
 * srcId is set by no constructor and is filled in afterwards through setSrcId.
 */
package com.veldelin.live;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * PPT 和画笔操作记录
 */
public class History implements Parcelable {
    /**
     * 操作类型
     */
    public static final int ACTION_ADD = 1;//增
    public static final int ACTION_DELETE_ONE = 2;//删除某一个
    public static final int ACTION_DELETE_ONE_PAGE = 3;//删除某一页

    /**
     * 子类型
     */
    public static final int TYPE_PEN = 1;//画笔
    /**
     * These TYPE codes match the "stype" values JsonParser switches on to pick which kind of
     * record to build.
     */
    public static final int TYPE_WB = 2;//白板
    public static final int TYPE_PPT = 3;//PPT

    /**
     * Object id from the message: pen_id for a pen record, obj_id for a stroke record.
     */
    private int id;
    private long srcId;  // 操作编号
    private boolean isPen;//是否是画笔
    private boolean isPPT;//是否是PPT
    /**
     * Taken from doc_idx; stays 0 for whiteboard and pen records.
     */
    private long pptId;  // PPT编号
    private int pageId; // 哪一页
    // 画笔参数
    private Pen pen;
    /**
     * Null for pen records, just as pen is null for stroke records; the Parcel code writes and
     * reads both, so either may be null.
     */
    private HistoryPath historyPath;  // 轨迹

    /**
     * 白板轨迹记录的构造函数
     * @param id
     * @param pageId
     * @param historyPath
     */
    public History(int id, int pageId, @NonNull HistoryPath historyPath) {
        this.id = id;
        this.pageId = pageId;
        this.historyPath = historyPath;
    }

    public History(int id, long pptId, int pageIndex, @NonNull HistoryPath historyPath) {
        this.id = id;
        this.isPPT = true;
        this.pptId = pptId;
        this.pageId = pageIndex;
        this.historyPath = historyPath;
    }

    public History(int id, @NonNull Pen pen) {
        this.id = id;
        this.isPen = true;
        this.pen = pen;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one place without the other misaligns every later read.
     */
    protected History(Parcel in) {
        id = in.readInt();
        srcId = in.readLong();
        isPen = in.readByte() != 0;
        isPPT = in.readByte() != 0;
        pptId = in.readLong();
        pageId = in.readInt();
        pen = in.readParcelable(Pen.class.getClassLoader());
        historyPath = in.readParcelable(HistoryPath.class.getClassLoader());
    }

    public static final Creator<History> CREATOR = new Creator<History>() {
        @Override
        public History createFromParcel(Parcel in) {
            return new History(in);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(srcId);
        // Booleans go over as one byte each, 1 or 0, and are read back as true when non-zero.
        dest.writeByte((byte) (isPen ? 1 : 0));
        dest.writeByte((byte) (isPPT ? 1 : 0));
        dest.writeLong(pptId);
        dest.writeInt(pageId);
        dest.writeParcelable(pen, flags);
        dest.writeParcelable(historyPath, flags);
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getSrcId() {
        return srcId;
    }

    public void setSrcId(long srcId) {
        this.srcId = srcId;
    }

    public boolean isPPT() {
        return isPPT;
    }

    public void setIsPPT(boolean PPT) {
        isPPT = PPT;
    }

    public long getPPTId() {
        return pptId;
    }

    public void setPPTId(long PPTId) {
        pptId = PPTId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public boolean isPen() {
        return isPen;
    }

    public void setIsPen(boolean pen) {
        isPen = pen;
    }

    public Pen getPen() {
        return pen;
    }

    public void setPen(Pen pen) {
        this.pen = pen;
    }

    public HistoryPath getHistoryPath() {
        return historyPath;
    }

    public void setHistoryPath(HistoryPath historyPath) {
        this.historyPath = historyPath;
    }
}
