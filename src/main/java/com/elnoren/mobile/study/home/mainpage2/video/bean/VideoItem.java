/*
 * Describes one video entry in a feed, with its text, cover, creator, counters, timestamps and
 * flags, and moves it between Android components through Parcel. The Parcel constructor and
 * writeToParcel must read and write the same fields in the same order and types, since Parcel
 * carries no field names. attVideoInfo is transient and never parcelled, so after a round trip it
 * is null until setAttVideoInfo is called again. getAspectRatio derives its ratio only from that
 * object, not from the width and height fields.
 */
package com.elnoren.mobile.study.home.mainpage2.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.group.UserAuth;

public class VideoItem implements Parcelable {

    private String id; // 主键
    private String content; // 内容
    private String coverUrl; // 视频缩略图
    private String creatorName; // 创建者姓名
    private String creatorPhoto; // 创建者头像
    private String creatorPuid; // 创建者puid
    private String introduce; // 视频摘要
    private String title; // 视频标题
    private int top = 0;    // 置顶状态
    private int type; // BBS内容类型
    private long commentCount; // 评论数量
    private long praiseCount; // 点赞数量
    private long usageCount; // 视频使用次数
    private long insertTime;
    private long updateTime;
    /**
     * Kept as an int flag, not a boolean; this class never interprets its value.
     */
    private int isPraise; // 是否点赞
    private String webUrl; // H5地址
    private int isBanner; // 是否显示在banner
    private int toolbarType; // 底部类型
    private String bbsid;
    private UserAuth userAuth;
    private String uuid;
    /**
     * Parcelled after webUrl, not in declaration order; the constructor reads it at that same
     * position.
     */
    private long lastPlayTime;
    /**
     * Parcelled as plain ints and independent of attVideoInfo; getAspectRatio does not read these
     * fields.
     */
    private int width;
    private int height;
    /**
     * Excluded from the parcel: neither writeToParcel nor the Parcel constructor touches it, so a
     * VideoItem passed through an Intent or Bundle arrives with this field null.
     */
    private transient AttVideo attVideoInfo;

    /**
     * Reads fields in exactly the order writeToParcel writes them: ten strings from id to title,
     * then top and type, five longs, isPraise, webUrl, lastPlayTime, isBanner and toolbarType,
     * width and height, and finally userAuth. Adding or reordering a field on only one side shifts
     * every later read.
     */
    public VideoItem(Parcel in) {
        id = in.readString();
        bbsid = in.readString();
        uuid = in.readString();
        content = in.readString();
        coverUrl = in.readString();
        creatorName = in.readString();
        creatorPhoto = in.readString();
        creatorPuid = in.readString();
        introduce = in.readString();
        title = in.readString();
        top = in.readInt();
        type = in.readInt();
        commentCount = in.readLong();
        praiseCount = in.readLong();
        usageCount = in.readLong();
        insertTime = in.readLong();
        updateTime = in.readLong();
        isPraise = in.readInt();
        webUrl = in.readString();
        lastPlayTime = in.readLong();
        isBanner = in.readInt();
        toolbarType = in.readInt();
        width = in.readInt();
        height = in.readInt();
        // Uses UserAuth's class loader so the nested Parcelable can be resolved; a null userAuth
        // written by writeParcelable reads back as null.
        userAuth = in.readParcelable(UserAuth.class.getClassLoader());
    }

    /**
     * Used by Parcel.createTypedArrayList in VideoListData to rebuild each entry of its list.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns width divided by height of the attached AttVideo, or -1 when no AttVideo is set or
     * either dimension is zero or negative. For example 1280 by 720 gives 1280 / 720 ≈ 1.78, while
     * a freshly unparcelled item returns -1 because attVideoInfo is transient.
     */
    public float getAspectRatio() {
        if (attVideoInfo != null) {
            int width = attVideoInfo.getVideoWidth();
            int height = attVideoInfo.getVideoHeight();
            if (width > 0 && height > 0) {
                // Multiplying by 1.0f forces float division; plain int division would truncate
                // 1280 / 720 to 1.
                return width * 1.0f / height;
            }
        }
        return -1.0f;
    }

    public AttVideo getAttVideoInfo() {
        return attVideoInfo;
    }

    public String getBbsid() {
        return bbsid;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorPhoto() {
        return creatorPhoto;
    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public String getIntroduce() {
        return introduce;
    }

    public int getIsBanner() {
        return isBanner;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public long getPraiseCount() {
        return praiseCount;
    }

    public String getTitle() {
        return title;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public int getTop() {
        return top;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getUsageCount() {
        return usageCount;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public String getUuid() {
        return uuid;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Must be called again after unparcelling if getAspectRatio is needed, since this reference is
     * not carried through Parcel.
     */
    public void setAttVideoInfo(AttVideo attVideoInfo) {
        this.attVideoInfo = attVideoInfo;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreatorPhoto(String creatorPhoto) {
        this.creatorPhoto = creatorPhoto;
    }

    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setIsBanner(int isBanner) {
        this.isBanner = isBanner;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public void setPraiseCount(long praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUsageCount(long usageCount) {
        this.usageCount = usageCount;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Writes fields in the fixed order the Parcel constructor reads them; flags are passed on to
     * userAuth so it follows the same write rules.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(bbsid);
        dest.writeString(uuid);
        dest.writeString(content);
        dest.writeString(coverUrl);
        dest.writeString(creatorName);
        dest.writeString(creatorPhoto);
        dest.writeString(creatorPuid);
        dest.writeString(introduce);
        dest.writeString(title);
        dest.writeInt(top);
        dest.writeInt(type);
        dest.writeLong(commentCount);
        dest.writeLong(praiseCount);
        dest.writeLong(usageCount);
        dest.writeLong(insertTime);
        dest.writeLong(updateTime);
        dest.writeInt(isPraise);
        // webUrl sits between the int isPraise and the long lastPlayTime; keep this slot aligned
        // with the constructor.
        dest.writeString(webUrl);
        dest.writeLong(lastPlayTime);
        dest.writeInt(isBanner);
        dest.writeInt(toolbarType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeParcelable(userAuth, flags);
    }
}
