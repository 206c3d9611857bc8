/*
 * Holds one web comment's content, author icon, source, quoted reply, time, quoted title, toolbar
 * type and link as plain fields with getters and setters, and moves them across Android Parcels.
 * writeToParcel and the Parcel constructor handle the fields in the same fixed order, and CREATOR
 * calls that constructor. A field added to one method must go in the same position in the other,
 * or every later field is read into the wrong slot.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class WebComment implements Parcelable {

    /** 真实评论内容评论 */
    private String content;
    /** 发表评论的用户图标 */
    private String logo;
    /** 评论来源 */
    private String replyType;
    /** 评论带引用评论回复 */
    private String reply_content;
    /** 评论时间 */
    private Long reply_time;
    /** 评论带的引用标题 */
    private String title;
    /** 工具条类型 */
    private String toolbarType;
    /** 引用链接 */
    private String url;

    /**
     * Used when building an instance through the setters; every field starts as null.
     */
    public WebComment() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public String getContent() {
        return content;
    }

    public String getLogo() {
        return logo;
    }

    public String getReplyType() {
        return replyType;
    }

    public String getReply_content() {
        return reply_content;
    }

    public Long getReply_time() {
        return reply_time;
    }

    public String getTitle() {
        return title;
    }

    public String getToolbarType() {
        return toolbarType;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String pContent) {
        content = pContent;
    }

    public void setLogo(String pLogo) {
        logo = pLogo;
    }

    public void setReplyType(String pReplyType) {
        replyType = pReplyType;
    }

    public void setReply_content(String pReply_content) {
        reply_content = pReply_content;
    }

    public void setReply_time(Long pReply_time) {
        reply_time = pReply_time;
    }

    public void setTitle(String pTitle) {
        title = pTitle;
    }

    public void setToolbarType(String pToolbarType) {
        toolbarType = pToolbarType;
    }

    public void setUrl(String pUrl) {
        url = pUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.logo);
        dest.writeString(this.replyType);
        dest.writeString(this.reply_content);
        dest.writeValue(this.reply_time);
        dest.writeString(this.title);
        dest.writeString(this.toolbarType);
        dest.writeString(this.url);
    }

    public WebComment(Parcel in) {
        this.content = in.readString();
        this.logo = in.readString();
        this.replyType = in.readString();
        this.reply_content = in.readString();
        // The cast is needed because readValue returns Object. The Long class loader is passed so
        // the boxed value can be resolved.
        this.reply_time = (Long) in.readValue(Long.class.getClassLoader());
        this.title = in.readString();
        this.toolbarType = in.readString();
        this.url = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances. newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<WebComment> CREATOR = new Parcelable.Creator<WebComment>() {
        @Override
        public WebComment createFromParcel(Parcel source) {
            return new WebComment(source);
        }

        @Override
        public WebComment[] newArray(int size) {
            return new WebComment[size];
        }
    };
}
