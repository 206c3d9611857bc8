/*
 * Carries a folder's attributes as a Parcelable value so it can travel in Bundles and Intents;
 * FolderChooserFragment reads its folder name for the toolbar title. Equality and hashing look
 * only at cfid, subsCount and folderName. Writing to and reading from a Parcel must list the
 * fields in the same order.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class FolderInfo implements Parcelable {
    public static final int IS_WEB_FOLDER = 0;
    private long cfid;        //folder id
    /**
     * Defaults to a one-space string rather than null; the Parcel constructor overwrites it with
     * whatever was written, which may be null.
     */
    private String isOpen = " ";
    private long pid;        // 父id
    private String folderName;        //名字
    private int subsCount;
    private String uid;
    private String unitId;
    private String logopath;   //logo路径
    private String resurl;     //网址
    private int useClientTool;

    private int hasSubItem;  // 是否有子项目

    private int shareType;

    private int folderType;

    private int isEmpty;
    private String cpi;


    public FolderInfo() {
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two instances are equal when cfid, subsCount and folderName match, with two null names
     * counting as equal; every other field is ignored. Example: cfid 5, name "Docs" and subsCount
     * 3 with different pid values are still equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        FolderInfo that = (FolderInfo) obj;

        if (cfid != that.cfid)
            return false;
        if (subsCount != that.subsCount)
            return false;
        return folderName != null ? folderName.equals(that.folderName) : that.folderName == null;
    }

    public long getCfid() {
        return cfid;
    }

    public String getCpi() {
        return cpi;
    }
    
    public String getFolderName() {
        return folderName;
    }

    public int getFolderType() {
        return folderType;
    }

    public int getHasSubItem() {
        return hasSubItem;
    }

    public int getIsEmpty() {
        return isEmpty;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public String getLogopath() {
        return logopath;
    }

    public long getPid() {
        return pid;
    }

    public String getResurl() {
        return resurl;
    }

    public int getShareType() {
        return shareType;
    }

    public int getSubsCount() {
        return subsCount;
    }

    public String getUid() {
        return uid;
    }

    public String getUnitId() {
        return unitId;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit cfid into 32 bits by XORing its high half into its low half, then mixes
        // in folderName and subsCount with multiplier 31. These are exactly the fields equals
        // compares, so equal objects hash alike.
        int result = (int) (cfid ^ (cfid >>> 32));
        result = 31 * result + (folderName != null ? folderName.hashCode() : 0);
        result = 31 * result + subsCount;
        return result;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }

    public void setCpi(String cpi) {
        this.cpi = cpi;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    public void setHasSubItem(int hasSubItem) {
        this.hasSubItem = hasSubItem;
    }

    public void setIsEmpty(int isEmpty) {
        this.isEmpty = isEmpty;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public void setLogopath(String logopath) {
        this.logopath = logopath;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setResurl(String resurl) {
        this.resurl = resurl;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setSubsCount(int subsCount) {
        this.subsCount = subsCount;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    /**
     * The write order is read back one for one by the Parcel constructor; adding, removing or
     * reordering a field on only one side shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.cfid);
        dest.writeString(this.isOpen);
        dest.writeLong(this.pid);
        dest.writeString(this.folderName);
        dest.writeInt(this.subsCount);
        dest.writeString(this.uid);
        dest.writeString(this.unitId);
        dest.writeString(this.logopath);
        dest.writeString(this.resurl);
        dest.writeInt(this.useClientTool);
        dest.writeInt(this.hasSubItem);
        dest.writeInt(this.shareType);
        dest.writeInt(this.folderType);
        dest.writeInt(this.isEmpty);
        dest.writeString(this.cpi);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, so both sides must change together.
     */
    public FolderInfo(Parcel in) {
        this.cfid = in.readLong();
        this.isOpen = in.readString();
        this.pid = in.readLong();
        this.folderName = in.readString();
        this.subsCount = in.readInt();
        this.uid = in.readString();
        this.unitId = in.readString();
        this.logopath = in.readString();
        this.resurl = in.readString();
        this.useClientTool = in.readInt();
        this.hasSubItem = in.readInt();
        this.shareType = in.readInt();
        this.folderType = in.readInt();
        this.isEmpty = in.readInt();
        this.cpi = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild FolderInfo objects from a Parcel,
     * including arrays of them.
     */
    public static final Parcelable.Creator<FolderInfo> CREATOR = new Parcelable.Creator<FolderInfo>() {
        @Override
        public FolderInfo createFromParcel(Parcel source) {
            return new FolderInfo(source);
        }

        @Override
        public FolderInfo[] newArray(int size) {
            return new FolderInfo[size];
        }
    };
}
