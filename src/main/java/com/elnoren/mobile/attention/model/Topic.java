/*
 * Holds a topic's id, title and creator and flattens them into a Parcel. The creator is nested
 * through Creater's CREATOR and read back with that class's loader.
 */
package com.elnoren.mobile.attention.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Topic implements Parcelable {
	private Creater creater;
	
	private long id;
	
	private String title;
	
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

    public Creater getCreater() {
        return creater;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setCreater(Creater creater) {
        this.creater = creater;
    }

    public void setId(long cId) {
        this.id = cId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Writes creater, then id, then title, and the Parcel constructor reads them in the same
     * order. A null creater is written as a null marker and comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeParcelable(creater, flag);
        dest.writeLong(id);
        dest.writeString(title);
    }
    
    public Topic(){
    	
    }
    
    /**
     * Any change to the write order in writeToParcel must be mirrored here, or id and title would
     * be read from the wrong bytes.
     */
    public Topic(Parcel source){
    	creater = source.readParcelable(Creater.class.getClassLoader());
    	id = source.readLong();
    	title = source.readString();
    }
}
