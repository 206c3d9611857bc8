/*
 * Wraps a single Resource with an int state and makes the pair Parcelable. The state starts at 0
 * when the object is built from a Resource.
 */
package com.elnoren.mobile.study.home.mainpage2.active.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

public class MainActiveData implements Parcelable {
    private Resource resource;
    private int state;

    public MainActiveData(Resource resource) {
        this.resource = resource;
    }

    public Resource getResource() {
        return resource;
    }

    public int getState() {
        return state;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also stores the class name, so the read side can restore the Resource
        // through the given class loader.
        dest.writeParcelable(this.resource, flags);
        dest.writeInt(this.state);
    }

    public MainActiveData(Parcel in) {
        // Reads fields in the order they were written: the Resource first, then the state.
        this.resource = in.readParcelable(Resource.class.getClassLoader());
        this.state = in.readInt();
    }

    public static final Creator<MainActiveData> CREATOR = new Creator<MainActiveData>() {
        @Override
        public MainActiveData createFromParcel(Parcel source) {
            return new MainActiveData(source);
        }

        @Override
        public MainActiveData[] newArray(int size) {
            return new MainActiveData[size];
        }
    };
}
