/*
 * Pairs a WSBody with an integer message type so the pair can be written to and rebuilt from an
 * Android Parcel.
 */
package com.elnoren.study.screencast.websocket.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通知体
 */
public class NoticeBody implements Parcelable {
    public enum MsgType {
        TEACH_PLAN /* 教学内容变化 */
    }

    private int msgType;
    private WSBody msgBody;

    public NoticeBody(int msgType, WSBody msgBody) {
        this.msgType = msgType;
        this.msgBody = msgBody;
    }

    public WSBody getMsg() {
        return msgBody;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsg(WSBody msgBody) {
        this.msgBody = msgBody;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.msgType);
        // The body goes in as a Java-serialized object, so WSBody and every field its subclasses
        // hold, such as TeachPlanData, must stay Serializable. The write order here, int then
        // body, must match the read order in the Parcel constructor.
        dest.writeSerializable(this.msgBody);
    }

    /**
     * Parcelable requires this CREATOR; it rebuilds instances through the Parcel constructor and
     * allocates arrays for typed array reads.
     */
    public static final Creator<NoticeBody> CREATOR = new Creator<NoticeBody>() {
        @Override
        public NoticeBody createFromParcel(Parcel source) {
            return new NoticeBody(source);
        }

        @Override
        public NoticeBody[] newArray(int size) {
            return new NoticeBody[size];
        }
    };

    public NoticeBody(Parcel in) {
        this.msgType = in.readInt();
        // The cast holds only while whatever was written was a WSBody, which writeToParcel
        // guarantees.
        this.msgBody = (WSBody) in.readSerializable();
    }
}
