/*
 * Holds two ChannelItem lists, subscribed and unsubscribed, and parcels them as typed lists.
 * Reading follows the writing order, subscribed first, because a Parcel stores values by position
 * only and has no field names.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChannelData implements Parcelable {
    private List<ChannelItem> subscribed;
    private List<ChannelItem> unsubscribed;

    public ChannelData() {
    }

    public ChannelData(Parcel in) {
        // createTypedArrayList returns null when writeTypedList was given a null list, so either
        // list can be null after unparceling.
        subscribed = in.createTypedArrayList(ChannelItem.CREATOR);
        unsubscribed = in.createTypedArrayList(ChannelItem.CREATOR);
    }

    public static final Creator<ChannelData> CREATOR = new Creator<ChannelData>() {
        @Override
        public ChannelData createFromParcel(Parcel in) {
            return new ChannelData(in);
        }

        @Override
        public ChannelData[] newArray(int size) {
            return new ChannelData[size];
        }
    };

    public List<ChannelItem> getSubscribed() {
        return subscribed;
    }

    public List<ChannelItem> getUnsubscribed() {
        return unsubscribed;
    }

    public void setSubscribed(List<ChannelItem> subscribed) {
        this.subscribed = subscribed;
    }

    public void setUnsubscribed(List<ChannelItem> unsubscribed) {
        this.unsubscribed = unsubscribed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.subscribed);
        dest.writeTypedList(this.unsubscribed);
    }
}
