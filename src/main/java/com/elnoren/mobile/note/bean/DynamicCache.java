/*
 * Holds one cached page of dynamic content, keyed by dynamic type, group id, page number and
 * puids, with the cached text in cacheContent. The fields are written to a Parcel and read back
 * from it in the same fixed order, so the object can be passed between Android components.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicCache implements Parcelable {
    private int dynamicType;
    private String groupId;
    private int page;
    private String puids;
    private String cacheContent;

    public DynamicCache() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DynamicCache> CREATOR = new Creator<DynamicCache>() {
        @Override
        public DynamicCache createFromParcel(Parcel source) {
            return new DynamicCache(source);
        }

        @Override
        public DynamicCache[] newArray(int size) {
            return new DynamicCache[size];
        }
    };

    public String getCacheContent() {
        return cacheContent;
    }

    public int getDynamicType() {
        return dynamicType;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getPage() {
        return page;
    }

    public String getPuids() {
        return puids;
    }

    public void setCacheContent(String cacheContent) {
        this.cacheContent = cacheContent;
    }

    public void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPuids(String puids) {
        this.puids = puids;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is int, string, int, string, string. DynamicCache(Parcel) reads in
        // exactly this order, so any new field must be added at the same position in both.
        dest.writeInt(this.dynamicType);
        dest.writeString(this.groupId);
        dest.writeInt(this.page);
        dest.writeString(this.puids);
        dest.writeString(this.cacheContent);
    }

    /**
     * Mirrors writeToParcel field for field. Reading page before groupId, for example, would take
     * bytes from the wrong field.
     */
    public DynamicCache(Parcel in) {
        this.dynamicType = in.readInt();
        this.groupId = in.readString();
        this.page = in.readInt();
        this.puids = in.readString();
        this.cacheContent = in.readString();
    }
}
