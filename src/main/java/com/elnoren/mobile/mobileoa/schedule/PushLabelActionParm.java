/*
 * Carries the current user's account and puid, a client source code and a list of labels between
 * Android components as a Parcelable. writeToParcel writes account, puid, clientSource and then
 * labels. The Parcel constructor and readFromParcel read them back in that same order, so a new
 * field has to go in at the same position in all three or later fields will be misread. CREATOR
 * builds each instance through the Parcel constructor.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PushLabelActionParm implements Parcelable {
    //当前用户
    public String account;
    //当前用户puid
    public String puid;

    /**
     * Stays 0 unless a setter or a parcel supplies another value.
     */
    public int clientSource = 0;

    //客户端添加的行动项标签
    public List<ServerLabelData> labels;

    public PushLabelActionParm() {
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    public String getAccount() {
        return account;
    }

    public int getClientSource() {
        return clientSource;
    }

    public List<ServerLabelData> getLabels() {
        return labels;
    }

    public String getPuid() {
        return puid;
    }

    /**
     * Refills an existing instance in the same field order as the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        this.account = in.readString();
        this.puid = in.readString();
        this.clientSource = in.readInt();
        this.labels = in.createTypedArrayList(ServerLabelData.CREATOR);
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setClientSource(int clientSource) {
        this.clientSource = clientSource;
    }

    public void setLabels(List<ServerLabelData> labels) {
        this.labels = labels;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.account);
        dest.writeString(this.puid);
        dest.writeInt(this.clientSource);
        // A null list is written as a -1 count, and createTypedArrayList reads it back as null, so
        // null survives the round trip.
        dest.writeTypedList(this.labels);
    }

    public PushLabelActionParm(Parcel in) {
        this.account = in.readString();
        this.puid = in.readString();
        this.clientSource = in.readInt();
        this.labels = in.createTypedArrayList(ServerLabelData.CREATOR);
    }

    public static final Creator<PushLabelActionParm> CREATOR = new Creator<PushLabelActionParm>() {
        @Override
        public PushLabelActionParm createFromParcel(Parcel source) {
            return new PushLabelActionParm(source);
        }

        @Override
        public PushLabelActionParm[] newArray(int size) {
            return new PushLabelActionParm[size];
        }
    };
}
