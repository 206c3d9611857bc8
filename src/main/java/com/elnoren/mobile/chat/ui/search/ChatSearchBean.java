/*
 * Holds one chat search result (title, content, avatar, source group, timestamp and pin flag) and
 * lets it travel between Android components as a Parcelable. The enum setters keep only each
 * constant's integer code. writeToParcel and the Parcel constructor move the same ten fields in
 * one fixed order, so they must be changed together.
 */
package com.elnoren.mobile.chat.ui.search;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ChatSearchBean implements Parcelable {

    private String ID;//本地ID

    private int actionType;//操作类型

    private String title;

    private String content;

    private int headerType; //header 类型
    private String headerUrl;//头像url

    private String sourceName;//分组名称
    private String sourceId;//来源ID

    private long timestamp; //time

    private boolean isTop;//是否在聊天列表置顶

    public static final String SOURCE_NAME_MESSAGE = "消息";
    public static final String SOURCE_NAME_CONTACT = "联系人";

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public String getId() {
        return ID;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getSourceName() {
        return sourceName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setId(String ID) {
        this.ID = ID;
    }

    /**
     * Keeps only the enum's integer code: for example, CHAT_SEARCH_MODEL_TYPE_GROUP_CHAT is stored
     * as 1. A null type throws NullPointerException.
     */
    public void setActionType(ChatSearchModelActionType type) {
        this.actionType = type.getType();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Uses the same conversion as setActionType: CHAT_SEARCH_MODEL_HEADER_TYPE_CLASS_SPACE is
     * stored as 2, and a null type throws.
     */
    public void setHeaderType(ChatSearchModelHeaderType headerType) {
        this.headerType = headerType.getType();
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: two ints, six strings, a long,
     * then a byte. Reordering either side shifts every later value into the wrong field.
     */
    public ChatSearchBean(Parcel in) {
        actionType = in.readInt();
        headerType = in.readInt();
        ID = in.readString();
        title = in.readString();
        content = in.readString();
        headerUrl = in.readString();
        sourceName = in.readString();
        sourceId = in.readString();
        timestamp = in.readLong();
        // Any nonzero byte counts as pinned, matching the 1 or 0 written in writeToParcel.
        isTop = in.readByte() != 0;
    }

    /**
     * Android calls this factory to rebuild beans from a Parcel or to allocate arrays of them, for
     * example when a bean arrives in a Bundle.
     */
    public static final Creator<ChatSearchBean> CREATOR
            = new Creator<ChatSearchBean>() {
        @Override
        public ChatSearchBean createFromParcel(Parcel in) {
            return new ChatSearchBean(in);
        }

        @Override
        public ChatSearchBean[] newArray(int size) {
            return new ChatSearchBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeInt(actionType);
        parcel.writeInt(headerType);
        parcel.writeString(ID);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeString(headerUrl);
        parcel.writeString(sourceName);
        parcel.writeString(sourceId);
        parcel.writeLong(timestamp);
        parcel.writeByte((byte) (isTop ? 1 : 0));
    }

    /**
     * Leaves the strings null, the codes and timestamp 0, and isTop false until the setters fill
     * them.
     */
    public ChatSearchBean() {
    }
}
