/*
 * Describes a shared resource: its cid, its creator's puid, its type, an invite sign, and whether
 * that sign is open. The Parcel constructor and writeToParcel handle the five fields in the same
 * order, and the boolean is sent as a single byte.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CooperateResource implements Parcelable {

    private boolean openInviteSign;
    private String resourceCid;
    private String creatorPuid;
    private int resourceType;
    private String inviteSign;

    public CooperateResource(Parcel in) {
        // The boolean is sent as a byte, 1 for true and 0 for false. Any nonzero byte reads back
        // as true.
        this.openInviteSign = in.readByte() != 0;
        this.resourceCid = in.readString();
        this.creatorPuid = in.readString();
        this.resourceType = in.readInt();
        this.inviteSign = in.readString();
    }
    public String getCreatorPuid() {
        return creatorPuid;
    }
    public String getInviteSign() {
        return inviteSign;
    }

    public String getResourceCid() {
        return resourceCid;
    }
    public int getResourceType() {
        return resourceType;
    }
    public boolean isOpenInviteSign() {
        return openInviteSign;
    }
    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }
    public void setInviteSign(String inviteSign) {
        this.inviteSign = inviteSign;
    }
    public void setOpenInviteSign(boolean openInviteSign) {
        this.openInviteSign = openInviteSign;
    }
    public void setResourceCid(String resourceCid) {
        this.resourceCid = resourceCid;
    }
    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The byte, then two strings, an int and a string. This order must stay the same as in
        // CooperateResource(Parcel), or every later field is read from the wrong place.
        dest.writeByte((byte) (this.openInviteSign ? 1 : 0));
        dest.writeString(this.resourceCid);
        dest.writeString(this.creatorPuid);
        dest.writeInt(this.resourceType);
        dest.writeString(this.inviteSign);
    }

    public static final Creator<CooperateResource> CREATOR = new Creator<CooperateResource>() {
        @Override
        public CooperateResource createFromParcel(Parcel in) {
            return new CooperateResource(in);
        }

        @Override
        public CooperateResource[] newArray(int size) {
            return new CooperateResource[size];
        }
    };
}
