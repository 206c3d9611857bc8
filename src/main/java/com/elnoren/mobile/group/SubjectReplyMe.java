/*
 * Carries the subject a reply-to-me belongs to between Android components as a Parcelable.
 * writeToParcel writes two ints (id, circleId), then six strings (name, cover, author, courseName,
 * creatorName, openUrl). The protected constructor that CREATOR calls reads them back in that
 * order, so any field change must be made on both sides in the same position.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The special topic (subject) a reply-to-me belongs to: its group, name, cover, author, course and the page it opens.
 */
public class SubjectReplyMe implements Parcelable {
    private int id;
    /**
     * The id of the subject's group, kept apart from id. Both are ints and are read first.
     */
    private int circleId;
    private String name;
    private String cover;
    private String author;
    private String courseName;
    private String creatorName;
    /**
     * Written and read last. A null address comes back as null, since Parcel strings keep null.
     */
    private String openUrl;

    public SubjectReplyMe() {
    }

    /**
     * The six string reads cannot tell one field from another. Swapping two of them here or in
     * writeToParcel would swap their values without any error.
     */
    protected SubjectReplyMe(Parcel in) {
        id = in.readInt();
        circleId = in.readInt();
        name = in.readString();
        cover = in.readString();
        author = in.readString();
        courseName = in.readString();
        creatorName = in.readString();
        openUrl = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(circleId);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(author);
        dest.writeString(courseName);
        dest.writeString(creatorName);
        dest.writeString(openUrl);
    }

    /**
     * Parcelable finds this by its exact name to rebuild the subject.
     */
    public static final Creator<SubjectReplyMe> CREATOR = new Creator<SubjectReplyMe>() {
        @Override
        public SubjectReplyMe createFromParcel(Parcel in) {
            return new SubjectReplyMe(in);
        }

        @Override
        public SubjectReplyMe[] newArray(int size) {
            return new SubjectReplyMe[size];
        }
    };
}
