/*
 * Holds a user id and name and carries them across Android Parcels. The Parcel constructor reads
 * the fields in the same order that writeToParcel writes them.
 */
package com.elnoren.mobile.attention.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Creater implements Parcelable{
	private int uid;

	private String uname;
	
    /**
     * Invitation and Topic reach this through readParcelable to rebuild a nested Creater. Each
     * call hands off to the Parcel constructor.
     */
    public static final Creator<Creater> CREATOR = new Creator<Creater>() {
        @Override
        public Creater createFromParcel(Parcel source) {
            return new Creater(source);
        }

        @Override
        public Creater[] newArray(int size) {
            return new Creater[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    /**
     * Writes uid and then uname. The Parcel constructor must read them in this exact order, so
     * adding a field means changing both methods together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(uname);
    }
    
    public Creater(){
    }
    
    public Creater(Parcel source){
    	uid = source.readInt();
    	uname = source.readString();
    }
}
