/*
 * Holds a label's name and URL. Both are filled only from a Parcel and written back in the same
 * name-then-URL order.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveLabel implements Parcelable {
    private String labelName;
    private String labelUrl;

    /**
     * This is the only constructor, so a LiveLabel is built only from a Parcel. Reads must keep
     * the order that writeToParcel uses.
     */
    public LiveLabel(Parcel in) {
        labelName = in.readString();
        labelUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getLabelUrl() {
        return labelUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(labelName);
        dest.writeString(labelUrl);
    }

    public static final Creator<LiveLabel> CREATOR = new Creator<LiveLabel>() {
        @Override
        public LiveLabel createFromParcel(Parcel source) {
            return new LiveLabel(source);
        }

        @Override
        public LiveLabel[] newArray(int size) {
            return new LiveLabel[size];
        }
    };
}
