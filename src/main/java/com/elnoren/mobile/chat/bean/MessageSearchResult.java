/*
 * Holds one conversation-level hit of a message search and passes it between Android components as
 * a Parcelable. It carries display data (title, picture or picture list, icon kind), the matched
 * messages and the last message time. Instances are filled through setters or rebuilt by CREATOR
 * through the Parcel constructor, which must read fields in exactly the order writeToParcel writes
 * them. compareTo orders results by lastMsgTime, and the ConversationInfo reference lives only in
 * memory.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息回话搜索对象
 */
public class MessageSearchResult implements Parcelable,Comparable<MessageSearchResult> {
    private String id;
    private String title;
    private String pic;
    private List<String> listPic;
    private int imageResource;
    private int iconType;//0：好友头像   1：公众帐号头像  2：姓氏
    /**
     * Starts as an empty list with the no-argument constructor, but setListMsg(null) or a Parcel
     * that recorded a null list leaves it null.
     */
    private List<EmMessage> listMsg=new ArrayList<>();
    private int conversationType;//聊天类型  0：好友  1：讨论组  2：公共号  3：企业号  4：聊天群
    private ChatCourseInfo chatCourseInfo;
    private long lastMsgTime;

    /**
     * writeToParcel never writes this field, so a copy read back from a Parcel has it null until
     * setConversationInfo runs again.
     */
    private transient ConversationInfo conversationInfo;

    public MessageSearchResult() {
    }

    /**
     * Each read mirrors a write in writeToParcel; adding or moving a field on one side only shifts
     * every later read and corrupts the object.
     */
    public MessageSearchResult(Parcel in) {
        id = in.readString();
        title = in.readString();
        pic = in.readString();
        listPic = in.createStringArrayList();
        imageResource = in.readInt();
        iconType = in.readInt();
        listMsg = in.createTypedArrayList(EmMessage.CREATOR);
        conversationType = in.readInt();
        // ChatCourseInfo's class loader lets the nested Parcelable be found, and a null written by
        // writeToParcel reads back as null.
        chatCourseInfo = in.readParcelable(ChatCourseInfo.class.getClassLoader());
        lastMsgTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ChatCourseInfo getChatCourseInfo() {
        return chatCourseInfo;
    }

    public ConversationInfo getConversationInfo() {
        return conversationInfo;
    }

    public int getConversationType() {
        return conversationType;
    }

    public int getIconType() {
        return iconType;
    }

    public String getId() {
        return id;
    }

    public int getImageResource() {
        return imageResource;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public List<EmMessage> getListMsg() {
        return listMsg;
    }

    public List<String> getListPic() {
        return listPic;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public void setChatCourseInfo(ChatCourseInfo chatCourseInfo) {
        this.chatCourseInfo = chatCourseInfo;
    }

    public void setConversationInfo(ConversationInfo conversationInfo) {
        this.conversationInfo = conversationInfo;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public void setListMsg(List<EmMessage> listMsg) {
        this.listMsg = listMsg;
    }

    public void setListPic(List<String> listPic) {
        this.listPic = listPic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(pic);
        dest.writeStringList(listPic);
        dest.writeInt(imageResource);
        dest.writeInt(iconType);
        dest.writeTypedList(listMsg);
        dest.writeInt(conversationType);
        dest.writeParcelable(chatCourseInfo, flags);
        dest.writeLong(lastMsgTime);
    }
    /**
     * Uses explicit comparisons rather than subtracting, so no long difference is cast to int and
     * truncated. For times 100 and 200, comparing 100 to 200 returns 1, so the 200 entry sorts
     * first, and equal times return 0.
     */
    @Override
    public int compareTo(@NonNull MessageSearchResult searchResult) {
        // 按最后消息时间倒序，较新的排在前面
        if (lastMsgTime==searchResult.lastMsgTime)return 0;
        else if (lastMsgTime<searchResult.lastMsgTime) return 1;
        else
            return -1;
    }
    public static final Creator<MessageSearchResult> CREATOR = new Creator<MessageSearchResult>() {
        @Override
        public MessageSearchResult createFromParcel(Parcel in) {
            return new MessageSearchResult(in);
        }

        @Override
        public MessageSearchResult[] newArray(int size) {
            return new MessageSearchResult[size];
        }
    };
}
