/*
 * Holds one subscribed site with its category, artwork, owner and ordering data, and passes it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * fifteen fields in the same fixed order, and CREATOR builds instances through that constructor.
 * Equality and hashing use only siteId, siteName, cateId, cover and audioEpisode, so entries that
 * differ only in other fields count as equal. The owner field may list several usernames separated
 * by commas, which isOneOwner checks.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringUtils3;

import java.util.Arrays;

public class RssCollectionsInfo implements Parcelable {
    private String siteId;
    private String siteName;
    private String cateId;
    private String cateName;
    private String logoUrl;
    private String cover;
    private String abstracts;
    private int readOffline; // 离线阅读标志
    /**
     * May hold several comma-separated usernames; see isOneOwner.
     */
    private String owner; // 该订阅号所有者
    private long lastUpdate; // 最后更新时间
    private int resourceType; // 资源类型
    private int audioEpisode;
    private int order; // 订阅号排序
    private String unitId;
    private String msg;

    public RssCollectionsInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order or adding a
     * field in one place and not the other misaligns every later value.
     */
    public RssCollectionsInfo(Parcel parcel) {
        this.siteId = parcel.readString();
        this.siteName = parcel.readString();
        this.cateId = parcel.readString();
        this.cateName = parcel.readString();
        this.logoUrl = parcel.readString();
        this.cover = parcel.readString();
        this.abstracts = parcel.readString();
        this.readOffline = parcel.readInt();
        this.owner = parcel.readString();
        this.lastUpdate = parcel.readLong();
        this.resourceType = parcel.readInt();
        this.audioEpisode = parcel.readInt();
        this.order = parcel.readInt();
        this.unitId = parcel.readString();
        this.msg = parcel.readString();

    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel; the download
     * subclass declares its own.
     */
    public static final Parcelable.Creator<RssCollectionsInfo> CREATOR
            = new Parcelable.Creator<RssCollectionsInfo>() {
        @Override
        public RssCollectionsInfo createFromParcel(Parcel in) {
            return new RssCollectionsInfo(in);
        }

        @Override
        public RssCollectionsInfo[] newArray(int size) {
            return new RssCollectionsInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Callers must pass null or an RssCollectionsInfo, since the cast is unguarded. cateName,
     * owner, resourceType and the remaining fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        RssCollectionsInfo s = (RssCollectionsInfo) o;
        return StringUtils3.isEqual(this.siteId, s.siteId) &&
                StringUtils3.isEqual(this.siteName, s.siteName) &&
                StringUtils3.isEqual(this.cateId, s.cateId) &&
                StringUtils3.isEqual(this.cover, s.cover) &&
                this.audioEpisode == s.audioEpisode;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares, so equal objects share a hash; audioEpisode
        // is boxed to fit the array.
        return Arrays.hashCode(new Object[]{siteId, siteName, cateId, cover, audioEpisode});
    }

    public String getAbstracts() {
        return abstracts;
    }

    public int getAudioEpisode() {
        return audioEpisode;
    }

    public String getCateId() {
        return cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public String getCover() {
        return cover;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getMsg() {
        return msg;
    }

    public int getOrder() {
        return order;
    }

    public String getOwner() {
        return owner;
    }

    public int getReadOffline() {
        return readOffline;
    }

    public int getResourceType() {
        return resourceType;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getUnitId() {
        return unitId;
    }

    /**
     * Splits owner on commas and returns true on an exact match. Example: owner "u1,u2" gives true
     * for "u2" but false for "u". Parts are not trimmed, so "u1, u2" gives false for "u2". A null
     * or empty owner gives false.
     */
    public boolean isOneOwner(String username) {
        if (this.owner != null && !this.owner.equals("")) {
            String[] users = this.owner.split(",");
            for (String u : users) {
                if (u.equals(username)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public void setAudioEpisode(int audioEpisode) {
        this.audioEpisode = audioEpisode;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setReadOffline(int readOffline) {
        this.readOffline = readOffline;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * Must mirror the Parcel constructor field by field; the flags argument is not read.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.siteId);
        parcel.writeString(this.siteName);
        parcel.writeString(this.cateId);
        parcel.writeString(this.cateName);
        parcel.writeString(this.logoUrl);
        parcel.writeString(this.cover);
        parcel.writeString(this.abstracts);
        parcel.writeInt(this.readOffline);
        parcel.writeString(this.owner);
        parcel.writeLong(this.lastUpdate);
        parcel.writeInt(this.resourceType);
        parcel.writeInt(this.audioEpisode);
        parcel.writeInt(this.order);
        parcel.writeString(this.unitId);
        parcel.writeString(this.msg);

    }
}
