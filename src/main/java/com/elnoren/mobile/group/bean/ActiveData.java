/*
 * Holds a result code and a list of ActiveDetailBean entries, and carries both across Android
 * Parcel boundaries. The Parcel constructor reads the result first and then the typed list, which
 * is the order writeToParcel writes them. Each list element is rebuilt through
 * ActiveDetailBean.CREATOR.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ActiveData implements Parcelable {

    private int result;
    private List<ActiveDetailBean> data;

    public ActiveData(Parcel in) {
        result = in.readInt();
        // If data was null when written, it is read back as null. writeTypedList marks the list as
        // null, and createTypedArrayList then returns null.
        data = in.createTypedArrayList(ActiveDetailBean.CREATOR);
    }

    public static final Creator<ActiveData> CREATOR = new Creator<ActiveData>() {
        @Override
        public ActiveData createFromParcel(Parcel in) {
            return new ActiveData(in);
        }

        @Override
        public ActiveData[] newArray(int size) {
            return new ActiveData[size];
        }
    };

    public List<ActiveDetailBean> getData() {
        return data;
    }

    public int getResult() {
        return result;
    }

    public void setData(List<ActiveDetailBean> data) {
        this.data = data;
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
        dest.writeInt(result);
        dest.writeTypedList(data);
    }
}
