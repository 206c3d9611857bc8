/*
 * Parcelable holder for a topic posted in a circle: circle id and name, bbs id, topic id and uuid,
 * creator, title, share URL, summary and image list. The Parcel constructor and writeToParcel
 * handle the fields in the same fixed order, and CREATOR rebuilds instances from a Parcel through
 * that constructor.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ResTopic implements Parcelable {
    private String circleId;// 圈子ID
    private String bbsid;
    private String circleName;// 圈子名称
    private String id;
    private String uuid;
    private String createrId; // 发表人id
    private String createrName; // 发表人名称
    private String title;// 标题
    private String shareUrl;
    private String summary;// 介绍
    private List<String> imgs;// 图片

    public ResTopic() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field
     * means changing both places, or values land in the wrong fields.
     */
    public ResTopic(Parcel in) {
        this.circleId = in.readString();
        this.bbsid = in.readString();
        this.circleName = in.readString();
        this.id = in.readString();
        this.uuid = in.readString();
        this.createrId = in.readString();
        this.createrName = in.readString();
        this.title = in.readString();
        this.shareUrl = in.readString();
        this.summary = in.readString();
        // createStringArrayList pairs with writeStringList, so a null image list is read back as
        // null rather than as an empty list.
        this.imgs = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.circleId);
        dest.writeString(this.bbsid);
        dest.writeString(this.circleName);
        dest.writeString(this.id);
        dest.writeString(this.uuid);
        dest.writeString(this.createrId);
        dest.writeString(this.createrName);
        dest.writeString(this.title);
        dest.writeString(this.shareUrl);
        dest.writeString(this.summary);
        dest.writeStringList(this.imgs);
    }

    /**
     * Parcelable requires this static CREATOR to recreate single instances and typed arrays from a
     * Parcel.
     */
    public static final Creator<ResTopic> CREATOR = new Creator<ResTopic>() {
        @Override
        public ResTopic createFromParcel(Parcel source) {
            return new ResTopic(source);
        }

        @Override
        public ResTopic[] newArray(int size) {
            return new ResTopic[size];
        }
    };

    public String getBbsid() {
        return bbsid;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public String getId() {
        return id;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getUuid() {
        return uuid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
