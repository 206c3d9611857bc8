/*
 * Bundles a ChannelItem list with a ChannelSortType list and parcels both, channels then sorts,
 * with the Parcel constructor reading in that same order. Its only constructor takes a Parcel.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChannelTypes implements Parcelable {
    private List<ChannelItem> channels;
    private List<ChannelSortType> sorts;

    public ChannelTypes(Parcel in) {
        channels = in.createTypedArrayList(ChannelItem.CREATOR);
        // Each list is rebuilt with its own element CREATOR; a list written as null comes back as
        // null.
        sorts = in.createTypedArrayList(ChannelSortType.CREATOR);
    }

    public static final Creator<ChannelTypes> CREATOR = new Creator<ChannelTypes>() {
        @Override
        public ChannelTypes createFromParcel(Parcel in) {
            return new ChannelTypes(in);
        }

        @Override
        public ChannelTypes[] newArray(int size) {
            return new ChannelTypes[size];
        }
    };

    public List<ChannelItem> getChannels() {
        return channels;
    }

    public List<ChannelSortType> getSorts() {
        return sorts;
    }

    public void setChannels(List<ChannelItem> channels) {
        this.channels = channels;
    }

    public void setSorts(List<ChannelSortType> sorts) {
        this.sorts = sorts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.channels);
        dest.writeTypedList(this.sorts);
    }
}
