/*
 * Holds one panorama image record (an id, a category number, an image URL and a list of area
 * entries) so it can be passed between Android components as a Parcelable. writeToParcel writes
 * the fields in a fixed order, and the Parcel constructor reads them back in that same order.
 * CREATOR connects the two for the framework.
 */
package com.elnoren.mobile.vr.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VrPicData implements Parcelable {

    private int id;

    private int cataid;

    /**
     * imgUrl : 全景图片URL
     */
    private String imgUrl;

    /**
     * areas : 区域热点列表
     */
    private List<AreaData> areas = new ArrayList<>();

    /**
     * Returns the stored list itself, so a caller's edits change this object. The field starts as
     * an empty list until setAreas or a parcel replaces it.
     */
    public List<AreaData> getAreas() {
        return areas;
    }

    public int getCataid() {
        return cataid;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setAreas(List<AreaData> areas) {
        this.areas = areas;
    }

    public void setCataid(int cataid) {
        this.cataid = cataid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.cataid);
        dest.writeString(this.imgUrl);
        dest.writeTypedList(this.areas);
    }

    public VrPicData() {
    }

    public VrPicData(Parcel in) {
        this.id = in.readInt();
        this.cataid = in.readInt();
        this.imgUrl = in.readString();
        // The read order is id, cataid, imgUrl, areas, matching the writes. Each element is
        // rebuilt through AreaData.CREATOR. A null list written by writeTypedList comes back as
        // null here.
        this.areas = in.createTypedArrayList(AreaData.CREATOR);
    }

    public static final Parcelable.Creator<VrPicData> CREATOR = new Parcelable.Creator<VrPicData>() {
        @Override
        public VrPicData createFromParcel(Parcel source) {
            return new VrPicData(source);
        }

        @Override
        public VrPicData[] newArray(int size) {
            return new VrPicData[size];
        }
    };
}
