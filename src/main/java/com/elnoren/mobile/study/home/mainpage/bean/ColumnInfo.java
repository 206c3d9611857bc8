/*
 * Holds the text fields of a home column item and carries them between screens as a Parcelable.
 * writeToParcel writes the ten strings in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. The class exposes only getters, and the
 * no-argument constructor leaves every field null.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a home column item shows: its title, cover, author, introduction, the issue of a journal and the
 * reader (player) of an audio item; a video column sends its title, two lines of text and the
 * length as field1 to field4.
 */
public class ColumnInfo implements Parcelable {
    private String title;
    private String thumb;
    private String author;
    private String intro;
    private String issue;
    private String player;
    private String field1;
    private String field2;
    private String field3;
    private String field4;

    public ColumnInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field must
     * change both places together, or every later value lands in the wrong member.
     */
    public ColumnInfo(Parcel in) {
        title = in.readString();
        thumb = in.readString();
        author = in.readString();
        intro = in.readString();
        issue = in.readString();
        player = in.readString();
        field1 = in.readString();
        field2 = in.readString();
        field3 = in.readString();
        field4 = in.readString();
    }

    /**
     * Parcelable requires this field: the platform finds it by name to rebuild single instances
     * and arrays, so it must stay public, static and named CREATOR.
     */
    public static final Creator<ColumnInfo> CREATOR = new Creator<ColumnInfo>() {
        @Override
        public ColumnInfo createFromParcel(Parcel in) {
            return new ColumnInfo(in);
        }

        @Override
        public ColumnInfo[] newArray(int size) {
            return new ColumnInfo[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getAuthor() {
        return author;
    }

    public String getIntro() {
        return intro;
    }

    public String getIssue() {
        return issue;
    }

    public String getPlayer() {
        return player;
    }

    public String getField1() {
        return field1;
    }

    public String getField2() {
        return field2;
    }

    public String getField3() {
        return field3;
    }

    public String getField4() {
        return field4;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset fields come back as null after the round trip.
        dest.writeString(title);
        dest.writeString(thumb);
        dest.writeString(author);
        dest.writeString(intro);
        dest.writeString(issue);
        dest.writeString(player);
        dest.writeString(field1);
        dest.writeString(field2);
        dest.writeString(field3);
        dest.writeString(field4);
    }
}
