/*
 * Holds one page of task-library results and passes it between screens as a Parcelable: a status
 * code and message, totals, paging values, a chat-view switch, and the list of ClassTask entries.
 * writeToParcel and the Parcel constructor use the same fixed field order, with the task list
 * last, so a field added to one must be added at the same position in the other. The task list is
 * flattened and rebuilt through ClassTask.CREATOR, so ClassTask's parcel layout is nested inside
 * this one.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.fanya.ClassTask;

import java.util.List;

/**
 *    作业库 作业列表数据结构
 */
public class MissionLibListData implements Parcelable {
    private int result;
    private String msg;
    private int totalResult;
    private int totalPage;
    private boolean openChatView;
    private int pageSize;
    /**
     * An int, not a long, and parceled with writeInt; widening it means changing both parcel
     * sides.
     */
    private int startTime;
    private List<ClassTask> data;

    public MissionLibListData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<ClassTask> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getResult() {
        return result;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotalResult() {
        return totalResult;
    }

    public boolean isOpenChatView() {
        return openChatView;
    }

    public void setData(List<ClassTask> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOpenChatView(boolean openChatView) {
        this.openChatView = openChatView;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setTotalResult(int totalResult) {
        this.totalResult = totalResult;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.msg);
        dest.writeInt(this.totalResult);
        dest.writeInt(this.totalPage);
        // The flag goes out as one byte, with true becoming 1 and false 0; the constructor treats
        // any non-zero byte as true.
        dest.writeByte(this.openChatView ? (byte) 1 : (byte) 0);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.startTime);
        // A null list is written as a -1 length marker and read back as null, so callers of
        // getData must handle null as well as an empty list.
        dest.writeTypedList(this.data);
    }

    public MissionLibListData(Parcel in) {
        this.result = in.readInt();
        this.msg = in.readString();
        this.totalResult = in.readInt();
        this.totalPage = in.readInt();
        this.openChatView = in.readByte() != 0;
        this.pageSize = in.readInt();
        this.startTime = in.readInt();
        this.data = in.createTypedArrayList(ClassTask.CREATOR);
    }

    public static final Parcelable.Creator<MissionLibListData> CREATOR = new Parcelable.Creator<MissionLibListData>() {
        @Override
        public MissionLibListData createFromParcel(Parcel source) {
            return new MissionLibListData(source);
        }

        @Override
        public MissionLibListData[] newArray(int size) {
            return new MissionLibListData[size];
        }
    };
}
