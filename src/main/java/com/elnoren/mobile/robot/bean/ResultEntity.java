/*
 * Holds an integer expression type, a data type string, a list of buttons and a list of content
 * items. It can be passed through a Parcel, writing the two scalars first and then the two lists,
 * and the Parcel constructor reads them back in that order.
 */
package com.elnoren.mobile.robot.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ResultEntity implements Parcelable {
    private int expressionType;
    private String dataType;

    private List<ButtonEntity> buttonList;

    private List<ContentEntity> data;

    public List<ButtonEntity> getButtonList() {
        return buttonList;
    }

    public List<ContentEntity> getData() {
        return data;
    }

    public String getDataType() {
        return dataType;
    }

    public int getExpressionType() {
        return expressionType;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.expressionType);
        dest.writeString(this.dataType);
        // Both lists write their elements as Parcelables, so the buttons and the contents,
        // together with their nested rows and links, all go into this one parcel.
        dest.writeList(this.buttonList);
        dest.writeList(this.data);
    }

    public ResultEntity() {
    }

    public ResultEntity(Parcel in) {
        this.expressionType = in.readInt();
        this.dataType = in.readString();
        // The same class loader resolves both element types; a list written as null is read back
        // as null rather than as an empty list.
        this.buttonList = in.readArrayList(Thread.currentThread().getContextClassLoader());
        this.data = in.readArrayList(Thread.currentThread().getContextClassLoader());
    }

    public static final Parcelable.Creator<ResultEntity> CREATOR = new Parcelable.Creator<ResultEntity>() {
        @Override
        public ResultEntity createFromParcel(Parcel source) {
            return new ResultEntity(source);
        }

        @Override
        public ResultEntity[] newArray(int size) {
            return new ResultEntity[size];
        }
    };
}
