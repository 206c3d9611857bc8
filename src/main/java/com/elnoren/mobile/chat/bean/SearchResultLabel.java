package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A heading row among search results (e.g. "chat history"); one without a label is the row that expands the
 * folded results.
 */
public class SearchResultLabel implements Parcelable {

    private String label;

    public SearchResultLabel() {
    }

    protected SearchResultLabel(Parcel in) {
        label = in.readString();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
    }

    public static final Creator<SearchResultLabel> CREATOR = new Creator<SearchResultLabel>() {
        @Override
        public SearchResultLabel createFromParcel(Parcel in) {
            return new SearchResultLabel(in);
        }

        @Override
        public SearchResultLabel[] newArray(int size) {
            return new SearchResultLabel[size];
        }
    };
}
