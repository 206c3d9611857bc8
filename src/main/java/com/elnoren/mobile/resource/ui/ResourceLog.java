/*
 * Holds one resource log entry, keeping the resource as a JSON string and parsing it into a
 * Resource only when first asked for. writeToParcel and the Parcel constructor move the ten
 * non-transient fields in one fixed order, and CREATOR rebuilds entries from that stream. The
 * transient fields (params, the selection and sync flags, and the parsed resource) live only in
 * memory, so they return to their defaults after a parcel round trip and are left out by Gson's
 * default serialization.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

import app.content.GsonHolder;

/**
 * 资源日志
 */
public class ResourceLog implements Parcelable {

    private String userId;//用户id
    private String cataid;
    private String key;
    private String resourceJson;//资源
    private long   updateTime;//更新日期
    private int    topSign;//资源顶置标记
    private int    orderNumber;//编号
    private int    recordCount;
    private int    showInHp;
    private int speTop;
    /**
     * This and the three fields below are never written to the parcel, so a rebuilt entry starts
     * with null params, both flags false and no parsed resource.
     */
    private transient Object params;
    private transient boolean isSelected;
    private transient boolean isSynced;
    private transient Resource resource;

    public String getCataid() {
        return this.cataid;
    }

    public String getKey() {
        return this.key;
    }

    public int getOrderNumber() {
        return this.orderNumber;
    }

    public Object getParams() {
        return this.params;
    }

    public int getRecordCount() {
        return this.recordCount;
    }

    public Resource getResource() {
        // Parses resourceJson on the first call and caches the object, so later calls skip
        // parsing; returns null when both the cache and resourceJson are null.
        if (resource == null && resourceJson != null) {
            resource = GsonHolder.gson().fromJson(resourceJson, Resource.class);
        }
        return resource;
    }

    public String getResourceJson() {
        return this.resourceJson;
    }

    public int getShowInHp() {
        return this.showInHp;
    }

    public int getSpeTop() {
        return this.speTop;
    }

    public int getTopSign() {
        return this.topSign;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public boolean isSynced() {
        return this.isSynced;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    /**
     * Replaces the cached object; getResource then returns this value without reading
     * resourceJson.
     */
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    /**
     * Leaves the cached resource untouched, so a Resource already parsed or set keeps being
     * returned by getResource.
     */
    public void setResourceJson(String json) {
        this.resourceJson = json;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public void setShowInHp(int showInHp) {
        this.showInHp = showInHp;
    }

    public void setSpeTop(int speTop) {
        this.speTop = speTop;
    }

    public void setSynced(boolean synced) {
        this.isSynced = synced;
    }

    public void setTopSign(int topSign) {
        this.topSign = topSign;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Leaves every field at its default: null strings, zero numbers and false flags.
     */
    public ResourceLog() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in ResourceLog(Parcel); swapping the topSign
        // and orderNumber writes, for example, would load each value into the other field.
        dest.writeString(this.userId);
        dest.writeString(this.cataid);
        dest.writeString(this.key);
        dest.writeString(this.resourceJson);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.topSign);
        dest.writeInt(this.orderNumber);
        dest.writeInt(this.recordCount);
        dest.writeInt(this.showInHp);
        dest.writeInt(this.speTop);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; resource stays null here and is
     * parsed from resourceJson on the next getResource call.
     */
    public ResourceLog(Parcel in) {
        this.userId = in.readString();
        this.cataid = in.readString();
        this.key = in.readString();
        this.resourceJson = in.readString();
        this.updateTime = in.readLong();
        this.topSign = in.readInt();
        this.orderNumber = in.readInt();
        this.recordCount = in.readInt();
        this.showInHp = in.readInt();
        this.speTop = in.readInt();
    }

    /**
     * Lets Android rebuild single entries and arrays from a Parcel, for instance when they travel
     * in an Intent or Bundle.
     */
    public static final Parcelable.Creator<ResourceLog> CREATOR = new Parcelable.Creator<ResourceLog>() {
        @Override
        public ResourceLog createFromParcel(Parcel source) {
            return new ResourceLog(source);
        }

        @Override
        public ResourceLog[] newArray(int size) {
            return new ResourceLog[size];
        }
    };
}
