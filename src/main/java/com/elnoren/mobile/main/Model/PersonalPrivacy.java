/*
 * Parcelable record of one privacy setting: a long code, int id, long inserttime, int openval, int
 * status and a typeName string. The Parcel constructor and writeToParcel use the order long, int,
 * long, int, int, string. Reading any field with the wrong width would shift every field after it.
 */
package com.elnoren.mobile.main.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonalPrivacy implements Parcelable {
    public static final Creator<PersonalPrivacy> CREATOR = new Creator<PersonalPrivacy>() {
        @Override
        public PersonalPrivacy createFromParcel(Parcel source) {
            return new PersonalPrivacy(source);
        }

        @Override
        public PersonalPrivacy[] newArray(int size) {
            return new PersonalPrivacy[size];
        }
    };
    /**
     * Stored as a long, while setCode takes an int that is widened on assignment, so setCode(5)
     * stores 5L.
     */
    private long code;
    private int id;
    /**
     * Has no getter or setter here; it is set only from a Parcel and written back unchanged in
     * writeToParcel.
     */
    private long inserttime;
    private int openval;
    private int status;
    private String typeName;

    /**
     * This is the only constructor, so every instance starts from parcelled data.
     */
    public PersonalPrivacy(Parcel source) {
        code = source.readLong();
        id = source.readInt();
        inserttime = source.readLong();
        openval = source.readInt();
        status = source.readInt();
        typeName = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getCode() {
        return code;
    }

    public int getId() {
        return id;
    }

    public int getOpenval() {
        return openval;
    }

    public int getStatus() {
        return status;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOpenval(int openval) {
        this.openval = openval;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(code);
        dest.writeInt(id);
        dest.writeLong(inserttime);
        dest.writeInt(openval);
        dest.writeInt(status);
        dest.writeString(typeName);
    }
}
