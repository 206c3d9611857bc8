/*
 * Holds one resource's subscription flag together with its two ids, and carries it across Android
 * component boundaries as a Parcelable. writeToParcel and the Parcel constructor must handle
 * resourceId, cataId and status in the same order, because a Parcel keeps no field names. CREATOR
 * is the entry point the framework uses to rebuild instances.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscribeStatus implements Parcelable {

    /**
     * String	订阅资源的类型id
     */
    private String resourceId;
    /**
     * String	订阅资源id
     */
    private String cataId;

    /**
     * Boolean	是否订阅(：true为订阅, false则不是订阅)
     */
    private boolean status;

    public SubscribeStatus(Parcel in) {
        resourceId = in.readString();
        cataId = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel; any
        // nonzero byte reads back as true.
        status = in.readByte() != 0;
    }
    public SubscribeStatus(){

    }

    public String getCataId() {
        return cataId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public boolean isStatus() {
        return status;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public static final Creator<SubscribeStatus> CREATOR = new Creator<SubscribeStatus>() {
        @Override
        public SubscribeStatus createFromParcel(Parcel in) {
            return new SubscribeStatus(in);
        }

        @Override
        public SubscribeStatus[] newArray(int size) {
            return new SubscribeStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceId);
        dest.writeString(cataId);
        dest.writeByte((byte) (status ? 1 : 0));
    }
}
