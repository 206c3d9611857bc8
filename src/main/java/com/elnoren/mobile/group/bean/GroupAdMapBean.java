/*
 * Carries one entry of eighteen fields and moves it through Android Parcels: links, app and PC
 * image URLs with their pixel sizes, bbsid, id, uuid, createrPuid, ints such as moduleType,
 * onlineOrNot and sortValue, a title and timestamps. The only constructor builds it from a Parcel;
 * after that the fields are read or changed through plain getters and setters. writeToParcel and
 * the Parcel constructor list the fields in the same order with matching types. GroupAdMapList
 * relies on this when it unpacks its two lists of these beans through CREATOR.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class GroupAdMapBean implements Parcelable {
    /**
     * GroupAdMapList uses this through createTypedArrayList, which calls createFromParcel once for
     * each list element.
     */
    public static final Creator<GroupAdMapBean> CREATOR = new Creator<GroupAdMapBean>() {
        @Override
        public GroupAdMapBean createFromParcel(Parcel in) {
            return new GroupAdMapBean(in);
        }

        @Override
        public GroupAdMapBean[] newArray(int size) {
            return new GroupAdMapBean[size];
        }
    };

    private String activeLink;
    private String activeLinkAPP;
    /**
     * The app and PC image sizes are separate int pairs, each next to its own URL. The Parcel
     * order interleaves them as height, URL, width, so the width is not read directly after the
     * height.
     */
    private int appImgHeight;
    private String appImgUrl;
    private int appImgWidth;
    private String bbsid;
    /**
     * createTime, createrPuid and updateTime are longs and go through writeLong and readLong;
     * writing any of them with writeInt would throw every later field out of step.
     */
    private long createTime;
    private long createrPuid;
    private int id;
    private int moduleType;
    private int onlineOrNot;
    private int pcImgHeight;
    private String pcImgUrl;
    private int pcImgWidth;
    private int sortValue;
    private String title;
    private long updateTime;
    private String uuid;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.activeLink);
        dest.writeString(this.activeLinkAPP);
        dest.writeInt(this.appImgHeight);
        dest.writeString(this.appImgUrl);
        dest.writeInt(this.appImgWidth);
        dest.writeString(this.bbsid);
        dest.writeLong(this.createTime);
        dest.writeLong(this.createrPuid);
        dest.writeInt(this.id);
        dest.writeInt(this.moduleType);
        dest.writeInt(this.onlineOrNot);
        dest.writeInt(this.pcImgHeight);
        dest.writeString(this.pcImgUrl);
        dest.writeInt(this.pcImgWidth);
        dest.writeInt(this.sortValue);
        dest.writeString(this.title);
        dest.writeLong(this.updateTime);
        dest.writeString(this.uuid);
    }

    /**
     * Mirrors writeToParcel step by step, so each read consumes the type written at the same
     * position. For example, the seventh read is readLong for createTime because the seventh write
     * was writeLong. A new field has to go in at the same position in both methods.
     */
    public GroupAdMapBean(Parcel in) {
        activeLink = in.readString();
        activeLinkAPP = in.readString();
        appImgHeight = in.readInt();
        appImgUrl = in.readString();
        appImgWidth = in.readInt();
        bbsid = in.readString();
        createTime = in.readLong();
        createrPuid = in.readLong();
        id = in.readInt();
        moduleType = in.readInt();
        onlineOrNot = in.readInt();
        pcImgHeight = in.readInt();
        pcImgUrl = in.readString();
        pcImgWidth = in.readInt();
        sortValue = in.readInt();
        title = in.readString();
        updateTime = in.readLong();
        uuid = in.readString();
    }

    public String getActiveLink() {
        return activeLink;
    }

    public void setActiveLink(String activeLink) {
        this.activeLink = activeLink;
    }

    public String getActiveLinkAPP() {
        return activeLinkAPP;
    }

    public void setActiveLinkAPP(String activeLinkAPP) {
        this.activeLinkAPP = activeLinkAPP;
    }

    public int getAppImgHeight() {
        return appImgHeight;
    }

    public void setAppImgHeight(int appImgHeight) {
        this.appImgHeight = appImgHeight;
    }

    public String getAppImgUrl() {
        return appImgUrl;
    }

    public void setAppImgUrl(String appImgUrl) {
        this.appImgUrl = appImgUrl;
    }

    public int getAppImgWidth() {
        return appImgWidth;
    }

    public void setAppImgWidth(int appImgWidth) {
        this.appImgWidth = appImgWidth;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(long createrPuid) {
        this.createrPuid = createrPuid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public int getOnlineOrNot() {
        return onlineOrNot;
    }

    public void setOnlineOrNot(int onlineOrNot) {
        this.onlineOrNot = onlineOrNot;
    }

    public int getPcImgHeight() {
        return pcImgHeight;
    }

    public void setPcImgHeight(int pcImgHeight) {
        this.pcImgHeight = pcImgHeight;
    }

    public String getPcImgUrl() {
        return pcImgUrl;
    }

    public void setPcImgUrl(String pcImgUrl) {
        this.pcImgUrl = pcImgUrl;
    }

    public int getPcImgWidth() {
        return pcImgWidth;
    }

    public void setPcImgWidth(int pcImgWidth) {
        this.pcImgWidth = pcImgWidth;
    }

    public int getSortValue() {
        return sortValue;
    }

    public void setSortValue(int sortValue) {
        this.sortValue = sortValue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


}
