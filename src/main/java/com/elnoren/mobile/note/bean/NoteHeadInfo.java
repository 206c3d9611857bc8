/*
 * Holds 28 fields: strings for title, content, creator, times and other text; ints used as flags
 * and counts; two lists of NoticePersonnelInfo; and a list of label strings. All of them are
 * parcelled. writeToParcel defines one fixed sequence of 28 values. The Parcel constructor and
 * readFromParcel each replay that sequence exactly, the constructor to build a new instance and
 * readFromParcel to refill an existing one. Accessors only read and write fields.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;

import java.util.ArrayList;
import java.util.List;

public class NoteHeadInfo implements Parcelable {
    public static final Parcelable.Creator<NoteHeadInfo> CREATOR = new Parcelable.Creator<NoteHeadInfo>() {
        @Override // android.os.Parcelable.Creator
        public NoteHeadInfo createFromParcel(Parcel source) {
            return new NoteHeadInfo(source);
        }

        @Override // android.os.Parcelable.Creator
        public NoteHeadInfo[] newArray(int size) {
            return new NoteHeadInfo[size];
        }
    };
    /**
     * ccParams and receiveParams are declared as ArrayList because createTypedArrayList returns an
     * ArrayList; a null list round-trips as null.
     */
    private ArrayList<NoticePersonnelInfo> ccParams;
    private String cid;
    private String content;
    private String createName;
    private String createTime;
    /**
     * The has* fields, isSummary, openedState and webtype are ints with no range fixed by this
     * class, and each is parcelled with writeInt.
     */
    private int hasDelete;
    private int hasEdit;
    private int hasReader;
    private int hasRecall;
    private int hasRelease;
    private int hasRestore;
    private String folderName;
    private int isSummary;
    /**
     * label is written with writeStringList and read back with createStringArrayList, so after
     * unparcelling it is an ArrayList even if a different List implementation was set.
     */
    private List<String> label;
    private String logo;
    private String manager;
    private int openedState;
    private String puid;
    /**
     * readCount is a String while replyCount is an int. They are parcelled with different calls,
     * and each must keep its own slot in the order.
     */
    private String readCount;
    private String readStatisticUrl;
    private ArrayList<NoticePersonnelInfo> receiveParams;
    private int replyCount;
    private String title;
    private String transInfo;
    private String unit;
    private String updateText;
    private String updateTime;
    private int webtype;

    public int describeContents() {
        return 0;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * object and in any later writeToParcel.
     */
    public ArrayList<NoticePersonnelInfo> getCcParams() {
        return this.ccParams;
    }

    public String getCid() {
        return this.cid;
    }

    public String getContent() {
        return this.content;
    }

    public String getCreateName() {
        return this.createName;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public String getFolderName() { return folderName; }

    public int getHasDelete() {
        return this.hasDelete;
    }

    public int getHasEdit() {
        return this.hasEdit;
    }

    public int getHasReader() {
        return this.hasReader;
    }

    public int getHasRecall() {
        return this.hasRecall;
    }

    public int getHasRelease() {
        return this.hasRelease;
    }

    public int getHasRestore() {
        return this.hasRestore;
    }

    public int getIsSummary() {
        return this.isSummary;
    }

    public List<String> getLabel() {
        return this.label;
    }

    public String getLogo() {
        return this.logo;
    }

    public String getManager() {
        return this.manager;
    }

    public int getOpenedState() {
        return this.openedState;
    }

    public String getPuid() {
        return this.puid;
    }

    public String getReadCount() {
        return this.readCount;
    }

    public String getReadStatisticUrl() {
        return this.readStatisticUrl;
    }

    public ArrayList<NoticePersonnelInfo> getReceiveParams() {
        return this.receiveParams;
    }

    public int getReplyCount() {
        return this.replyCount;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTransInfo() {
        return this.transInfo;
    }

    public String getUnit() { return unit; }

    public String getUpdateText() {
        return this.updateText;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public int getWebtype() {
        return this.webtype;
    }

    /**
     * Refills this instance using the same order as the constructor. Any change to writeToParcel
     * must be made here and in the constructor too, or one of the two paths will read values into
     * the wrong fields.
     */
    public void readFromParcel(Parcel source) {
        this.puid = source.readString();
        this.title = source.readString();
        this.content = source.readString();
        this.createName = source.readString();
        this.createTime = source.readString();
        this.readCount = source.readString();
        this.hasDelete = source.readInt();
        this.hasEdit = source.readInt();
        this.openedState = source.readInt();
        this.updateTime = source.readString();
        this.updateText = source.readString();
        this.hasReader = source.readInt();
        this.hasRestore = source.readInt();
        this.hasRelease = source.readInt();
        this.manager = source.readString();
        this.readStatisticUrl = source.readString();
        this.cid = source.readString();
        this.logo = source.readString();
        this.replyCount = source.readInt();
        this.unit = source.readString();
        this.folderName = source.readString();
        this.hasRecall = source.readInt();
        this.isSummary = source.readInt();
        this.webtype = source.readInt();
        // Typed lists carry no per-item class name, so NoticePersonnelInfo.CREATOR is needed to
        // rebuild each element. receiveParams comes before ccParams on both sides.
        this.receiveParams = source.createTypedArrayList(NoticePersonnelInfo.CREATOR);
        this.ccParams = source.createTypedArrayList(NoticePersonnelInfo.CREATOR);
        this.transInfo = source.readString();
        // A null label written by writeStringList comes back as null here.
        this.label = source.createStringArrayList();
    }

    public void setCcParams(ArrayList<NoticePersonnelInfo> ccParams) {
        this.ccParams = ccParams;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContent(String pContent) {
        this.content = pContent;
    }

    public void setCreateName(String pCreateName) {
        this.createName = pCreateName;
    }

    public void setCreateTime(String pCreateTime) {
        this.createTime = pCreateTime;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setHasDelete(int pHasDelete) {
        this.hasDelete = pHasDelete;
    }

    public void setHasEdit(int pHasEdit) {
        this.hasEdit = pHasEdit;
    }

    public void setHasReader(int hasReader) {
        this.hasReader = hasReader;
    }

    public void setHasRecall(int hasRecall) {
        this.hasRecall = hasRecall;
    }

    public void setHasRelease(int pHasRelease) {
        this.hasRelease = pHasRelease;
    }

    public void setHasRestore(int hasRestore) {
        this.hasRestore = hasRestore;
    }

    public void setIsSummary(int isSummary) {
        this.isSummary = isSummary;
    }

    /**
     * Stores the given list as is; a later writeToParcel writes whatever that list holds at that
     * time.
     */
    public void setLabel(List<String> pLabel) {
        this.label = pLabel;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public void setOpenedState(int pOpenedState) {
        this.openedState = pOpenedState;
    }

    public void setPuid(String pPuid) {
        this.puid = pPuid;
    }

    public void setReadCount(String pReadCount) {
        this.readCount = pReadCount;
    }

    public void setReadStatisticUrl(String readStatisticUrl) {
        this.readStatisticUrl = readStatisticUrl;
    }

    public void setReceiveParams(ArrayList<NoticePersonnelInfo> receiveParams) {
        this.receiveParams = receiveParams;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setTitle(String pTitle) {
        this.title = pTitle;
    }

    public void setTransInfo(String transInfo) {
        this.transInfo = transInfo;
    }

    public void setUnit(String unit) { this.unit = unit; }

    public void setUpdateText(String pUpdateText) {
        this.updateText = pUpdateText;
    }

    public void setUpdateTime(String pUpdateTime) {
        this.updateTime = pUpdateTime;
    }

    public void setWebtype(int webtype) {
        this.webtype = webtype;
    }

    /**
     * Strings and ints are interleaved: for example readCount (string), then hasDelete, hasEdit
     * and openedState (ints), then updateTime (string). Each reader must use the matching
     * readString or readInt at every position.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.puid);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.createName);
        dest.writeString(this.createTime);
        dest.writeString(this.readCount);
        dest.writeInt(this.hasDelete);
        dest.writeInt(this.hasEdit);
        dest.writeInt(this.openedState);
        dest.writeString(this.updateTime);
        dest.writeString(this.updateText);
        dest.writeInt(this.hasReader);
        dest.writeInt(this.hasRestore);
        dest.writeInt(this.hasRelease);
        dest.writeString(this.manager);
        dest.writeString(this.readStatisticUrl);
        dest.writeString(this.cid);
        dest.writeString(this.logo);
        dest.writeInt(this.replyCount);
        dest.writeString(this.unit);
        dest.writeString(this.folderName);
        dest.writeInt(this.hasRecall);
        dest.writeInt(this.isSummary);
        dest.writeInt(this.webtype);
        // The two person lists go out as typed lists after the last int, webtype, and before
        // transInfo and label.
        dest.writeTypedList(this.receiveParams);
        dest.writeTypedList(this.ccParams);
        dest.writeString(this.transInfo);
        dest.writeStringList(this.label);
    }

    public NoteHeadInfo() {
    }

    /**
     * Builds a new instance with the same 28 reads, in the same order, as readFromParcel.
     */
    public NoteHeadInfo(Parcel in) {
        this.puid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.createName = in.readString();
        this.createTime = in.readString();
        this.readCount = in.readString();
        this.hasDelete = in.readInt();
        this.hasEdit = in.readInt();
        this.openedState = in.readInt();
        this.updateTime = in.readString();
        this.updateText = in.readString();
        this.hasReader = in.readInt();
        this.hasRestore = in.readInt();
        this.hasRelease = in.readInt();
        this.manager = in.readString();
        this.readStatisticUrl = in.readString();
        this.cid = in.readString();
        this.logo = in.readString();
        this.replyCount = in.readInt();
        this.unit = in.readString();
        this.folderName = in.readString();
        this.hasRecall = in.readInt();
        this.isSummary = in.readInt();
        this.webtype = in.readInt();
        this.receiveParams = in.createTypedArrayList(NoticePersonnelInfo.CREATOR);
        this.ccParams = in.createTypedArrayList(NoticePersonnelInfo.CREATOR);
        this.transInfo = in.readString();
        this.label = in.createStringArrayList();
    }
}
