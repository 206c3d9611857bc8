/*
 * Models one recommended feed item: plain fields for name, title, type, content, puid and
 * relationId, plus five optional nested objects of which DynamicRecommendTypeAdapter sets at most
 * one, chosen by type. The Parcel constructor and writeToParcel carry the same eleven values in
 * one order: strings and ints first, the nested Parcelables in the middle, and puid and relationId
 * last, so both methods must change together. The nested objects the adapter did not set stay
 * null, so readers should check type or null-check a nested getter before using it.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicRecommend implements Parcelable {
    private String uname;
    private String title;
    private int type;//动态类型
    private String content;//动态内容
    /**
     * The adapter sets at most one of the next five fields: subject for type 100000001 or
     * 100000006, topic for 1, note for 4, group for 5 and person info for 200000001. For any other
     * type all five stay null.
     */
    private DynamicSubject dynamicSubject;
    private DynamicTopic dynamicTopic;
    private DynamicNote dynamicNote;
    private DynamicGroup dynamicGroup;
    private DynamicPersonInfo dynamicPersonInfo;
    private int puid;
    private String relationId;

    public DynamicRecommend() {
    }

    public DynamicRecommend(Parcel in) {
        uname = in.readString();
        title = in.readString();
        type = in.readInt();
        content = in.readString();
        // Each nested object is read with its own class loader, in the order writeToParcel writes
        // them, and a null written there comes back as null.
        dynamicSubject = in.readParcelable(DynamicSubject.class.getClassLoader());
        dynamicTopic = in.readParcelable(DynamicTopic.class.getClassLoader());
        dynamicNote = in.readParcelable(DynamicNote.class.getClassLoader());
        dynamicGroup = in.readParcelable(DynamicGroup.class.getClassLoader());
        dynamicPersonInfo = in.readParcelable(DynamicPersonInfo.class.getClassLoader());
        puid = in.readInt();
        relationId = in.readString();
    }

    public static final Creator<DynamicRecommend> CREATOR = new Creator<DynamicRecommend>() {
        @Override
        public DynamicRecommend createFromParcel(Parcel in) {
            return new DynamicRecommend(in);
        }

        @Override
        public DynamicRecommend[] newArray(int size) {
            return new DynamicRecommend[size];
        }
    };

    public String getContent() {
        return content;
    }

    public DynamicGroup getDynamicGroup() {
        return dynamicGroup;
    }

    public DynamicNote getDynamicNote() {
        return dynamicNote;
    }

    public DynamicPersonInfo getDynamicPersonInfo() {
        return dynamicPersonInfo;
    }

    public DynamicSubject getDynamicSubject() {
        return dynamicSubject;
    }

    public DynamicTopic getDynamicTopic() {
        return dynamicTopic;
    }

    public int getPuid() {
        return puid;
    }

    public String getRelationId() {
        return relationId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Callers use this value to tell which nested getter holds data, following the mapping noted
     * on dynamicSubject.
     */
    public int getType() {
        return type;
    }

    public String getUname() {
        return uname;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDynamicGroup(DynamicGroup dynamicGroup) {
        this.dynamicGroup = dynamicGroup;
    }

    public void setDynamicNote(DynamicNote dynamicNote) {
        this.dynamicNote = dynamicNote;
    }

    public void setDynamicPersonInfo(DynamicPersonInfo dynamicPersonInfo) {
        this.dynamicPersonInfo = dynamicPersonInfo;
    }

    public void setDynamicSubject(DynamicSubject dynamicSubject) {
        this.dynamicSubject = dynamicSubject;
    }

    public void setDynamicTopic(DynamicTopic dynamicTopic) {
        this.dynamicTopic = dynamicTopic;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uname);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(content);
        // The nested objects go between content and puid, and this position must match the reads
        // in the constructor.
        dest.writeParcelable(dynamicSubject, flags);
        dest.writeParcelable(dynamicTopic, flags);
        dest.writeParcelable(dynamicNote, flags);
        dest.writeParcelable(dynamicGroup, flags);
        dest.writeParcelable(dynamicPersonInfo, flags);
        dest.writeInt(puid);
        dest.writeString(relationId);
    }
}
