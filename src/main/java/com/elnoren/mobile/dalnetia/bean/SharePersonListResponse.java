/*
 * A CloudBaseResponse that also carries a list of share members and a total count, and parcels
 * them after the base class's fields.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SharePersonListResponse extends CloudBaseResponse implements Parcelable {
    private List<SharePerson> data;

    // all members of the share, across pages
    private int totalCount;

    /**
     * There is no setter; in this class totalCount is assigned only by the Parcel constructor and
     * otherwise stays 0.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public SharePersonListResponse() {
    }

    public List<SharePerson> getData() {
        return data;
    }

    public void setData(List<SharePerson> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList writes the list size and each element with its type, so the SharePerson items
        // are rebuilt through their own CREATOR.
        dest.writeList(this.data);
        dest.writeInt(this.totalCount);
    }

    public SharePersonListResponse(Parcel in) {
        super(in);
        // readList fills a freshly created list, so data is never null after unparceling, even
        // when it holds no members.
        this.data = new ArrayList<SharePerson>();
        in.readList(this.data, SharePerson.class.getClassLoader());
        this.totalCount = in.readInt();
    }

    public static final Parcelable.Creator<SharePersonListResponse> CREATOR = new Parcelable.Creator<SharePersonListResponse>() {
        @Override
        public SharePersonListResponse createFromParcel(Parcel source) {
            return new SharePersonListResponse(source);
        }

        @Override
        public SharePersonListResponse[] newArray(int size) {
            return new SharePersonListResponse[size];
        }
    };
}
