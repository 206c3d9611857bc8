/*
 * Holds one course entry, made up of text fields, two int settings, a long course number and a
 * joined flag, and moves it across Android Parcels. The only constructor reads a Parcel, so
 * instances come from CREATOR, or from tools that build objects without calling a constructor.
 * writeToParcel writes the twelve fields in the same order that constructor reads them.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class ResXyCourse implements Parcelable {

    private String id;
    private String summary;
    private String teacherfactor;
    private String resUrl;
    private String resContent;
    private String resLogo;
    private String name;
    private String provideschool;
    private int useClientTool;
    private int toolbarType;
    private long courseNum;
    private boolean isJoin;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other misreads every following field.
     */
    public ResXyCourse(Parcel in) {
        id = in.readString();
        summary = in.readString();
        teacherfactor = in.readString();
        resUrl = in.readString();
        resContent = in.readString();
        resLogo = in.readString();
        name = in.readString();
        provideschool = in.readString();
        useClientTool = in.readInt();
        toolbarType = in.readInt();
        // courseNum is a long and is written with writeLong, so it must be read with readLong. A
        // readInt here would misalign the later reads.
        courseNum = in.readLong();
        // The flag travels as one byte. writeToParcel writes 1 for true and 0 for false, so only 1
        // reads back as true.
        isJoin = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getCourseNum() {
        return courseNum;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProvideschool() {
        return provideschool;
    }

    public String getResContent() {
        return resContent;
    }

    public String getResLogo() {
        return resLogo;
    }

    public String getResUrl() {
        return resUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public boolean isJoin() {
        return isJoin;
    }

    public void setCourseNum(long courseNum) {
        this.courseNum = courseNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJoin(boolean join) {
        isJoin = join;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvideschool(String provideschool) {
        this.provideschool = provideschool;
    }

    public void setResContent(String resContent) {
        this.resContent = resContent;
    }

    public void setResLogo(String resLogo) {
        this.resLogo = resLogo;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    /**
     * The order here is the contract with the Parcel constructor: eight strings, two ints, a long,
     * then the flag byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(summary);
        dest.writeString(teacherfactor);
        dest.writeString(resUrl);
        dest.writeString(resContent);
        dest.writeString(resLogo);
        dest.writeString(name);
        dest.writeString(provideschool);
        dest.writeInt(useClientTool);
        dest.writeInt(toolbarType);
        dest.writeLong(courseNum);
        dest.writeByte((byte) (isJoin ? 1 : 0));
    }

    public static final Creator<ResXyCourse> CREATOR = new Creator<ResXyCourse>() {
        @Override
        public ResXyCourse createFromParcel(Parcel in) {
            return new ResXyCourse(in);
        }

        @Override
        public ResXyCourse[] newArray(int size) {
            return new ResXyCourse[size];
        }
    };


}
