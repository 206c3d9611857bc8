/*
 * Parcelable record of five values: packet, creator and receiver ids, the receiver's name and an
 * int receiveOver. writeToParcel and the Parcel constructor handle them in one fixed order, and
 * CREATOR builds instances from a Parcel through that constructor.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class PacketReceiveInfo implements Parcelable {
    private String packetId;
    private String createId;
    private String receiveId;
    private String receiveName;
    /**
     * Plain int with no range check; it is 0 when never set.
     */
    private int receiveOver;
    public PacketReceiveInfo(){}
    public int describeContents(){
        return 0;
    }
    public String getCreateId() {
        return createId;
    }
    public String getPacketId() {
        return packetId;
    }
    public String getReceiveId() {
        return receiveId;
    }
    public String getReceiveName() {
        return receiveName;
    }
    public int getReceiveOver() {
        return receiveOver;
    }
    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }
    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }
    public void setReceiveName(String receiveName){
        this.receiveName = receiveName;
    }
    public void setReceiveOver(int receiveOver){
        this.receiveOver = receiveOver;
    }

    /**
     * newArray only allocates an empty array of the requested size; filling it is left to the
     * Parcel.
     */
    public static final Parcelable.Creator<PacketReceiveInfo> CREATOR = new Creator<PacketReceiveInfo>() {
        public PacketReceiveInfo createFromParcel(Parcel source){
            return new PacketReceiveInfo(source);
        }
        public PacketReceiveInfo[] newArray(int size){
            return new PacketReceiveInfo[size];
        }
    };


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order is packetId, createId, receiveId, receiveName, receiveOver; the constructor
        // below reads in exactly this order, and reordering one side alone scrambles the strings.
        dest.writeString(packetId);
        dest.writeString(createId);
        dest.writeString(receiveId);
        dest.writeString(receiveName);
        dest.writeInt(receiveOver);
    }
    public PacketReceiveInfo(Parcel in){
        packetId = in.readString();
        createId = in.readString();
        receiveId = in.readString();
        receiveName = in.readString();
        receiveOver = in.readInt();
    }
}
