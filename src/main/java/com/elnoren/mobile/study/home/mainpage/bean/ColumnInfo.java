package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a home column item shows: its title, cover, author, introduction, the issue of a journal and the
 * reader (player) of an audio item.
 */
public class ColumnInfo implements Parcelable {
    private String title;
    private String thumb;
    private String author;
    private String intro;
    private String issue;
    private String player;

    public ColumnInfo() {
    }

    public ColumnInfo(Parcel in) {
        title = in.readString();
        thumb = in.readString();
        author = in.readString();
        intro = in.readString();
        issue = in.readString();
        player = in.readString();
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(thumb);
        dest.writeString(author);
        dest.writeString(intro);
        dest.writeString(issue);
        dest.writeString(player);
    }
}
