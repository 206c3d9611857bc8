/*
 * Holds one add or delete action on a favorite item, together with the item's identifiers, cover,
 * link, title and owner, and carries it between Android components as a Parcelable. CREATOR builds
 * instances through the Parcel constructor. That constructor reads the fields in exactly the order
 * writeToParcel writes them, so the two must always change together.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

public class RssFavoriteActionHistory implements Parcelable {
    /**
     * Values for action; this class does not check that action holds one of them.
     */
    public static final int ACTION_ADD = 1;
    public static final int ACTION_DEL = 2;

    public static final Parcelable.Creator<RssFavoriteActionHistory> CREATOR = new Parcelable.Creator<RssFavoriteActionHistory>() {

        @Override
        public RssFavoriteActionHistory createFromParcel(Parcel parcel) {
            return new RssFavoriteActionHistory(parcel);
        }

        @Override
        public RssFavoriteActionHistory[] newArray(int size) {
            return new RssFavoriteActionHistory[size];
        }
    };
    private int action;
    private String cataId;
    private String channel;

    private String contentID;

    private String cover;
    private String dxid;

    private long id;

    /**
     * Stored as an int, so it travels with writeInt and readInt like resourceType and action.
     */
    private int inserttime;

    private String linkurl;
    private String owner;
    private int resourceType;
    private String ssnum;
    private String title;

    public RssFavoriteActionHistory() {
    }

    /**
     * Reads id, dxid, contentID, resourceType, cover, cataId, channel, inserttime, linkurl, title,
     * ssnum, action and owner in that order. A field added, moved or removed here without the same
     * change in writeToParcel shifts every later value.
     */
    public RssFavoriteActionHistory(Parcel parcel) {
        this.id = parcel.readLong();
        this.dxid = parcel.readString();
        this.contentID = parcel.readString();
        this.resourceType = parcel.readInt();
        this.cover = parcel.readString();
        this.cataId = parcel.readString();
        this.channel = parcel.readString();
        this.inserttime = parcel.readInt();
        this.linkurl = parcel.readString();
        this.title = parcel.readString();
        this.ssnum = parcel.readString();
        this.action = parcel.readInt();
        this.owner = parcel.readString();
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getAction() {
        return this.action;
    }

    public String getCataId() {
        return this.cataId;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getContentID() {
        return this.contentID;
    }

    public String getCover() {
        return this.cover;
    }

    public String getDxid() {
        return this.dxid;
    }

    public long getId() {
        return this.id;
    }

    public int getInserttime() {
        return this.inserttime;
    }

    public String getLinkurl() {
        return this.linkurl;
    }

    public String getOwner() {
        return this.owner;
    }

    public int getResourceType() {
        return this.resourceType;
    }

    public String getSsnum() {
        return this.ssnum;
    }

    public String getTitle() {
        return this.title;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInserttime(int inserttime) {
        this.inserttime = inserttime;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setSsnum(String ssnum) {
        this.ssnum = ssnum;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * This write order is the format the Parcel constructor reads back, and the flag argument is
     * ignored.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeLong(this.id);
        parcel.writeString(this.dxid);
        parcel.writeString(this.contentID);
        parcel.writeInt(this.resourceType);
        parcel.writeString(this.cover);
        parcel.writeString(this.cataId);
        parcel.writeString(this.channel);
        parcel.writeInt(this.inserttime);
        parcel.writeString(this.linkurl);
        parcel.writeString(this.title);
        parcel.writeString(this.ssnum);
        parcel.writeInt(this.action);
        parcel.writeString(this.owner);
    }
}
