/*
 * Carries an approval notice as a Parcelable: text fields, creator details, read counters,
 * timestamps, int status codes and a list of NoticePersonnelInfo receivers. The only declared
 * constructor takes a Parcel, so Java supplies no no-argument constructor, and fresh instances
 * come from CREATOR or from code already holding a Parcel. writeToParcel and that constructor
 * visit all eighteen fields in the same order with the same types. This matters because a Parcel
 * carries no field names, only values in sequence.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ApproveNotice implements Parcelable{

    private String code_content;
    private String code_title;
    private long completeTime;
    private String content;
    /**
     * Nothing here keeps count_read at or below count_all; both are plain ints set independently.
     */
    private int count_all;
    private int count_read;
    private int createrId;
    private String createrName;
    private int createrPuid;
    private int id;
    private long insertTime;
    private int msg_show;
    private int proposer;
    private int source;
    private int sourceType;
    private int status;
    private String title;
    /**
     * Receivers are parcelled as a typed list through NoticePersonnelInfo.CREATOR, so the element
     * type must stay NoticePersonnelInfo on both sides.
     */
    private ArrayList<NoticePersonnelInfo> receiver;

    /**
     * Reads fields in exactly the order writeToParcel writes them. receiver sits between proposer
     * and source in both, not at the end as in the field declarations.
     */
    public ApproveNotice(Parcel in) {
        code_content = in.readString();
        code_title = in.readString();
        completeTime = in.readLong();
        content = in.readString();
        count_all = in.readInt();
        count_read = in.readInt();
        createrId = in.readInt();
        createrName = in.readString();
        createrPuid = in.readInt();
        id = in.readInt();
        insertTime = in.readLong();
        msg_show = in.readInt();
        proposer = in.readInt();
        // createTypedArrayList yields null when a null list was written and an empty list for an
        // empty one, so getReceiver can return null after a round trip.
        receiver = in.createTypedArrayList(NoticePersonnelInfo.CREATOR);
        source = in.readInt();
        sourceType = in.readInt();
        status = in.readInt();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCode_content() {
        return code_content;
    }

    public String getCode_title() {
        return code_title;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public String getContent() {
        return content;
    }

    public int getCount_all() {
        return count_all;
    }

    public int getCount_read() {
        return count_read;
    }

    public int getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public int getId() {
        return id;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public int getMsg_show() {
        return msg_show;
    }

    public int getProposer() {
        return proposer;
    }

    public ArrayList<NoticePersonnelInfo> getReceiver() {
        return receiver;
    }

    public int getSource() {
        return source;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setCode_content(String code_content) {
        this.code_content = code_content;
    }

    public void setCode_title(String code_title) {
        this.code_title = code_title;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCount_all(int count_all) {
        this.count_all = count_all;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setMsg_show(int msg_show) {
        this.msg_show = msg_show;
    }

    public void setProposer(int proposer) {
        this.proposer = proposer;
    }

    public void setReceiver(ArrayList<NoticePersonnelInfo> receiver) {
        this.receiver = receiver;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Adding a field means adding its write here and the matching read in the Parcel constructor
     * at the same position. A mismatch shifts every later read and corrupts the rest of the object
     * without an error.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(code_content);
        parcel.writeString(code_title);
        parcel.writeLong(completeTime);
        parcel.writeString(content);
        parcel.writeInt(count_all);
        parcel.writeInt(count_read);
        parcel.writeInt(createrId);
        parcel.writeString(createrName);
        parcel.writeInt(createrPuid);
        parcel.writeInt(id);
        parcel.writeLong(insertTime);
        parcel.writeInt(msg_show);
        parcel.writeInt(proposer);
        // writeTypedList accepts null and stores a length marker for it, and the reader turns that
        // marker back into null. Each element is written with its own writeToParcel.
        parcel.writeTypedList(receiver);
        parcel.writeInt(source);
        parcel.writeInt(sourceType);
        parcel.writeInt(status);
        parcel.writeString(title);
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray gives an array of nulls
     * of the requested size.
     */
    public static final Parcelable.Creator<ApproveNotice> CREATOR = new Parcelable.Creator<ApproveNotice>() {
        @Override
        public ApproveNotice createFromParcel(Parcel in) {
            return new ApproveNotice(in);
        }

        @Override
        public ApproveNotice[] newArray(int size) {
            return new ApproveNotice[size];
        }
    };
}
