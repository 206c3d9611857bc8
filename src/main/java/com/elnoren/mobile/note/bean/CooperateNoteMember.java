/*
 * One cooperating member of a note: puid, name, permission, picture and type. All five fields go
 * through the Parcel in one fixed order, and toString leaves out type.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class CooperateNoteMember implements Parcelable {

    private String puid;
    private String name;
    private int permission;
    private String pic;
    private int type;

    public CooperateNoteMember() {}

    public String getName() {
        return name;
    }
    public int getPermission() {
        return permission;
    }
    public String getPic() {
        return pic;
    }
    public String getPuid() {
        return puid;
    }
    public int getType() {
        return type;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setPermission(int permission) {
        this.permission = permission;
    }
    public void setPic(String pic) {
        this.pic = pic;
    }
    public void setPuid(String puid) {
        this.puid = puid;
    }
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "CooperateNoteMember{" +
            "puid='" + puid + '\'' +
            ", name='" + name + '\'' +
            ", permission=" + permission +
            ", pic='" + pic + '\'' +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // The read order in CooperateNoteMember(Parcel) must mirror this sequence: three strings
        // around two ints. A field added in one place but not the other shifts every later read.
        parcel.writeString(puid);
        parcel.writeString(name);
        parcel.writeInt(permission);
        parcel.writeString(pic);
        parcel.writeInt(type);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Swapping any two reads would
     * put a name into puid or an int out of step.
     */
    public CooperateNoteMember(Parcel in) {
        puid = in.readString();
        name = in.readString();
        permission = in.readInt();
        pic = in.readString();
        type = in.readInt();
    }

    public static final Creator<CooperateNoteMember> CREATOR = new Creator<CooperateNoteMember>() {
        @Override
        public CooperateNoteMember createFromParcel(Parcel in) {
            return new CooperateNoteMember(in);
        }

        @Override
        public CooperateNoteMember[] newArray(int size) {
            return new CooperateNoteMember[size];
        }
    };
}
