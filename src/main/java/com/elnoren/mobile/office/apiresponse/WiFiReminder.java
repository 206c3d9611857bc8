/*
 * Holds a list of RemindInfo entries and makes it Parcelable by writing the list as a typed list
 * and rebuilding it with RemindInfo.CREATOR. The no-argument constructor keeps the empty list from
 * the field initializer, and the Parcel constructor replaces that list with the one read from the
 * parcel.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.office.bean.RemindInfo;

import java.util.ArrayList;
import java.util.List;

public class WiFiReminder implements Parcelable {

    private List<RemindInfo> remindInfoList = new ArrayList<>();

    public WiFiReminder() {
    }

    public WiFiReminder(Parcel in) {
        // createTypedArrayList returns null when a null list was written, so after a round trip
        // the field can be null even though it starts out as an empty list.
        remindInfoList = in.createTypedArrayList(RemindInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<RemindInfo> getRemindInfoList() {
        return remindInfoList;
    }

    /**
     * Accepts null; writeTypedList then records a null list, and reading it back yields null.
     */
    public void setRemindInfoList(List<RemindInfo> remindInfoList) {
        this.remindInfoList = remindInfoList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(remindInfoList);
    }

    public static final Parcelable.Creator<WiFiReminder> CREATOR = new Parcelable.Creator<WiFiReminder>() {
        @Override
        public WiFiReminder createFromParcel(Parcel in) {
            return new WiFiReminder(in);
        }

        @Override
        public WiFiReminder[] newArray(int size) {
            return new WiFiReminder[size];
        }
    };
}
