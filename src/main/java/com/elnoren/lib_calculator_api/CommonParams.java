/*
 * Holds three strings, a type, an input-box label and a value, and lets them travel between
 * Android components as a Parcelable. Callers fill the fields through setters, and the receiving
 * side rebuilds the object from the parcel through CREATOR.
 */
package com.elnoren.lib_calculator_api;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonParams implements Parcelable {
    public static final Creator<CommonParams> CREATOR = new Creator<CommonParams>() {
        @Override
        public CommonParams createFromParcel(Parcel in) {
            return new CommonParams(in);
        }

        @Override
        public CommonParams[] newArray(int size) {
            return new CommonParams[size];
        }
    };
    private String type;
    private String inputBoxLabel;
    private String value;

    public CommonParams() {

    }



    /**
     * Reads the fields in the same order that writeToParcel writes them: type, label, value. If
     * the order differs on either side, the values end up in the wrong fields.
     */
    public CommonParams(Parcel in) {
        type = in.readString();
        inputBoxLabel = in.readString();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getInputBoxLabel() {
        return inputBoxLabel;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setInputBoxLabel(String inputBoxLabel) {
        this.inputBoxLabel = inputBoxLabel;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are written as null strings and read back as null.
        dest.writeString(type);
        dest.writeString(inputBoxLabel);
        dest.writeString(value);
    }
}
