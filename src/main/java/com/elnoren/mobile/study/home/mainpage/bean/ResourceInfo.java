/*
 * Holds seven string fields: author, special, liveTime, journal, field1, field2 and group.
 * RecommendData reads and writes it as a nested object with readParcelable and writeParcelable.
 * writeToParcel writes the seven strings in declaration order, and the Parcel constructor reads
 * them back in that same order.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ResourceInfo implements Parcelable {
    private String author;
    private String special;
    private String liveTime;
    private String journal;
    private String field1;
    private String field2;
    private String group;

    /**
     * Since every field is a String, swapping two reads would not cause an error and would
     * silently put the values into the wrong fields. This order must match writeToParcel exactly.
     */
    public ResourceInfo(Parcel in) {
        author = in.readString();
        special = in.readString();
        liveTime = in.readString();
        journal = in.readString();
        field1 = in.readString();
        field2 = in.readString();
        group = in.readString();
    }

    /**
     * readParcelable in RecommendData reaches this CREATOR after it resolves the class with
     * ResourceInfo's class loader.
     */
    public static final Creator<ResourceInfo> CREATOR = new Creator<ResourceInfo>() {
        @Override
        public ResourceInfo createFromParcel(Parcel in) {
            return new ResourceInfo(in);
        }

        @Override
        public ResourceInfo[] newArray(int size) {
            return new ResourceInfo[size];
        }
    };

    public String getAuthor() {
        return author;
    }

    public String getSpecial() {
        return special;
    }

    public String getLiveTime() {
        return liveTime;
    }

    public String getJournal() {
        return journal;
    }

    public String getField1() {
        return field1;
    }

    public String getField2() {
        return field2;
    }

    public String getGroup() {
        return group;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public void setLiveTime(String liveTime) {
        this.liveTime = liveTime;
    }

    public void setJournal(String journal) {
        this.journal = journal;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    public void setField2(String field2) {
        this.field2 = field2;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(author);
        dest.writeString(special);
        dest.writeString(liveTime);
        dest.writeString(journal);
        dest.writeString(field1);
        dest.writeString(field2);
        dest.writeString(group);
    }
}
