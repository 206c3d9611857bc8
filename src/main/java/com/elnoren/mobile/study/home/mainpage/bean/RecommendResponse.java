/*
 * Holds one paged result: a boolean status, the total count, the total page count, the current
 * page, a list of RecommendData, a message and a code. Its parcel layout writes the boolean as a
 * single byte and then the longs, the typed list, the string and the int. The Parcel constructor
 * reads these back in that same order. The no-argument constructor allows an instance to be
 * created empty and filled through the setters.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RecommendResponse implements Parcelable {
    public static final Creator<RecommendResponse> CREATOR = new Creator<RecommendResponse>() {
        @Override
        public RecommendResponse createFromParcel(Parcel in) {
            return new RecommendResponse(in);
        }

        @Override
        public RecommendResponse[] newArray(int size) {
            return new RecommendResponse[size];
        }
    };
    private boolean status;
    private long totalCount;
    private long totalPage;
    private long cpage;
    private List<RecommendData> data;
    private String msg;
    private int code;

    public RecommendResponse() {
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

    public List<RecommendData> getData() {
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

    public void setData(List<RecommendData> data) {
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
        // Parcel here has no boolean write, so status is encoded as byte 1 for true and byte 0 for
        // false.
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeLong(totalCount);
        dest.writeLong(totalPage);
        dest.writeLong(cpage);
        dest.writeTypedList(data);
        dest.writeString(msg);
        dest.writeInt(code);
    }

    public RecommendResponse(Parcel in) {
        // Any nonzero byte counts as true, which matches the 1/0 encoding that writeToParcel uses.
        status = in.readByte() != 0;
        totalCount = in.readLong();
        totalPage = in.readLong();
        cpage = in.readLong();
        // RecommendData.CREATOR rebuilds each list element, so RecommendData's own field order
        // applies inside this part of the parcel.
        data = in.createTypedArrayList(RecommendData.CREATOR);
        msg = in.readString();
        code = in.readInt();
    }
}
