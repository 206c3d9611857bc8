/*
 * Holds one response with a result code, message, count, source string, status flag and a list of
 * Resource items. Plain getters and setters fill it. It flattens into a Parcel and is rebuilt from
 * one, with writeToParcel and the Parcel constructor handling fields in the same order.
 */
package com.elnoren.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

public class CourseResourceDataListResponse implements Parcelable {

    private int result;
    private String msg;
    private int count;
    private String _from_;
    private boolean status;
    private List<Resource> data;

    public CourseResourceDataListResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCount() {
        return count;
    }

    public List<Resource> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public String get_from_() {
        return _from_;
    }

    public boolean isStatus() {
        return status;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(List<Resource> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void set_from_(String _from_) {
        this._from_ = _from_;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.msg);
        dest.writeInt(this.count);
        dest.writeString(this._from_);
        // The boolean travels as one byte, 1 or 0, and reads back as true for any nonzero byte.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        // A null list is written as length -1 and createTypedArrayList reads it back as null, so
        // null survives the round trip.
        dest.writeTypedList(this.data);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any new field must be added at
     * the same position in both.
     */
    public CourseResourceDataListResponse(Parcel in) {
        this.result = in.readInt();
        this.msg = in.readString();
        this.count = in.readInt();
        this._from_ = in.readString();
        this.status = in.readByte() != 0;
        this.data = in.createTypedArrayList(Resource.CREATOR);
    }

    public static final Parcelable.Creator<CourseResourceDataListResponse> CREATOR = new Parcelable.Creator<CourseResourceDataListResponse>() {
        @Override
        public CourseResourceDataListResponse createFromParcel(Parcel source) {
            return new CourseResourceDataListResponse(source);
        }

        @Override
        public CourseResourceDataListResponse[] newArray(int size) {
            return new CourseResourceDataListResponse[size];
        }
    };
}
