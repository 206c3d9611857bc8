/*
 * Carries the same status, paging, message and code fields as RecommendResponse. The only
 * difference is that its data is a single RecommendData4Note object rather than a list. That
 * object enters the parcel through writeParcelable, which stores its class name and can also store
 * null. The Parcel constructor reads each value back in the order writeToParcel writes it. Only
 * the Parcel constructor is declared, so there is no public way here to create an empty instance.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendResponse4Note implements Parcelable {

    public static final Creator<RecommendResponse4Note> CREATOR = new Creator<RecommendResponse4Note>() {
        @Override
        public RecommendResponse4Note createFromParcel(Parcel in) {
            return new RecommendResponse4Note(in);
        }

        @Override
        public RecommendResponse4Note[] newArray(int size) {
            return new RecommendResponse4Note[size];
        }
    };
    private boolean status;
    private long totalCount;
    private long totalPage;
    private long cpage;
    private RecommendData4Note data;
    private String msg;
    private int code;

    public RecommendResponse4Note(Parcel in) {
        // A nonzero byte means true, mirroring the 1/0 byte that writeToParcel writes for status.
        status = in.readByte() != 0;
        totalCount = in.readLong();
        totalPage = in.readLong();
        cpage = in.readLong();
        // RecommendData4Note's class loader resolves the class name stored by writeParcelable. If
        // data was null when it was written, it is null here too.
        data = in.readParcelable(RecommendData4Note.class.getClassLoader());
        msg = in.readString();
        code = in.readInt();
    }


    public boolean isStatus() {
        return status;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getTotalPage() {
        return totalPage;
    }

    public long getCpage() {
        return cpage;
    }

    public RecommendData4Note getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalPage(long totalPage) {
        this.totalPage = totalPage;
    }

    public void setCpage(long cpage) {
        this.cpage = cpage;
    }

    public void setData(RecommendData4Note data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeLong(totalCount);
        dest.writeLong(totalPage);
        dest.writeLong(cpage);
        dest.writeParcelable(data, flags);
        dest.writeString(msg);
        dest.writeInt(code);
    }
}
