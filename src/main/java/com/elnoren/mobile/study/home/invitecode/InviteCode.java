/*
 * Holds one invite-code entry and passes it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order and with
 * the same types, because a parcel stores values in sequence with no field names. CREATOR is the
 * static hook the platform uses to rebuild single objects and arrays, and InviteCodeData uses it
 * for whole lists.
 */
package com.elnoren.mobile.study.home.invitecode;

import android.os.Parcel;
import android.os.Parcelable;

public class InviteCode implements Parcelable {
    private int canDel;
    private String displayname;
    private String dwcode;
    private int dwtype;
    /**
     * Starts at -1 only for objects made with the no-arg constructor; the Parcel constructor
     * overwrites it with whatever was written, so a -1 survives a round trip unchanged.
     */
    private long fid = -1;
    private int hometype;
    private int id;
    private int isActive;
    private int isshowcode;
    private int sort;
    private String weburl;
    private int toolbarMode;
    private int source;

    /**
     * Parcelable requires this public static field; the platform looks it up to rebuild objects,
     * including the typed list read in InviteCodeData.
     */
    public static final Creator<InviteCode> CREATOR = new Creator<InviteCode>() {
        @Override
        public InviteCode createFromParcel(Parcel in) {
            return new InviteCode(in);
        }

        @Override
        public InviteCode[] newArray(int size) {
            return new InviteCode[size];
        }
    };

    public InviteCode() {
    }

    /**
     * Reads in the exact sequence writeToParcel writes: fid comes after toolbarMode, not where it
     * is declared, and changing the order on one side alone shifts every later read onto the wrong
     * value.
     */
    public InviteCode(Parcel in) {
        canDel = in.readInt();
        displayname = in.readString();
        dwcode = in.readString();
        dwtype = in.readInt();
        hometype = in.readInt();
        id = in.readInt();
        isActive = in.readInt();
        isshowcode = in.readInt();
        sort = in.readInt();
        weburl = in.readString();
        toolbarMode = in.readInt();
        fid = in.readLong();
        source = in.readInt();
    }

    /**
     * This flag is not written to the parcel, so an object rebuilt from a parcel always gets true
     * from this initializer, whatever the sender held.
     */
    public transient boolean isExistCode = true;

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors or other special objects.
        return 0;
    }

    public int getCanDel() {
        return canDel;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getDwcode() {
        return dwcode;
    }

    public int getDwtype() {
        return dwtype;
    }

    public long getFid() {
        return fid;
    }

    public int getHometype() {
        return hometype;
    }

    public int getId() {
        return id;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getIsshowcode() {
        return isshowcode;
    }

    public int getSort() {
        return sort;
    }

    public int getSource() {
        return source;
    }

    public int getToolbarMode() {
        return toolbarMode;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setCanDel(int canDel) {
        this.canDel = canDel;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public void setDwcode(String dwcode) {
        this.dwcode = dwcode;
    }

    public void setDwtype(int dwtype) {
        this.dwtype = dwtype;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public void setHometype(int hometype) {
        this.hometype = hometype;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public void setIsshowcode(int isshowcode) {
        this.isshowcode = isshowcode;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setToolbarMode(int toolbarMode) {
        this.toolbarMode = toolbarMode;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, so a new field goes at the same position
        // in both places; null strings are written as null and read back as null.
        dest.writeInt(canDel);
        dest.writeString(displayname);
        dest.writeString(dwcode);
        dest.writeInt(dwtype);
        dest.writeInt(hometype);
        dest.writeInt(id);
        dest.writeInt(isActive);
        dest.writeInt(isshowcode);
        dest.writeInt(sort);
        dest.writeString(weburl);
        dest.writeInt(toolbarMode);
        dest.writeLong(fid);
        dest.writeInt(source);


    }
}
