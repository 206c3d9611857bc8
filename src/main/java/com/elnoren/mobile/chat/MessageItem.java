/*
 * Holds one item of a message list: its title, logo, time, subtitle lines, read flag, and the URLs
 * used to open or delete it. It is moved between Android components as a Parcelable and compared
 * by its int id, and getSubtitleStr joins the subtitle lines into one display string.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class MessageItem implements Parcelable {

    private int id;
    private String title;
    private String logo;
    private long time;
    private List<String> subtitle;
    private int isRead;
    private int desType;
    private String desUrl;
    private String deleteUrl;



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<String> getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(List<String> subtitle) {
        this.subtitle = subtitle;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getDesType() {
        return desType;
    }

    public void setDesType(int desType) {
        this.desType = desType;
    }

    public String getDesUrl() {
        return desUrl;
    }

    public void setDesUrl(String desUrl) {
        this.desUrl = desUrl;
    }

    public String getDeleteUrl() {
        return deleteUrl;
    }

    public void setDeleteUrl(String deleteUrl) {
        this.deleteUrl = deleteUrl;
    }

    /**
     * Returns null for a null or empty list. Otherwise it skips null or empty entries and joins
     * the rest with four spaces. Example: ["a", "", "b"] gives "a    b", and a list holding only
     * empty entries gives "" rather than null.
     */
    public String getSubtitleStr() {
        String result = null;
        if (subtitle != null && !subtitle.isEmpty()) {
            result = "";
            for (int i = 0; i < subtitle.size(); i++) {
                String subtitleItem = subtitle.get(i);
                if (!TextUtils.isEmpty(subtitleItem)) {
                    if (result.length() != 0) {
                        result += "    ";
                    }
                    result += subtitleItem;
                }
            }
        }
        return result;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor. subtitle is written as a string list and
     * read back with createStringArrayList.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.logo);
        dest.writeLong(this.time);
        dest.writeStringList(this.subtitle);
        dest.writeInt(this.isRead);
        dest.writeInt(this.desType);
        dest.writeString(this.desUrl);
        dest.writeString(this.deleteUrl);
    }

    public MessageItem() {
    }

    public MessageItem(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.logo = in.readString();
        this.time = in.readLong();
        this.subtitle = in.createStringArrayList();
        this.isRead = in.readInt();
        this.desType = in.readInt();
        this.desUrl = in.readString();
        this.deleteUrl = in.readString();
    }

    public static final Parcelable.Creator<MessageItem> CREATOR = new Parcelable.Creator<MessageItem>() {
        @Override
        public MessageItem createFromParcel(Parcel source) {
            return new MessageItem(source);
        }

        @Override
        public MessageItem[] newArray(int size) {
            return new MessageItem[size];
        }
    };

    /**
     * The hash is the id itself, so any two items that equals treats as equal always share a hash.
     */
    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Two different objects are equal only if both have the same non-zero id. An item with id 0
     * equals nothing but itself, so items without an id never count as duplicates of each other in
     * a set or list search.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final MessageItem that = (MessageItem) obj;
        if (id == 0) {
            return false;
        }
        return id == that.id;
    }
}
