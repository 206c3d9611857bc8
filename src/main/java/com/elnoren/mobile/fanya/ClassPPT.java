/*
 * Parcelable record of a listed item with ids, titles, logo, counts, a sort key and type codes. It
 * is passed between Android components through CREATOR and the parcel constructor. writeToParcel
 * and the constructor have to stay in step field for field, because a Parcel is read back
 * positionally without names.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassPPT implements Parcelable {

    private long aid;
    private int childFileNum;
    private int childFolderNum;
    private String extraInfo;
    private String logo;
    private long paid;
    private int shareType;
    /**
     * Stored as a double, so the parcel uses writeDouble and readDouble for it rather than an int.
     */
    private double sort;
    private String title;
    /**
     * This is the only public field, and it is parcelled last in both directions.
     */
    public int topsign;
    private int type;

    private String subtitle;


    private String tjTitle;
    private String typeTitle;
    public ClassPPT() {
    }


    /**
     * This reads in exactly the order writeToParcel writes: tjTitle, logo, sort, typeTitle, title,
     * type, aid, extraInfo, subtitle, shareType, childFolderNum, childFileNum, paid, topsign.
     * Adding, removing or reordering a field on one side only would misread every later value. A
     * wrong primitive width, such as reading an int where a long was written, does the same.
     */
    public ClassPPT(Parcel in) {
        tjTitle = in.readString();
        logo = in.readString();
        sort = in.readDouble();
        typeTitle = in.readString();
        title = in.readString();
        type = in.readInt();
        aid = in.readLong();
        extraInfo = in.readString();
        subtitle = in.readString();
        shareType = in.readInt();
        childFolderNum = in.readInt();
        childFileNum = in.readInt();
        paid = in.readLong();
        topsign = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild one instance, and newArray to make typed arrays
     * when lists or arrays of this class are unparcelled.
     */
    public static final Creator<ClassPPT> CREATOR = new Creator<ClassPPT>() {
        @Override
        public ClassPPT createFromParcel(Parcel in) {
            return new ClassPPT(in);
        }

        @Override
        public ClassPPT[] newArray(int size) {
            return new ClassPPT[size];
        }
    };

    public long getAid() {
        return aid;
    }

    public int getChildFileNum() {
        return childFileNum;
    }

    public int getChildFolderNum() {
        return childFolderNum;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getLogo() {
        return logo;
    }

    public long getPaid() {
        return paid;
    }

    public int getShareType() {
        return shareType;
    }

    public double getSort() {
        return sort;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getTopsign() {
        return topsign;
    }

    public int getType() {
        return type;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public void setChildFileNum(int childFileNum) {
        this.childFileNum = childFileNum;
    }

    public void setChildFolderNum(int childFolderNum) {
        this.childFolderNum = childFolderNum;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setPaid(long paid) {
        this.paid = paid;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setSort(double sort) {
        this.sort = sort;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTjTitle() {
        return tjTitle;
    }

    public void setTjTitle(String tjTitle) {
        this.tjTitle = tjTitle;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tjTitle);
        dest.writeString(logo);
        // The sort key is written third, between logo and typeTitle, so the constructor must read
        // it third as a double.
        dest.writeDouble(sort);
        dest.writeString(typeTitle);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeLong(aid);
        dest.writeString(extraInfo);
        dest.writeString(subtitle);
        dest.writeInt(shareType);
        dest.writeInt(childFolderNum);
        dest.writeInt(childFileNum);
        dest.writeLong(paid);
        dest.writeInt(topsign);
    }
}
