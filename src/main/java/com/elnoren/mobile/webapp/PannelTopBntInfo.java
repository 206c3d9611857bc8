/*
 * Holds one top-panel button's logo, name, message type and integer state, and carries it across
 * Android Parcel boundaries. CREATOR rebuilds an instance with the Parcel constructor from the
 * values writeToParcel wrote. Fields never set through a setter stay null or zero and are
 * parcelled as such.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

public class PannelTopBntInfo implements Parcelable {

    private String logo;
    private String name;
    private String msgType;
    private int state;

    public PannelTopBntInfo() {
    }


    /**
     * Reads in the exact order writeToParcel writes: logo, name, state, then msgType. This differs
     * from the field declaration order, and changing either side alone shifts every later value.
     */
    public PannelTopBntInfo(Parcel in) {
        logo = in.readString();
        name = in.readString();
        state = in.readInt();
        msgType = in.readString();
    }

    public static final Creator<PannelTopBntInfo> CREATOR = new Creator<PannelTopBntInfo>() {
        @Override
        public PannelTopBntInfo createFromParcel(Parcel in) {
            return new PannelTopBntInfo(in);
        }

        @Override
        public PannelTopBntInfo[] newArray(int size) {
            return new PannelTopBntInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLogo() {
        return logo;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * A new field must be appended here and read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(logo);
        dest.writeString(name);
        dest.writeInt(state);
        dest.writeString(msgType);
    }

    /**
     * Sets only name; logo and msgType stay null and state stays 0.
     */
    public PannelTopBntInfo(String name) {
        this.name = name;
    }
}
