/*
 * Holds one group announcement: its text, the author's id and name, a link, and the insert and
 * update timestamps. It is Parcelable and writes its longs and strings in a fixed order that the
 * Parcel constructor follows. The only constructor takes a Parcel.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatGroupPublicBean implements Parcelable {
    private long insertTime; //发布时间戳
    private String createPuid; //发布人id
    private long updateTime; //修改时间戳
    private String content; //发布的公告内容
    private String createName; //发布人姓名
    private String url; //地址

    /**
     * Reads insertTime, createPuid, updateTime, content, createName and url, the order
     * writeToParcel uses. The two timestamps must be read with readLong, because swapping a long
     * read with a string read misaligns every field after it.
     */
    public ChatGroupPublicBean(Parcel in) {
        this.insertTime = in.readLong();
        this.createPuid = in.readString();
        this.updateTime = in.readLong();
        this.content = in.readString();
        this.createName = in.readString();
        this.url = in.readString();
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getCreatePuid() {
        return createPuid;
    }

    public void setCreatePuid(String createPuid) {
        this.createPuid = createPuid;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static final Creator<ChatGroupPublicBean> CREATOR = new Creator<ChatGroupPublicBean>() {
        @Override
        public ChatGroupPublicBean createFromParcel(Parcel in) {
            return new ChatGroupPublicBean(in);
        }

        @Override
        public ChatGroupPublicBean[] newArray(int size) {
            return new ChatGroupPublicBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor; add new fields at the end of both.
        dest.writeLong(insertTime);
        dest.writeString(createPuid);
        dest.writeLong(updateTime);
        dest.writeString(content);
        dest.writeString(createName);
        dest.writeString(url);
    }
}
