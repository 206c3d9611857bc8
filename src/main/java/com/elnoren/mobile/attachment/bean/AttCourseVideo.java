/*
 * Holds one course video reference, with its ids, titles, logo and transferLink, and lets it pass
 * through a Parcel. writeToParcel writes nine strings, and the Parcel constructor that CREATOR
 * invokes reads them back in identical order. All nine share one type, so a swap between the two
 * sequences would raise no error but would silently put values into the wrong fields.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AttCourseVideo implements Parcelable {

    private String knowledgeId;
    private String courseId;
    private String clazzId;
    private String cpi;
    private String mid;
    private String title;
    private String subTitle;
    private String logo;
    private String transferLink;

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public String getCpi() {
        return cpi;
    }

    public void setCpi(String cpi) {
        this.cpi = cpi;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTransferLink() {
        return transferLink;
    }

    public void setTransferLink(String transferLink) {
        this.transferLink = transferLink;
    }

    public AttCourseVideo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttCourseVideo> CREATOR = new Creator<AttCourseVideo>() {
        @Override
        public AttCourseVideo createFromParcel(Parcel in) {
            return new AttCourseVideo(in);
        }

        @Override
        public AttCourseVideo[] newArray(int size) {
            return new AttCourseVideo[size];
        }
    };

    /**
     * Writes the nine strings from knowledgeId to transferLink; a null field is written as a null
     * string and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.knowledgeId);
        dest.writeString(this.courseId);
        dest.writeString(this.clazzId);
        dest.writeString(this.cpi);
        dest.writeString(this.mid);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.logo);
        dest.writeString(this.transferLink);
    }

    /**
     * Must read in the same sequence as writeToParcel: clazzId is the third value, cpi the fourth
     * and mid the fifth.
     */
    public AttCourseVideo(Parcel in) {
        this.knowledgeId = in.readString();
        this.courseId = in.readString();
        this.clazzId = in.readString();
        this.cpi = in.readString();
        this.mid = in.readString();
        this.title = in.readString();
        this.subTitle = in.readString();
        this.logo = in.readString();
        this.transferLink = in.readString();
    }
}
