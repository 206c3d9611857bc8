/*
 * Parcelable holder for a single Resource, so it can travel inside an Intent or Bundle.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendResource implements Parcelable {

    private Resource resource;

    public RecommendResource() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public static final Creator<RecommendResource> CREATOR = new Creator<RecommendResource>() {
        @Override
        public RecommendResource createFromParcel(Parcel in) {
            return new RecommendResource(in);
        }

        @Override
        public RecommendResource[] newArray(int size) {
            return new RecommendResource[size];
        }
    };

    /**
     * The nested Resource is written with its own Parcelable logic. The Parcel constructor reads
     * it back using Resource's class loader so its class can be found, and a null resource comes
     * back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(resource, flags);
    }

    public RecommendResource(Parcel in) {
        this.resource = in.readParcelable(Resource.class.getClassLoader());
    }
}
