/*
 * Describes one teaching plan or folder entry in a course file list. It holds titles, update
 * times, an ordering value, document type, share and pin state, a download flag, a logo, several
 * identifiers and child file counts. Beyond accessors it holds only Parcelable support.
 * writeToParcel and the Parcel constructor handle all seventeen fields in one fixed order that
 * mixes strings and ints. Adding, removing or reordering a field means changing both methods
 * together.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TeachPlan implements Parcelable {
    /**
     * Creator resolves to Parcelable.Creator because the class implements Parcelable.
     * createFromParcel defers to the Parcel constructor.
     */
    public static final Creator<TeachPlan> CREATOR = new Creator<TeachPlan>() {
        @Override
        public TeachPlan createFromParcel(Parcel in) {
            return new TeachPlan(in);
        }

        @Override
        public TeachPlan[] newArray(int size) {
            return new TeachPlan[size];
        }
    };
    /**
     * 副标题
     **/
    private String tjTitle;
    /**
     * ppt上周更新子文件为未读时，标题主动变红
     **/
    private int pptChildActiveNum;
    /**
     * 文件夹更新时间
     **/
    private String updateTime;
    /**
     * 主键
     **/
    private int sort;
    /**
     * 分类标题
     **/
    private String typeTitle;
    /**
     * 标题
     **/
    private String title;
    /**
     * 教案类型 1.ppt，2.word
     **/
    private int type;
    /**
     * shareType
     * 共享类型 20 20老师共享  21学生上传  22 自建即移动端上传  99编辑的时候选择的文件夹
     **/
    private int shareType;
    /**
     * 是否置顶，1置顶(一个老师只能置顶一个文件，再点一次取消置顶)，0非置顶
     */
    private int topsign;
    /**
     * ppt最后一次更新时间
     **/
    private String pptUpdateTime;
    /*是否允许下载，默认为0*/
    private int paid;
    /**
     * 课程头像
     */
    private String logo;
    /**
     * aid, createUid, pptObjectId and extraInfo are plain strings with no format checked here.
     * Each may be null and is parceled as such.
     */
    private String aid;
    private String createUid;
    private String pptObjectId;
    private String extraInfo;
    /**
     * 子文件的个数
     **/
    private int childFileNum;

    /**
     * super() only runs Object's constructor, so every field keeps its Java default: null for
     * strings and 0 for ints, which also gives paid its stated default of 0.
     */
    public TeachPlan() {
        super();
    }

    public String getTjTitle() {
        return tjTitle;
    }

    public void setTjTitle(String tjTitle) {
        this.tjTitle = tjTitle;
    }

    public int getPptChildActiveNum() {
        return pptChildActiveNum;
    }

    public void setPptChildActiveNum(int pptChildActiveNum) {
        this.pptChildActiveNum = pptChildActiveNum;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getTopsign() {
        return topsign;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public String getPptUpdateTime() {
        return pptUpdateTime;
    }

    public void setPptUpdateTime(String pptUpdateTime) {
        this.pptUpdateTime = pptUpdateTime;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getCreateUid() {
        return createUid;
    }

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }

    public String getPptObjectId() {
        return pptObjectId;
    }

    public void setPptObjectId(String pptObjectId) {
        this.pptObjectId = pptObjectId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getChildFileNum() {
        return childFileNum;
    }

    public void setChildFileNum(int childFileNum) {
        this.childFileNum = childFileNum;
    }

    /**
     * Returns 0 because only strings and ints are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The parcel layout is string, int, string, int, two strings, three ints, string, int,
        // five strings, int. The constructor below must read exactly this sequence. A mismatch
        // does not fail loudly; it fills fields with shifted or misread values.
        parcel.writeString(this.tjTitle);
        parcel.writeInt(this.pptChildActiveNum);
        parcel.writeString(this.updateTime);
        parcel.writeInt(this.sort);
        parcel.writeString(this.typeTitle);
        parcel.writeString(this.title);
        parcel.writeInt(this.type);
        parcel.writeInt(this.shareType);
        parcel.writeInt(this.topsign);
        parcel.writeString(this.pptUpdateTime);
        parcel.writeInt(this.paid);
        parcel.writeString(this.logo);
        parcel.writeString(this.aid);
        parcel.writeString(this.createUid);
        parcel.writeString(this.pptObjectId);
        // extraInfo is carried as a raw string; this class does not parse it.
        parcel.writeString(this.extraInfo);
        parcel.writeInt(this.childFileNum);
    }

    /**
     * Mirrors writeToParcel step by step. For example, the second read is an int because
     * pptChildActiveNum was the second value written.
     */
    public TeachPlan(Parcel in) {
        this.tjTitle = in.readString();
        this.pptChildActiveNum = in.readInt();
        this.updateTime = in.readString();
        this.sort = in.readInt();
        this.typeTitle = in.readString();
        this.title = in.readString();
        this.type = in.readInt();
        this.shareType = in.readInt();
        this.topsign = in.readInt();
        this.pptUpdateTime = in.readString();
        this.paid = in.readInt();
        this.logo = in.readString();
        this.aid = in.readString();
        this.createUid = in.readString();
        this.pptObjectId = in.readString();
        this.extraInfo = in.readString();
        this.childFileNum = in.readInt();
    }
}
