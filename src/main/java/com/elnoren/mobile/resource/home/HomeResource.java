/*
 * Holds one home-page resource record as plain fields, with the resource itself kept as a JSON
 * string, and can be passed between components as a Parcelable. The parsed Resource is built from
 * that string on first request and cached. setResourceJson drops the cache so the next read
 * reparses. The parcel constructor and writeToParcel must keep the same field order, because
 * parcels carry values by position, not by name.
 */
package com.elnoren.mobile.resource.home;

import android.os.Parcel;
import android.os.Parcelable;

import app.content.GsonHolder;

import com.elnoren.mobile.resource.Resource;

public class HomeResource implements Parcelable {

    /**
     * Used by the platform to rebuild instances from a parcel and to size typed arrays of them.
     */
    public static final Creator<HomeResource> CREATOR = new Creator<HomeResource>() {
        @Override
        public HomeResource createFromParcel(Parcel in) {
            return new HomeResource(in);
        }

        @Override
        public HomeResource[] newArray(int size) {
            return new HomeResource[size];
        }
    };

    private String cataid;
    private int orderNumber;
    private String userId;
    private String key;

    private String resourceJson;
    /**
     * Transient and not written to the parcel, so copies rebuild it lazily from resourceJson.
     */
    private transient Resource resource;
    private long updateTime;
    private int topSign;
    private int recordCount;

    public HomeResource() {
    }

    /**
     * Reads userId, cataid, key, resourceJson, updateTime, topSign, orderNumber and recordCount in
     * exactly the order writeToParcel writes them. Reordering one side without the other shifts
     * every later value into the wrong field.
     */
    public HomeResource(Parcel in) {
        userId = in.readString();
        cataid = in.readString();
        key = in.readString();
        resourceJson = in.readString();
        updateTime = in.readLong();
        topSign = in.readInt();
        orderNumber = in.readInt();
        recordCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(cataid);
        dest.writeString(key);
        dest.writeString(resourceJson);
        dest.writeLong(updateTime);
        dest.writeInt(topSign);
        dest.writeInt(orderNumber);
        dest.writeInt(recordCount);
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getResourceJson() {
        return resourceJson;
    }

    public void setResourceJson(String resourceJson) {
        // Cleared first so getResource cannot return an object parsed from the previous JSON.
        resource = null;
        this.resourceJson = resourceJson;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getTopSign() {
        return topSign;
    }

    public void setTopSign(int topSign) {
        this.topSign = topSign;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public Resource getResource() {
        // Parses lazily with the shared Gson instance. If resourceJson is null, Gson returns null,
        // so the cache stays empty and parsing is attempted again on each call.
        if (resource == null) {
            resource = GsonHolder.gson().fromJson(resourceJson, Resource.class);
        }
        return resource;
    }

}
