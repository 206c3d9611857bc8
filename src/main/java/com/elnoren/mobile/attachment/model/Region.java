/*
 * Represents a region with an app logo and link, a creation time, creator id and name, fid, id,
 * level, name, type and toolbar type, and makes it Parcelable. All accessors are plain field
 * copies. writeToParcel and the Parcel constructor use the same eleven-value order, which matches
 * declaration order, and must change together.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Region implements Parcelable {

    private String appLogo;
    private String appUrl;
    private long creationDate;
    private String creatorId;
    private String creatorName;
    private int fid;
    private int id;
    private int level;
    private String name;
    private int type;
    private int toolbarType;

    /**
     * Leaves toolbarType at 0, unlike AttWebPage, whose toolbarType field starts at 2.
     */
    public Region() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public int getFid() {
        return fid;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public int getType() {
        return type;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void setType(int type) {
        this.type = type;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // creationDate is the only long. It is written third, after the two strings, and the
        // reader must call readLong at that same position.
        dest.writeString(appLogo);
        dest.writeString(appUrl);
        dest.writeLong(creationDate);
        dest.writeString(creatorId);
        dest.writeString(creatorName);
        dest.writeInt(fid);
        dest.writeInt(id);
        dest.writeInt(level);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(toolbarType);
    }

    /**
     * Reads back in writeToParcel's order. The ints come as fid, id and level, then the name
     * string, then type and toolbarType. A field inserted among them must go in the same spot on
     * both sides.
     */
    public Region(Parcel in) {
        appLogo = in.readString();
        appUrl = in.readString();
        creationDate = in.readLong();
        creatorId = in.readString();
        creatorName = in.readString();
        fid = in.readInt();
        id = in.readInt();
        level = in.readInt();
        name = in.readString();
        type = in.readInt();
        toolbarType = in.readInt();
    }

    /**
     * Entry point Android uses to unparcel Region. newArray returns an array of nulls.
     */
    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

}
