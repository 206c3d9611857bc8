/*
 * Holds a response made of an integer result, a message string and a nested two-int DataBean, and
 * copies it through an Android Parcel. Both writeToParcel methods and the matching Parcel
 * constructors use a fixed field order, because a Parcel stores values without names. The outer
 * object writes DataBean as a Parcelable with its class name, then rebuilds it on read through
 * DataBean.CREATOR, found via DataBean's class loader.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseMoocResponse implements Parcelable {

      private int result;
    private String msg;
    /**
     * May be null: writeParcelable then records a null marker, and readParcelable returns null, so
     * the round trip keeps it null.
     */
    private DataBean data;

    public static class DataBean implements Parcelable {

        private int openStatus;
        private int checked;

        public DataBean() {
        }

        public int getChecked() {
            return checked;
        }

        public int getOpenStatus() {
            return openStatus;
        }

        public void setChecked(int checked) {
            this.checked = checked;
        }

        public void setOpenStatus(int openStatus) {
            this.openStatus = openStatus;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is openStatus then checked, and it must match the Parcel constructor
            // below. Both values are ints, so swapping one side would silently exchange them with
            // no error.
            dest.writeInt(this.openStatus);
            dest.writeInt(this.checked);
        }

        public DataBean(Parcel in) {
            this.openStatus = in.readInt();
            this.checked = in.readInt();
        }

        /**
         * The Parcelable contract requires this static field. The outer class reaches it when
         * readParcelable resolves DataBean by name.
         */
        public static final Parcelable.Creator<DataBean> CREATOR = new Parcelable.Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }

    public CourseMoocResponse() {
    }

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.msg);
        // Written third, after result and msg. The flags are passed through to DataBean's
        // writeToParcel unchanged.
        dest.writeParcelable(this.data, flags);
    }

    public CourseMoocResponse(Parcel in) {
        this.result = in.readInt();
        this.msg = in.readString();
        // DataBean's class loader lets readParcelable resolve the class name written in
        // writeToParcel. This read must stay after the int and string reads to line up with the
        // write order.
        this.data = in.readParcelable(DataBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<CourseMoocResponse> CREATOR = new Parcelable.Creator<CourseMoocResponse>() {
        @Override
        public CourseMoocResponse createFromParcel(Parcel source) {
            return new CourseMoocResponse(source);
        }

        @Override
        public CourseMoocResponse[] newArray(int size) {
            return new CourseMoocResponse[size];
        }
    };
}
